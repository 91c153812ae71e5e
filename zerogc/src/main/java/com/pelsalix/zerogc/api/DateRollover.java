/*
 * Holds a date rollover record, a feed-market id with trade and settle dates as longs, and
 * converts it to and from a ZeroGCProtoByteBuffer in a fixed order: the id, then tradeDate, then
 * settleDate. equals, compareTo and hashCode use those same three fields, and toString renders
 * them through dump and a TextWriter.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class DateRollover
  implements IMessage, Comparable<DateRollover>, Serializable
{

  @Override
  public int getMsgType()
  {
    return -1;
  }

  public DateRollover()
  {
  }

  /**
   * Builds an instance straight from the buffer; fields are read in the order serialize writes
   * them.
   */
  protected DateRollover(
    ZeroGCProtoByteBuffer _buf
    )
  {
    this.deserializeZeroGC(_buf);
  } 

  public DateRollover(
    FeedMarketID fmID_,
    long tradeDate_,
    long settleDate_
    )
  {
    this.fmID = fmID_;
    this.tradeDate = tradeDate_;
    this.settleDate = settleDate_;
  }

  public FeedMarketID fmID;
  public long tradeDate;
  public long settleDate;

  /**
   * Copies into the existing fmID object rather than replacing the reference, so this.fmID must
   * already be non-null.
   */
  public void deepCopy(
    DateRollover src
    )
  {
    this.fmID.deepCopy(
      src.fmID
      );
    this.tradeDate = src.tradeDate;
    this.settleDate = src.settleDate;
  }

  @Override
  public boolean equals(
    Object rhs
    )
  {
    if ( this == rhs )
    {
      return true; 
    }

    DateRollover _r = null;

    // A null argument or another type leaves _r null and yields false; the caught
    // ClassCastException covers the other-type case.
    try
    {
      _r = (DateRollover) rhs;
    }
    catch ( ClassCastException ex )
    {
      /* nothing */
    }

    if ( _r != null )
    {
    // fmIDs match if both are the same reference, including both null, or are equal by value.
    if ( this.fmID != _r.fmID && 
      ( this.fmID == null || !this.fmID.equals( _r.fmID )))
    {
        return false;
    }
    if ( this.tradeDate != _r.tradeDate )
    {
        return false;
    }
    if ( this.settleDate != _r.settleDate )
    {
        return false;
    }
    }
    else
    {
      return false;
    }

    return true;
  }


  @Override
  public int compareTo(
    DateRollover rhs
    )
  {
    // A null argument sorts after this object.
    if ( rhs == null ) 
    {
      return -1;
    }

    // Order is fmID first, then tradeDate, then settleDate.
    int c0 = this.fmID.compareTo( rhs.fmID );
    if ( c0 != 0 )
    {
      return c0;
    }

    int c1 = ComparatorUtil.compareTo( this.tradeDate , rhs.tradeDate );
    if ( c1 != 0 )
    {
      return c1;
    }

    int c2 = ComparatorUtil.compareTo( this.settleDate , rhs.settleDate );
    if ( c2 != 0 )
    {
      return c2;
    }

    return 0;
  }

  @Override
  public int hashCode()
  {
    int __h = 0;
    // Multiplier 5 chains the fields and the longs keep only their low 32 bits; e.g. fmID hash 1,
    // tradeDate 2, settleDate 3 give 1, then 1*5+2 = 7, then 7*5+3 = 38.
    __h = 5*__h + this.fmID.hashCode();
    __h = 5*__h + (int)this.tradeDate;
    __h = 5*__h + (int)this.settleDate;
    return __h;
  }

  @Override
  public void deserializeZeroGC(
    ZeroGCProtoByteBuffer _buf
    )
  {
    // Reuses an existing fmID, so repeated decoding into one instance does not allocate a new id.
    if ( this.fmID == null )
      this.fmID = new FeedMarketID();
    this.fmID.deserializeZeroGC( _buf );

    this.tradeDate = _buf.getLong();
    this.settleDate = _buf.getLong();
  } 

  @Override
  public void serialize(
    ZeroGCProtoByteBuffer _buf
    )
  {
    // A null fmID is written as a default FeedMarketID so the byte layout stays the same for
    // readers.
    if ( this.fmID == null )
      new FeedMarketID().serialize( _buf );
    else
      this.fmID.serialize( _buf );

    _buf.putLong( this.tradeDate );
    _buf.putLong( this.settleDate );
  }



  // Output to string in Java language format 
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    String pfx = "<DateRollover ";
    TextWriter wr = new TextWriter( buf, true, 0 );
    wr.write_raw( pfx );
    this.dump( wr );
    wr.write_raw( ">" );
    return buf.toString();
  }

  protected void dump(
    TextWriter wr
    )
  {
    // Fields are written between the pushed ( and the popped ), each one started with newfield.
    TextWriter.State __state = wr.push( "(" , false);
    
    wr.newfield();
    wr.write_raw( "fmID=" );
    if ( this.fmID != null )
    {
      this.fmID.dump( wr );
    }
    
    wr.newfield();
    wr.write_raw( "tradeDate=" );
    wr.write( this.tradeDate );
    
    wr.newfield();
    wr.write_raw( "settleDate=" );
    wr.write( this.settleDate );
    wr.pop( ")", __state );
  }

    /** The serialVersionUID is a universal version identifier for a Serializable
           class. Deserialization uses this number to ensure that a loaded class
           corresponds exactly to a serialized object. If no match is found, then
           an InvalidClassException is thrown. */
    private static final long serialVersionUID = 1524248522L;
}
