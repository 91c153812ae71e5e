/*
 * Holds a numeric orderID, client order and cancel ID strings, feed and market IDs and three
 * timestamps. It travels only nested inside CancelOrderMessage, so getMsgType gives -1 and
 * serialize adds no header. Both directions use the order orderID, clOrdID, cxlID, feedID,
 * marketID, timeApiClient, timeApiServer, timeHandler, and dump lists the same fields by name for
 * toString.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class CancelOrder implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    /**
     * orderID is a long here, whereas AcceptOrder keeps its orderID as a String, so a value cannot
     * move between the two without conversion.
     */
    public long orderID;
    public String clOrdID;
    public String cxlID;
    public int feedID;
    public int marketID;
    public long timeApiClient;
    public long timeApiServer;
    public long timeHandler;

    @Override
    public int getMsgType() {
        return -1;
    }

    public CancelOrder() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.orderID = buf.getLong();
        this.clOrdID = buf.getString();
        this.cxlID = buf.getString();
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        // The three time fields are plain longs passed through unchanged; nothing here fills them
        // in or checks them.
        this.timeApiClient = buf.getLong();
        this.timeApiServer = buf.getLong();
        this.timeHandler = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putLong(this.orderID);
        buf.putString(this.clOrdID);
        buf.putString(this.cxlID);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putLong(this.timeApiClient);
        buf.putLong(this.timeApiServer);
        buf.putLong(this.timeHandler);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<CancelOrder ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("orderID=");
        wr.write(this.orderID);
        wr.newfield();
        wr.write_raw("clOrdID=");
        wr.write(this.clOrdID);
        wr.newfield();
        wr.write_raw("cxlID=");
        wr.write(this.cxlID);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.newfield();
        wr.write_raw("timeHandler=");
        wr.write(this.timeHandler);
        wr.pop(")", state);
    }
}
