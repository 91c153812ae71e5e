/*
 * Carries a list of completed batch IDs as message 53330, encoded as a length followed by that
 * many ints between initializeMessage and finalizeMessage. deserializeZeroGC reads the length and
 * throws on a negative one. It refills the held array when the length matches and allocates a new
 * array otherwise.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class BatchesCompletedMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 53330;

    public int[] batchesCompleted;

    @Override
    public int getMsgType() {
        return ID;
    }

    public BatchesCompletedMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        int batchesCompletedLength = buf.getLength();
        if (batchesCompletedLength < 0) throw new IllegalArgumentException("Invalid batchesCompleted length: " + batchesCompletedLength);
        // For example, a held array of 2 with an incoming length of 5 is replaced by int[5], while
        // an incoming length of 2 overwrites both slots in place.
        if (this.batchesCompleted == null || this.batchesCompleted.length != batchesCompletedLength) this.batchesCompleted = new int[batchesCompletedLength];
        for (int i = 0; i < batchesCompletedLength; i++) {
            this.batchesCompleted[i] = buf.getInt();
        }
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        // A null array is sent as length zero, so the receiver gets an empty array.
        buf.putLength(this.batchesCompleted == null ? 0 : this.batchesCompleted.length);
        if (this.batchesCompleted != null) for (int v : this.batchesCompleted) buf.putInt(v);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<BatchesCompletedMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("batchesCompleted=");
        // The IDs are listed inside their own bracket group, which pop closes before the outer
        // ")".
        final TextWriter.State batchesCompletedState = wr.push("[", false);
        if (this.batchesCompleted != null) for (int v : this.batchesCompleted) { wr.newfield(); wr.write(v); }
        wr.pop("]", batchesCompletedState);
        wr.pop(")", state);
    }
}
