/*
 * Carries a user name and a list of group names, written as a string followed by a count and that
 * many strings. It has no frame of its own; TradeLimitData writes and reads an array of these
 * inside its body.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class TradeHierarchy implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String userName;
    public String[] groupNames;

    @Override
    public int getMsgType() {
        return -1;
    }

    public TradeHierarchy() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.userName = buf.getString();
        // A negative count stops decoding with an IllegalArgumentException that names the field,
        // before the array is allocated.
        int groupNamesLength = buf.getLength();
        if (groupNamesLength < 0) throw new IllegalArgumentException("Invalid groupNames length: " + groupNamesLength);
        this.groupNames = new String[groupNamesLength];
        for (int i = 0; i < groupNamesLength; i++) {
            this.groupNames[i] = buf.getString();
        }
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.userName);
        // A null array goes out as count 0, so it reads back as an empty array rather than null.
        // For example, null becomes new String[0] on the receiving side.
        buf.putLength(this.groupNames == null ? 0 : this.groupNames.length);
        if (this.groupNames != null) for (String v : this.groupNames) buf.putString(v);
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
        // Group names are listed inside their own bracket pair, nested in the outer parentheses by
        // the matching push and pop.
        final TextWriter.State groupNamesState = wr.push("[", false);
        if (this.groupNames != null) for (String v : this.groupNames) { wr.newfield(); wr.write(v); }
        wr.pop("]", groupNamesState);
        wr.pop(")", state);
    }
}
