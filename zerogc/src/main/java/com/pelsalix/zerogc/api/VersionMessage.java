/*
 * Encodes message type 0, which has no body: serialize produces an 8-byte frame whose length field
 * finalizeMessage sets to 0.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class VersionMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 0;

    @Override
    public int getMsgType() {
        return ID;
    }

    public VersionMessage() {
    }

    /**
     * There is nothing to read, since the frame carries only its header.
     */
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
        wr.write_raw("<VersionMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.pop(")", state);
    }
}
