/*
 * A pair of feed and market ids used as a key and embedded in other bodies. Equality, hashing and
 * ordering look only at the two ints, and it travels as two ints with no frame header (getMsgType
 * -1).
 */
package com.pelsalix.api;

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

    @Override
    public boolean equals(final Object rhs) {
        return rhs instanceof FeedMarketID && ((FeedMarketID) rhs).feedID == feedID && ((FeedMarketID) rhs).marketID == marketID;
    }

    @Override
    public int hashCode() {
        // Equal pairs get equal hashes as equals requires; feed 2, market 3 gives 5*2+3 = 13, and
        // so does feed 1, market 8, so distinct pairs can share a hash.
        return 5 * feedID + marketID;
    }

    public int compareTo(final FeedMarketID rhs) {
        // feedID decides the order, and marketID is consulted only when ComparatorUtil reports the
        // feed ids equal (0).
        final int i = ComparatorUtil.compareTo(feedID, rhs.feedID);
        return i != 0 ? i : ComparatorUtil.compareTo(marketID, rhs.marketID);
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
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
