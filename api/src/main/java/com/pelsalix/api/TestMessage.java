/*
 * Frames a single APITest code as a one-byte message; serialize writes test.val inside the frame
 * and deserialize maps the byte back with APITest.get.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class TestMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64017;

    /**
     * Defaults to INVOKE_EVENT_REPORT so serialize, which reads test.val, has a non-null value on
     * a fresh instance.
     */
    public APITest test = APITest.INVOKE_EVENT_REPORT;

    @Override
    public int getMsgType() {
        return ID;
    }

    public TestMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.test = APITest.get(buf.getByte());
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putByte(this.test.val);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<TestMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("test=");
        // String.valueOf prints null rather than throwing if test is null.
        wr.write_raw(String.valueOf(this.test));
        wr.pop(")", state);
    }
}
