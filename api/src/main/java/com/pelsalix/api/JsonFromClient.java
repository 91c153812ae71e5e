/*
 * Message 61974 with no fields: serialize writes only the frame opening and closing, deserialize
 * reads nothing, and dump prints empty parentheses.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class JsonFromClient implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61974;

    @Override
    public int getMsgType() {
        return ID;
    }

    public JsonFromClient() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<JsonFromClient ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.pop(")", state);
    }
}
