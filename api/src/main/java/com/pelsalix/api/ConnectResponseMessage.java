/*
 * Answers a connection attempt as message 64016 with a result code, a text, a session id and a
 * user type, written and read in that fixed order: a byte, a string, an int, a byte. The two enums
 * travel as their val byte and are mapped back through their get methods.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class ConnectResponseMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64016;

    public ConnectionResponse connectionResponse = ConnectionResponse.SUCCESS;
    public String text;
    public int sessionID;
    public UserType userType = UserType.INTERNAL;

    @Override
    public int getMsgType() {
        return ID;
    }

    public ConnectResponseMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        // ConnectionResponse.get returns null for a byte outside its codes, so a decoded message
        // may hold a null result even though the field defaults to SUCCESS.
        this.connectionResponse = ConnectionResponse.get(buf.getByte());
        this.text = buf.getString();
        this.sessionID = buf.getInt();
        this.userType = UserType.get(buf.getByte());
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        // Both enum fields are read through .val here, so they must be non-null when serializing.
        buf.putByte(this.connectionResponse.val);
        buf.putString(this.text);
        buf.putInt(this.sessionID);
        buf.putByte(this.userType.val);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<ConnectResponseMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("connectionResponse=");
        wr.write_raw(String.valueOf(this.connectionResponse));
        wr.newfield();
        wr.write_raw("text=");
        wr.write(this.text);
        wr.newfield();
        wr.write_raw("sessionID=");
        wr.write(this.sessionID);
        wr.newfield();
        wr.write_raw("userType=");
        wr.write_raw(String.valueOf(this.userType));
        wr.pop(")", state);
    }
}
