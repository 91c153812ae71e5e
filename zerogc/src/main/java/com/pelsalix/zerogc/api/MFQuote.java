/*
 * Holds one quote, made of an identifier, price, amount, side and a free-text detail, and reads
 * and writes it on a ZeroGCProtoByteBuffer, for instance as one entry of MFMassQuote's quote list.
 * serialize and deserializeZeroGC use the same field order, and deserialization refills existing
 * MFString and MFFloat objects so that cached instances can be decoded repeatedly. Ordering,
 * hashing and equality cover all five fields.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

//   com.pelsalix.zerogc.api.MFQuote
public final class MFQuote implements IMessage, Comparable<MFQuote>, Serializable {
  //// Members

  public MFString quoteID ;
  public MFFloat price ;
  public MFFloat amount ;
  public Side side ;
  public MFString detail ;

  final public int getMsgType () {
    return -1;
  }

  public MFQuote() {
     // Side starts as BID so that compareTo, hashCode, serialize and dump, which dereference side,
     // work on a fresh object; the other fields stay null until set or deserialized.
     this.side = Side.BID;
  }

  /** Internal for serialization */
  protected MFQuote(ZeroGCProtoByteBuffer buf) {
    this.deserializeZeroGC(buf);
  }

  public MFQuote(final MFString quoteID_, final MFFloat price_, final MFFloat amount_, final Side side_, final MFString detail_) {
    this.quoteID = quoteID_;
    this.price = price_;
    this.amount = amount_;
    this.side = side_;
    this.detail = detail_;
  }

  /** Copy from src */
  public void deepCopy(final MFQuote src) {
    // Copies into this object's existing field objects, so quoteID, price, amount and detail must
    // already be non-null; side is an enum and is simply assigned.
    this.quoteID.deepCopy(src.quoteID);
    this.price.deepCopy(src.price);
    this.amount.deepCopy(src.amount);
    this.side = src.side;
    this.detail.deepCopy(src.detail);
  }

  /** Test for equality */
  public boolean equals(final Object rhs) {
    if (this == rhs) {
      return true;
    }
    MFQuote rhsCasted = null;
    try {
      rhsCasted = (MFQuote) rhs;
    } catch (final ClassCastException ex) {}
    if (rhsCasted != null) {
         if (this.quoteID != rhsCasted.quoteID && this.quoteID != null && !this.quoteID.equals(rhsCasted.quoteID)) {
            return false;
         }
         // Prices and amounts count as equal when ComparatorUtil orders them as equal, not through
         // MFFloat.equals.
         if (ComparatorUtil.compareTo(this.price, rhsCasted.price) != 0) {
            return false;
         }
         if (ComparatorUtil.compareTo(this.amount, rhsCasted.amount) != 0) {
            return false;
         }
         if (this.side != rhsCasted.side && this.side != null && !this.side.equals(rhsCasted.side)) {
            return false;
         }
         if (this.detail != rhsCasted.detail && this.detail != null && !this.detail.equals(rhsCasted.detail)) {
            return false;
         }
       return true;
    }
    return false;
  }

  /** Compare for order */
  public int compareTo(final MFQuote rhs) {
    if (rhs == null) {
      return -1;
    }
    int i;
    // Fields are compared in the order quoteID, price, amount, side, detail, with side following
    // the enum's declaration order; a null rhs orders after this.
    i = this.quoteID.compareTo( rhs.quoteID);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.price, rhs.price);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.amount, rhs.amount);
    if (i != 0) {
      return i;
    }
    i = this.side.compareTo(rhs.side);
    if (i != 0) {
      return i;
    }
    i = this.detail.compareTo( rhs.detail);
    if (i != 0) {
      return i;
    }
    return 0;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    if (this.quoteID != null) {
       hash = 5 * hash + this.quoteID.hashCode();
    }
    // price, amount and side must be non-null here; only the string fields are null-checked.
    hash = 5 * hash + this.price.hashCode();
    hash = 5 * hash + this.amount.hashCode();
    hash = 5 * hash + this.side.hashCode();
    if (this.detail != null) {
       hash = 5 * hash + this.detail.hashCode();
    }
    return hash;
  }


  @Override 
  public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
    if (this.quoteID == null) {
      this.quoteID = new MFString();
    }
    buf.getMFString(this.quoteID);
    if (this.price == null) {
      this.price = new MFFloat();
    }
    buf.getMFFloat(this.price);
    if (this.amount == null) {
      this.amount = new MFFloat();
    }
    buf.getMFFloat(this.amount);
    // Side travels as a single byte: serialize writes side.val and Side.get maps that byte back to
    // the enum value.
    this.side = Side.get(buf.getByte());
    if (this.detail == null) {
      this.detail = new MFString();
    }
    buf.getMFString(this.detail);
  }

  /** Write to the buffer */
  public void serialize(final ZeroGCProtoByteBuffer buf) {
    buf.putMFString(this.quoteID);
    buf.putMFFloat(this.price);
    buf.putMFFloat(this.amount);
    buf.putByte(this.side.val);
    buf.putMFString(this.detail);
  }



   @Override
   public String toString() {
      final StringBuffer buf = new java.lang.StringBuffer();
      final String pfx = "<MFQuote ";

      final TextWriter wr = new TextWriter(buf, true, 0);

      wr.write_raw(pfx);
      this.dump(wr);
      wr.write_raw(">");

      return buf.toString();
   }

   protected void dump(final TextWriter wr) {
      final TextWriter.State __state = wr.push("(", true);

      wr.newfield();
      wr.write_raw("quoteID=");
      wr.write(this.quoteID);

      wr.newfield();
      wr.write_raw("price=");
      // price and amount print through their own toString, or as the text null when missing.
      if (null != this.price) {
        wr.write_raw(this.price.toString());
      } else {
        wr.write_raw("null");
      }

      wr.newfield();
      wr.write_raw("amount=");
      if (null != this.amount) {
        wr.write_raw(this.amount.toString());
      } else {
        wr.write_raw("null");
      }

      wr.newfield();
      wr.write_raw("side=");
      wr.write_raw(this.side.toString());

      wr.newfield();
      wr.write_raw("detail=");
      wr.write(this.detail);

      wr.pop( ")", __state);
   }

   private static final long serialVersionUID = 1524248522L;
}
