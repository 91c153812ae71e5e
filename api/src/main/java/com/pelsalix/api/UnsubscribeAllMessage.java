/*
 * Is framed top-level message 64005, whose body is a client subscription ID, a session ID and a
 * long timestamp. Unlike the wrapper classes, it writes its own fields between initializeMessage
 * and finalizeMessage. deserialize reads only the body after the caller has consumed the header.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class UnsubscribeAllMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64005;

    public String clSubID;
    public int sessionID;
    public long timestamp;

    @Override
    public int getMsgType() {
        return ID;
    }

    public UnsubscribeAllMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.clSubID = buf.getString();
        this.sessionID = buf.getInt();
        this.timestamp = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        // The header goes first and the frame close last. The string, int and long between them
        // must stay in the order deserialize reads them.
        buf.initializeMessage(ID);
        buf.putString(this.clSubID);
        buf.putInt(this.sessionID);
        buf.putLong(this.timestamp);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<UnsubscribeAllMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    /**
     * Prints the three fields in wire order, with the same layout used for the other flat
     * messages.
     */
    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("clSubID=");
        wr.write(this.clSubID);
        wr.newfield();
        wr.write_raw("sessionID=");
        wr.write(this.sessionID);
        wr.newfield();
        wr.write_raw("timestamp=");
        wr.write(this.timestamp);
        wr.pop(")", state);
    }
}
