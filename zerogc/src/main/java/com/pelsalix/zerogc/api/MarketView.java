/*
 * Holds one market-data view: a feed/market id, six timestamps, a snapshot flag and a list of
 * MDEntry records, with binary encode and decode through ZeroGCProtoByteBuffer, value equality,
 * ordering, hashing and a text dump. deserializeZeroGC and deepCopy refill existing holders and
 * take the entry array from a per-instance cache keyed by length. Repeated decoding into the same
 * instance therefore allocates little once each length has been seen. serialize and
 * deserializeZeroGC must keep the same field order, and toString goes through dump.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;
import java.util.Arrays;

public final class MarketView implements IMessage, Comparable<MarketView>, Serializable{
    private static final long serialVersionUID = 1524248522;
    public FeedMarketID fmID ;
    public long timeExchange ;
    public long timeArrival ;
    public long timeHandler ;
    public long timeEnhanced ;
    public long timeApiServer ;
    public long timeApiClient ;
    public boolean isSnapshot ;
    public MDEntry [] mdEntryList ;
    //ZeroGC - reusable, recycleable arrays
    public MDEntry[][] recycleableZeroGCmdEntryList = new MDEntry[256][];
    /**
     * Returns an array of exactly length MDEntry objects, ready to be refilled. Each length from 0
     * to 255 gets the same cached array on every call, so a later call with that length hands back
     * the array an earlier result still holds, and its entries get overwritten: two decodes of
     * 3-entry views into this instance share one array. A length of 256 or more allocates a fresh
     * array with fresh entries each time. A negative length throws IllegalArgumentException.
     */
    public MDEntry[]   recycleZeroGCmdEntryListArray ( int length ) {
        if(length < 0){
            throw new IllegalArgumentException("Invalid mdEntryList length: " + length);
        }
        if(length >= recycleableZeroGCmdEntryList.length){
            final MDEntry[] entries = new MDEntry[length];
            for( int i = 0; i < length; i++){ entries[i] = new MDEntry() ; }
            return entries;
        }
        // The first use of a length builds the array and fills every slot, so callers can refill
        // entries without null checks.
        if(recycleableZeroGCmdEntryList[length] == null){
            recycleableZeroGCmdEntryList[length] = new MDEntry[length] ;
            for( int i = 0; i < length; i++){ recycleableZeroGCmdEntryList[length][i] = new MDEntry() ; }
        }
        return recycleableZeroGCmdEntryList [length];
    }
    public final int getMsgType() { return -1; }

    public MarketView(){
    }
    /**
     * Field initializers run before this body, so the entry cache already exists when decoding
     * uses it.
     */
    protected MarketView(ZeroGCProtoByteBuffer buffer){
        deserializeZeroGC(buffer);
    }

    /**
     * Stores the given references as they are; the next deepCopy or decode replaces mdEntryList
     * with a cached array.
     */
    public MarketView(FeedMarketID fmID, long timeExchange, long timeArrival, long timeHandler, long timeEnhanced, long timeApiServer, long timeApiClient, boolean isSnapshot, MDEntry [] mdEntryList){
        this.fmID =fmID;
        this.timeExchange =timeExchange;
        this.timeArrival =timeArrival;
        this.timeHandler =timeHandler;
        this.timeEnhanced =timeEnhanced;
        this.timeApiServer =timeApiServer;
        this.timeApiClient =timeApiClient;
        this.isSnapshot =isSnapshot;
        this.mdEntryList =mdEntryList;
    }


    /**
     * that.fmID and that.mdEntryList must be non-null. Entries are copied into cached MDEntry
     * objects through MDEntry.deepCopy, not stored by reference.
     */
    public void deepCopy(MarketView that){
    if(this.fmID == null){ this.fmID = new FeedMarketID(); }
    fmID.deepCopy(that.fmID);
    this.timeExchange = that.timeExchange;
    this.timeArrival = that.timeArrival;
    this.timeHandler = that.timeHandler;
    this.timeEnhanced = that.timeEnhanced;
    this.timeApiServer = that.timeApiServer;
    this.timeApiClient = that.timeApiClient;
    this.isSnapshot = that.isSnapshot;
    { final int mdEntryListSize = that.mdEntryList.length ;
    this.mdEntryList = recycleZeroGCmdEntryListArray(mdEntryListSize);
    { // initialize a primitive loop variable
    int mdEntryListIndx = 0;
    for (; mdEntryListIndx < mdEntryListSize; mdEntryListIndx++) {
    this.mdEntryList[mdEntryListIndx].deepCopy(that.mdEntryList[mdEntryListIndx]);
    }
    }
    }
  }

    @Override
    public boolean equals ( final java.lang.Object rhs ) {
      if (this == rhs) return true;
      // A failed cast leaves _r null, so null or another type gives false.
      MarketView _r = null;
      try {
        _r = (MarketView) rhs;
      }
      catch (java.lang.ClassCastException ex) {
        _r = null;
      }
      if (_r != null) {
        if ((this.fmID != _r.fmID) && (this.fmID != null) && !fmID.equals(_r.fmID)) return false;
        if (!(this.timeExchange == _r.timeExchange)) return false;
        if (!(this.timeArrival == _r.timeArrival)) return false;
        if (!(this.timeHandler == _r.timeHandler)) return false;
        if (!(this.timeEnhanced == _r.timeEnhanced)) return false;
        if (!(this.timeApiServer == _r.timeApiServer)) return false;
        if (!(this.timeApiClient == _r.timeApiClient)) return false;
        if (!(this.isSnapshot == _r.isSnapshot)) return false;
        // Arrays.equals needs equal lengths and pairwise MDEntry.equals; two null lists count as
        // equal.
        if (!(Arrays.equals(this.mdEntryList , _r.mdEntryList))) return false;
        return true;
      }
      else {
        return false;
      }
    }

    /**
     * fmID and both mdEntryList arrays must be non-null. Fields compare in declaration order.
     * Entries compare pairwise over the shorter list, and length decides only when those all
     * match, so [a, b] against [a] is settled by the length step.
     */
    public int compareTo ( final MarketView rhs ) {
      if (rhs == null) return -1;
      int c0 = fmID.compareTo(rhs.fmID);
      if (c0 != 0) return c0;
      int c1 = ComparatorUtil.compareTo(this.timeExchange,rhs.timeExchange);
      if (c1 != 0) return c1;
      int c2 = ComparatorUtil.compareTo(this.timeArrival,rhs.timeArrival);
      if (c2 != 0) return c2;
      int c3 = ComparatorUtil.compareTo(this.timeHandler,rhs.timeHandler);
      if (c3 != 0) return c3;
      int c4 = ComparatorUtil.compareTo(this.timeEnhanced,rhs.timeEnhanced);
      if (c4 != 0) return c4;
      int c5 = ComparatorUtil.compareTo(this.timeApiServer,rhs.timeApiServer);
      if (c5 != 0) return c5;
      int c6 = ComparatorUtil.compareTo(this.timeApiClient,rhs.timeApiClient);
      if (c6 != 0) return c6;
      int c7 = ComparatorUtil.compareTo(this.isSnapshot,rhs.isSnapshot);
      if (c7 != 0) return c7;
      {
        // initialize a primitive loop variable
        int i = 0;
        for (; i < this.mdEntryList.length && i < rhs.mdEntryList.length; i++) {
          final int c8 = this.mdEntryList[i].compareTo(rhs.mdEntryList[i]);
          if (c8 != 0) return c8;
        }
      }
      int c9 = ComparatorUtil.compareTo(this.mdEntryList.length,rhs.mdEntryList.length);
      if (c9 != 0) return c9;
      return 0;
    }
    /**
     * fmID must be non-null. Each time adds only its low 32 bits, so a time of 0x100000005 adds
     * the same 5 as a time of 5; a null list adds nothing.
     */
    public int hashCode () {
      int __h = 0;
      __h = 5 * __h + fmID.hashCode();
      __h = 5 * __h + (int) this.timeExchange;
      __h = 5 * __h + (int) this.timeArrival;
      __h = 5 * __h + (int) this.timeHandler;
      __h = 5 * __h + (int) this.timeEnhanced;
      __h = 5 * __h + (int) this.timeApiServer;
      __h = 5 * __h + (int) this.timeApiClient;
      __h = 5 * __h + (this.isSnapshot ? 1 : 0);
      if(this.mdEntryList != null) {
        for (int __i0 = 0; __i0 < this.mdEntryList.length; __i0++) {
          __h = 5 * __h + this.mdEntryList[__i0].hashCode();
        }
      }
      return __h;
    }
    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
        // The read order is fmID, six times, snapshot flag, entry count, then entries, and it must
        // match serialize.
        if(this.fmID == null){ this.fmID = new FeedMarketID(); }
        this.fmID.deserializeZeroGC(buffer);
    this.timeExchange = buffer.getLong() ;
    this.timeArrival = buffer.getLong() ;
    this.timeHandler = buffer.getLong() ;
    this.timeEnhanced = buffer.getLong() ;
    this.timeApiServer = buffer.getLong() ;
    this.timeApiClient = buffer.getLong() ;
    this.isSnapshot = buffer.getBoolean() ;
      // The count comes from the buffer: a negative value throws in recycleZeroGCmdEntryListArray,
      // and 256 or more allocates fresh entries instead of using the cache.
      int mdEntryListSize = buffer.getLength();
      this.mdEntryList = recycleZeroGCmdEntryListArray(mdEntryListSize);
      int mdEntryListIndx;
      for(mdEntryListIndx = 0; mdEntryListIndx < mdEntryListSize; mdEntryListIndx++){
          // Each cached entry is refilled in place, overwriting values from an earlier decode of
          // the same length.
          final MDEntry currentMDEntry = this.mdEntryList[mdEntryListIndx];
          currentMDEntry.deserializeZeroGC(buffer);
      }
  }
    @Override
    public void serialize(ZeroGCProtoByteBuffer buffer) {
        // A null fmID is written as a default FeedMarketID so the reader still finds the id
        // fields.
        if(this.fmID == null){
            (new FeedMarketID()).serialize(buffer);
        }else{
            this.fmID.serialize(buffer);
        }
        buffer.putLong(this.timeExchange );
        buffer.putLong(this.timeArrival );
        buffer.putLong(this.timeHandler );
        buffer.putLong(this.timeEnhanced );
        buffer.putLong(this.timeApiServer );
        buffer.putLong(this.timeApiClient );
        buffer.putBoolean(this.isSnapshot );
    // A null list is written as count 0, which decodes to the cached empty array rather than null.
    if(this.mdEntryList == null){
    buffer.putLength(0);
    }else{
        buffer.putLength(this.mdEntryList.length);
        // Every element must be non-null here.
        for (int i=0; i < this.mdEntryList.length; i++) {
            this.mdEntryList [i].serialize(buffer);
        }
    }
  }


    public java.lang.String toString () {
      final java.lang.StringBuffer buf = new java.lang.StringBuffer();
      final java.lang.String pfx = "<MarketView ";
      final TextWriter wr = new TextWriter(buf,true,0);
      wr.write_raw(pfx);
      dump(wr);
      wr.write_raw(">");
      return buf.toString();
    }
  protected void dump ( final TextWriter wr ) {
      final TextWriter.State __state = wr.push("(" , false);
      {
          wr.newfield();
          wr.write_raw("fmID="); 
          // A null fmID prints nothing after fmID=.
          if(this.fmID != null) { 
              this.fmID.dump(wr);
          }
      }
      {
          wr.newfield();
          wr.write_raw("timeExchange="); 
          wr.write(this.timeExchange);
      }
      {
          wr.newfield();
          wr.write_raw("timeArrival="); 
          wr.write(this.timeArrival);
      }
      {
          wr.newfield();
          wr.write_raw("timeHandler="); 
          wr.write(this.timeHandler);
      }
      {
          wr.newfield();
          wr.write_raw("timeEnhanced="); 
          wr.write(this.timeEnhanced);
      }
      {
          wr.newfield();
          wr.write_raw("timeApiServer="); 
          wr.write(this.timeApiServer);
      }
      {
          wr.newfield();
          wr.write_raw("timeApiClient="); 
          wr.write(this.timeApiClient);
      }
      {
          wr.newfield();
          wr.write_raw("isSnapshot="); 
          wr.write(this.isSnapshot);
      }
      {
          wr.newfield();
          wr.write_raw("mdEntryList=");
          final TextWriter.State __state_0 = wr.push("[" , false);
          {
              // A null list prints as empty brackets, and a null element prints as NULL.
              if(this.mdEntryList != null) {
                  final MDEntry[] arr = this.mdEntryList;
                  for (final MDEntry item : arr) { 
                      wr.newfield();
                      if(item != null) { 
                          item.dump(wr);
                      } else {
                          wr.write_raw("NULL");  
                      }
                  }
              }
          }
          wr.pop("]", __state_0);
      }
      wr.pop(")", __state);
  }
}
