/*
 * Framed message with id 64009 carrying a text description and a one-byte log level code. Decoding
 * reads the string into a reused MFString and maps the byte back through LogLevel.get. Encoding
 * writes the string first and then the level's val byte.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class InsertLogMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64009;

    public MFString description;
    /**
     * Defaults to LOGINFO, whose wire code is 0.
     */
    public LogLevel level = LogLevel.LOGINFO;

    @Override
    public int getMsgType() {
        return ID;
    }

    public InsertLogMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.description == null) this.description = new MFString();
        buf.getMFString(this.description);
        // LogLevel.get returns null for a code it does not know, so level can be null after
        // decoding. dump prints it with String.valueOf, which shows such a value as null.
        this.level = LogLevel.get(buf.getByte());
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        buf.putMFString(this.description);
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
