/*
 * Carries a single feed ID as the four-byte body of ReplayDoneMessage, with text output through
 * TextWriter for toString.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class ReplayDone implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;

    @Override
    public int getMsgType() {
        // Returns -1 because this class writes no header of its own. Protocol.dispatch has no case
        // for -1.
        return -1;
    }

    public ReplayDone() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        // The body is always exactly 4 bytes, so the enclosing frame is 12 bytes.
        buf.putInt(this.feedID);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<ReplayDone ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.pop(")", state);
    }
}
