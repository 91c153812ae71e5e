/*
 * Holds the fields of a quote request and moves them to and from a ZeroGCProtoByteBuffer in one
 * fixed order: feedID, marketID, isBaseSpecified, quoteReqID, mdStreamID, amount, side as its byte
 * val, settlDate, the three timestamps, then detail. It has no frame of its own;
 * QuoteRequestMessage opens and closes the frame around it. Reading fills the MFString and MFFloat
 * objects already held and creates them only when they are null, so a reused instance creates no
 * new field objects after its first read. equals and compareTo check the fields in that same
 * order, and hashCode folds them with a multiplier of 5.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

@SuppressWarnings("all")
public final  class QuoteRequest implements IMessage,Comparable<QuoteRequest>,Serializable{

  /**
  * default serial version id required for java.io.Serializable
  */
  private static final long serialVersionUID = 1524248522L;
  
  @Override
  public int getMsgType() {
    // -1 means this body has no message ID; the type ID is written by the wrapping
    // QuoteRequestMessage.
    return -1;
  }

  /** (LOC_FEED) Market Feed ID */
  public int feedID;
  /** (LOC_MKT) Market ID (from feed) */
  public int marketID;
  /** (BOOL_STATUS) 0=Counter specified, 1=Base specified */
  public boolean isBaseSpecified;
  /** (LOC_QRID) Quote Request ID */
  public MFString quoteReqID;
  /** (LOC_MSID) Market Stream ID */
  public MFString mdStreamID;
  /** (FLT_AMT) the amount to support quoting at */
  public MFFloat amount;
  /** (ENUM_SIDE) Bid or Offer */
  public Side side;
  /** (DATE_START) If populated then request a Forward Price */
  public long settlDate;
  /** (DATETIME_UDT) (client) Time when the quote request was sent from API client */
  public long timeApiClient;
  /** (DATETIME_UDT) (server) Time when the quote request was received by the API server. */
  public long timeApiServer;
  /** (DATETIME_UDT) (client) Time when the quote request was received by the handler thread. */
  public long timeHandler;
  /** (LOC_DETAIL) Detail info (debug) */
  public MFString detail;

  public QuoteRequest() {
    // side gets a value because serialize (side.val), hashCode and dump dereference it without a
    // null check.
    this.side=Side.BID;
  }

  protected QuoteRequest(ZeroGCProtoByteBuffer buffer) {
    deserializeZeroGC(buffer);
  }

  /**
   * The MFString and MFFloat arguments are stored as given, so this object and the caller share
   * those instances.
   */
  public QuoteRequest(int feedID,int marketID,boolean isBaseSpecified,MFString quoteReqID,
      MFString mdStreamID,MFFloat amount,Side side,long settlDate,long timeApiClient,
      long timeApiServer,long timeHandler,MFString detail) {
    this.feedID=feedID;
    this.marketID=marketID;
    this.isBaseSpecified=isBaseSpecified;
    this.quoteReqID=quoteReqID;
    this.mdStreamID=mdStreamID;
    this.amount=amount;
    this.side=side;
    this.settlDate=settlDate;
    this.timeApiClient=timeApiClient;
    this.timeApiServer=timeApiServer;
    this.timeHandler=timeHandler;
    this.detail=detail;
  }


  /**
   * The four MFString and MFFloat fields are copied into this object's own instances, so they must
   * be non-null here; a fresh QuoteRequest() still has them null and the call would throw.
   * Primitives and the side reference are simply assigned.
   */
  public void deepCopy(QuoteRequest src) {
    this.feedID=src.feedID;
    this.marketID=src.marketID;
    this.isBaseSpecified=src.isBaseSpecified;
    this.quoteReqID.deepCopy(src.quoteReqID);
    this.mdStreamID.deepCopy(src.mdStreamID);
    this.amount.deepCopy(src.amount);
    this.side=src.side;
    this.settlDate=src.settlDate;
    this.timeApiClient=src.timeApiClient;
    this.timeApiServer=src.timeApiServer;
    this.timeHandler=src.timeHandler;
    this.detail.deepCopy(src.detail);
  }


  public boolean equals(Object rhs) {
    if (this==rhs) { return true; }
    QuoteRequest _r=null;
    try {
      _r=(QuoteRequest)rhs;
    } catch (ClassCastException ex) {
      // ignore
    }
    if (_r!=null) {
      if (this.feedID!=_r.feedID) { return false; }
      if (this.marketID!=_r.marketID) { return false; }
      if (this.isBaseSpecified!=_r.isBaseSpecified) { return false; }
      // A field matches when the references are the same or when equals() agrees.
      if (this.quoteReqID!=_r.quoteReqID&&(this.quoteReqID==null||!this.quoteReqID.equals(_r.quoteReqID))) { return false; }
      if (this.mdStreamID!=_r.mdStreamID&&(this.mdStreamID==null||!this.mdStreamID.equals(_r.mdStreamID))) { return false; }
      // Amount counts as equal only when ComparatorUtil.compareTo returns 0, the same test
      // compareTo applies to this field.
      if (ComparatorUtil.compareTo(this.amount,_r.amount)!=0) { return false; }
      if (this.side!=_r.side&&this.side!=null&&!this.side.equals(_r.side)) { return false; }
      if (this.settlDate!=_r.settlDate) { return false; }
      if (this.timeApiClient!=_r.timeApiClient) { return false; }
      if (this.timeApiServer!=_r.timeApiServer) { return false; }
      if (this.timeHandler!=_r.timeHandler) { return false; }
      if (this.detail!=_r.detail&&(this.detail==null||!this.detail.equals(_r.detail))) { return false; }
      return true;
    } else {
      return false;
    }
  }


  public int compareTo(QuoteRequest rhs) {
    // A null argument ranks after this object because -1 is returned.
    if (rhs==null) { return -1; }
    int c0=ComparatorUtil.compareTo(this.feedID,rhs.feedID);
    if (c0!=0) { return c0; }
    int c1=ComparatorUtil.compareTo(this.marketID,rhs.marketID);
    if (c1!=0) { return c1; }
    int c2=ComparatorUtil.compareTo(this.isBaseSpecified,rhs.isBaseSpecified);
    if (c2!=0) { return c2; }
    // MFString fields, side and detail are compared by calling compareTo on this object's own
    // value, so each must be non-null; numbers and booleans go through ComparatorUtil.
    int c3=this.quoteReqID.compareTo(rhs.quoteReqID);
    if (c3!=0) { return c3; }
    int c4=this.mdStreamID.compareTo(rhs.mdStreamID);
    if (c4!=0) { return c4; }
    int c5=ComparatorUtil.compareTo(this.amount,rhs.amount);
    if (c5!=0) { return c5; }
    int c6=this.side.compareTo(rhs.side);
    if (c6!=0) { return c6; }
    int c7=ComparatorUtil.compareTo(this.settlDate,rhs.settlDate);
    if (c7!=0) { return c7; }
    int c8=ComparatorUtil.compareTo(this.timeApiClient,rhs.timeApiClient);
    if (c8!=0) { return c8; }
    int c9=ComparatorUtil.compareTo(this.timeApiServer,rhs.timeApiServer);
    if (c9!=0) { return c9; }
    int c10=ComparatorUtil.compareTo(this.timeHandler,rhs.timeHandler);
    if (c10!=0) { return c10; }
    int c11=this.detail.compareTo(rhs.detail);
    if (c11!=0) { return c11; }
    return 0;
  }


  public int hashCode() {
    int __h=0;
     // Each step is h = 5*h + field, with int wrap-around on overflow; for example feedID=1,
     // marketID=2, isBaseSpecified=true gives 0 to 1, then 5*1+2=7, then 5*7+1=36. Null MFString
     // and MFFloat fields are skipped entirely rather than folded in as 0.
     __h=5*__h+this.feedID;
     __h=5*__h+this.marketID;
     __h=5*__h+(this.isBaseSpecified?1:0);
    if (this.quoteReqID!=null) { __h=5*__h+this.quoteReqID.hashCode(); }
    if (this.mdStreamID!=null) { __h=5*__h+this.mdStreamID.hashCode(); }
    if (this.amount!=null) { __h=5*__h+this.amount.hashCode(); }
     __h=5*__h+this.side.hashCode();
     // The cast keeps only the low 32 bits, so longs that differ only in their upper half add the
     // same amount.
     __h=5*__h+(int)this.settlDate;
     __h=5*__h+(int)this.timeApiClient;
     __h=5*__h+(int)this.timeApiServer;
     __h=5*__h+(int)this.timeHandler;
    if (this.detail!=null) { __h=5*__h+this.detail.hashCode(); }
    return __h;
  }

  public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
    // There are no field tags, so this read order must match serialize exactly; moving or adding a
    // field means changing both methods together.
    this.feedID=buffer.getInt();
    this.marketID=buffer.getInt();
    this.isBaseSpecified=buffer.getBoolean();
    if (this.quoteReqID==null) {
      this.quoteReqID=new MFString();
    }
    buffer.getMFString(this.quoteReqID);

    if (this.mdStreamID==null) {
      this.mdStreamID=new MFString();
    }
    buffer.getMFString(this.mdStreamID);

    if (this.amount==null) {
      this.amount=new MFFloat();
    }
    buffer.getMFFloat(this.amount);

    // side travels as a single byte: serialize writes side.val and Side.get maps it back.
    this.side=Side.get(buffer.getByte());

    this.settlDate=buffer.getLong();
    this.timeApiClient=buffer.getLong();
    this.timeApiServer=buffer.getLong();
    this.timeHandler=buffer.getLong();
    if (this.detail==null) {
      this.detail=new MFString();
    }
    buffer.getMFString(this.detail);

  }

  /**
   * Only the body is written, with no clear and no header, so the caller must open the frame first
   * and finalize it afterwards, as QuoteRequestMessage.serialize does.
   */
  public void serialize(ZeroGCProtoByteBuffer buffer) {
    buffer.putInt(this.feedID);
    buffer.putInt(this.marketID);
    buffer.putBoolean(this.isBaseSpecified);
    buffer.putMFString(this.quoteReqID);

    buffer.putMFString(this.mdStreamID);

    buffer.putMFFloat(amount);

    // side must be non-null here; the default constructor sets BID for this reason.
    buffer.putByte(side.val);

    buffer.putLong(this.settlDate);
    buffer.putLong(this.timeApiClient);
    buffer.putLong(this.timeApiServer);
    buffer.putLong(this.timeHandler);
    buffer.putMFString(this.detail);

  }

  public String toString() {
    StringBuffer buf=new StringBuffer();
    String pfx="<QuoteRequest ".intern();
    TextWriter wr=new TextWriter(buf,true,0);
    wr.write_raw(pfx);
    this.dump(wr);
    wr.write_raw(">".intern());
    return buf.toString();
  }

  protected void dump(TextWriter wr) {
    TextWriter.State __state=wr.push("(".intern(),true);
    wr.newfield();
    wr.write_raw("feedID=".intern());
    wr.write(this.feedID);
    wr.newfield();
    wr.write_raw("marketID=".intern());
    wr.write(this.marketID);
    wr.newfield();
    wr.write_raw("isBaseSpecified=".intern());
    wr.write(this.isBaseSpecified);
    wr.newfield();
    wr.write_raw("quoteReqID=".intern());
    wr.write(this.quoteReqID);
    wr.newfield();
    wr.write_raw("mdStreamID=".intern());
    wr.write(this.mdStreamID);
    wr.newfield();
    wr.write_raw("amount=".intern());
    // amount gets an explicit null check before its toString call, while the MFString fields are
    // passed straight to wr.write.
    if (this.amount!=null) {
      wr.write_raw(this.amount.toString());
    } else {
      wr.write_raw("null".intern());
    }
    wr.newfield();
    wr.write_raw("side=".intern());
    // Calling toString here means side must be non-null to dump this object.
    wr.write_raw(this.side.toString());
    wr.newfield();
    wr.write_raw("settlDate=".intern());
    wr.write(this.settlDate);
    wr.newfield();
    wr.write_raw("timeApiClient=".intern());
    wr.write(this.timeApiClient);
    wr.newfield();
    wr.write_raw("timeApiServer=".intern());
    wr.write(this.timeApiServer);
    wr.newfield();
    wr.write_raw("timeHandler=".intern());
    wr.write(this.timeHandler);
    wr.newfield();
    wr.write_raw("detail=".intern());
    wr.write(this.detail);
    wr.pop(")".intern(),__state);
  }
}
