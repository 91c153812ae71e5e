/*
 * Frames a request with feedID, first, last and userID under message type ID 53312. It has no
 * separate contents object: serialize writes its own four ints straight into the frame, and
 * deserializeZeroGC reads them back into the same instance.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class ReplayMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 53312;

    public int feedID;
    public int first;
    public int last;
    public int userID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public ReplayMessage() {
    }

    /**
     * Reads the four ints in the same order serialize writes them. Reordering either side would
     * shift every later field.
     */
    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.first = buf.getInt();
        this.last = buf.getInt();
        this.userID = buf.getInt();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // Clearing first leaves only this message in the buffer. The four fields then go between
        // initializeMessage and finalizeMessage.
        buf.clear();
        buf.initializeMessage(ID);
        buf.putInt(this.feedID);
        buf.putInt(this.first);
        buf.putInt(this.last);
        buf.putInt(this.userID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<ReplayMessage ");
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
        wr.write_raw("first=");
        wr.write(this.first);
        wr.newfield();
        wr.write_raw("last=");
        wr.write(this.last);
        wr.newfield();
        wr.write_raw("userID=");
        wr.write(this.userID);
        wr.pop(")", state);
    }
}
