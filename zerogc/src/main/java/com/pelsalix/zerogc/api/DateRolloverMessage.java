/*
 * Carries a DateRollover payload and a dispatchToAll flag as a message with type ID 61639.
 * serialize clears the buffer, opens a message with that ID, writes contents and then the flag,
 * and closes it; deserializeZeroGC reads the same two fields in the same order, allocating
 * contents only when it is null. equals, hashCode and compareTo all consider both fields, and
 * toString wraps the text that dump writes.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
* Provides information about a trading date rollover.
*/
@SuppressWarnings("all")
final class DateRolloverMessage implements IMessage , Comparable<DateRolloverMessage> , Serializable {

   private static final long serialVersionUID = 1527716235L;


  final public static int ID = 61639;
  public int getMsgType() {return ID;}

  public DateRollover contents;

  public boolean dispatchToAll;

  public DateRolloverMessage() {
  }

  protected DateRolloverMessage(ZeroGCProtoByteBuffer __buffer) {
    this.deserializeZeroGC(__buffer);
  }

  private DateRolloverMessage(DateRollover param_contents, boolean param_dispatchToAll) {
    this.contents = param_contents;

    this.dispatchToAll = param_dispatchToAll;

  }

  /**
   * Copies into the existing contents object, so this.contents must already be non-null.
   */
  public void deepCopy(DateRolloverMessage src) {
  this.contents.deepCopy(src.contents);
  this.dispatchToAll = src.dispatchToAll;
  
}

  public boolean equals(Object rhs) {
    if (this == rhs) return true;

    // A failed cast leaves _r null, so a null argument or one of another type yields false.
    DateRolloverMessage _r = null;
    try {
        _r = (DateRolloverMessage)rhs;
    } catch (ClassCastException ex) {
        // fall through
    }

    if (_r != null) {
    // Contents match when they are the same reference (including both null) or equal.
    if (this.contents != _r.contents && (this.contents == null || !this.contents.equals(_r.contents))) {
      return false;
    }
    if (this.dispatchToAll != _r.dispatchToAll) {
      return false;
    }
      return true;
    } else {
      return false;
    }
  }

  public int compareTo(DateRolloverMessage rhs) {
    // A null rhs returns -1, so this message orders before null.
    if (rhs == null) {
      return -1;
    }
    int c = 0;
    
    // this.contents must be non-null here, because it is dereferenced without a check.
    c = this.contents.compareTo(rhs.contents);
    if (c != 0) {
      return c;
    }
    c = ComparatorUtil.compareTo(this.dispatchToAll, rhs.dispatchToAll);
    if (c != 0) {
      return c;
    }
    return 0;
  }

  public int hashCode() {
    int __h = 0;
    if (this.contents != null) {
      // Example: contents hashing to 7 with dispatchToAll true gives 5*7 + 1 = 36.
      __h = 5*__h + this.contents.hashCode();
    }
    __h = 5*__h + (this.dispatchToAll ? 1 : 0);
    return __h;
  }

  public void deserializeZeroGC(ZeroGCProtoByteBuffer __buffer) {
    if (this.contents == null) {
      this.contents = new DateRollover();
    }
    this.contents.deserializeZeroGC(__buffer);
    
    // Read after contents to match the write order in serialize.
    this.dispatchToAll = __buffer.getBoolean();

  }

  public void serialize(ZeroGCProtoByteBuffer __buffer) {
    // Clearing first discards earlier buffer data, so each call leaves exactly this one message.
    __buffer.clear();
    __buffer.initializeMessage(ID);

    if (this.contents == null) {
      // A null contents is written as a fresh default DateRollover, so a reader always finds a
      // contents block before the flag.
      new DateRollover().serialize(__buffer);
    } else {
      this.contents.serialize(__buffer);
    }
    
    __buffer.putBoolean(this.dispatchToAll);

    __buffer.finalizeMessage();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    String pfx = "<DateRolloverMessage ";
    TextWriter wr = new TextWriter(buf, true, 0);
    wr.write_raw(pfx);
    this.dump(wr);
    wr.write_raw(">");

    return buf.toString();
  }

  protected void dump(TextWriter wr) {
    TextWriter.State __state;

    __state = wr.push("(", false);
    wr.newfield();
    wr.write_raw("contents=");
    // A null contents prints nothing after "contents=".
    if (this.contents == null) {
    } else {
      this.contents.dump(wr);
    }
    wr.newfield();
    wr.write_raw("dispatchToAll=");
    wr.write(this.dispatchToAll);

    wr.pop(")", __state);
  }

}
