/*
 * Frames one RejectQuoteRequest body under message type ID 61958. Decoding fills the same contents
 * object on every call and allocates it only when it is null. serialize wraps the body between
 * initializeMessage and finalizeMessage.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class RejectQuoteRequestMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61958;

    public RejectQuoteRequest contents;

    @Override
    public int getMsgType() {
        return ID;
    }

    public RejectQuoteRequestMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.contents == null) this.contents = new RejectQuoteRequest();
        this.contents.deserializeZeroGC(buf);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // Clearing first discards whatever the buffer held, so it ends up holding only this one
        // frame.
        buf.clear();
        buf.initializeMessage(ID);
        // A null contents still sends a default body, so a reader always finds a full
        // RejectQuoteRequest after the header.
        if (this.contents == null) new RejectQuoteRequest().serialize(buf); else this.contents.serialize(buf);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<RejectQuoteRequestMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("contents=");
        // A missing body prints as contents=null rather than as an empty value.
        if (this.contents != null) this.contents.dump(wr); else wr.write_raw("null");
        wr.pop(")", state);
    }
}
