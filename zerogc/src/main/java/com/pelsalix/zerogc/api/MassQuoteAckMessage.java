/*
 * Wraps one MassQuoteAck as a framed message of type 521. serialize clears the buffer, opens a
 * message with that type, writes the contents and finalizes it, so whatever the buffer held before
 * is discarded. deserializeZeroGC reads no type itself and expects the buffer to be positioned at
 * the first field of the contents.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class MassQuoteAckMessage implements IMessage, Comparable<MassQuoteAckMessage>, Serializable{
    private static final long serialVersionUID = 1524248522;
    public MassQuoteAck contents ;
    public static final int ID = 521;

    public final int getMsgType() { return ID; }

    public MassQuoteAckMessage(){
    }
    protected MassQuoteAckMessage(ZeroGCProtoByteBuffer buffer){
        deserializeZeroGC(buffer);
    }

    private MassQuoteAckMessage(MassQuoteAck contents){
        this.contents =contents;
    }


    /**
     * contents is created on first use and then copied field by field; that.contents must be
     * non-null.
     */
    public void deepCopy(MassQuoteAckMessage that){
    if(this.contents == null){ this.contents = new MassQuoteAck(); }
    contents.deepCopy(that.contents);
  }

    @Override
    public boolean equals ( final java.lang.Object rhs ) {
      if (this == rhs) return true;
      MassQuoteAckMessage _r = null;
      try {
        _r = (MassQuoteAckMessage) rhs;
      }
      catch (java.lang.ClassCastException ex) {
        _r = null;
      }
      if (_r != null) {
        if ((this.contents != _r.contents) && ((this.contents == null) || !contents.equals(_r.contents))) return false;
        return true;
      }
      else {
        return false;
      }
    }

    public int compareTo ( final MassQuoteAckMessage rhs ) {
      if (rhs == null) return -1;
      // contents must be non-null on this instance.
      int c0 = contents.compareTo(rhs.contents);
      if (c0 != 0) return c0;
      return 0;
    }
    public int hashCode () {
      int __h = 0;
      // Null contents hash to 0. Otherwise the result equals contents.hashCode(), since 5 * 0 adds
      // nothing.
      if(this.contents != null) {
        __h = 5 * __h + this.contents.hashCode();
      }
      return __h;
    }
    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
        if(this.contents == null){ this.contents = new MassQuoteAck(); }
        this.contents.deserializeZeroGC(buffer);
  }
    @Override
    public void serialize(ZeroGCProtoByteBuffer buffer) {
        // Clearing first discards anything already in the buffer before the new message starts.
        buffer.clear();
        buffer.initializeMessage( ID);
        // Null contents are written as a new MassQuoteAck, whose status is EXPIRED.
        if(this.contents == null){
            (new MassQuoteAck()).serialize(buffer);
        }else{
            this.contents.serialize(buffer);
        }
        buffer.finalizeMessage();
  }


    public java.lang.String toString () {
      final java.lang.StringBuffer buf = new java.lang.StringBuffer();
      final java.lang.String pfx = "<MassQuoteAckMessage ";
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
          wr.write_raw("contents="); 
          // Null contents print nothing after contents=.
          if(this.contents != null) { 
              this.contents.dump(wr);
          }
      }
      wr.pop(")", __state);
  }
}
