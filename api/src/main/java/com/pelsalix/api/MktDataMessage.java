/*
 * Frames one MarketView as message ID 45209, followed by a batch id and the list of FeedMarketIDs
 * in that batch. serialize writes the view body, batchID and the id list between
 * initializeMessage(ID) and finalizeMessage(); deserialize reads the same three parts in order,
 * building new objects for every nested value. The embedded MarketView calls no initializeMessage
 * of its own.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class MktDataMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 45209;

    public MarketView mvd;
    public long batchID;
    public FeedMarketID[] fmIDsInBatch;

    @Override
    public int getMsgType() {
        return ID;
    }

    public MktDataMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.mvd = new MarketView();
        this.mvd.deserialize(buf);
        this.batchID = buf.getLong();
        // A negative count throws IllegalArgumentException before allocation; zero yields an empty
        // array.
        int fmIDsInBatchLength = buf.getLength();
        if (fmIDsInBatchLength < 0) throw new IllegalArgumentException("Invalid fmIDsInBatch length: " + fmIDsInBatchLength);
        this.fmIDsInBatch = new FeedMarketID[fmIDsInBatchLength];
        for (int i = 0; i < fmIDsInBatchLength; i++) {
            this.fmIDsInBatch[i] = new FeedMarketID();
            this.fmIDsInBatch[i].deserialize(buf);
        }
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        if (this.mvd == null) new MarketView().serialize(buf); else this.mvd.serialize(buf);
        buf.putLong(this.batchID);
        // A null array is sent as length 0 and each null element as a default FeedMarketID, so the
        // count always matches the ids written: {x, null} writes 2, then x, then a default id.
        buf.putLength(this.fmIDsInBatch == null ? 0 : this.fmIDsInBatch.length);
        if (this.fmIDsInBatch != null) for (FeedMarketID v : this.fmIDsInBatch) if (v == null) new FeedMarketID().serialize(buf); else v.serialize(buf);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<MktDataMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("mvd=");
        if (this.mvd != null) this.mvd.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("batchID=");
        wr.write(this.batchID);
        wr.newfield();
        wr.write_raw("fmIDsInBatch=");
        final TextWriter.State fmIDsInBatchState = wr.push("[", false);
        if (this.fmIDsInBatch != null) for (FeedMarketID v : this.fmIDsInBatch) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", fmIDsInBatchState);
        wr.pop(")", state);
    }
}
