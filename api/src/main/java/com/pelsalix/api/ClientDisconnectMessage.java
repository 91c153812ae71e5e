/*
 * Message 64002 carries a sessionID int followed by a timeDisconnected long, framed by
 * initializeMessage and finalizeMessage; deserialize reads the int and then the long.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class ClientDisconnectMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64002;

    public int sessionID;
    public long timeDisconnected;

    @Override
    public int getMsgType() {
        return ID;
    }

    public ClientDisconnectMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.sessionID = buf.getInt();
        // The long is read straight after the int with nothing between them, so both sides must
        // keep int-then-long. For sessionID 12, the body is the int 12 followed by the long.
        this.timeDisconnected = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putInt(this.sessionID);
        buf.putLong(this.timeDisconnected);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<ClientDisconnectMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("sessionID=");
        wr.write(this.sessionID);
        wr.newfield();
        wr.write_raw("timeDisconnected=");
        wr.write(this.timeDisconnected);
        wr.pop(")", state);
    }
}
