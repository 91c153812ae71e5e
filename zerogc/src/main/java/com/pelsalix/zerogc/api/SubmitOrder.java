/*
 * Carries one order and copies it to and from the buffer without a frame of its own, and
 * getMsgType returns -1. The order holds identifiers, side, five MFFloat quantities and prices,
 * order type, time in force, an order number and a client timestamp. deserializeZeroGC reads the
 * fields in the order serialize writes them and keeps the existing MFString and MFFloat objects,
 * allocating each only when it is null. toString wraps dump, which renders every field as text.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class SubmitOrder implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public MFString clOrdID;
    public int feedID;
    public int marketID;
    /**
     * side, ordType and timeInForce start with defaults, so a new instance can be serialized
     * without setting them. serialize reads .val from each, so none may be null there.
     */
    public Side side = Side.BID;
    public MFFloat amount;
    public MFFloat price;
    public MFFloat stopPrice;
    public MFFloat maxShow;
    public MFFloat minAmount;
    public OrderType ordType = OrderType.MARKET;
    public TimeInForce timeInForce = TimeInForce.GTC;
    public long orderID;
    public long timeApiClient;

    @Override
    public int getMsgType() {
        return -1;
    }

    public SubmitOrder() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.clOrdID == null) this.clOrdID = new MFString();
        buf.getMFString(this.clOrdID);
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        // Side.get maps an unknown byte, such as 3, to null rather than throwing.
        this.side = Side.get(buf.getByte());
        // Each MFFloat is created only on the first read and reused after that, so repeated reads
        // into one instance do not allocate.
        if (this.amount == null) this.amount = new MFFloat();
        buf.getMFFloat(this.amount);
        if (this.price == null) this.price = new MFFloat();
        buf.getMFFloat(this.price);
        if (this.stopPrice == null) this.stopPrice = new MFFloat();
        buf.getMFFloat(this.stopPrice);
        if (this.maxShow == null) this.maxShow = new MFFloat();
        buf.getMFFloat(this.maxShow);
        if (this.minAmount == null) this.minAmount = new MFFloat();
        buf.getMFFloat(this.minAmount);
        this.ordType = OrderType.get(buf.getByte());
        this.timeInForce = TimeInForce.get(buf.getByte());
        this.orderID = buf.getLong();
        this.timeApiClient = buf.getLong();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // The byte layout is a string, two ints, one byte, five MFFloats, two bytes and two longs.
        // deserializeZeroGC must read in this same order.
        buf.putMFString(this.clOrdID);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        // The default BID writes code 0.
        buf.putByte(this.side.val);
        buf.putMFFloat(this.amount);
        buf.putMFFloat(this.price);
        buf.putMFFloat(this.stopPrice);
        buf.putMFFloat(this.maxShow);
        buf.putMFFloat(this.minAmount);
        buf.putByte(this.ordType.val);
        buf.putByte(this.timeInForce.val);
        buf.putLong(this.orderID);
        buf.putLong(this.timeApiClient);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<SubmitOrder ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("clOrdID=");
        wr.write(this.clOrdID);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("side=");
        // String.valueOf prints "null" for a null enum or MFFloat instead of throwing, which can
        // happen after an unknown side byte was read.
        wr.write_raw(String.valueOf(this.side));
        wr.newfield();
        wr.write_raw("amount=");
        wr.write_raw(String.valueOf(this.amount));
        wr.newfield();
        wr.write_raw("price=");
        wr.write_raw(String.valueOf(this.price));
        wr.newfield();
        wr.write_raw("stopPrice=");
        wr.write_raw(String.valueOf(this.stopPrice));
        wr.newfield();
        wr.write_raw("maxShow=");
        wr.write_raw(String.valueOf(this.maxShow));
        wr.newfield();
        wr.write_raw("minAmount=");
        wr.write_raw(String.valueOf(this.minAmount));
        wr.newfield();
        wr.write_raw("ordType=");
        wr.write_raw(String.valueOf(this.ordType));
        wr.newfield();
        wr.write_raw("timeInForce=");
        wr.write_raw(String.valueOf(this.timeInForce));
        wr.newfield();
        wr.write_raw("orderID=");
        wr.write(this.orderID);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.pop(")", state);
    }
}
