/*
 * Framed message with id 61973 and no fields. Encoding writes only the frame for that id, and
 * decoding consumes nothing. MFClient's handler for it logs the message at fine level and passes
 * nothing to the application handler.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class JsonFromServer implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61973;

    @Override
    public int getMsgType() {
        return ID;
    }

    public JsonFromServer() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<JsonFromServer ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.pop(")", state);
    }
}
