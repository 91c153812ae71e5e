/*
 * Holds a feed ID, a cancel ID string and a client timestamp, nested inside CancelAllOrderMessage
 * without a header of its own, so getMsgType gives -1. serialize writes an int, a string and a
 * long, and deserialize reads them back in that order.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class CancelAllOrder implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public String cxlID;
    public long timeApiClient;

    @Override
    public int getMsgType() {
        return -1;
    }

    public CancelAllOrder() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.cxlID = buf.getString();
        // Reading has to stop after this long, because CancelAllOrderMessage reads its own userID
        // straight after the nested record.
        this.timeApiClient = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putInt(this.feedID);
        buf.putString(this.cxlID);
        buf.putLong(this.timeApiClient);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<CancelAllOrder ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("cxlID=");
        wr.write(this.cxlID);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.pop(")", state);
    }
}
