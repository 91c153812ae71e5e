/*
 * Framed wire message with id 40981 that wraps a Heartbeat body followed by a feedSeqID int.
 * serialize clears the buffer, opens a frame with the id, writes the body and then the int, and
 * closes the frame. deserializeZeroGC reads the same fields in the same order, starting after the
 * frame header.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class HeartbeatMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 40981;

    public Heartbeat contents;
    public int feedSeqID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public HeartbeatMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // The body instance is kept between decodes and refilled in place.
        if (this.contents == null) this.contents = new Heartbeat();
        this.contents.deserializeZeroGC(buf);
        this.feedSeqID = buf.getInt();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        // A null body is sent as an empty Heartbeat, so the receiver still finds a length field
        // and a timestamp before feedSeqID.
        if (this.contents == null) new Heartbeat().serialize(buf); else this.contents.serialize(buf);
        buf.putInt(this.feedSeqID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<HeartbeatMessage ");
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
        wr.write_raw("feedSeqID=");
        wr.write(this.feedSeqID);
        wr.pop(")", state);
    }
}
