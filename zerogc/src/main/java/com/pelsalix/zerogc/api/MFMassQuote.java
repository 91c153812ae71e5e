/*
 * Holds a batch of quotes with its feed, market, request and stream identifiers, a settlement date
 * and three timestamps, and moves it to and from a ZeroGCProtoByteBuffer. serialize writes the
 * fields in a fixed order and deserializeZeroGC reads them back in that same order, so the two
 * must change together. Deserialization refills existing objects: string fields are created only
 * when null, and the quotes array comes from a per-length cache, so one instance can be decoded
 * from many messages without new allocation once warm. equals, compareTo, hashCode and toString
 * all walk the same fields in declaration order and descend into each MFQuote.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;
import java.util.Arrays;

//   com.pelsalix.zerogc.api.MFMassQuote
public final class MFMassQuote implements IMessage, Comparable<MFMassQuote>, Serializable {
  //// Members

  public int feedID ;
  public int marketID ;
  public MFString quoteReqID ;
  public MFString mdStreamID ;
  public long settlDate ;
  public MFQuote[] quotes ;
  
  /** Reusable quote arrays, indexed by array length, to avoid allocation while deserializing */
  public MFQuote[][] recycleableZeroGCquotes = new MFQuote[256][];
  /**
   * Builds the array for length n once, filled with fresh MFQuote objects, and returns that same
   * array on every later call with the same n. For example, two messages of 3 quotes each get the
   * identical 3-element array, and decoding the second overwrites the first's quote objects, so a
   * caller keeping a decoded quote across messages must copy it. n must be 0 to 255 or the array
   * index throws.
   */
  public MFQuote[] recycleZeroGCquotesArray (final int n) {
    if (this.recycleableZeroGCquotes[n] == null) { 
      this.recycleableZeroGCquotes[n] = new MFQuote[n];
      for (int i0 = 0; i0 < n; i0++) {
        this.recycleableZeroGCquotes[n][i0] = new MFQuote();
      }
    }
    return this.recycleableZeroGCquotes[n];
  }
  
  
  public long timeApiClient ;
  public long timeApiServer ;
  public long timeHandler ;
  public MFString detail ;

  final public int getMsgType () {
    return -1;
  }

  public MFMassQuote() {
  }


  /** Internal for serialization */
  protected MFMassQuote(ZeroGCProtoByteBuffer buf) {
    this.deserializeZeroGC(buf);
  }

  /**
   * Stores the given references directly, including the quotes array, so later changes the caller
   * makes to those objects show through this one.
   */
  public MFMassQuote(final int feedID_, final int marketID_, final MFString quoteReqID_, final MFString mdStreamID_, final long settlDate_, final MFQuote[] quotes_, final long timeApiClient_, final long timeApiServer_, final long timeHandler_, final MFString detail_) {
    this.feedID = feedID_;
    this.marketID = marketID_;
    this.quoteReqID = quoteReqID_;
    this.mdStreamID = mdStreamID_;
    this.settlDate = settlDate_;
    this.quotes = quotes_;
    this.timeApiClient = timeApiClient_;
    this.timeApiServer = timeApiServer_;
    this.timeHandler = timeHandler_;
    this.detail = detail_;
  }

  /** Copy from src */
  public void deepCopy(final MFMassQuote src) {
    // Nested values are copied into this object's existing MFString and MFQuote instances, so
    // quoteReqID, mdStreamID, detail and each needed quotes slot must already be non-null, and
    // this.quotes must be at least as long as src.quotes; the array itself and its length are not
    // replaced.
    this.feedID = src.feedID;
    this.marketID = src.marketID;
    this.quoteReqID.deepCopy(src.quoteReqID);
    this.mdStreamID.deepCopy(src.mdStreamID);
    this.settlDate = src.settlDate;
    for (int i = 0, iEnd = src.quotes.length ; i < iEnd ; ++i) {
      this.quotes[i].deepCopy(src.quotes[i]);
    }
    this.timeApiClient = src.timeApiClient;
    this.timeApiServer = src.timeApiServer;
    this.timeHandler = src.timeHandler;
    this.detail.deepCopy(src.detail);
  }

  /** Test for equality */
  public boolean equals(final Object rhs) {
    if (this == rhs) {
      return true;
    }
    // A null or foreign rhs leaves rhsCasted null, because the failed cast is caught, and that
    // falls through to return false.
    MFMassQuote rhsCasted = null;
    try {
      rhsCasted = (MFMassQuote) rhs;
    } catch (final ClassCastException ex) {}
    if (rhsCasted != null) {
         if (this.feedID != rhsCasted.feedID) {
            return false;
         }
         if (this.marketID != rhsCasted.marketID) {
            return false;
         }
         if (this.quoteReqID != rhsCasted.quoteReqID && (this.quoteReqID == null || !this.quoteReqID.equals(rhsCasted.quoteReqID))) {
            return false;
         }
         if (this.mdStreamID != rhsCasted.mdStreamID && (this.mdStreamID == null || !this.mdStreamID.equals(rhsCasted.mdStreamID))) {
            return false;
         }
         if (this.settlDate != rhsCasted.settlDate) {
            return false;
         }
         // Arrays.equals compares lengths and then each pair with MFQuote.equals; two null arrays
         // count as equal.
         if (!Arrays.equals(this.quotes, rhsCasted.quotes)) {
            return false;
         }
         if (this.timeApiClient != rhsCasted.timeApiClient) {
            return false;
         }
         if (this.timeApiServer != rhsCasted.timeApiServer) {
            return false;
         }
         if (this.timeHandler != rhsCasted.timeHandler) {
            return false;
         }
         if (this.detail != rhsCasted.detail && (this.detail == null || !this.detail.equals(rhsCasted.detail))) {
            return false;
         }
       return true;
    }
    return false;
  }

  /** Compare for order */
  public int compareTo(final MFMassQuote rhs) {
    // A null argument orders after this object; every object field on both sides must be non-null,
    // since the strings and quotes are dereferenced directly.
    if (rhs == null) {
      return -1;
    }
    int i;
    i = ComparatorUtil.compareTo(this.feedID, rhs.feedID);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.marketID, rhs.marketID);
    if (i != 0) {
      return i;
    }
    i = this.quoteReqID.compareTo( rhs.quoteReqID);
    if (i != 0) {
      return i;
    }
    i = this.mdStreamID.compareTo( rhs.mdStreamID);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.settlDate, rhs.settlDate);
    if (i != 0) {
      return i;
    }
    // Quotes are compared pairwise in index order over the shorter array, and the first
    // difference decides; then the shorter array orders first.
    for (i=0; i<this.quotes.length && i<rhs.quotes.length; ++i)
     {
      final int i2 = this.quotes[i].compareTo( rhs.quotes[i]);
      if (i2 != 0) {
        return i2;
      }
    }
    i = ComparatorUtil.compareTo(this.quotes.length, rhs.quotes.length);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.timeApiClient, rhs.timeApiClient);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.timeApiServer, rhs.timeApiServer);
    if (i != 0) {
      return i;
    }
    i = ComparatorUtil.compareTo(this.timeHandler, rhs.timeHandler);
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
    // Folds each field in with a multiplier of 5, skipping null object fields; longs contribute
    // only their low 32 bits through the int cast. For feedID 1 and marketID 2 the hash is 5*1+2 =
    // 7 before the strings are added.
    int hash = 0;
    hash = 5 * hash + this.feedID;
    hash = 5 * hash + this.marketID;
    if (this.quoteReqID != null) {
       hash = 5 * hash + this.quoteReqID.hashCode();
    }
    if (this.mdStreamID != null) {
       hash = 5 * hash + this.mdStreamID.hashCode();
    }
    hash = 5 * hash + (int) this.settlDate;
    if (this.quotes != null) {
      for (int i = 0; i < this.quotes.length; ++i) {
        hash = 5 * hash + this.quotes[i].hashCode();
      }
    } 
    hash = 5 * hash + (int) this.timeApiClient;
    hash = 5 * hash + (int) this.timeApiServer;
    hash = 5 * hash + (int) this.timeHandler;
    if (this.detail != null) {
       hash = 5 * hash + this.detail.hashCode();
    }
    return hash;
  }


  @Override 
  public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
    // Reads the exact sequence serialize writes: two ints, two strings, a long, a length-prefixed
    // quote list, three longs and a string.
    this.feedID = buf.getInt();
    this.marketID = buf.getInt();
    // Strings are allocated only on the first read and refilled in place afterwards.
    if (this.quoteReqID == null) {
      this.quoteReqID = new MFString();
    }
    buf.getMFString(this.quoteReqID);
    if (this.mdStreamID == null) {
      this.mdStreamID = new MFString();
    }
    buf.getMFString(this.mdStreamID);
    this.settlDate = buf.getLong();
    final int quotesSize = buf.getLength();
    // Guards the cache index: a negative count or one of 256 or more throws
    // IllegalArgumentException, with the fields read before it already overwritten.
    if (quotesSize < 0 || quotesSize >= this.recycleableZeroGCquotes.length) {
      throw new IllegalArgumentException("Invalid quotes length: " + quotesSize);
    }
    // quotes now points at the shared cached array, replacing whatever array the field held
    // before.
    this.quotes = this.recycleZeroGCquotesArray(quotesSize);
    for (int i0 = 0; i0 < quotesSize; i0++) {
      final MFQuote currentMFQuote = this.quotes[i0];
      currentMFQuote.deserializeZeroGC(buf);
    }
    this.timeApiClient = buf.getLong();
    this.timeApiServer = buf.getLong();
    this.timeHandler = buf.getLong();
    if (this.detail == null) {
      this.detail = new MFString();
    }
    buf.getMFString(this.detail);
  }

  /** Write to the buffer */
  public void serialize(final ZeroGCProtoByteBuffer buf) {
    buf.putInt(this.feedID);
    buf.putInt(this.marketID);
    buf.putMFString(this.quoteReqID);
    buf.putMFString(this.mdStreamID);
    buf.putLong(this.settlDate);
    // A null quotes array is written as length 0, so it comes back from deserializeZeroGC as an
    // empty array rather than null. Lengths above 255 are written as they are, while
    // deserializeZeroGC accepts only 0 to 255.
    if (this.quotes == null) { 
      buf.putLength( 0);
    } else {
      buf.putLength( this.quotes.length);
      for (int i2 = 0; i2 < this.quotes.length; i2++) {
        this.quotes[i2].serialize( buf);
      }
    }
    buf.putLong(this.timeApiClient);
    buf.putLong(this.timeApiServer);
    buf.putLong(this.timeHandler);
    buf.putMFString(this.detail);
  }



   @Override
   public String toString() {
      // A new buffer and writer are built on each call, so unlike deserialization this allocates.
      final StringBuffer buf = new java.lang.StringBuffer();
      final String pfx = "<MFMassQuote ";

      final TextWriter wr = new TextWriter(buf, true, 0);

      wr.write_raw(pfx);
      this.dump(wr);
      wr.write_raw(">");

      return buf.toString();
   }

   protected void dump(final TextWriter wr) {
      final TextWriter.State __state = wr.push("(", false);

      wr.newfield();
      wr.write_raw("feedID=");
      wr.write( this.feedID);

      wr.newfield();
      wr.write_raw("marketID=");
      wr.write( this.marketID);

      wr.newfield();
      wr.write_raw("quoteReqID=");
      wr.write(this.quoteReqID);

      wr.newfield();
      wr.write_raw("mdStreamID=");
      wr.write(this.mdStreamID);

      wr.newfield();
      wr.write_raw("settlDate=");
      wr.write( this.settlDate);

      wr.newfield();
      wr.write_raw("quotes=");
      // Quotes get their own bracket level, each entry printing through MFQuote.dump with NULL for
      // an empty slot; pop must receive the state this push returned.
      TextWriter.State __state_2 = wr.push("[", false);

      if (null != this.quotes) {
        for (final MFQuote item : this.quotes) {
          wr.newfield();
          if (null != item) {
            item.dump( wr);
          } else {
            wr.write_raw("NULL");
          }
        }
      }

      wr.pop("]", __state_2);

      wr.newfield();
      wr.write_raw("timeApiClient=");
      wr.write( this.timeApiClient);

      wr.newfield();
      wr.write_raw("timeApiServer=");
      wr.write( this.timeApiServer);

      wr.newfield();
      wr.write_raw("timeHandler=");
      wr.write( this.timeHandler);

      wr.newfield();
      wr.write_raw("detail=");
      wr.write(this.detail);

      wr.pop( ")", __state);
   }

   private static final long serialVersionUID = 1524248522L;
}
