/*
 * Holds the result for a quote request: feed and market ids, quoteReqID, a QuoteStatus, text,
 * three time fields and detail. serialize and deserialize move these fields through a
 * ProtoByteBuffer in one fixed order, and dump prints them for toString. It has msg type -1 and
 * calls no initializeMessage; MassQuoteAckMessage wraps it under its own ID.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class MassQuoteAck implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;
    public String quoteReqID;
    /**
     * Starts as EXPIRED rather than null, because serialize reads status.val and would throw
     * NullPointerException on null.
     */
    public QuoteStatus status = QuoteStatus.EXPIRED;
    public String text;
    public long timeHandler;
    public long timeApiServer;
    public long timeApiClient;
    public String detail;

    @Override
    public int getMsgType() {
        return -1;
    }

    public MassQuoteAck() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        this.quoteReqID = buf.getString();
        // status travels as one byte: serialize writes status.val and QuoteStatus.get maps the
        // byte back.
        this.status = QuoteStatus.get(buf.getByte());
        this.text = buf.getString();
        this.timeHandler = buf.getLong();
        this.timeApiServer = buf.getLong();
        this.timeApiClient = buf.getLong();
        // detail is the last field read; any field added after it must also be written last in
        // serialize.
        this.detail = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putString(this.quoteReqID);
        buf.putByte(this.status.val);
        buf.putString(this.text);
        buf.putLong(this.timeHandler);
        buf.putLong(this.timeApiServer);
        buf.putLong(this.timeApiClient);
        buf.putString(this.detail);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<MassQuoteAck ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(this.quoteReqID);
        wr.newfield();
        wr.write_raw("status=");
        // String.valueOf lets a null status print as null here, although serialize still needs it
        // non-null.
        wr.write_raw(String.valueOf(this.status));
        wr.newfield();
        wr.write_raw("text=");
        wr.write(this.text);
        wr.newfield();
        wr.write_raw("timeHandler=");
        wr.write(this.timeHandler);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.newfield();
        wr.write_raw("detail=");
        wr.write(this.detail);
        wr.pop(")", state);
    }
}
