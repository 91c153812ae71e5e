/*
 * Message 61675 sends a CancelAllOrder record followed by a userID int. Both directions handle the
 * nested record first and the userID second, so the reader depends on the record consuming exactly
 * its three fields.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class CancelAllOrderMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61675;

    public CancelAllOrder contents;
    public int userID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public CancelAllOrderMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.contents = new CancelAllOrder();
        this.contents.deserialize(buf);
        this.userID = buf.getInt();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        // A null contents still writes a default CancelAllOrder, which keeps userID at the
        // position the reader expects.
        if (this.contents == null) new CancelAllOrder().serialize(buf); else this.contents.serialize(buf);
        buf.putInt(this.userID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<CancelAllOrderMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("contents=");
        // contents dumps itself in place, and a null contents prints "null".
        if (this.contents != null) this.contents.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("userID=");
        wr.write(this.userID);
        wr.pop(")", state);
    }
}
