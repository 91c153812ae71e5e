/*
 * Describes one market and is carried only inside other records, such as APIFeed's market list, so
 * serialize writes no message header and getMsgType gives -1. The two enum fields each travel as
 * one byte, their val code, and come back through the enum's get lookup. The field order is
 * marketID, name, feedID, bigIncrement, minIncrement, instrumentType, settlementDate, and
 * deserialize must read it exactly as serialize writes it.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class APIMarket implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public int marketID;
    public String name;
    public int feedID;
    public MFFloat bigIncrement;
    public MFFloat minIncrement;
    /**
     * These defaults keep a freshly built instance serializable, which APIFeed relies on when it
     * writes a default record for a null list element.
     */
    public InstrumentType instrumentType = InstrumentType.SPOT;
    public StandardTenor settlementDate = StandardTenor.NA;

    @Override
    public int getMsgType() {
        return -1;
    }

    public APIMarket() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.marketID = buf.getInt();
        this.name = buf.getString();
        this.feedID = buf.getInt();
        this.bigIncrement = buf.getMFFloat();
        this.minIncrement = buf.getMFFloat();
        this.instrumentType = InstrumentType.get(buf.getByte());
        this.settlementDate = StandardTenor.get(buf.getByte());
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putInt(this.marketID);
        buf.putString(this.name);
        buf.putInt(this.feedID);
        buf.putMFFloat(this.bigIncrement);
        buf.putMFFloat(this.minIncrement);
        // Both enum fields must be non-null here, since their val is read directly; a null one
        // throws NullPointerException.
        buf.putByte(this.instrumentType.val);
        buf.putByte(this.settlementDate.val);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<APIMarket ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(this.marketID);
        wr.newfield();
        wr.write_raw("name=");
        wr.write(this.name);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("bigIncrement=");
        wr.write_raw(String.valueOf(this.bigIncrement));
        wr.newfield();
        wr.write_raw("minIncrement=");
        wr.write_raw(String.valueOf(this.minIncrement));
        wr.newfield();
        wr.write_raw("instrumentType=");
        wr.write_raw(String.valueOf(this.instrumentType));
        wr.newfield();
        wr.write_raw("settlementDate=");
        wr.write_raw(String.valueOf(this.settlementDate));
        wr.pop(")", state);
    }
}
