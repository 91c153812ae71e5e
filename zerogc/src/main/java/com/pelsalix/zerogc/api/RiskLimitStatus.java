/*
 * Holds one limit entry (identifiers, feed and market numbers, a status and a reason) and moves it
 * to and from the buffer without framing it, so it is written inside an enclosing message such as
 * RiskResponse. deepCopy and deserializeZeroGC reuse this instance's MFString objects and allocate
 * each one only when it is null. equals, hashCode and compareTo all use the same six fields in the
 * same order.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class RiskLimitStatus implements IMessage, Serializable, Comparable<RiskLimitStatus> {

    private static final long serialVersionUID = 1524248522L;

    public MFString limitID;
    public MFString groupName;
    public int feedID;
    public int marketID;
    /**
     * The status defaults to SUCCESS, so a new instance can be serialized without setting it.
     * serialize reads status.val, and compareTo calls status.compareTo, so status must be non-null
     * when either runs.
     */
    public RiskStatus status = RiskStatus.SUCCESS;
    public MFString reason;

    @Override
    public int getMsgType() {
        // There is no type ID of its own, and serialize writes no frame header.
        return -1;
    }

    public RiskLimitStatus() {
    }

    public void deepCopy(final RiskLimitStatus src) {
        // A null source field makes this field null. Otherwise the existing MFString is reused,
        // created only on first use, and the source contents are copied into it.
        if (src.limitID == null) this.limitID = null; else { if (this.limitID == null) this.limitID = new MFString(); this.limitID.deepCopy(src.limitID); }
        if (src.groupName == null) this.groupName = null; else { if (this.groupName == null) this.groupName = new MFString(); this.groupName.deepCopy(src.groupName); }
        this.feedID = src.feedID;
        this.marketID = src.marketID;
        this.status = src.status;
        if (src.reason == null) this.reason = null; else { if (this.reason == null) this.reason = new MFString(); this.reason.deepCopy(src.reason); }
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) return true;
        if (!(rhs instanceof RiskLimitStatus)) return false;
        final RiskLimitStatus r = (RiskLimitStatus) rhs;
        return java.util.Objects.equals(limitID, r.limitID)
            && java.util.Objects.equals(groupName, r.groupName)
            && feedID == r.feedID
            && marketID == r.marketID
            && status == r.status
            && java.util.Objects.equals(reason, r.reason);
    }

    public int compareTo(final RiskLimitStatus rhs) {
        // A null argument returns -1 instead of throwing.
        if (rhs == null) return -1;
        int i;
        i = ComparatorUtil.compareTo(limitID, rhs.limitID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(groupName, rhs.groupName);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(feedID, rhs.feedID);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(marketID, rhs.marketID);
        if (i != 0) return i;
        // The enum compareTo orders by declaration position, and status must be non-null on both
        // sides.
        i = status.compareTo(rhs.status);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(reason, rhs.reason);
        if (i != 0) return i;
        return 0;
    }

    @Override
    public int hashCode() {
        // Each field folds in as hash = 5*hash + fieldHash. With limitID and groupName null,
        // feedID 2 and marketID 3 give 5*(5*0+2)+3 = 13 at that point.
        int hash = 0;
        hash = 5 * hash + java.util.Objects.hashCode(limitID);
        hash = 5 * hash + java.util.Objects.hashCode(groupName);
        hash = 5 * hash + feedID;
        hash = 5 * hash + marketID;
        hash = 5 * hash + java.util.Objects.hashCode(status);
        hash = 5 * hash + java.util.Objects.hashCode(reason);
        return hash;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.limitID == null) this.limitID = new MFString();
        buf.getMFString(this.limitID);
        if (this.groupName == null) this.groupName = new MFString();
        buf.getMFString(this.groupName);
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        // An unknown status byte gives null from RiskStatus.get rather than an exception, so
        // status can be null after reading.
        this.status = RiskStatus.get(buf.getByte());
        if (this.reason == null) this.reason = new MFString();
        buf.getMFString(this.reason);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // Fields are written in the exact order deserializeZeroGC reads them. Changing one side
        // without the other shifts every later field.
        buf.putMFString(this.limitID);
        buf.putMFString(this.groupName);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putByte(this.status.val);
        buf.putMFString(this.reason);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<RiskLimitStatus ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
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
        wr.write_raw("status=");
        wr.write_raw(String.valueOf(this.status));
        wr.newfield();
        wr.write_raw("reason=");
        wr.write(this.reason);
        wr.pop(")", state);
    }
}
