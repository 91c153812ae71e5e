/*
 * Payload holding a list of active feed ids and a server timestamp. It has no message id of its
 * own (getMsgType gives -1) and travels inside HeartbeatMessage, which frames it.
 * deserializeZeroGC reads a length-prefixed int array and then a long, and serialize writes them
 * in the same order, so the two methods must change together. dump writes the fields through
 * TextWriter, and HeartbeatMessage calls it to nest this body in its own text.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class Heartbeat implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int[] activeFeeds;
    public long timeApiServer;

    @Override
    public int getMsgType() {
        return -1;
    }

    public Heartbeat() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        int activeFeedsLength = buf.getLength();
        if (activeFeedsLength < 0) throw new IllegalArgumentException("Invalid activeFeeds length: " + activeFeedsLength);
        // The existing array is reused when its length already matches, so repeated decodes of
        // same-sized lists allocate nothing. A different length allocates a fresh array.
        if (this.activeFeeds == null || this.activeFeeds.length != activeFeedsLength) this.activeFeeds = new int[activeFeedsLength];
        for (int i = 0; i < activeFeedsLength; i++) {
            this.activeFeeds[i] = buf.getInt();
        }
        this.timeApiServer = buf.getLong();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // A null array is written as length 0, so it reads back as an empty array, not as null.
        buf.putLength(this.activeFeeds == null ? 0 : this.activeFeeds.length);
        if (this.activeFeeds != null) for (int v : this.activeFeeds) buf.putInt(v);
        buf.putLong(this.timeApiServer);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<Heartbeat ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("activeFeeds=");
        final TextWriter.State activeFeedsState = wr.push("[", false);
        if (this.activeFeeds != null) for (int v : this.activeFeeds) { wr.newfield(); wr.write(v); }
        wr.pop("]", activeFeedsState);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.pop(")", state);
    }
}
