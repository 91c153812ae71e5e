/*
 * Holds one OrderReceived record: ids, clOrdID, side, amount, price and timeApiClient. serialize
 * writes them into a ZeroGCProtoByteBuffer in declaration order, with side as a single byte and
 * amount and price as MFFloat values. deserializeZeroGC reads them back in that same order,
 * refilling existing MFString and MFFloat objects instead of replacing them. It has no type of its
 * own; OrderReceivedMessage frames it, and dump renders the fields as text.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class OrderReceived implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;
    public int sequenceID;
    public long orderID;
    public MFString clOrdID;
    /**
     * side starts as BID, so a fresh instance has a side whose val serialize can write.
     */
    public Side side = Side.BID;
    public MFFloat amount;
    public MFFloat price;
    public long timeApiClient;

    @Override
    public int getMsgType() {
        // -1: the real type is attached by OrderReceivedMessage.
        return -1;
    }

    public OrderReceived() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // Reads follow serialize one for one; changing the order on one side alone misaligns every
        // later field.
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        this.sequenceID = buf.getInt();
        this.orderID = buf.getLong();
        if (this.clOrdID == null) this.clOrdID = new MFString();
        buf.getMFString(this.clOrdID);
        // The byte written from side.val is turned back into a Side through Side.get.
        this.side = Side.get(buf.getByte());
        // amount and price are allocated only on the first decode and then overwritten in place.
        if (this.amount == null) this.amount = new MFFloat();
        buf.getMFFloat(this.amount);
        if (this.price == null) this.price = new MFFloat();
        buf.getMFFloat(this.price);
        this.timeApiClient = buf.getLong();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putInt(this.sequenceID);
        buf.putLong(this.orderID);
        buf.putMFString(this.clOrdID);
        buf.putByte(this.side.val);
        buf.putMFFloat(this.amount);
        buf.putMFFloat(this.price);
        buf.putLong(this.timeApiClient);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<OrderReceived ");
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
        wr.write_raw("side=");
        // side, amount and price go through String.valueOf, which prints a null reference as the
        // text null.
        wr.write_raw(String.valueOf(this.side));
        wr.newfield();
        wr.write_raw("amount=");
        wr.write_raw(String.valueOf(this.amount));
        wr.newfield();
        wr.write_raw("price=");
        wr.write_raw(String.valueOf(this.price));
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.pop(")", state);
    }
}
