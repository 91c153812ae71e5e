/*
 * Holds one feed and its markets, and moves them to and from a ProtoByteBuffer as a nested record
 * rather than a standalone message: serialize writes no message header, and getMsgType gives -1 in
 * place of an ID. deserialize and serialize use the same field order: name, exchangeName, feedID,
 * flags, then a length-prefixed list of APIMarket records, each of which reads or writes itself.
 * toString and dump render the same fields as text.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class APIFeed implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String name;
    public String exchangeName;
    public int feedID;
    public long flags;
    public APIMarket[] marketList;

    @Override
    public int getMsgType() {
        return -1;
    }

    public APIFeed() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.name = buf.getString();
        this.exchangeName = buf.getString();
        this.feedID = buf.getInt();
        this.flags = buf.getLong();
        // A negative count is refused before the array is allocated, so a bad length fails with
        // IllegalArgumentException rather than NegativeArraySizeException.
        int marketListLength = buf.getLength();
        if (marketListLength < 0) throw new IllegalArgumentException("Invalid marketList length: " + marketListLength);
        this.marketList = new APIMarket[marketListLength];
        for (int i = 0; i < marketListLength; i++) {
            this.marketList[i] = new APIMarket();
            this.marketList[i].deserialize(buf);
        }
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.name);
        buf.putString(this.exchangeName);
        buf.putInt(this.feedID);
        buf.putLong(this.flags);
        // A null list is written as length 0, so it reads back as an empty array, not null. A null
        // element is written as a default APIMarket, which keeps the count and the records that
        // follow it in step.
        buf.putLength(this.marketList == null ? 0 : this.marketList.length);
        if (this.marketList != null) for (APIMarket v : this.marketList) if (v == null) new APIMarket().serialize(buf); else v.serialize(buf);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<APIFeed ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("name=");
        wr.write(this.name);
        wr.newfield();
        wr.write_raw("exchangeName=");
        wr.write(this.exchangeName);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(this.feedID);
        wr.newfield();
        wr.write_raw("flags=");
        wr.write(this.flags);
        wr.newfield();
        wr.write_raw("marketList=");
        final TextWriter.State marketListState = wr.push("[", false);
        if (this.marketList != null) for (APIMarket v : this.marketList) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", marketListState);
        wr.pop(")", state);
    }
}
