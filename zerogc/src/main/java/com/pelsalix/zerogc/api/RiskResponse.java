/*
 * Holds a risk response: a request ID string, a list of limit statuses and a list of usage
 * statuses. serialize writes the ID and then each list with a length prefix, and deserializeZeroGC
 * reads them back in that order into reused objects. Decoding takes its arrays from per-length
 * caches kept on the instance, so the next decode of a list with the same length can overwrite a
 * decoded object's arrays and elements. equals, hashCode and compareTo all walk the three fields
 * in the same order.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class RiskResponse implements IMessage, Comparable<RiskResponse>, Serializable {

    private static final long serialVersionUID = 0x690C78AF; // 1764010863

    public MFString clRequestID;
    public RiskLimitStatus[] limitStatus;
    /**
     * Cache of limit-status arrays indexed by length, filled lazily by
     * recycleZeroGClimitStatusArray; only lengths 0 to 255 have slots.
     */
    public RiskLimitStatus[][] recycleableZeroGClimitStatus = new RiskLimitStatus[256][];
    /**
     * A length of 256 or more gets a fresh array on every call. A smaller length builds its array
     * and elements once, and each later call returns that same array. For example, two calls with
     * size 3 return one shared array of three RiskLimitStatus objects, so a caller must overwrite
     * every element it uses. Negative sizes are not checked here; deserializeZeroGC rejects them
     * first through checkArrayLength.
     */
    public RiskLimitStatus[] recycleZeroGClimitStatusArray(int size) { if (size >= recycleableZeroGClimitStatus.length) { final RiskLimitStatus[] a = new RiskLimitStatus[size]; for (int i = 0; i < size; i++) { a[i] = new RiskLimitStatus(); } return a; } if (recycleableZeroGClimitStatus[size] == null) { recycleableZeroGClimitStatus[size] = new RiskLimitStatus[size]; for (int i = 0; i < size; i++) { recycleableZeroGClimitStatus[size][i] = new RiskLimitStatus(); } } return recycleableZeroGClimitStatus[size]; }
    public RiskUsageStatus[] usageStatus;
    /**
     * Same per-length cache as recycleableZeroGClimitStatus, for usage-status arrays.
     */
    public RiskUsageStatus[][] recycleableZeroGCusageStatus = new RiskUsageStatus[256][];
    public RiskUsageStatus[] recycleZeroGCusageStatusArray(int size) { if (size >= recycleableZeroGCusageStatus.length) { final RiskUsageStatus[] a = new RiskUsageStatus[size]; for (int i = 0; i < size; i++) { a[i] = new RiskUsageStatus(); } return a; } if (recycleableZeroGCusageStatus[size] == null) { recycleableZeroGCusageStatus[size] = new RiskUsageStatus[size]; for (int i = 0; i < size; i++) { recycleableZeroGCusageStatus[size][i] = new RiskUsageStatus(); } } return recycleableZeroGCusageStatus[size]; }

    /**
     * Returns -1 because this type has no message ID of its own; the ID is carried by the
     * RiskResponseMessage that wraps it.
     */
    public int getMsgType() { return -1; }

    public RiskResponse() {
        super();
    }

    protected RiskResponse(ZeroGCProtoByteBuffer buffer) {
        super();
        deserializeZeroGC(buffer);
    }

    /**
     * Stores the given references as they are; the arrays are not copied.
     */
    public RiskResponse(MFString clRequestID, RiskLimitStatus[] limitStatus, RiskUsageStatus[] usageStatus) {
        super();
        this.clRequestID = clRequestID;
        this.limitStatus = limitStatus;
        this.usageStatus = usageStatus;
    }

    /**
     * Copies into the objects this instance already holds instead of allocating. clRequestID must
     * be non-null, and both arrays must be at least as long as the source's, with non-null
     * elements. Trailing elements past the source length keep their old values.
     */
    public void deepCopy(RiskResponse src) {
        this.clRequestID.deepCopy(src.clRequestID);
        final int limitStatusSize = src.limitStatus.length;
        for (int limitStatusIndx = 0; limitStatusIndx < limitStatusSize; limitStatusIndx++) {
            this.limitStatus[limitStatusIndx].deepCopy(src.limitStatus[limitStatusIndx]);
        }
        final int usageStatusSize = src.usageStatus.length;
        for (int usageStatusIndx = 0; usageStatusIndx < usageStatusSize; usageStatusIndx++) {
            this.usageStatus[usageStatusIndx].deepCopy(src.usageStatus[usageStatusIndx]);
        }
    }

    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        RiskResponse _r = null;
        try { _r = (RiskResponse)rhs; } catch (ClassCastException _e) { _r = null; }
        if (_r != null) {
            if (clRequestID != _r.clRequestID && (clRequestID == null || !clRequestID.equals(_r.clRequestID))) return false;
            // Arrays.equals compares element by element using each element's equals; two null
            // arrays match, but a null array and an empty one do not.
            if (!java.util.Arrays.equals(limitStatus, _r.limitStatus)) return false;
            if (!java.util.Arrays.equals(usageStatus, _r.usageStatus)) return false;
            return true;
        }
        return false;
    }

    /**
     * Orders by clRequestID, then element by element through limitStatus, then usageStatus. Each
     * list compares over the shorter length, and then the shorter list orders first.
     */
    public int compareTo(RiskResponse rhs)
    {
        // A null argument sorts after this object.
        if (rhs == null) return -1;
        int c0 = clRequestID.compareTo(rhs.clRequestID);
        if (c0 != 0) return c0;
        for (int i = 0; i < limitStatus.length && i < rhs.limitStatus.length; i++)
        {
            int c1 = limitStatus[i].compareTo(rhs.limitStatus[i]);
            if (c1 != 0) return c1;
        }
        int c3 = ComparatorUtil.compareTo(limitStatus.length, rhs.limitStatus.length);
        if (c3 != 0) return c3;
        for (int i = 0; i < usageStatus.length && i < rhs.usageStatus.length; i++)
        {
            int c2 = usageStatus[i].compareTo(rhs.usageStatus[i]);
            if (c2 != 0) return c2;
        }
        int c4 = ComparatorUtil.compareTo(usageStatus.length, rhs.usageStatus.length);
        if (c4 != 0) return c4;
        return 0;
    }

    public int hashCode()
    {
        // Each hash is folded in as 5*h + x. For example, an ID hash of 2 and one limit status
        // hashing to 3 give 5*2+3 = 13. A null list adds nothing, so it hashes the same as an
        // empty list.
        int __h = 0;
        if (clRequestID != null) __h = 5*__h + clRequestID.hashCode();
        if (limitStatus != null) for (int __i0 = 0; __i0 < limitStatus.length; __i0++) __h = 5*__h + limitStatus[__i0].hashCode();
        if (usageStatus != null) for (int __i1 = 0; __i1 < usageStatus.length; __i1++) __h = 5*__h + usageStatus[__i1].hashCode();
        return __h;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buffer) {
        if (this.clRequestID == null) { this.clRequestID = new MFString(); }
        buffer.getMFString(this.clRequestID);
        // The count is read ahead of the elements and validated before any array is fetched.
        final int limitStatusSize = buffer.getLength();
        checkArrayLength(limitStatusSize, buffer);
        this.limitStatus = recycleZeroGClimitStatusArray(limitStatusSize);
        for (int limitStatusIndx = 0; limitStatusIndx < limitStatusSize; limitStatusIndx++) {
            RiskLimitStatus currentRiskLimitStatus = this.limitStatus[limitStatusIndx];
            currentRiskLimitStatus.deserializeZeroGC(buffer);
        }
        final int usageStatusSize = buffer.getLength();
        checkArrayLength(usageStatusSize, buffer);
        this.usageStatus = recycleZeroGCusageStatusArray(usageStatusSize);
        for (int usageStatusIndx = 0; usageStatusIndx < usageStatusSize; usageStatusIndx++) {
            RiskUsageStatus currentRiskUsageStatus = this.usageStatus[usageStatusIndx];
            currentRiskUsageStatus.deserializeZeroGC(buffer);
        }
    }

    /**
     * Rejects negative lengths and lengths greater than the bytes left in the buffer. With 10
     * bytes remaining, a count of 20 throws IllegalArgumentException before any array is allocated
     * or taken from the cache.
     */
    private static void checkArrayLength(final int size, final ZeroGCProtoByteBuffer buffer) {
        if (size < 0 || size > buffer.remaining()) {
            throw new IllegalArgumentException("Invalid array length: " + size);
        }
    }

    public void serialize(ZeroGCProtoByteBuffer buffer)
    {
        buffer.putMFString(clRequestID);
        // A null list is written as length 0, so it decodes back as an empty array, not as null.
        if (limitStatus == null) { buffer.putLength(0); }
        else {
            buffer.putLength(limitStatus.length);
            for (int i = 0; i < limitStatus.length; i++) { limitStatus[i].serialize(buffer); }
        }
        if (usageStatus == null) { buffer.putLength(0); }
        else {
            buffer.putLength(usageStatus.length);
            for (int i = 0; i < usageStatus.length; i++) { usageStatus[i].serialize(buffer); }
        }
    }

    @Override
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        final String pfx = "<RiskResponse ";
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw(pfx);
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    /**
     * Writes the fields inside parentheses and each list inside brackets, printing NULL for a null
     * element; a null list prints as empty brackets.
     */
    protected void dump(TextWriter wr)
    {
        final TextWriter.State __state = wr.push("(", false); wr.newfield();
        wr.write_raw("clRequestID="); wr.write(clRequestID); wr.newfield();
        wr.write_raw("limitStatus=");
        final TextWriter.State __state$0 = wr.push("[", false);
        if (limitStatus != null) for (RiskLimitStatus item: limitStatus) { wr.newfield(); if (item != null) { item.dump(wr); } else { wr.write_raw("NULL"); } }
        wr.pop("]", __state$0); wr.newfield();
        wr.write_raw("usageStatus=");
        final TextWriter.State __state$1 = wr.push("[", false);
        if (usageStatus != null) for (RiskUsageStatus item: usageStatus) { wr.newfield(); if (item != null) { item.dump(wr); } else { wr.write_raw("NULL"); } }
        wr.pop("]", __state$1);
        wr.pop(")", __state);
    }
}
