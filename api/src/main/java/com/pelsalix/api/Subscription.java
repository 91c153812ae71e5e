/*
 * Names one subscription target, an API type plus feed and market ids, as an embedded record:
 * getMsgType gives -1 and serialize writes three bare fields with no framing, read back by
 * deserialize in the same order.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class Subscription implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public APIType apiType = APIType.MARKETDATA;
    public int feedID;
    public int marketID;

    @Override
    public int getMsgType() {
        return -1;
    }

    public Subscription() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        // serialize reads apiType.val, so whatever APIType.get returns here must be non-null
        // before this record is written again.
        this.apiType = APIType.get(buf.getByte());
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        // apiType is written as its one-byte code before the two ints.
        buf.putByte(this.apiType.val);
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<Subscription ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("apiType=");
        wr.write_raw(String.valueOf(this.apiType));
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.pop(")", state);
    }
}
