/*
 * Frames one RiskResponse as a complete message with type ID 64022, followed by a count of the
 * messages still to come. serialize clears the buffer, then writes the header, the contents and
 * the count before finalizing. deserializeZeroGC reads only the contents and the count, so the
 * buffer must already be past the header. The contents object is kept and decoded in place, which
 * reuses the RiskResponse array caches from one message to the next.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class RiskResponseMessage implements IMessage, Comparable<RiskResponseMessage>, Serializable {

    private static final long serialVersionUID = 0x690C78AF; // 1764010863

    public RiskResponse contents;
    public int numRemainingMessages;

    public static final int ID = 64022;
    @Override  public int getMsgType() { return ID; }

    public RiskResponseMessage() {
        super();
    }

    protected RiskResponseMessage(ZeroGCProtoByteBuffer buffer) {
        super();
        deserializeZeroGC(buffer);
    }

    /**
     * This constructor is private, so outside code builds an instance with the no-argument
     * constructor and then sets the fields.
     */
    private RiskResponseMessage(RiskResponse contents, int numRemainingMessages) {
        super();
        this.contents = contents;
        this.numRemainingMessages = numRemainingMessages;
    }

    /**
     * this.contents must be non-null, because the copy goes into the existing RiskResponse.
     */
    public void deepCopy(RiskResponseMessage src) {
        this.contents.deepCopy(src.contents);
        this.numRemainingMessages = src.numRemainingMessages;
    }

    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        RiskResponseMessage _r = null;
        try { _r = (RiskResponseMessage)rhs; } catch (ClassCastException _e) { _r = null; }
        if (_r != null) {
            if (contents != _r.contents && (contents == null || !contents.equals(_r.contents))) return false;
            if (numRemainingMessages != _r.numRemainingMessages) return false;
            return true;
        }
        return false;
    }

    public int compareTo(RiskResponseMessage rhs)
    {
        if (rhs == null) return -1;
        int c0 = contents.compareTo(rhs.contents);
        if (c0 != 0) return c0;
        int c1 = ComparatorUtil.compareTo(numRemainingMessages, rhs.numRemainingMessages);
        if (c1 != 0) return c1;
        return 0;
    }

    public int hashCode()
    {
        int __h = 0;
        if (contents != null) __h = 5*__h + contents.hashCode();
        __h = 5*__h + numRemainingMessages;
        return __h;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buffer) {
        // contents is created only on the first decode; later decodes overwrite it and the arrays
        // it holds.
        if (this.contents == null) { this.contents = new RiskResponse(); }
        this.contents.deserializeZeroGC(buffer);
        this.numRemainingMessages = buffer.getInt();
    }

    public void serialize(ZeroGCProtoByteBuffer buffer)
    {
        // Clearing first discards whatever the buffer already held, so the buffer ends up with
        // exactly one framed message.
        buffer.clear();
        buffer.initializeMessage(ID);
        // Null contents are written as a freshly built RiskResponse, so the count is still
        // preceded by a RiskResponse body.
        if (contents == null) { new RiskResponse().serialize(buffer); } else { contents.serialize(buffer); }
        buffer.putInt(numRemainingMessages);
        buffer.finalizeMessage();
    }

    @Override
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        final String pfx = "<RiskResponseMessage ";
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw(pfx);
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(TextWriter wr)
    {
        final TextWriter.State __state = wr.push("(", false); wr.newfield();
        // Null contents print as nothing after the label.
        wr.write_raw("contents="); if (contents != null) { contents.dump(wr); } wr.newfield();
        wr.write_raw("numRemainingMessages="); wr.write(numRemainingMessages);
        wr.pop(")", __state);
    }
}
