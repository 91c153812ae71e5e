/*
 * Carries one batch of trade-limit data as a record with no frame header of its own: a string ID,
 * a snapshot flag, a remaining-message count and four arrays of nested records. deserializeZeroGC
 * and serialize walk the fields in the same order, and each array is an int count followed by that
 * many element bodies, so a field added to one method must be added to the other at the same
 * place. Decoding refills the existing strings, arrays and elements where it can, so one instance
 * can be reused across messages. toString and dump render the same fields as text.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class TradeLimitData implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public MFString clDataID;
    public boolean isSnapshot;
    public int numRemainingMessages;
    public TradeHierarchy[] userHierarchy;
    public TradeLimit[] groupLimits;
    public TradeState[] groupStates;
    public MarketRate[] marketRates;

    /**
     * Returns -1 rather than a type code, because serialize never opens a frame; the record is
     * written inside another message's frame, as TradeLimitDataMessage does.
     */
    @Override
    public int getMsgType() {
        return -1;
    }

    public TradeLimitData() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // The string is created only on the first decode, and later decodes refill the same
        // MFString in place through getMFString.
        if (this.clDataID == null) this.clDataID = new MFString();
        buf.getMFString(this.clDataID);
        this.isSnapshot = buf.getBoolean();
        this.numRemainingMessages = buf.getInt();
        int userHierarchyLength = buf.getLength();
        // serialize never writes a negative count, so one here means the bytes are not a
        // TradeLimitData body, and it is rejected before the array is sized.
        if (userHierarchyLength < 0) throw new IllegalArgumentException("Invalid userHierarchy length: " + userHierarchyLength);
        // The old array is kept when the count matches, and its non-null elements are decoded into
        // again; a different count allocates a fresh array, so every element is created anew. For
        // example, two decodes of 3 entries reuse the same three TradeHierarchy objects, while 3
        // followed by 4 drops them and builds four.
        if (this.userHierarchy == null || this.userHierarchy.length != userHierarchyLength) this.userHierarchy = new TradeHierarchy[userHierarchyLength];
        for (int i = 0; i < userHierarchyLength; i++) {
            if (this.userHierarchy[i] == null) this.userHierarchy[i] = new TradeHierarchy();
            this.userHierarchy[i].deserializeZeroGC(buf);
        }
        // The three arrays below follow the same count, check, reuse and fill steps as
        // userHierarchy.
        int groupLimitsLength = buf.getLength();
        if (groupLimitsLength < 0) throw new IllegalArgumentException("Invalid groupLimits length: " + groupLimitsLength);
        if (this.groupLimits == null || this.groupLimits.length != groupLimitsLength) this.groupLimits = new TradeLimit[groupLimitsLength];
        for (int i = 0; i < groupLimitsLength; i++) {
            if (this.groupLimits[i] == null) this.groupLimits[i] = new TradeLimit();
            this.groupLimits[i].deserializeZeroGC(buf);
        }
        int groupStatesLength = buf.getLength();
        if (groupStatesLength < 0) throw new IllegalArgumentException("Invalid groupStates length: " + groupStatesLength);
        if (this.groupStates == null || this.groupStates.length != groupStatesLength) this.groupStates = new TradeState[groupStatesLength];
        for (int i = 0; i < groupStatesLength; i++) {
            if (this.groupStates[i] == null) this.groupStates[i] = new TradeState();
            this.groupStates[i].deserializeZeroGC(buf);
        }
        int marketRatesLength = buf.getLength();
        if (marketRatesLength < 0) throw new IllegalArgumentException("Invalid marketRates length: " + marketRatesLength);
        if (this.marketRates == null || this.marketRates.length != marketRatesLength) this.marketRates = new MarketRate[marketRatesLength];
        for (int i = 0; i < marketRatesLength; i++) {
            if (this.marketRates[i] == null) this.marketRates[i] = new MarketRate();
            this.marketRates[i].deserializeZeroGC(buf);
        }
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // A null clDataID goes out as count 0 and comes back from deserializeZeroGC as a non-null
        // MFString, so a null does not survive a round trip.
        buf.putMFString(this.clDataID);
        buf.putBoolean(this.isSnapshot);
        buf.putInt(this.numRemainingMessages);
        // A null array is written as count 0, which decodes to an empty array rather than null.
        buf.putLength(this.userHierarchy == null ? 0 : this.userHierarchy.length);
        // A null element is replaced by the body of a default record, so the number of bodies
        // still equals the count written above; otherwise the decoder would read the next field's
        // bytes as an element. For example, {a, null, b} writes count 3 and three bodies, the
        // middle one from new TradeHierarchy().
        if (this.userHierarchy != null) for (TradeHierarchy v : this.userHierarchy) if (v == null) new TradeHierarchy().serialize(buf); else v.serialize(buf);
        buf.putLength(this.groupLimits == null ? 0 : this.groupLimits.length);
        if (this.groupLimits != null) for (TradeLimit v : this.groupLimits) if (v == null) new TradeLimit().serialize(buf); else v.serialize(buf);
        buf.putLength(this.groupStates == null ? 0 : this.groupStates.length);
        if (this.groupStates != null) for (TradeState v : this.groupStates) if (v == null) new TradeState().serialize(buf); else v.serialize(buf);
        buf.putLength(this.marketRates == null ? 0 : this.marketRates.length);
        if (this.marketRates != null) for (MarketRate v : this.marketRates) if (v == null) new MarketRate().serialize(buf); else v.serialize(buf);
    }

    @Override
    public String toString() {
        // Each call builds a new StringBuffer and TextWriter and wraps dump's output between
        // "<TradeLimitData " and ">".
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<TradeLimitData ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    /**
     * Writes the fields in declaration order inside parentheses, with each array inside brackets;
     * a null element prints as null, and a null array prints no elements, the same as an empty
     * one. TradeLimitDataMessage.dump calls this to embed the record.
     */
    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("clDataID=");
        wr.write(this.clDataID);
        wr.newfield();
        wr.write_raw("isSnapshot=");
        wr.write(this.isSnapshot);
        wr.newfield();
        wr.write_raw("numRemainingMessages=");
        wr.write(this.numRemainingMessages);
        wr.newfield();
        wr.write_raw("userHierarchy=");
        final TextWriter.State userHierarchyState = wr.push("[", false);
        if (this.userHierarchy != null) for (TradeHierarchy v : this.userHierarchy) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", userHierarchyState);
        wr.newfield();
        wr.write_raw("groupLimits=");
        final TextWriter.State groupLimitsState = wr.push("[", false);
        if (this.groupLimits != null) for (TradeLimit v : this.groupLimits) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", groupLimitsState);
        wr.newfield();
        wr.write_raw("groupStates=");
        final TextWriter.State groupStatesState = wr.push("[", false);
        if (this.groupStates != null) for (TradeState v : this.groupStates) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", groupStatesState);
        wr.newfield();
        wr.write_raw("marketRates=");
        final TextWriter.State marketRatesState = wr.push("[", false);
        if (this.marketRates != null) for (MarketRate v : this.marketRates) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", marketRatesState);
        wr.pop(")", state);
    }
}
