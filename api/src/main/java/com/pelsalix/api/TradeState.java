/*
 * Carries a group name, feed and market ints, six MFDecimal amounts and two longs. The amounts
 * travel as strings that are parsed back with MFDecimal.valueOf, and a null amount is replaced by
 * MFDecimal.NA on the way out. It has no frame of its own; TradeLimitData writes and reads arrays
 * of it.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class TradeState implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String groupName;
    public int feedID;
    public int marketID;
    public MFDecimal boughtBase;
    public MFDecimal soldBase;
    public MFDecimal boughtCounter;
    public MFDecimal soldCounter;
    public MFDecimal pendingBoughtBase;
    public MFDecimal pendingSoldBase;
    /**
     * settlTime and syncTime are plain longs sent with putLong, and this class applies no unit or
     * range to them. ProtocolTest fills longs with values such as -34359738368 and expects them
     * back unchanged.
     */
    public long settlTime;
    public long syncTime;

    @Override
    public int getMsgType() {
        return -1;
    }

    public TradeState() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.groupName = buf.getString();
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        // Each amount goes through MFDecimal.valueOf, which ProtocolTest shows mapping written NA
        // and NDA text back to their shared instances.
        this.boughtBase = MFDecimal.valueOf(buf.getString());
        this.soldBase = MFDecimal.valueOf(buf.getString());
        this.boughtCounter = MFDecimal.valueOf(buf.getString());
        this.soldCounter = MFDecimal.valueOf(buf.getString());
        this.pendingBoughtBase = MFDecimal.valueOf(buf.getString());
        this.pendingSoldBase = MFDecimal.valueOf(buf.getString());
        this.settlTime = buf.getLong();
        this.syncTime = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.groupName);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        // Null amounts become MFDecimal.NA text, so every one of the six slots holds a string. A
        // new TradeState with only boughtBase set writes NA five times.
        buf.putString(this.boughtBase == null ? MFDecimal.NA.toString() : this.boughtBase.toString());
        buf.putString(this.soldBase == null ? MFDecimal.NA.toString() : this.soldBase.toString());
        buf.putString(this.boughtCounter == null ? MFDecimal.NA.toString() : this.boughtCounter.toString());
        buf.putString(this.soldCounter == null ? MFDecimal.NA.toString() : this.soldCounter.toString());
        buf.putString(this.pendingBoughtBase == null ? MFDecimal.NA.toString() : this.pendingBoughtBase.toString());
        buf.putString(this.pendingSoldBase == null ? MFDecimal.NA.toString() : this.pendingSoldBase.toString());
        buf.putLong(this.settlTime);
        buf.putLong(this.syncTime);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<TradeState ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        // Amounts are rendered with String.valueOf, so an unset one prints as null, while the two
        // longs use the writer's numeric write.
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("groupName=");
        wr.write(this.groupName);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("boughtBase=");
        wr.write_raw(String.valueOf(this.boughtBase));
        wr.newfield();
        wr.write_raw("soldBase=");
        wr.write_raw(String.valueOf(this.soldBase));
        wr.newfield();
        wr.write_raw("boughtCounter=");
        wr.write_raw(String.valueOf(this.boughtCounter));
        wr.newfield();
        wr.write_raw("soldCounter=");
        wr.write_raw(String.valueOf(this.soldCounter));
        wr.newfield();
        wr.write_raw("pendingBoughtBase=");
        wr.write_raw(String.valueOf(this.pendingBoughtBase));
        wr.newfield();
        wr.write_raw("pendingSoldBase=");
        wr.write_raw(String.valueOf(this.pendingSoldBase));
        wr.newfield();
        wr.write_raw("settlTime=");
        wr.write(this.settlTime);
        wr.newfield();
        wr.write_raw("syncTime=");
        wr.write(this.syncTime);
        wr.pop(")", state);
    }
}
