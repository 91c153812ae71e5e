/*
 * Holds one usage result for a user and settlement date in a market, plus a status code and
 * reason, as an embedded record: getMsgType gives -1 and serialize writes bare fields with no
 * framing, in the order deserialize reads them.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class RiskUsageStatus implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String user;
    public long settlDate;
    public int feedID;
    public int marketID;
    public RiskStatus status = RiskStatus.SUCCESS;
    public String reason;

    @Override
    public int getMsgType() {
        return -1;
    }

    public RiskUsageStatus() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.user = buf.getString();
        // settlDate is read with getLong between the user string and the ids; it is written with
        // putLong at the same position, so both sides must stay in step.
        this.settlDate = buf.getLong();
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        this.status = RiskStatus.get(buf.getByte());
        this.reason = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.user);
        buf.putLong(this.settlDate);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        // A status left null by an unknown byte (anything but 0, since RiskStatus has only
        // SUCCESS) cannot be written here until it is set again.
        buf.putByte(this.status.val);
        buf.putString(this.reason);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<RiskUsageStatus ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("user=");
        wr.write(this.user);
        wr.newfield();
        wr.write_raw("settlDate=");
        wr.write(this.settlDate);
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
