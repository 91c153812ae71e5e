/*
 * Carries a single batch definition ID as message 53329. serialize clears the buffer and writes
 * that one int between initializeMessage and finalizeMessage, and deserializeZeroGC reads it back.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class BatchUnregisterMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 53329;

    public int batchDefID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public BatchUnregisterMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // Reads just one int, which is the only field serialize writes after the header.
        this.batchDefID = buf.getInt();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        // batchDefID is the whole body, so any field added later must be written here and read in
        // deserializeZeroGC in the same order.
        buf.putInt(this.batchDefID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<BatchUnregisterMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("batchDefID=");
        wr.write(this.batchDefID);
        wr.pop(")", state);
    }
}
