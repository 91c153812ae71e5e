/*
 * Holds the fields of a rejected order report and moves them between object form and a
 * ZeroGCProtoByteBuffer. serialize and deserializeZeroGC walk the fields in one fixed order, which
 * defines the wire layout, so any field added or moved must change in both together. Decoding
 * fills existing MFFloat and MFString holders and creates them only when they are null, so one
 * instance can be decoded again and again. equals, compareTo and hashCode cover all eighteen
 * fields, and toString renders them through dump. The class has no message ID of its own;
 * RejectOrderMessage wraps it to frame it on the wire.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
 * Sent if something went wrong executing an order.
 */
public final  class RejectOrder implements IMessage, Comparable<RejectOrder>, Serializable
{

   /**
    * Shares its value with RejectOrderMessage and RejectQuoteRequest.
    */
   private static final long serialVersionUID = 1524248522L;
   public int feedID;
   public int marketID;
   public boolean isBaseSpecified;
   public Side side;
   public MFFloat amount;
   public MFFloat price;
   public MFString partyID;
   public MFString orderID;
   public MFString clOrdID;
   public MFString execID;
   public MFString quoteReqID;
   public long tradeDate;
   public long settlDate;
   public MFString text;
   public long timeApiClient;
   public long timeApiServer;
   public long timeHandler;
   public MFString detail;

   /**
    * Returns -1 rather than a message ID; the RejectOrderMessage wrapper supplies the ID 61969
    * that frames this content.
    */
   public int getMsgType() { return -1; }

   /**
    * Sets side to BID so it is non-null by default. Every other object field stays null until it
    * is assigned or filled by deserializeZeroGC, and several methods here dereference those
    * fields.
    */
   public RejectOrder()
   {
      this.side = Side.BID;
   }

   /**
    * Decodes straight from the buffer; all holders are null at this point, so deserializeZeroGC
    * allocates each one.
    */
   protected RejectOrder (ZeroGCProtoByteBuffer buffer)
   {
      deserializeZeroGC(buffer);
   }

   /**
    * Keeps the passed objects by reference rather than copying them, so later changes to a passed
    * MFString or MFFloat show through this instance.
    */
   public RejectOrder(int feedID, int marketID, boolean isBaseSpecified, Side side, MFFloat amount, MFFloat price, MFString partyID, MFString orderID, MFString clOrdID, MFString execID, MFString quoteReqID, long tradeDate, long settlDate, MFString text, long timeApiClient, long timeApiServer, long timeHandler, MFString detail)
   {
      this.feedID = feedID;
      this.marketID = marketID;
      this.isBaseSpecified = isBaseSpecified;
      this.side = side;
      this.amount = amount;
      this.price = price;
      this.partyID = partyID;
      this.orderID = orderID;
      this.clOrdID = clOrdID;
      this.execID = execID;
      this.quoteReqID = quoteReqID;
      this.tradeDate = tradeDate;
      this.settlDate = settlDate;
      this.text = text;
      this.timeApiClient = timeApiClient;
      this.timeApiServer = timeApiServer;
      this.timeHandler = timeHandler;
      this.detail = detail;
   }

   /**
    * Copies the scalars and the side reference. It calls deepCopy on this instance's existing
    * amount, price and seven string objects instead of replacing them, so those nine fields must
    * already be non-null, as they are after deserializeZeroGC.
    */
   public void deepCopy(RejectOrder src)
   {
      this.feedID = src.feedID;
      this.marketID = src.marketID;
      this.isBaseSpecified = src.isBaseSpecified;
      this.side = src.side;
      this.amount.deepCopy(src.amount);
      this.price.deepCopy(src.price);
      this.partyID.deepCopy(src.partyID);
      this.orderID.deepCopy(src.orderID);
      this.clOrdID.deepCopy(src.clOrdID);
      this.execID.deepCopy(src.execID);
      this.quoteReqID.deepCopy(src.quoteReqID);
      this.tradeDate = src.tradeDate;
      this.settlDate = src.settlDate;
      this.text.deepCopy(src.text);
      this.timeApiClient = src.timeApiClient;
      this.timeApiServer = src.timeApiServer;
      this.timeHandler = src.timeHandler;
      this.detail.deepCopy(src.detail);
   }

   /**
    * Returns false when rhs is null or not a RejectOrder, because _r then stays null. Scalars
    * compare with !=, and amount and price compare through ComparatorUtil.compareTo. Each other
    * object field counts as different only when the references differ, this instance's value is
    * non-null and its equals returns false.
    */
   @Override
   public boolean equals(Object rhs)
   {
      if (this == rhs) return true;
      RejectOrder _r = null;
      try { _r = (RejectOrder)rhs; } catch (ClassCastException ex) {}
      if (_r != null) {
         if(this.feedID != _r.feedID) return false;
         if(this.marketID != _r.marketID) return false;
         if(this.isBaseSpecified != _r.isBaseSpecified) return false;
         if(this.side != _r.side && this.side != null && !this.side.equals(_r.side)) return false;
         if (ComparatorUtil.compareTo(this.amount, _r.amount) != 0) return false;
         if (ComparatorUtil.compareTo(this.price, _r.price) != 0) return false;
         if(this.partyID != _r.partyID && this.partyID != null && !this.partyID.equals(_r.partyID)) return false;
         if(this.orderID != _r.orderID && this.orderID != null && !this.orderID.equals(_r.orderID)) return false;
         if(this.clOrdID != _r.clOrdID && this.clOrdID != null && !this.clOrdID.equals(_r.clOrdID)) return false;
         if(this.execID != _r.execID && this.execID != null && !this.execID.equals(_r.execID)) return false;
         if(this.quoteReqID != _r.quoteReqID && this.quoteReqID != null && !this.quoteReqID.equals(_r.quoteReqID)) return false;
         if(this.tradeDate != _r.tradeDate) return false;
         if(this.settlDate != _r.settlDate) return false;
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
    * Compares field by field in declaration order and returns the first nonzero result, so feedID
    * decides first, then marketID, and so on down to detail. A null rhs gives -1. side and the
    * MFString fields are dereferenced directly, so they must be non-null on this instance.
    */
   public int compareTo(RejectOrder rhs)
   {
      int c;
      if (rhs == null) return -1;
      c = ComparatorUtil.compareTo(this.feedID, rhs.feedID);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.marketID, rhs.marketID);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.isBaseSpecified, rhs.isBaseSpecified);
      if (c != 0) return c;
      c = this.side.compareTo(rhs.side);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.amount, rhs.amount);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.price, rhs.price);
      if (c != 0) return c;
      c = this.partyID.compareTo(rhs.partyID);
      if (c != 0) return c;
      c = this.orderID.compareTo(rhs.orderID);
      if (c != 0) return c;
      c = this.clOrdID.compareTo(rhs.clOrdID);
      if (c != 0) return c;
      c = this.execID.compareTo(rhs.execID);
      if (c != 0) return c;
      c = this.quoteReqID.compareTo(rhs.quoteReqID);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.tradeDate, rhs.tradeDate);
      if (c != 0) return c;
      c = ComparatorUtil.compareTo(this.settlDate, rhs.settlDate);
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
    * Folds each field into a base-5 running value: with feedID 1 and marketID 2 it is 1 after the
    * first step and 5*1+2 = 7 after the second, and int overflow simply wraps. side, amount and
    * price are hashed unconditionally, so they must be non-null.
    */
   @Override public int hashCode()
   {
      int __h = 0;
      __h = 5 * __h + feedID;
      __h = 5 * __h + marketID;
      __h = 5 * __h + (isBaseSpecified ? 1 : 0);
      __h = 5 * __h + this.side.hashCode();
      __h = 5 * __h + (this.amount.hashCode());
      __h = 5 * __h + (this.price.hashCode());
      // A null string adds nothing, not even the multiply by 5, so it does not hash the same as a
      // string whose hash is 0.
      if (this.partyID != null) {
         __h = 5 * __h + (this.partyID.hashCode());
      }
      if (this.orderID != null) {
         __h = 5 * __h + (this.orderID.hashCode());
      }
      if (this.clOrdID != null) {
         __h = 5 * __h + (this.clOrdID.hashCode());
      }
      if (this.execID != null) {
         __h = 5 * __h + (this.execID.hashCode());
      }
      if (this.quoteReqID != null) {
         __h = 5 * __h + (this.quoteReqID.hashCode());
      }
      // The int cast keeps only the low 32 bits, so two values that differ only above bit 31
      // contribute alike.
      __h = 5 * __h + (int) (tradeDate);
      __h = 5 * __h + (int) (settlDate);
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
    * Reads in exactly the order serialize writes; a mismatch shifts every later field. Holders are
    * created only when null and reused otherwise, so a repeat decode into this instance refills
    * the same objects.
    */
   public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer)
   {
      this.feedID = buffer.getInt();
      this.marketID = buffer.getInt();
      this.isBaseSpecified = buffer.getBoolean();
      // The byte is side.val as written by serialize, mapped back to a Side by Side.get.
      this.side = Side.get(buffer.getByte());
      if (this.amount == null) {
         this.amount = new MFFloat();
      }
      buffer.getMFFloat(this.amount);
      if (this.price == null) {
         this.price = new MFFloat();
      }
      buffer.getMFFloat(this.price);
      if (this.partyID == null) {
         this.partyID = new MFString();
      }
      buffer.getMFString(this.partyID);
      if (this.orderID == null) {
         this.orderID = new MFString();
      }
      buffer.getMFString(this.orderID);
      if (this.clOrdID == null) {
         this.clOrdID = new MFString();
      }
      buffer.getMFString(this.clOrdID);
      if (this.execID == null) {
         this.execID = new MFString();
      }
      buffer.getMFString(this.execID);
      if (this.quoteReqID == null) {
         this.quoteReqID = new MFString();
      }
      buffer.getMFString(this.quoteReqID);
      this.tradeDate = buffer.getLong();
      this.settlDate = buffer.getLong();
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
    * Writes the body only, with no message ID or framing; RejectOrderMessage.serialize adds those
    * around this call. side is dereferenced for its val, so it must be non-null.
    */
   public void serialize(ZeroGCProtoByteBuffer buffer)
   {
      buffer.putInt(this.feedID);
      buffer.putInt(this.marketID);
      buffer.putBoolean(this.isBaseSpecified);
      buffer.putByte(this.side.val);
      buffer.putMFFloat(this.amount);
      buffer.putMFFloat(this.price);
      buffer.putMFString(this.partyID);
      buffer.putMFString(this.orderID);
      buffer.putMFString(this.clOrdID);
      buffer.putMFString(this.execID);
      buffer.putMFString(this.quoteReqID);
      buffer.putLong(this.tradeDate);
      buffer.putLong(this.settlDate);
      buffer.putMFString(this.text);
      buffer.putLong(this.timeApiClient);
      buffer.putLong(this.timeApiServer);
      buffer.putLong(this.timeHandler);
      buffer.putMFString(this.detail);
   }

   /**
    * Builds "<RejectOrder " followed by the dump output and a closing ">", all collected in buf
    * through the TextWriter.
    */
   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      String pfx = "<" + "RejectOrder" + " ";
      TextWriter wr = new TextWriter(buf,true,0);
      wr.write_raw(pfx);
      dump(wr);
      wr.write_raw(">");
      return buf.toString();

   }

    /**
     * Writes name=value for each field, each after newfield, between the bracket opened by push
     * and closed by pop; pop gets back the state push returned. amount and price print the literal
     * null when absent, but side is dereferenced and must be non-null.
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
        wr.write_raw("isBaseSpecified=");
        wr.write(this.isBaseSpecified);
        wr.newfield();
        wr.write_raw("side=");
        wr.write_raw(this.side.toString());
        wr.newfield();
        wr.write_raw("amount=");
        if (this.amount != null) {
            wr.write_raw(this.amount.toString());
        }
        else {
            wr.write_raw("null");
        }
        wr.newfield();
        wr.write_raw("price=");
        if (this.price != null) {
            wr.write_raw(this.price.toString());
        }
        else {
            wr.write_raw("null");
        }
        wr.newfield();
        wr.write_raw("partyID=");
        wr.write(this.partyID);
        wr.newfield();
        wr.write_raw("orderID=");
        wr.write(this.orderID);
        wr.newfield();
        wr.write_raw("clOrdID=");
        wr.write(this.clOrdID);
        wr.newfield();
        wr.write_raw("execID=");
        wr.write(this.execID);
        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(this.quoteReqID);
        wr.newfield();
        wr.write_raw("tradeDate=");
        wr.write(this.tradeDate);
        wr.newfield();
        wr.write_raw("settlDate=");
        wr.write(this.settlDate);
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
