/*
 * Holds a rate string for one market at a settlement time and reads and writes it on a
 * ZeroGCProtoByteBuffer as an int, a long and a string in that order. Deserialization reuses the
 * existing rate string after the first read, and equals, compareTo and hashCode cover the same
 * three fields in that order.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

//   com.pelsalix.zerogc.api.MarketRate
public final class MarketRate implements IMessage, Comparable<MarketRate>, Serializable {
  //// Members

  public int marketID ;
  public long settlTime ;
  public MFString rate ;

  final public int getMsgType () {
    return -1;
  }

  public MarketRate() {
  }


  /** Internal for serialization */
  protected MarketRate(ZeroGCProtoByteBuffer buf) {
    this.deserializeZeroGC(buf);
  }

  /**
   * Keeps the given rate reference rather than copying it.
   */
  public MarketRate(final int marketID_, final long settlTime_, final MFString rate_) {
    this.marketID = marketID_;
    this.settlTime = settlTime_;
    this.rate = rate_;
  }

  /** Copy from src */
  public void deepCopy(final MarketRate src) {
    // rate is copied into the existing MFString, so this.rate must be non-null before the call.
    this.marketID = src.marketID;
    this.settlTime = src.settlTime;
    this.rate.deepCopy(src.rate);
  }

  /** Test for equality */
  public boolean equals(final Object rhs) {
    if (this == rhs) {
      return true;
    }
    MarketRate rhsCasted = null;
    try {
      rhsCasted = (MarketRate) rhs;
    } catch (final ClassCastException ex) {}
    if (rhsCasted != null) {
         if (this.marketID != rhsCasted.marketID) {
            return false;
         }
         if (this.settlTime != rhsCasted.settlTime) {
            return false;
         }
         // Rates match when both are the same reference, including both null, or when
         // MFString.equals says so.
         if (this.rate != rhsCasted.rate && (this.rate == null || !this.rate.equals(rhsCasted.rate))) {
            return false;
         }
       return true;
    }
    return false;
  }

  /** Compare for order */
  public int compareTo(final MarketRate rhs) {
    // A null argument orders after this; rate must be non-null on both sides since it is
    // dereferenced directly.
    if (rhs == null) {
      return -1;
    }
    int i;
    i = ComparatorUtil.compareTo(this.marketID, rhs.marketID);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.settlTime, rhs.settlTime);
    if (i != 0) {
      return i;
    }
    i = this.rate.compareTo( rhs.rate);
    if (i != 0) {
      return i;
    }
    return 0;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = 5 * hash + this.marketID;
    // Only the low 32 bits of settlTime enter the hash; for example marketID 3 and settlTime 4
    // give 5*3+4 = 19 before the rate is added.
    hash = 5 * hash + (int) this.settlTime;
    if (this.rate != null) {
       hash = 5 * hash + this.rate.hashCode();
    }
    return hash;
  }


  @Override 
  public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
    // Field order must match serialize exactly, and the rate string is created only on the first
    // read and refilled afterwards.
    this.marketID = buf.getInt();
    this.settlTime = buf.getLong();
    if (this.rate == null) {
      this.rate = new MFString();
    }
    buf.getMFString(this.rate);
  }

  /** Write to the buffer */
  public void serialize(final ZeroGCProtoByteBuffer buf) {
    buf.putInt(this.marketID);
    buf.putLong(this.settlTime);
    buf.putMFString(this.rate);
  }



   @Override
   public String toString() {
      final StringBuffer buf = new java.lang.StringBuffer();
      final String pfx = "<MarketRate ";

      final TextWriter wr = new TextWriter(buf, true, 0);

      wr.write_raw(pfx);
      this.dump(wr);
      wr.write_raw(">");

      return buf.toString();
   }

   protected void dump(final TextWriter wr) {
      final TextWriter.State __state = wr.push("(", true);

      wr.newfield();
      wr.write_raw("marketID=");
      wr.write( this.marketID);

      wr.newfield();
      wr.write_raw("settlTime=");
      wr.write( this.settlTime);

      wr.newfield();
      wr.write_raw("rate=");
      wr.write(this.rate);

      wr.pop( ")", __state);
   }

   private static final long serialVersionUID = 1524248522L;
}
