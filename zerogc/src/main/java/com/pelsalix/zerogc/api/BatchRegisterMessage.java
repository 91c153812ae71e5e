/*
 * Carries a feed ID, a list of market IDs and a batch definition ID as message 53328. serialize
 * frames the fields with initializeMessage and finalizeMessage and writes the list as a length
 * followed by that many ints. deserializeZeroGC reads the same sequence back and reuses the int
 * array when its length already matches.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class BatchRegisterMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 53328;

    public int feedID;
    public int[] marketIDList;
    public int batchDefID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public BatchRegisterMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        // A negative length is rejected with IllegalArgumentException before anything is
        // allocated.
        int marketIDListLength = buf.getLength();
        if (marketIDListLength < 0) throw new IllegalArgumentException("Invalid marketIDList length: " + marketIDListLength);
        // The array is kept only on an exact length match. For example, a held array of 3 is
        // refilled for length 3 but replaced by new int[4] for length 4, and length 0 gives an
        // empty array.
        if (this.marketIDList == null || this.marketIDList.length != marketIDListLength) this.marketIDList = new int[marketIDListLength];
        for (int i = 0; i < marketIDListLength; i++) {
            this.marketIDList[i] = buf.getInt();
        }
        this.batchDefID = buf.getInt();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        buf.putInt(this.feedID);
        // A null list is sent as length 0 with no elements, so it decodes as an empty array, not
        // null.
        buf.putLength(this.marketIDList == null ? 0 : this.marketIDList.length);
        if (this.marketIDList != null) for (int v : this.marketIDList) buf.putInt(v);
        buf.putInt(this.batchDefID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<BatchRegisterMessage ");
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
        wr.write_raw("marketIDList=");
        // The list gets its own bracketed group inside the outer parentheses, with one field per
        // element.
        final TextWriter.State marketIDListState = wr.push("[", false);
        if (this.marketIDList != null) for (int v : this.marketIDList) { wr.newfield(); wr.write(v); }
        wr.pop("]", marketIDListState);
        wr.newfield();
        wr.write_raw("batchDefID=");
        wr.write(this.batchDefID);
        wr.pop(")", state);
    }
}
