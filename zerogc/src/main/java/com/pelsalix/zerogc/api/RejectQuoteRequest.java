/*
 * Holds a rejected quote request, keyed by quoteReqID and carrying a QuoteRequestRejectReason, and
 * moves it between object form and a ZeroGCProtoByteBuffer. serialize and deserializeZeroGC share
 * one field order that defines the wire layout. Decoding reuses existing MFString holders and
 * creates them only when null. equals, compareTo and hashCode cover all nine fields, and
 * getMsgType returns -1, so this class carries no message ID of its own.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final  class RejectQuoteRequest implements IMessage, Comparable<RejectQuoteRequest>, Serializable
{

   private static final long serialVersionUID = 1524248522L;
   public int feedID;
   public int marketID;
   public MFString quoteReqID;
   public QuoteRequestRejectReason reason;
   public MFString text;
   public long timeApiClient;
   public long timeApiServer;
   public long timeHandler;
   public MFString detail;

   public int getMsgType() { return -1; }

   /**
    * Sets reason to OTHER so it is non-null by default; the MFString fields stay null until they
    * are assigned or decoded.
    */
   public RejectQuoteRequest()
   {
      this.reason = QuoteRequestRejectReason.OTHER;
   }

   /**
    * Decodes immediately; every holder is null at this point, so each one is allocated.
    */
   protected RejectQuoteRequest (ZeroGCProtoByteBuffer buffer)
   {
      deserializeZeroGC(buffer);
   }

   /**
    * Keeps the passed objects by reference rather than copying them.
    */
   public RejectQuoteRequest(int feedID, int marketID, MFString quoteReqID, QuoteRequestRejectReason reason, MFString text, long timeApiClient, long timeApiServer, long timeHandler, MFString detail)
   {
      this.feedID = feedID;
      this.marketID = marketID;
      this.quoteReqID = quoteReqID;
      this.reason = reason;
      this.text = text;
      this.timeApiClient = timeApiClient;
      this.timeApiServer = timeApiServer;
      this.timeHandler = timeHandler;
      this.detail = detail;
   }

   /**
    * Calls deepCopy on this instance's quoteReqID, text and detail instead of replacing them, so
    * those must be non-null; reason is copied as a reference.
    */
   public void deepCopy(RejectQuoteRequest src)
   {
      this.feedID = src.feedID;
      this.marketID = src.marketID;
      this.quoteReqID.deepCopy(src.quoteReqID);
      this.reason = src.reason;
      this.text.deepCopy(src.text);
      this.timeApiClient = src.timeApiClient;
      this.timeApiServer = src.timeApiServer;
      this.timeHandler = src.timeHandler;
      this.detail.deepCopy(src.detail);
   }

   /**
    * A null or non-RejectQuoteRequest rhs leaves _r null and gives false. An object field counts
    * as different only when the references differ, this instance's value is non-null and its
    * equals returns false.
    */
   @Override
   public boolean equals(Object rhs)
   {
      if (this == rhs) return true;
      RejectQuoteRequest _r = null;
      try { _r = (RejectQuoteRequest)rhs; } catch (ClassCastException ex) {}
      if (_r != null) {
         if(this.feedID != _r.feedID) return false;
         if(this.marketID != _r.marketID) return false;
         if(this.quoteReqID != _r.quoteReqID && this.quoteReqID != null && !this.quoteReqID.equals(_r.quoteReqID)) return false;
         if(this.reason != _r.reason && this.reason != null && !this.reason.equals(_r.reason)) return false;
         if(this.text != _r.text && this.text != null && !this.text.equals(_r.text)) return false;
         if(this.timeApiClient != _r.timeApiClient) return false;
         if(this.timeApiServer != _r.timeApiServer) return false;
         if(this.timeHandler != _r.timeHandler) return false;
         if(this.detail != _r.detail && this.detail != null && !this.detail.equals(_r.detail)) return false;
         return true;
      }
      return false;
   }

   /**
    * Compares feedID, marketID, quoteReqID, reason, text, the three times and then detail, and
    * returns the first nonzero result; a null rhs gives -1. quoteReqID, reason, text and detail
    * are dereferenced, so they must be non-null here.
    */
   public int compareTo(RejectQuoteRequest rhs)
   {
      int c;
      if (rhs == null) return -1;
      c = ComparatorUtil.compareTo(this.feedID, rhs.feedID);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.marketID, rhs.marketID);
      if (c != 0) return c;
      c = this.quoteReqID.compareTo(rhs.quoteReqID);
      if (c != 0) return c;
      c = this.reason.compareTo(rhs.reason);
      if (c != 0) return c;
      c = this.text.compareTo(rhs.text);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.timeApiClient, rhs.timeApiClient);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.timeApiServer, rhs.timeApiServer);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.timeHandler, rhs.timeHandler);
      if (c != 0) return c;
      c = this.detail.compareTo(rhs.detail);
      if (c != 0) return c;
      return 0;
   }

   /**
    * Uses a base-5 running value as in RejectOrder: feedID 3 and marketID 4 give 3, then 5*3+4 =
    * 19. Null strings are skipped, reason is hashed unconditionally, and each time contributes
    * only its low 32 bits.
    */
   @Override public int hashCode()
   {
      int __h = 0;
      __h = 5 * __h + feedID;
      __h = 5 * __h + marketID;
      if (this.quoteReqID != null) {
         __h = 5 * __h + (this.quoteReqID.hashCode());
      }
      __h = 5 * __h + this.reason.hashCode();
      if (this.text != null) {
         __h = 5 * __h + (this.text.hashCode());
      }
      __h = 5 * __h + (int) (timeApiClient);
      __h = 5 * __h + (int) (timeApiServer);
      __h = 5 * __h + (int) (timeHandler);
      if (this.detail != null) {
         __h = 5 * __h + (this.detail.hashCode());
      }
      return __h;
   }

   /**
    * Reads two ints, quoteReqID, a reason byte, text, three longs and detail, the same order
    * serialize writes. Changing the order in one method without the other breaks every later
    * field.
    */
   public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer)
   {
      this.feedID = buffer.getInt();
      this.marketID = buffer.getInt();
      if (this.quoteReqID == null) {
         this.quoteReqID = new MFString();
      }
      buffer.getMFString(this.quoteReqID);
      // The byte is reason.val as written by serialize, mapped back by
      // QuoteRequestRejectReason.get.
      this.reason = QuoteRequestRejectReason.get(buffer.getByte());
      if (this.text == null) {
         this.text = new MFString();
      }
      buffer.getMFString(this.text);
      this.timeApiClient = buffer.getLong();
      this.timeApiServer = buffer.getLong();
      this.timeHandler = buffer.getLong();
      if (this.detail == null) {
         this.detail = new MFString();
      }
      buffer.getMFString(this.detail);
   }

   /**
    * Writes the body only, with no ID or framing; reason must be non-null because its val is read.
    */
   public void serialize(ZeroGCProtoByteBuffer buffer)
   {
      buffer.putInt(this.feedID);
      buffer.putInt(this.marketID);
      buffer.putMFString(this.quoteReqID);
      buffer.putByte(this.reason.val);
      buffer.putMFString(this.text);
      buffer.putLong(this.timeApiClient);
      buffer.putLong(this.timeApiServer);
      buffer.putLong(this.timeHandler);
      buffer.putMFString(this.detail);
   }

   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      String pfx = "<" + "RejectQuoteRequest" + " ";
      TextWriter wr = new TextWriter(buf,true,0);
      wr.write_raw(pfx);
      dump(wr);
      wr.write_raw(">");
      return buf.toString();

   }

    /**
     * Writes name=value for each field between push and pop; reason is dereferenced for its text,
     * and the other fields go through TextWriter.write.
     */
    protected void dump(TextWriter wr)
    {
        TextWriter.State __state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(this.quoteReqID);
        wr.newfield();
        wr.write_raw("reason=");
        wr.write_raw(this.reason.toString());
        wr.newfield();
        wr.write_raw("text=");
        wr.write(this.text);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.newfield();
        wr.write_raw("timeHandler=");
        wr.write(this.timeHandler);
        wr.newfield();
        wr.write_raw("detail=");
        wr.write(this.detail);
        wr.pop(")", __state);
    }
}
