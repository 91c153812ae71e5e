/*
 * Carries an order-rejection event as bare, unframed values: three ints, a long ID, a string, a
 * one-byte reason, a text string and a trailing long. serialize and deserialize must keep one
 * field order, because nothing but position links a written value to its field.
 * OrderRejectedMessage supplies the frame and ID.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class OrderRejected implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;
    public int sequenceID;
    public long orderID;
    public String clOrdID;
    /**
     * Starts as RejectReason._INVALID, so an unset reason still has a byte to write.
     */
    public RejectReason reason = RejectReason._INVALID;
    public String text;
    public long timeApiClient;

    @Override
    public int getMsgType() {
        // Returns -1 because the wrapper's ID frames this body.
        return -1;
    }

    public OrderRejected() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        this.sequenceID = buf.getInt();
        this.orderID = buf.getLong();
        this.clOrdID = buf.getString();
        // reason travels as one byte: its val on write, mapped back through RejectReason.get on
        // read.
        this.reason = RejectReason.get(buf.getByte());
        this.text = buf.getString();
        this.timeApiClient = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        // Writes fields only; the wrapper brackets them with initializeMessage and
        // finalizeMessage.
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putInt(this.sequenceID);
        buf.putLong(this.orderID);
        buf.putString(this.clOrdID);
        buf.putByte(this.reason.val);
        buf.putString(this.text);
        buf.putLong(this.timeApiClient);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<OrderRejected ");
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
        wr.write_raw("orderID=");
        wr.write(this.orderID);
        wr.newfield();
        wr.write_raw("clOrdID=");
        wr.write(this.clOrdID);
        wr.newfield();
        wr.write_raw("reason=");
        // String.valueOf shows "null" for an unset reason rather than throwing.
        wr.write_raw(String.valueOf(this.reason));
        wr.newfield();
        wr.write_raw("text=");
        wr.write(this.text);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.pop(")", state);
    }
}
