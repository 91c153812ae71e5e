/*
 * Frames a RiskResponse followed by a remaining-messages count as one message; the nested response
 * is written inline inside this message's frame and read back by a fresh RiskResponse before the
 * count.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class RiskResponseMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64022;

    public RiskResponse contents;
    public int numRemainingMessages;

    @Override
    public int getMsgType() {
        return ID;
    }

    public RiskResponseMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.contents = new RiskResponse();
        this.contents.deserialize(buf);
        this.numRemainingMessages = buf.getInt();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        // A null contents is written as an empty RiskResponse (null request id, two zero counts),
        // keeping the count at the offset the reader expects.
        if (this.contents == null) new RiskResponse().serialize(buf); else this.contents.serialize(buf);
        buf.putInt(this.numRemainingMessages);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<RiskResponseMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("contents=");
        // The nested dump restores the comma state on pop, so the output reads (contents=(...),
        // numRemainingMessages=2).
        if (this.contents != null) this.contents.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("numRemainingMessages=");
        wr.write(this.numRemainingMessages);
        wr.pop(")", state);
    }
}
