/*
 * Holds a market's rate for a settlement time and moves it through a ProtoByteBuffer: serialize
 * writes marketID as an int, settlTime as a long and rate as a string, and deserialize reads them
 * back in that same order. getMsgType returns -1, and unlike the types with an ID it calls no
 * initializeMessage, so it carries no message frame of its own.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class MarketRate implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int marketID;
    public long settlTime;
    public String rate;

    @Override
    public int getMsgType() {
        return -1;
    }

    public MarketRate() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        // The read order must match serialize field for field; reordering only one side shifts
        // every later value.
        this.marketID = buf.getInt();
        this.settlTime = buf.getLong();
        this.rate = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putInt(this.marketID);
        buf.putLong(this.settlTime);
        buf.putString(this.rate);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<MarketRate ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("settlTime=");
        wr.write(this.settlTime);
        wr.newfield();
        wr.write_raw("rate=");
        wr.write(this.rate);
        wr.pop(")", state);
    }
}
