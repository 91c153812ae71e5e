/*
 * Carries an order-timeout event as bare, unframed values: three ints, two strings and a trailing
 * long. Unlike the other order bodies it has no long order ID, with a quoteReqID string after
 * clOrdID instead. serialize and deserialize must keep this order exactly, since values are
 * matched only by position. OrderTimeoutMessage frames the body under its own ID.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class OrderTimeout implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;
    public int sequenceID;
    public String clOrdID;
    public String quoteReqID;
    public long timeApiClient;

    @Override
    public int getMsgType() {
        // Returns -1 because the wrapper's ID tags this body on the wire.
        return -1;
    }

    public OrderTimeout() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        this.sequenceID = buf.getInt();
        this.clOrdID = buf.getString();
        this.quoteReqID = buf.getString();
        this.timeApiClient = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        // Writes fields only; the wrapper opens and closes the frame.
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putInt(this.sequenceID);
        buf.putString(this.clOrdID);
        buf.putString(this.quoteReqID);
        buf.putLong(this.timeApiClient);
    }

    @Override
    public String toString() {
        // Standalone text form; the wrapper calls dump directly to nest this body.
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
