/*
 * Frames an MFMassQuote body under message id ID. serialize clears the buffer, opens a message
 * with ID, writes the body and closes it. deserializeZeroGC reads a body into a contents object
 * that is reused from one decode to the next. equals, compareTo and hashCode all defer to
 * contents, and toString wraps dump's output in angle brackets.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class MassQuoteMessage implements IMessage, Comparable<MassQuoteMessage>, Serializable{
    /**
     * Java serialization checks this value against the one stored in a stream, so changing it
     * stops objects written earlier from being read back.
     */
    private static final long serialVersionUID = 1524248522;
    public MFMassQuote contents ;
    public static final int ID = 61960;

    public final int getMsgType() { return ID; }

    public MassQuoteMessage(){
    }
    protected MassQuoteMessage(ZeroGCProtoByteBuffer buffer){
        deserializeZeroGC(buffer);
    }

    private MassQuoteMessage(MFMassQuote contents){
        this.contents =contents;
    }


    /**
     * Copies that's body into this object's existing contents, so both this.contents and
     * that.contents must be non-null.
     */
    public void deepCopy(MassQuoteMessage that){
    contents.deepCopy(that.contents);
  }

    @Override
    public boolean equals ( final java.lang.Object rhs ) {
      if (this == rhs) return true;
      MassQuoteMessage _r = null;
      try {
        _r = (MassQuoteMessage) rhs;
      }
      catch (java.lang.ClassCastException ex) {
        _r = null;
      }
      if (_r != null) {
        // The contents match when they are the same reference, both null, or equal by
        // MFMassQuote.equals. A null on this side only returns false.
        if ((this.contents != _r.contents) && ((this.contents == null) || !contents.equals(_r.contents))) return false;
        return true;
      }
      else {
        return false;
      }
    }

    public int compareTo ( final MassQuoteMessage rhs ) {
      if (rhs == null) return -1;
      // this.contents must be non-null, or this line throws NullPointerException.
      int c0 = contents.compareTo(rhs.contents);
      if (c0 != 0) return c0;
      return 0;
    }
    public int hashCode () {
      // With null contents the hash is 0. Otherwise it is 5*0 plus the body hash, which is just
      // the body hash.
      int __h = 0;
      if(this.contents != null) {
        __h = 5 * __h + this.contents.hashCode();
      }
      return __h;
    }
    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
        // The body is allocated only on first use, so repeated decodes reuse one MFMassQuote.
        if(this.contents == null){ this.contents = new MFMassQuote(); }
        this.contents.deserializeZeroGC(buffer);
  }
    @Override
    public void serialize(ZeroGCProtoByteBuffer buffer) {
        buffer.clear();
        buffer.initializeMessage( ID);
        // A null body still writes a default MFMassQuote, so the frame always carries a body for
        // the reader.
        if(this.contents == null){
            (new MFMassQuote()).serialize(buffer);
        }else{
            this.contents.serialize(buffer);
        }
        buffer.finalizeMessage();
  }


    public java.lang.String toString () {
      final java.lang.StringBuffer buf = new java.lang.StringBuffer();
      final java.lang.String pfx = "<MassQuoteMessage ";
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
          if(this.contents != null) { 
              this.contents.dump(wr);
          }
      }
      wr.pop(")", __state);
  }
}
