/*
 * Holds a quote acknowledgement made of feed and market ids, a request id, a QuoteStatus, text,
 * three timestamps and a detail string, with binary encode and decode, value equality, ordering,
 * hashing and a text dump. deepCopy and deserializeZeroGC reuse the MFString holders and allocate
 * one only when the field is null, so one instance can be refilled repeatedly. serialize and
 * deserializeZeroGC must agree on field order and on sending the status as a single byte.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class MassQuoteAck implements IMessage, Comparable<MassQuoteAck>, Serializable{
    private static final long serialVersionUID = 1524248522;
    public int feedID ;
    public int marketID ;
    public MFString quoteReqID ;
    public QuoteStatus status ;
    public MFString text ;
    public long timeHandler ;
    public long timeApiServer ;
    public long timeApiClient ;
    public MFString detail ;
    public final int getMsgType() { return -1; }

    /**
     * status starts as EXPIRED so that hashCode, serialize and dump, which all dereference it,
     * work on a new instance; the string fields stay null.
     */
    public MassQuoteAck(){
        this.status = QuoteStatus.EXPIRED;
    }
    protected MassQuoteAck(ZeroGCProtoByteBuffer buffer){
        deserializeZeroGC(buffer);
    }

    public MassQuoteAck(int feedID, int marketID, MFString quoteReqID, QuoteStatus status, MFString text, long timeHandler, long timeApiServer, long timeApiClient, MFString detail){
        this.feedID =feedID;
        this.marketID =marketID;
        this.quoteReqID =quoteReqID;
        this.status =status;
        this.text =text;
        this.timeHandler =timeHandler;
        this.timeApiServer =timeApiServer;
        this.timeApiClient =timeApiClient;
        this.detail =detail;
    }


    /**
     * Missing holders are created and then filled with that's text by content, while status is
     * shared by reference. that's quoteReqID, text and detail must be non-null, since
     * MFString.deepCopy reads its argument's characters.
     */
    public void deepCopy(MassQuoteAck that){
    this.feedID = that.feedID;
    this.marketID = that.marketID;
    if(this.quoteReqID == null){ this.quoteReqID = new MFString(); }
    this.quoteReqID.deepCopy(that.quoteReqID);
    this.status = that.status;
    if(this.text == null){ this.text = new MFString(); }
    this.text.deepCopy(that.text);
    this.timeHandler = that.timeHandler;
    this.timeApiServer = that.timeApiServer;
    this.timeApiClient = that.timeApiClient;
    if(this.detail == null){ this.detail = new MFString(); }
    this.detail.deepCopy(that.detail);
  }

    @Override
    public boolean equals ( final java.lang.Object rhs ) {
      if (this == rhs) return true;
      // A failed cast leaves _r null, so null or another type gives false.
      MassQuoteAck _r = null;
      try {
        _r = (MassQuoteAck) rhs;
      }
      catch (java.lang.ClassCastException ex) {
        _r = null;
      }
      if (_r != null) {
        if (!(this.feedID == _r.feedID)) return false;
        if (!(this.marketID == _r.marketID)) return false;
        // String fields match by content through MFString.equals, and a null on only one side
        // gives false; the same holds for text and detail.
        if ((this.quoteReqID != _r.quoteReqID) && ((this.quoteReqID == null) || !quoteReqID.equals(_r.quoteReqID))) return false;
        if ((this.status != _r.status) && (this.status != null) && !status.equals(_r.status)) return false;
        if ((this.text != _r.text) && ((this.text == null) || !text.equals(_r.text))) return false;
        if (!(this.timeHandler == _r.timeHandler)) return false;
        if (!(this.timeApiServer == _r.timeApiServer)) return false;
        if (!(this.timeApiClient == _r.timeApiClient)) return false;
        if ((this.detail != _r.detail) && ((this.detail == null) || !detail.equals(_r.detail))) return false;
        return true;
      }
      else {
        return false;
      }
    }

    /**
     * quoteReqID, status, text and detail must be non-null on this instance. Fields compare in
     * declaration order, and the first difference decides.
     */
    public int compareTo ( final MassQuoteAck rhs ) {
      if (rhs == null) return -1;
      int c0 = ComparatorUtil.compareTo(this.feedID,rhs.feedID);
      if (c0 != 0) return c0;
      int c1 = ComparatorUtil.compareTo(this.marketID,rhs.marketID);
      if (c1 != 0) return c1;
      int c2 = quoteReqID.compareTo(rhs.quoteReqID);
      if (c2 != 0) return c2;
      int c3 = status.compareTo(rhs.status);
      if (c3 != 0) return c3;
      int c4 = text.compareTo(rhs.text);
      if (c4 != 0) return c4;
      int c5 = ComparatorUtil.compareTo(this.timeHandler,rhs.timeHandler);
      if (c5 != 0) return c5;
      int c6 = ComparatorUtil.compareTo(this.timeApiServer,rhs.timeApiServer);
      if (c6 != 0) return c6;
      int c7 = ComparatorUtil.compareTo(this.timeApiClient,rhs.timeApiClient);
      if (c7 != 0) return c7;
      int c8 = detail.compareTo(rhs.detail);
      if (c8 != 0) return c8;
      return 0;
    }
    /**
     * status must be non-null. Null strings are skipped, and each time adds its low 32 bits. For
     * example, feedID 2, marketID 1, a null quoteReqID and a status hash of 0 give 5 * (5 * 2 + 1)
     * + 0 = 55 so far.
     */
    public int hashCode () {
      int __h = 0;
      __h = 5 * __h + this.feedID;
      __h = 5 * __h + this.marketID;
      if(this.quoteReqID != null) {
        __h = 5 * __h + this.quoteReqID.hashCode();
      }
      __h = 5 * __h + this.status.hashCode();
      if(this.text != null) {
        __h = 5 * __h + this.text.hashCode();
      }
      __h = 5 * __h + (int) this.timeHandler;
      __h = 5 * __h + (int) this.timeApiServer;
      __h = 5 * __h + (int) this.timeApiClient;
      if(this.detail != null) {
        __h = 5 * __h + this.detail.hashCode();
      }
      return __h;
    }
    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
        // The read order must mirror serialize: feedID, marketID, quoteReqID, status byte, text,
        // three times, detail. Existing holders are refilled, so repeated decodes allocate no new
        // strings after the first.
        this.feedID = buffer.getInt() ;
        this.marketID = buffer.getInt() ;
        if(this.quoteReqID == null){ this.quoteReqID = new MFString(); }
        buffer.getMFString(this.quoteReqID);
        // QuoteStatus.get maps the byte that serialize wrote from status.val back to a status.
        this.status = QuoteStatus.get(buffer.getByte()) ;
        if(this.text == null){ this.text = new MFString(); }
        buffer.getMFString(this.text);
        this.timeHandler = buffer.getLong() ;
        this.timeApiServer = buffer.getLong() ;
        this.timeApiClient = buffer.getLong() ;
        if(this.detail == null){ this.detail = new MFString(); }
        buffer.getMFString(this.detail);
  }
    @Override
    public void serialize(ZeroGCProtoByteBuffer buffer) {
        buffer.putInt(this.feedID );
        buffer.putInt(this.marketID );
        buffer.putMFString(this.quoteReqID);
        // status must be non-null; it travels as its val byte.
        buffer.putByte(this.status.val );
        buffer.putMFString(this.text);
        buffer.putLong(this.timeHandler );
        buffer.putLong(this.timeApiServer );
        buffer.putLong(this.timeApiClient );
        buffer.putMFString(this.detail);
  }


    public java.lang.String toString () {
      final java.lang.StringBuffer buf = new java.lang.StringBuffer();
      final java.lang.String pfx = "<MassQuoteAck ";
      final TextWriter wr = new TextWriter(buf,true,0);
      wr.write_raw(pfx);
      dump(wr);
      wr.write_raw(">");
      return buf.toString();
    }
  protected void dump ( final TextWriter wr ) {
      final TextWriter.State __state = wr.push("(" , true);
      {
          wr.newfield();
          wr.write_raw("feedID="); 
          wr.write(this.feedID);
      }
      {
          wr.newfield();
          wr.write_raw("marketID="); 
          wr.write(this.marketID);
      }
      {
          wr.newfield();
          wr.write_raw("quoteReqID="); 
          wr.write(this.quoteReqID);
      }
      {
          wr.newfield();
          wr.write_raw("status="); 
          // Unlike the string fields, status is dereferenced directly here, so it must be
          // non-null.
          wr.write_raw(this.status.toString());
      }
      {
          wr.newfield();
          wr.write_raw("text="); 
          wr.write(this.text);
      }
      {
          wr.newfield();
          wr.write_raw("timeHandler="); 
          wr.write(this.timeHandler);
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
          wr.write_raw("detail="); 
          wr.write(this.detail);
      }
      wr.pop(")", __state);
  }
}
