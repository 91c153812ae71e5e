/*
 * Carries one market view: a FeedMarketID, six time fields, a snapshot flag and a list of MDEntry
 * rows. serialize writes these in a fixed order, nesting FeedMarketID and each MDEntry through
 * their own serialize, and deserialize reads them back in the same order into freshly built nested
 * objects. Its msg type is -1 and it calls no initializeMessage; MktDataMessage embeds it inside
 * its own frame.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class MarketView implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public FeedMarketID fmID;
    public long timeExchange;
    public long timeArrival;
    public long timeHandler;
    public long timeEnhanced;
    public long timeApiServer;
    public long timeApiClient;
    public boolean isSnapshot;
    public MDEntry[] mdEntryList;

    @Override
    public int getMsgType() {
        return -1;
    }

    public MarketView() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        // A new FeedMarketID is always built here, so a null fmID that serialize replaced with a
        // default one comes back as a default object, not null.
        this.fmID = new FeedMarketID();
        this.fmID.deserialize(buf);
        this.timeExchange = buf.getLong();
        this.timeArrival = buf.getLong();
        this.timeHandler = buf.getLong();
        this.timeEnhanced = buf.getLong();
        this.timeApiServer = buf.getLong();
        this.timeApiClient = buf.getLong();
        this.isSnapshot = buf.getBoolean();
        // The count is checked before the array is allocated: a negative count throws
        // IllegalArgumentException, and zero gives an empty array rather than null.
        int mdEntryListLength = buf.getLength();
        if (mdEntryListLength < 0) throw new IllegalArgumentException("Invalid mdEntryList length: " + mdEntryListLength);
        this.mdEntryList = new MDEntry[mdEntryListLength];
        for (int i = 0; i < mdEntryListLength; i++) {
            this.mdEntryList[i] = new MDEntry();
            this.mdEntryList[i].deserialize(buf);
        }
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        // Null nested values are replaced by default-constructed ones, so the bytes always hold
        // every field deserialize expects.
        if (this.fmID == null) new FeedMarketID().serialize(buf); else this.fmID.serialize(buf);
        buf.putLong(this.timeExchange);
        buf.putLong(this.timeArrival);
        buf.putLong(this.timeHandler);
        buf.putLong(this.timeEnhanced);
        buf.putLong(this.timeApiServer);
        buf.putLong(this.timeApiClient);
        buf.putBoolean(this.isSnapshot);
        // A null list is written as length 0. For entries {a, null, b} this writes 3, then a, a
        // default MDEntry, then b, which read back as three non-null entries.
        buf.putLength(this.mdEntryList == null ? 0 : this.mdEntryList.length);
        if (this.mdEntryList != null) for (MDEntry v : this.mdEntryList) if (v == null) new MDEntry().serialize(buf); else v.serialize(buf);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<MarketView ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("fmID=");
        if (this.fmID != null) this.fmID.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("timeExchange=");
        wr.write(this.timeExchange);
        wr.newfield();
        wr.write_raw("timeArrival=");
        wr.write(this.timeArrival);
        wr.newfield();
        wr.write_raw("timeHandler=");
        wr.write(this.timeHandler);
        wr.newfield();
        wr.write_raw("timeEnhanced=");
        wr.write(this.timeEnhanced);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.newfield();
        wr.write_raw("isSnapshot=");
        wr.write(this.isSnapshot);
        wr.newfield();
        wr.write_raw("mdEntryList=");
        final TextWriter.State mdEntryListState = wr.push("[", false);
        // Each entry gets its own field slot inside the brackets and a null entry prints as null;
        // a null list prints nothing between the brackets.
        if (this.mdEntryList != null) for (MDEntry v : this.mdEntryList) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", mdEntryListState);
        wr.pop(")", state);
    }
}
