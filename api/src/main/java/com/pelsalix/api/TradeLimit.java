/*
 * Holds one group's limit record: two strings, feed and market ints, six MFDecimal amounts and a
 * trailing admin name. Each amount crosses the wire as the string from its toString and is rebuilt
 * with MFDecimal.valueOf. TradeLimitData carries arrays of these, and this class writes no frame
 * header itself.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class TradeLimit implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String limitID;
    public String groupName;
    public int feedID;
    public int marketID;
    /**
     * The amount fields may be left null before sending. serialize substitutes MFDecimal.NA, and
     * ProtocolTest expects such a field to read back as that shared instance.
     */
    public MFDecimal nopAmount;
    public MFDecimal dslAmount;
    public MFDecimal positionAmount;
    public MFDecimal pendingAmount;
    public MFDecimal singleAmount;
    public MFDecimal throttleCap;
    public String adminName;

    @Override
    public int getMsgType() {
        return -1;
    }

    public TradeLimit() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.limitID = buf.getString();
        this.groupName = buf.getString();
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        // ProtocolTest checks that an NDA amount written as text comes back as the same
        // MFDecimal.NDA object after this parse.
        this.nopAmount = MFDecimal.valueOf(buf.getString());
        this.dslAmount = MFDecimal.valueOf(buf.getString());
        this.positionAmount = MFDecimal.valueOf(buf.getString());
        this.pendingAmount = MFDecimal.valueOf(buf.getString());
        this.singleAmount = MFDecimal.valueOf(buf.getString());
        this.throttleCap = MFDecimal.valueOf(buf.getString());
        this.adminName = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.limitID);
        buf.putString(this.groupName);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        // The null check runs before toString, so a partly filled limit still serializes. A new
        // TradeLimit with only nopAmount set writes NA for the other five amounts.
        buf.putString(this.nopAmount == null ? MFDecimal.NA.toString() : this.nopAmount.toString());
        buf.putString(this.dslAmount == null ? MFDecimal.NA.toString() : this.dslAmount.toString());
        buf.putString(this.positionAmount == null ? MFDecimal.NA.toString() : this.positionAmount.toString());
        buf.putString(this.pendingAmount == null ? MFDecimal.NA.toString() : this.pendingAmount.toString());
        buf.putString(this.singleAmount == null ? MFDecimal.NA.toString() : this.singleAmount.toString());
        buf.putString(this.throttleCap == null ? MFDecimal.NA.toString() : this.throttleCap.toString());
        buf.putString(this.adminName);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<TradeLimit ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        // Amounts print through String.valueOf, so an unset one shows as null. Strings and ints go
        // through the writer's typed write calls.
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("limitID=");
        wr.write(this.limitID);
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
        wr.write_raw("nopAmount=");
        wr.write_raw(String.valueOf(this.nopAmount));
        wr.newfield();
        wr.write_raw("dslAmount=");
        wr.write_raw(String.valueOf(this.dslAmount));
        wr.newfield();
        wr.write_raw("positionAmount=");
        wr.write_raw(String.valueOf(this.positionAmount));
        wr.newfield();
        wr.write_raw("pendingAmount=");
        wr.write_raw(String.valueOf(this.pendingAmount));
        wr.newfield();
        wr.write_raw("singleAmount=");
        wr.write_raw(String.valueOf(this.singleAmount));
        wr.newfield();
        wr.write_raw("throttleCap=");
        wr.write_raw(String.valueOf(this.throttleCap));
        wr.newfield();
        wr.write_raw("adminName=");
        wr.write(this.adminName);
        wr.pop(")", state);
    }
}
