/*
 * Frames a DateRollover body as message 61639 and appends a dispatchToAll flag after it. serialize
 * opens the frame, writes the nested body with no header of its own, then the boolean, then closes
 * the frame; deserialize reads the body and then the flag in the same order.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class DateRolloverMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61639;

    public DateRollover contents;
    public boolean dispatchToAll;

    @Override
    public int getMsgType() {
        return ID;
    }

    public DateRolloverMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.contents = new DateRollover();
        this.contents.deserialize(buf);
        // The flag follows the body, so it can only be read correctly once the body has consumed
        // exactly its own bytes.
        this.dispatchToAll = buf.getBoolean();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        // A null contents is replaced by a default DateRollover so the body bytes are always
        // present ahead of the flag.
        if (this.contents == null) new DateRollover().serialize(buf); else this.contents.serialize(buf);
        buf.putBoolean(this.dispatchToAll);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<DateRolloverMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("contents=");
        if (this.contents != null) this.contents.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("dispatchToAll=");
        wr.write(this.dispatchToAll);
        wr.pop(")", state);
    }
}
