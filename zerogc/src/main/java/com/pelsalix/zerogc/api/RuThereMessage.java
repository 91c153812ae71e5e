/*
 * Builds and parses a message of type 40979 that carries a sequence number and a client timestamp.
 * serialize frames the message in the buffer, and deserializeZeroGC reads the two body fields
 * back. equals, compareTo and hashCode all work on those same two fields, sequence number first.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
 * Message type 40979, carrying a sequence number and a client timestamp.
 */
final class RuThereMessage implements IMessage, Comparable<RuThereMessage>, Serializable {

    private static final long serialVersionUID = 0x690C78AF; // 1764010863

    public int dpdSeqNo;
    public long timeApiClient;

    public static final int ID = 40979;
    @Override  public int getMsgType() { return ID; }

    public RuThereMessage() {
        super();
    }

    /**
     * Decodes straight from the buffer, which must be positioned at the int field.
     */
    protected RuThereMessage(ZeroGCProtoByteBuffer buffer) {
        super();
        deserializeZeroGC(buffer);
    }

    /**
     * This constructor is private, so outside this class instances come from the no-argument or
     * buffer constructor and have their fields set directly.
     */
    private RuThereMessage(int dpdSeqNo, long timeApiClient) {
        super();
        this.dpdSeqNo = dpdSeqNo;
        this.timeApiClient = timeApiClient;
    }

    public void deepCopy(RuThereMessage src) {
        this.dpdSeqNo = src.dpdSeqNo;
        this.timeApiClient = src.timeApiClient;
    }

    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        RuThereMessage _r = null;
        // Casting null does not throw, so a null argument leaves _r null and the result is false.
        // Only an object of another class reaches the catch.
        try { _r = (RuThereMessage)rhs; } catch (ClassCastException _e) { _r = null; }
        if (_r != null) {
            if (dpdSeqNo != _r.dpdSeqNo) return false;
            if (timeApiClient != _r.timeApiClient) return false;
            return true;
        }
        return false;
    }

    public int compareTo(RuThereMessage rhs)
    {
        // A null argument returns -1 instead of throwing.
        if (rhs == null) return -1;
        int c0 = ComparatorUtil.compareTo(dpdSeqNo, rhs.dpdSeqNo);
        if (c0 != 0) return c0;
        // The timestamp decides the order only when the sequence numbers are equal.
        int c1 = ComparatorUtil.compareTo(timeApiClient, rhs.timeApiClient);
        if (c1 != 0) return c1;
        return 0;
    }

    public int hashCode()
    {
        int __h = 0;
        // With dpdSeqNo 7 and timeApiClient 100, the hash is 5*(5*0+7)+100 = 135.
        __h = 5*__h + dpdSeqNo;
        // Only the low 32 bits of timeApiClient reach the hash.
        __h = 5*__h + (int)timeApiClient;
        return __h;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buffer) {
        // The body is 12 bytes, an int then a long, in the same order serialize writes them.
        this.dpdSeqNo = buffer.getInt();
        this.timeApiClient = buffer.getLong();
    }

    public void serialize(ZeroGCProtoByteBuffer buffer)
    {
        // Clearing first drops any unsent bytes before this message is framed.
        buffer.clear();
        buffer.initializeMessage(ID);
        buffer.putInt(dpdSeqNo);
        buffer.putLong(timeApiClient);
        // finalizeMessage closes the frame that initializeMessage opened, and the body writes must
        // sit between the two.
        buffer.finalizeMessage();
    }

    @Override
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        final String pfx = "<RuThereMessage ";
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw(pfx);
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(TextWriter wr)
    {
        final TextWriter.State __state = wr.push("(", true); wr.newfield();
        wr.write_raw("dpdSeqNo="); wr.write(dpdSeqNo); wr.newfield();
        wr.write_raw("timeApiClient="); wr.write(timeApiClient);
        wr.pop(")", __state);
    }
}
