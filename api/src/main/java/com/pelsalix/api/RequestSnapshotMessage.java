/*
 * Frames a feed id plus a length-prefixed list of int market ids as one message; serialize and
 * deserialize mirror each other field for field, and toString lists the markets inside square
 * brackets.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class RequestSnapshotMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61955;

    public int feedID;
    public int[] markets;

    @Override
    public int getMsgType() {
        return ID;
    }

    public RequestSnapshotMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        // A negative count is rejected before allocation; a zero count gives an empty array, so a
        // null markets field written by serialize comes back as int[0], not null.
        int marketsLength = buf.getLength();
        if (marketsLength < 0) throw new IllegalArgumentException("Invalid markets length: " + marketsLength);
        this.markets = new int[marketsLength];
        for (int i = 0; i < marketsLength; i++) {
            this.markets[i] = buf.getInt();
        }
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putInt(this.feedID);
        // Null markets is written as length 0 with no elements, so the count always equals the
        // number of ints that follow.
        buf.putLength(this.markets == null ? 0 : this.markets.length);
        if (this.markets != null) for (int v : this.markets) buf.putInt(v);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<RequestSnapshotMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("markets=");
        final TextWriter.State marketsState = wr.push("[", false);
        if (this.markets != null) for (int v : this.markets) { wr.newfield(); wr.write(v); }
        wr.pop("]", marketsState);
        wr.pop(")", state);
    }
}
