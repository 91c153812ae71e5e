/*
 * Pairs a user name with a list of group names, written inline as the name, a length, and then
 * that many MFStrings. deserializeZeroGC rejects a negative length, and it reuses the array and
 * its strings when the length matches. dump prints the list as a bracketed, comma-separated level
 * nested inside the parentheses.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class TradeHierarchy implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public MFString userName;
    public MFString[] groupNames;

    @Override
    public int getMsgType() {
        return -1;
    }

    public TradeHierarchy() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.userName == null) this.userName = new MFString();
        buf.getMFString(this.userName);
        int groupNamesLength = buf.getLength();
        if (groupNamesLength < 0) throw new IllegalArgumentException("Invalid groupNames length: " + groupNamesLength);
        // A length change replaces the array and drops the earlier strings. Decoding 2 names into
        // an instance holding 3 makes a fresh 2-slot array and two new MFStrings.
        if (this.groupNames == null || this.groupNames.length != groupNamesLength) this.groupNames = new MFString[groupNamesLength];
        for (int i = 0; i < groupNamesLength; i++) {
            if (this.groupNames[i] == null) this.groupNames[i] = new MFString();
            buf.getMFString(this.groupNames[i]);
        }
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.putMFString(this.userName);
        // A null array is sent as length 0, so it decodes as an empty array, not null.
        buf.putLength(this.groupNames == null ? 0 : this.groupNames.length);
        if (this.groupNames != null) for (MFString v : this.groupNames) buf.putMFString(v);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<TradeHierarchy ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("userName=");
        wr.write(this.userName);
        wr.newfield();
        wr.write_raw("groupNames=");
        // push saves and resets the writer's first-field flag, so the list gets its own commas, as
        // in groupNames=[a, b], and pop restores the flag for the outer level.
        final TextWriter.State groupNamesState = wr.push("[", false);
        if (this.groupNames != null) for (MFString v : this.groupNames) { wr.newfield(); wr.write(v); }
        wr.pop("]", groupNamesState);
        wr.pop(")", state);
    }
}
