/*
 * Holds the body fields of a quote request and reads or writes them in one fixed order as the
 * contents of QuoteRequestMessage. deserialize and serialize must visit the fields in the same
 * order and widths, or every later field is misread. toString and dump render the same fields as
 * text through TextWriter.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class QuoteRequest implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int feedID;
    public int marketID;
    public boolean isBaseSpecified;
    /**
     * A null string goes out as count 0 and reads back as "", so null does not survive a round
     * trip.
     */
    public String quoteReqID;
    public String mdStreamID;
    /**
     * A null amount is written as MFFloat.NA and comes back as the NA instance, not null.
     */
    public MFFloat amount;
    /**
     * Defaults to BID so that serialize, which reads side.val, has a value on a fresh instance.
     * deserialize replaces it with whatever Side.get returns for the wire byte.
     */
    public Side side = Side.BID;
    public long settlDate;
    public long timeApiClient;
    public long timeApiServer;
    public long timeHandler;
    public String detail;

    /**
     * Returns -1 because this class writes no header of its own. Protocol.dispatch has no case for
     * -1.
     */
    @Override
    public int getMsgType() {
        return -1;
    }

    public QuoteRequest() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.feedID = buf.getInt();
        this.marketID = buf.getInt();
        this.isBaseSpecified = buf.getBoolean();
        this.quoteReqID = buf.getString();
        this.mdStreamID = buf.getString();
        this.amount = buf.getMFFloat();
        this.side = Side.get(buf.getByte());
        this.settlDate = buf.getLong();
        this.timeApiClient = buf.getLong();
        this.timeApiServer = buf.getLong();
        this.timeHandler = buf.getLong();
        this.detail = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putInt(this.feedID);
        buf.putInt(this.marketID);
        buf.putBoolean(this.isBaseSpecified);
        buf.putString(this.quoteReqID);
        buf.putString(this.mdStreamID);
        buf.putMFFloat(this.amount);
        buf.putByte(this.side.val);
        buf.putLong(this.settlDate);
        buf.putLong(this.timeApiClient);
        buf.putLong(this.timeApiServer);
        buf.putLong(this.timeHandler);
        buf.putString(this.detail);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<QuoteRequest ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    /**
     * Protected so that QuoteRequestMessage can nest this field list inside its own output. amount
     * and side go through String.valueOf, so a null prints as "null".
     */
    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("isBaseSpecified=");
        wr.write(this.isBaseSpecified);
        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(this.quoteReqID);
        wr.newfield();
        wr.write_raw("mdStreamID=");
        wr.write(this.mdStreamID);
        wr.newfield();
        wr.write_raw("amount=");
        wr.write_raw(String.valueOf(this.amount));
        wr.newfield();
        wr.write_raw("side=");
        wr.write_raw(String.valueOf(this.side));
        wr.newfield();
        wr.write_raw("settlDate=");
        wr.write(this.settlDate);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.newfield();
        wr.write_raw("timeHandler=");
        wr.write(this.timeHandler);
        wr.newfield();
        wr.write_raw("detail=");
        wr.write(this.detail);
        wr.pop(")", state);
    }
}
