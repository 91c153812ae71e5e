/*
 * Holds one risk limit's result (two strings, feed and market ids, a status code and a reason) as
 * a record embedded in other messages: getMsgType gives -1 and serialize writes the fields with no
 * initializeMessage/finalizeMessage framing, so it only makes sense inside an enclosing message's
 * frame.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class RiskLimitStatus implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String limitID;
    public String groupName;
    public int feedID;
    public int marketID;
    public RiskStatus status = RiskStatus.SUCCESS;
    public String reason;

    @Override
    public int getMsgType() {
        return -1;
    }

    public RiskLimitStatus() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.limitID = buf.getString();
        this.groupName = buf.getString();
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        // RiskStatus has one constant, so only byte 0 maps to SUCCESS; any other byte, say 1,
        // fails the bounds check in RiskStatus.get and leaves status null.
        this.status = RiskStatus.get(buf.getByte());
        this.reason = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.limitID);
        buf.putString(this.groupName);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        // status.val is read directly, so status must be non-null here; it starts as SUCCESS but
        // deserialize can replace it with null.
        buf.putByte(this.status.val);
        buf.putString(this.reason);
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
