/*
 * Carries a list of APIFeed entries as message 64006. serialize frames the list between
 * initializeMessage and finalizeMessage as a length followed by each entry, and deserialize reads
 * the same length and entries back in that order. toString wraps dump, which prints the entries
 * inside brackets.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class ConfigMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64006;

    public APIFeed[] feedsList;

    @Override
    public int getMsgType() {
        return ID;
    }

    public ConfigMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        int feedsListLength = buf.getLength();
        // A negative length from the buffer is refused before the array is allocated; a length of
        // zero gives an empty, non-null array.
        if (feedsListLength < 0) throw new IllegalArgumentException("Invalid feedsList length: " + feedsListLength);
        this.feedsList = new APIFeed[feedsListLength];
        for (int i = 0; i < feedsListLength; i++) {
            this.feedsList[i] = new APIFeed();
            this.feedsList[i].deserialize(buf);
        }
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putLength(this.feedsList == null ? 0 : this.feedsList.length);
        // A null array is sent as length 0 and a null entry as a default APIFeed, so the count
        // written always matches the entries that follow and the reader stays aligned.
        if (this.feedsList != null) for (APIFeed v : this.feedsList) if (v == null) new APIFeed().serialize(buf); else v.serialize(buf);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<ConfigMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("feedsList=");
        final TextWriter.State feedsListState = wr.push("[", false);
        if (this.feedsList != null) for (APIFeed v : this.feedsList) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", feedsListState);
        wr.pop(")", state);
    }
}
