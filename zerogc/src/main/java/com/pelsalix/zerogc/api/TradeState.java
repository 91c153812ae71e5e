/*
 * Holds one group's trading state: a group name, feed and market IDs, six more MFString values and
 * two long times. It is a nested record with no frame header. serialize encodes it field by field
 * in declaration order, and deserializeZeroGC decodes it in the same order, refilling the existing
 * MFString objects instead of creating new ones. dump prints the same fields and is reached
 * through toString.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class TradeState implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public MFString groupName;
    public int feedID;
    public int marketID;
    public MFString boughtBase;
    public MFString soldBase;
    public MFString boughtCounter;
    public MFString soldCounter;
    public MFString pendingBoughtBase;
    public MFString pendingSoldBase;
    public long settlTime;
    public long syncTime;

    @Override
    public int getMsgType() {
        return -1;
    }

    public TradeState() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // Each MFString is created only on the first decode and refilled on later ones, so a
        // reused TradeState keeps the same string objects.
        if (this.groupName == null) this.groupName = new MFString();
        buf.getMFString(this.groupName);
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        if (this.boughtBase == null) this.boughtBase = new MFString();
        buf.getMFString(this.boughtBase);
        if (this.soldBase == null) this.soldBase = new MFString();
        buf.getMFString(this.soldBase);
        if (this.boughtCounter == null) this.boughtCounter = new MFString();
        buf.getMFString(this.boughtCounter);
        if (this.soldCounter == null) this.soldCounter = new MFString();
        buf.getMFString(this.soldCounter);
        if (this.pendingBoughtBase == null) this.pendingBoughtBase = new MFString();
        buf.getMFString(this.pendingBoughtBase);
        if (this.pendingSoldBase == null) this.pendingSoldBase = new MFString();
        buf.getMFString(this.pendingSoldBase);
        // The two longs are read last, matching serialize; swapping any pair of reads shifts every
        // later field.
        this.settlTime = buf.getLong();
        this.syncTime = buf.getLong();
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // The body takes 4 bytes plus the UTF-8 byte count for each of the seven strings, 4 for
        // each int and 8 for each long; with all strings empty or null that is 7*4 + 2*4 + 2*8 =
        // 52 bytes.
        buf.putMFString(this.groupName);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putMFString(this.boughtBase);
        buf.putMFString(this.soldBase);
        buf.putMFString(this.boughtCounter);
        buf.putMFString(this.soldCounter);
        buf.putMFString(this.pendingBoughtBase);
        buf.putMFString(this.pendingSoldBase);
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
        wr.write(this.boughtBase);
        wr.newfield();
        wr.write_raw("soldBase=");
        wr.write(this.soldBase);
        wr.newfield();
        wr.write_raw("boughtCounter=");
        wr.write(this.boughtCounter);
        wr.newfield();
        wr.write_raw("soldCounter=");
        wr.write(this.soldCounter);
        wr.newfield();
        wr.write_raw("pendingBoughtBase=");
        wr.write(this.pendingBoughtBase);
        wr.newfield();
        wr.write_raw("pendingSoldBase=");
        wr.write(this.pendingSoldBase);
        wr.newfield();
        wr.write_raw("settlTime=");
        wr.write(this.settlTime);
        wr.newfield();
        wr.write_raw("syncTime=");
        wr.write(this.syncTime);
        wr.pop(")", state);
    }
}
