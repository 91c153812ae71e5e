/*
 * Holds one OrderTimeout record, which unlike the other order bodies here carries quoteReqID and
 * no orderID, and moves it to and from a ZeroGCProtoByteBuffer in a fixed order. Beyond that it
 * has value behaviour: deepCopy copies another instance into this one while reusing its MFStrings,
 * equals and hashCode use all six fields, and compareTo orders instances field by field. It has no
 * type of its own, and dump renders the fields as text.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class OrderTimeout implements IMessage, Serializable, Comparable<OrderTimeout> {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;
    public int sequenceID;
    public MFString clOrdID;
    public MFString quoteReqID;
    public long timeApiClient;

    @Override
    public int getMsgType() {
        return -1;
    }

    public OrderTimeout() {
    }

    /**
     * Primitives are copied directly. Each MFString mirrors src: it becomes null when src's is
     * null, and is otherwise filled through MFString.deepCopy into an existing or new object, so
     * repeated copies into one target reuse its strings.
     */
    public void deepCopy(final OrderTimeout src) {
        this.feedID = src.feedID;
        this.marketID = src.marketID;
        this.sequenceID = src.sequenceID;
        if (src.clOrdID == null) this.clOrdID = null; else { if (this.clOrdID == null) this.clOrdID = new MFString(); this.clOrdID.deepCopy(src.clOrdID); }
        if (src.quoteReqID == null) this.quoteReqID = null; else { if (this.quoteReqID == null) this.quoteReqID = new MFString(); this.quoteReqID.deepCopy(src.quoteReqID); }
        this.timeApiClient = src.timeApiClient;
    }

    @Override
    public boolean equals(final Object rhs) {
        // Objects.equals lets either MFString be null; two nulls count as equal.
        if (this == rhs) return true;
        if (!(rhs instanceof OrderTimeout)) return false;
        final OrderTimeout r = (OrderTimeout) rhs;
        return feedID == r.feedID
            && marketID == r.marketID
            && sequenceID == r.sequenceID
            && java.util.Objects.equals(clOrdID, r.clOrdID)
            && java.util.Objects.equals(quoteReqID, r.quoteReqID)
            && timeApiClient == r.timeApiClient;
    }

    public int compareTo(final OrderTimeout rhs) {
        // A null rhs returns -1 rather than throwing.
        if (rhs == null) return -1;
        int i;
        // Fields are compared in declaration order, and the first one that differs decides the
        // result; timeApiClient matters only when all five before it tie.
        i = ComparatorUtil.compareTo(feedID, rhs.feedID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(marketID, rhs.marketID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(sequenceID, rhs.sequenceID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(clOrdID, rhs.clOrdID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(quoteReqID, rhs.quoteReqID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(timeApiClient, rhs.timeApiClient);
        if (i != 0) return i;
        return 0;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 5 and adds the next field. With feedID 1, marketID 2 and
        // everything else 0 or null, the hash goes 1, 7, 35, 175, 875, 4375.
        int hash = 0;
        hash = 5 * hash + feedID;
        hash = 5 * hash + marketID;
        hash = 5 * hash + sequenceID;
        hash = 5 * hash + java.util.Objects.hashCode(clOrdID);
        hash = 5 * hash + java.util.Objects.hashCode(quoteReqID);
        // The cast keeps only the low 32 bits of timeApiClient.
        hash = 5 * hash + (int) timeApiClient;
        return hash;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // Same order as serialize: three ints, two MFStrings, then the long; the MFStrings are
        // created only if missing.
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        this.sequenceID = buf.getInt();
        if (this.clOrdID == null) this.clOrdID = new MFString();
        buf.getMFString(this.clOrdID);
        if (this.quoteReqID == null) this.quoteReqID = new MFString();
        buf.getMFString(this.quoteReqID);
        this.timeApiClient = buf.getLong();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putInt(this.sequenceID);
        buf.putMFString(this.clOrdID);
        buf.putMFString(this.quoteReqID);
        buf.putLong(this.timeApiClient);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<OrderTimeout ");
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
        wr.newfield();
        wr.write_raw("sequenceID=");
        wr.write(this.sequenceID);
        wr.newfield();
        wr.write_raw("clOrdID=");
        wr.write(this.clOrdID);
        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(this.quoteReqID);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.pop(")", state);
    }
}
