/*
 * A pair of int ids for a feed and a market, written as two ints with no framing and used as a
 * comparable key. equals, hashCode and compareTo look only at these two fields, so objects with
 * equal ids are interchangeable.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class FeedMarketID implements IMessage, Serializable, Comparable<FeedMarketID> {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;

    @Override
    public int getMsgType() {
        return -1;
    }

    public FeedMarketID() {
    }

    public void deepCopy(final FeedMarketID src) {
        this.feedID = src.feedID;
        this.marketID = src.marketID;
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) return true;
        // instanceof is false for null and for other types, so both give false without a cast.
        if (!(rhs instanceof FeedMarketID)) return false;
        final FeedMarketID r = (FeedMarketID) rhs;
        return feedID == r.feedID
            && marketID == r.marketID;
    }

    public int compareTo(final FeedMarketID rhs) {
        // A null argument sorts after this object.
        if (rhs == null) return -1;
        int i;
        // Orders by feedID first and uses marketID only to break ties, so (1,9) sorts before
        // (2,0).
        i = ComparatorUtil.compareTo(feedID, rhs.feedID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(marketID, rhs.marketID);
        if (i != 0) return i;
        return 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // This gives 5*feedID + marketID: (2,3) hashes to 13.
        hash = 5 * hash + feedID;
        hash = 5 * hash + marketID;
        return hash;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // feedID is read before marketID, the same order serialize writes them in.
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<FeedMarketID ");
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
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.pop(")", state);
    }
}
