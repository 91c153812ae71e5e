/*
 * Frames one RejectOrder as a wire message with type ID 61969 and hands field encoding, decoding,
 * comparison and text output to the wrapped contents.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final  class RejectOrderMessage implements IMessage, Comparable<RejectOrderMessage>, Serializable
{

   private static final long serialVersionUID = 1524248522L;
   public RejectOrder contents;

   public int getMsgType() { return ID; }
   public final static int ID = 61969;
   public RejectOrderMessage()
   {
   }

   protected RejectOrderMessage (ZeroGCProtoByteBuffer buffer)
   {
      deserializeZeroGC(buffer);
   }

   private RejectOrderMessage(RejectOrder contents)
   {
      this.contents = contents;
   }

   /**
    * Copies into the existing contents, so this.contents must be non-null.
    */
   public void deepCopy(RejectOrderMessage src)
   {
      this.contents.deepCopy(src.contents);
   }

   @Override
   public boolean equals(Object rhs)
   {
      if (this == rhs) return true;
      RejectOrderMessage _r = null;
      try { _r = (RejectOrderMessage)rhs; } catch (ClassCastException ex) {}
      if (_r != null) {
         if(this.contents != _r.contents && this.contents != null && !this.contents.equals(_r.contents)) return false;
         return true;
      }
      return false;
   }

   public int compareTo(RejectOrderMessage rhs)
   {
      int c;
      if (rhs == null) return -1;
      c = this.contents.compareTo(rhs.contents);
      if (c != 0) return c;
      return 0;
   }

   /**
    * Starts from 0, so the result equals contents.hashCode(); contents must be non-null.
    */
   @Override public int hashCode()
   {
      int __h = 0;
      __h = 5 * __h + (this.contents.hashCode());
      return __h;
   }

   /**
    * Reads no message ID itself, only the RejectOrder fields. It creates contents on first use and
    * reuses it afterwards.
    */
   public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer)
   {
      if (this.contents == null) {
         this.contents = new RejectOrder();
      }
      this.contents.deserializeZeroGC(buffer);
   }

   /**
    * Clears the buffer, opens a message with ID, writes the body and then calls finalizeMessage,
    * in that order. A null contents is written as a new default RejectOrder instead.
    */
   public void serialize(ZeroGCProtoByteBuffer buffer)
   {
      buffer.clear();
      buffer.initializeMessage(ID);
      if (this.contents == null) {
         new RejectOrder().serialize(buffer);
      } else {
         this.contents.serialize(buffer);
      }
      buffer.finalizeMessage();
   }

   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      String pfx = "<" + "RejectOrderMessage" + " ";
      TextWriter wr = new TextWriter(buf,true,0);
      wr.write_raw(pfx);
      dump(wr);
      wr.write_raw(">");
      return buf.toString();

   }

    /**
     * Writes nothing after contents= when contents is null; otherwise the nested fields appear
     * inside this message's brackets.
     */
    protected void dump(TextWriter wr)
    {
        TextWriter.State __state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("contents=");
        if (this.contents != null) {
            this.contents.dump(wr);
        }
        wr.pop(")", __state);
    }
}
