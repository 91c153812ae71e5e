/*
 * Holds one usage status: a user, a settlement date, feed and market IDs, a RiskStatus and a
 * reason string. On the wire it is the user string, a long, two ints, the status as one byte, then
 * the reason string. serialize writes them and deserializeZeroGC reads them back in the same
 * order. The object serves as an element of RiskResponse's usageStatus list, whose cached arrays
 * reuse it across decodes. That is why decoding fills the existing string holders instead of
 * replacing them.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class RiskUsageStatus implements IMessage, Comparable<RiskUsageStatus>, Serializable {

    private static final long serialVersionUID = 0x690C78AF; // 1764010863

    public MFString user;
    public long settlDate;
    public int feedID;
    public int marketID;
    public RiskStatus status;
    public MFString reason;

    public int getMsgType() { return -1; }

    /**
     * status defaults to SUCCESS; the two string fields stay null until they are set or decoded.
     */
    public RiskUsageStatus() {
        super();
        this.status = RiskStatus.SUCCESS;
    }

    protected RiskUsageStatus(ZeroGCProtoByteBuffer buffer) {
        super();
        deserializeZeroGC(buffer);
    }

    public RiskUsageStatus(MFString user, long settlDate, int feedID, int marketID, RiskStatus status, MFString reason) {
        super();
        this.user = user;
        this.settlDate = settlDate;
        this.feedID = feedID;
        this.marketID = marketID;
        this.status = status;
        this.reason = reason;
    }

    /**
     * Copies both strings into this object's existing holders, so user and reason must be non-null
     * here; status is assigned rather than copied.
     */
    public void deepCopy(RiskUsageStatus src) {
        this.user.deepCopy(src.user);
        this.settlDate = src.settlDate;
        this.feedID = src.feedID;
        this.marketID = src.marketID;
        this.status = src.status;
        this.reason.deepCopy(src.reason);
    }

    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        RiskUsageStatus _r = null;
        try { _r = (RiskUsageStatus)rhs; } catch (ClassCastException _e) { _r = null; }
        if (_r != null) {
            if (user != _r.user && user != null && !user.equals(_r.user)) return false;
            if (settlDate != _r.settlDate) return false;
            if (feedID != _r.feedID) return false;
            if (marketID != _r.marketID) return false;
            if (status != _r.status && status != null && !status.equals(_r.status)) return false;
            if (reason != _r.reason && reason != null && !reason.equals(_r.reason)) return false;
            return true;
        }
        return false;
    }

    public int compareTo(RiskUsageStatus rhs)
    {
        if (rhs == null) return -1;
        // Fields are compared in declaration order and the first non-zero result decides. user,
        // status and reason are dereferenced, so each must be non-null on this object.
        int c0 = user.compareTo(rhs.user);
        if (c0 != 0) return c0;
        int c1 = ComparatorUtil.compareTo(settlDate, rhs.settlDate);
        if (c1 != 0) return c1;
        int c2 = ComparatorUtil.compareTo(feedID, rhs.feedID);
        if (c2 != 0) return c2;
        int c3 = ComparatorUtil.compareTo(marketID, rhs.marketID);
        if (c3 != 0) return c3;
        int c4 = status.compareTo(rhs.status);
        if (c4 != 0) return c4;
        int c5 = reason.compareTo(rhs.reason);
        if (c5 != 0) return c5;
        return 0;
    }

    public int hashCode()
    {
        int __h = 0;
        if (user != null) __h = 5*__h + user.hashCode();
        // The cast keeps only the low 32 bits of settlDate, so 4294967301 (2^32+5) contributes 5,
        // the same as a settlDate of 5.
        __h = 5*__h + (int)settlDate;
        __h = 5*__h + feedID;
        __h = 5*__h + marketID;
        __h = 5*__h + status.hashCode();
        if (reason != null) __h = 5*__h + reason.hashCode();
        return __h;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buffer) {
        // An existing user holder is reused so that repeated decodes of a cached element do not
        // allocate.
        if (this.user == null) { this.user = new MFString(); }
        buffer.getMFString(this.user);
        this.settlDate = buffer.getLong();
        this.feedID = buffer.getInt();
        this.marketID = buffer.getInt();
        // The status byte maps back through RiskStatus.get, the counterpart of the status.val byte
        // that serialize writes.
        this.status = RiskStatus.get(buffer.getByte());
        if (this.reason == null) { this.reason = new MFString(); }
        buffer.getMFString(this.reason);
    }

    public void serialize(ZeroGCProtoByteBuffer buffer)
    {
        buffer.putMFString(user);
        buffer.putLong(settlDate);
        buffer.putInt(feedID);
        buffer.putInt(marketID);
        // status must be non-null, since its val field is read directly.
        buffer.putByte(status.val);
        buffer.putMFString(reason);
    }

    @Override
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        final String pfx = "<RiskUsageStatus ";
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw(pfx);
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    /**
     * Labels each field in turn; status prints through its toString, and the other fields go
     * through the writer's write.
     */
    protected void dump(TextWriter wr)
    {
        final TextWriter.State __state = wr.push("(", true); wr.newfield();
        wr.write_raw("user="); wr.write(user); wr.newfield();
        wr.write_raw("settlDate="); wr.write(settlDate); wr.newfield();
        wr.write_raw("feedID="); wr.write(feedID); wr.newfield();
        wr.write_raw("marketID="); wr.write(marketID); wr.newfield();
        wr.write_raw("status="); wr.write_raw(status.toString()); wr.newfield();
        wr.write_raw("reason="); wr.write(reason);
        wr.pop(")", __state);
    }
}
