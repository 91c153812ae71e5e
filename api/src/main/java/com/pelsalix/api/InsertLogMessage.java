/*
 * Carries a log line as message 64009: a description string followed by a LogLevel sent as its
 * byte code, with deserialize reading them back in that order.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class InsertLogMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64009;

    public String description;
    public LogLevel level = LogLevel.LOGINFO;

    @Override
    public int getMsgType() {
        return ID;
    }

    public InsertLogMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.description = buf.getString();
        // LogLevel.get maps the byte back, and the decoded value replaces the LOGINFO default.
        this.level = LogLevel.get(buf.getByte());
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putString(this.description);
        // level must be non-null here because its val byte is read directly.
        buf.putByte(this.level.val);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<InsertLogMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("description=");
        wr.write(this.description);
        wr.newfield();
        wr.write_raw("level=");
        wr.write_raw(String.valueOf(this.level));
        wr.pop(")", state);
    }
}
