/*
 * A body struct with no frame header (getMsgType -1) holding a text and a server time, written as
 * a string then a long and read back in the same order; EventReportMessage embeds it.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class EventReport implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String text;
    public long timeApiServer;

    @Override
    public int getMsgType() {
        return -1;
    }

    public EventReport() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        // The string is read first because serialize writes it first; the long starts wherever the
        // string's bytes end.
        this.text = buf.getString();
        this.timeApiServer = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.text);
        buf.putLong(this.timeApiServer);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<EventReport ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("text=");
        wr.write(this.text);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.pop(")", state);
    }
}
