/*
 * Describes a trading limit for one group on one feed and market: an ID, the group name, two ints,
 * six more values and an administrator name. Every field except feedID and marketID travels as
 * MFString rather than as a numeric type. It is written inline with no framing. deserializeZeroGC
 * reads the eleven fields back in the order serialize writes them, filling MFString objects it
 * already holds.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class TradeLimit implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    /**
     * Fields are decoded strictly in declaration order, so adding or moving one means changing
     * serialize, deserializeZeroGC and dump alike.
     */
    public MFString limitID;
    public MFString groupName;
    public int feedID;
    public int marketID;
    public MFString nopAmount;
    public MFString dslAmount;
    public MFString positionAmount;
    public MFString pendingAmount;
    public MFString singleAmount;
    public MFString throttleCap;
    public MFString adminName;

    @Override
    public int getMsgType() {
        return -1;
    }

    public TradeLimit() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.limitID == null) this.limitID = new MFString();
        buf.getMFString(this.limitID);
        if (this.groupName == null) this.groupName = new MFString();
        buf.getMFString(this.groupName);
        // The two ints sit between the strings, after groupName and before nopAmount; reading them
        // anywhere else would shift every later field.
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        // Each MFString is created only while it is still null, so repeated decodes into one
        // TradeLimit refill the same objects.
        if (this.nopAmount == null) this.nopAmount = new MFString();
        buf.getMFString(this.nopAmount);
        if (this.dslAmount == null) this.dslAmount = new MFString();
        buf.getMFString(this.dslAmount);
        if (this.positionAmount == null) this.positionAmount = new MFString();
        buf.getMFString(this.positionAmount);
        if (this.pendingAmount == null) this.pendingAmount = new MFString();
        buf.getMFString(this.pendingAmount);
        if (this.singleAmount == null) this.singleAmount = new MFString();
        buf.getMFString(this.singleAmount);
        if (this.throttleCap == null) this.throttleCap = new MFString();
        buf.getMFString(this.throttleCap);
        if (this.adminName == null) this.adminName = new MFString();
        buf.getMFString(this.adminName);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // Writes in the exact order deserializeZeroGC reads, so a reader of this body must expect
        // two strings, then two ints, then seven strings.
        buf.putMFString(this.limitID);
        buf.putMFString(this.groupName);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putMFString(this.nopAmount);
        buf.putMFString(this.dslAmount);
        buf.putMFString(this.positionAmount);
        buf.putMFString(this.pendingAmount);
        buf.putMFString(this.singleAmount);
        buf.putMFString(this.throttleCap);
        buf.putMFString(this.adminName);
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
        // Prints all eleven fields in one level, giving text such as <TradeLimit (limitID=...,
        // groupName=..., feedID=7, marketID=9, ...)>.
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
        wr.write(this.nopAmount);
        wr.newfield();
        wr.write_raw("dslAmount=");
        wr.write(this.dslAmount);
        wr.newfield();
        wr.write_raw("positionAmount=");
        wr.write(this.positionAmount);
        wr.newfield();
        wr.write_raw("pendingAmount=");
        wr.write(this.pendingAmount);
        wr.newfield();
        wr.write_raw("singleAmount=");
        wr.write(this.singleAmount);
        wr.newfield();
        wr.write_raw("throttleCap=");
        wr.write(this.throttleCap);
        wr.newfield();
        wr.write_raw("adminName=");
        wr.write(this.adminName);
        wr.pop(")", state);
    }
}
