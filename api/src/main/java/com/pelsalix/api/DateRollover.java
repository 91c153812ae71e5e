/*
 * A body struct, not a framed message: getMsgType gives -1 and serialize writes no header, and
 * DateRolloverMessage embeds it. Its wire form is a FeedMarketID (two ints) followed by the trade
 * and settle dates as longs.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class DateRollover implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public FeedMarketID fmID;
    public long tradeDate;
    public long settleDate;

    @Override
    public int getMsgType() {
        return -1;
    }

    public DateRollover() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        // A fresh FeedMarketID is created on each read, so any earlier fmID object is neither
        // reused nor altered.
        this.fmID = new FeedMarketID();
        this.fmID.deserialize(buf);
        this.tradeDate = buf.getLong();
        this.settleDate = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        // A null fmID is written as a default FeedMarketID, keeping the two int slots present so
        // the dates that follow land where deserialize expects them.
        if (this.fmID == null) new FeedMarketID().serialize(buf); else this.fmID.serialize(buf);
        buf.putLong(this.tradeDate);
        buf.putLong(this.settleDate);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<DateRollover ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("fmID=");
        if (this.fmID != null) this.fmID.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("tradeDate=");
        wr.write(this.tradeDate);
        wr.newfield();
        wr.write_raw("settleDate=");
        wr.write(this.settleDate);
        wr.pop(")", state);
    }
}
