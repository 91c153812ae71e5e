/*
 * Wraps an OrderTimeout payload as a framed message with type ID 61972. serialize clears the given
 * buffer, opens the frame with initializeMessage(ID), lets the payload write its body and closes
 * the frame with finalizeMessage. Reading goes the other way: the buffer constructor and
 * deserializeZeroGC fill the payload in place, creating one only when contents is null, so a
 * single message object can be reused for many reads. equals, compareTo and hashCode defer to the
 * payload, and toString wraps the dump output in "<OrderTimeoutMessage ...>".
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

@SuppressWarnings("all")
final  class OrderTimeoutMessage implements IMessage,Comparable<OrderTimeoutMessage>,Serializable{

  /**
  * default serial version id required for java.io.Serializable
  */
  private static final long serialVersionUID = 1524248522L;
  
  @Override
  public int getMsgType() {
    return OrderTimeoutMessage.ID;
  }


  public OrderTimeout contents;

  public static final int ID=61972;

  public OrderTimeoutMessage() {
  }

  protected OrderTimeoutMessage(ZeroGCProtoByteBuffer buffer) {
    deserializeZeroGC(buffer);
  }

  private OrderTimeoutMessage(OrderTimeout contents) {
    this.contents=contents;
  }


  /**
   * The copy goes into the payload this message already holds instead of replacing the reference,
   * so this.contents must be non-null before the call.
   */
  public void deepCopy(OrderTimeoutMessage src) {
    this.contents.deepCopy(src.contents);
  }


  public boolean equals(Object rhs) {
    if (this==rhs) { return true; }
    OrderTimeoutMessage _r=null;
    try {
      // Casting null succeeds and yields null, so equals(null) falls through to the final branch
      // and returns false, the same as an object of another type.
      _r=(OrderTimeoutMessage)rhs;
    } catch (ClassCastException ex) {
      // ignore
    }
    if (_r!=null) {
      if (this.contents!=_r.contents&&this.contents!=null&&!this.contents.equals(_r.contents)) { return false; }
      return true;
    } else {
      return false;
    }
  }


  public int compareTo(OrderTimeoutMessage rhs) {
    // Returning -1 ranks this message before a null argument, so nulls sort last.
    if (rhs==null) { return -1; }
    int c0=this.contents.compareTo(rhs.contents);
    if (c0!=0) { return c0; }
    return 0;
  }


  public int hashCode() {
    int __h=0;
     // Starting from 0, the result is 5*0 plus the payload hash, which is exactly the payload's
     // hash; contents must be non-null.
     __h=5*__h+this.contents.hashCode();
    return __h;
  }

  public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
    if (this.contents==null) {
      this.contents=new OrderTimeout();

    }
    this.contents.deserializeZeroGC(buffer);

  }

  public void serialize(ZeroGCProtoByteBuffer buffer) {
    // Clearing first discards anything already in the buffer, so one buffer holds exactly one
    // framed message after this call.
    buffer.clear();
    buffer.initializeMessage(ID);
    if (this.contents==null) {
      // A missing payload is written as a default-constructed OrderTimeout, so the frame still
      // carries a full body that a reader can parse.
      new OrderTimeout().serialize(buffer);
    } else {
      contents.serialize(buffer);
    }
    buffer.finalizeMessage();
  }

  public String toString() {
    StringBuffer buf=new StringBuffer();
    String pfx="<OrderTimeoutMessage ".intern();
    TextWriter wr=new TextWriter(buf,true,0);
    wr.write_raw(pfx);
    this.dump(wr);
    wr.write_raw(">".intern());
    return buf.toString();
  }

  protected void dump(TextWriter wr) {
    TextWriter.State __state=wr.push("(".intern(),false);
    wr.newfield();
    wr.write_raw("contents=".intern());
    if (this.contents!=null) {
      this.contents.dump(wr);
    }
    wr.pop(")".intern(),__state);
  }
}
