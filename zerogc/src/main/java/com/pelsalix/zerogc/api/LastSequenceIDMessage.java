/*
 * Framed message with id 53313 that pairs a feed id with a sequence id, written and read as two
 * ints in that order. MFClient checks that the feed id lies in its tracked range and then stores
 * sequenceID for that feed directly, so the stored value can go down as well as up.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class LastSequenceIDMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 53313;

    public int feedID;
    public int sequenceID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public LastSequenceIDMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        // Read order must match serialize: feedID first, then sequenceID.
        this.sequenceID = buf.getInt();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        buf.putInt(this.feedID);
        buf.putInt(this.sequenceID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<LastSequenceIDMessage ");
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
        wr.write_raw("sequenceID=");
        wr.write(this.sequenceID);
        wr.pop(")", state);
    }
}
