/*
 * Carries the server's answer to a connect request: an outcome code, a text, a session id and a
 * user type. On the wire both enums travel as their one-byte val codes and are mapped back with
 * get. The text is an MFString reused between reads, and the session id is an int. serialize and
 * deserializeZeroGC both keep the order connectionResponse, text, sessionID, userType.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
 * @exclude
 * Indicates to the client whether the connection was successful, together with the <code>sessionID</code>
 * and user type.
 */
final class ConnectResponseMessage implements IMessage, Comparable<ConnectResponseMessage>, Serializable {
    public static final int ID = 0xFA10;

    private static final long serialVersionUID = 1524248522L;

    /**
     * Response to connect request from client
     */
    public ConnectionResponse connectionResponse;

    /**
     * Response text
     */
    public MFString text;

    /**
     * SessionID of the connecting client
     */
    public int sessionID;

    /**
     * Type of user
     */
    public UserType userType;

    @Override
    public int getMsgType() {
        return ConnectResponseMessage.ID;
    }


    /**
     * These defaults give a fresh message non-null enum fields, which serialize, compareTo,
     * hashCode and dump dereference.
     */
    public ConnectResponseMessage() {
        connectionResponse = ConnectionResponse.SUCCESS;
        userType = UserType.INTERNAL;
    }

    /**
     * Essentially an inflater
     */
    protected ConnectResponseMessage(ZeroGCProtoByteBuffer buffer) {
        deserializeZeroGC(buffer);
    }


    private ConnectResponseMessage(ConnectionResponse connectionResponse, MFString text, int sessionID, UserType userType) {
        this.connectionResponse = connectionResponse;
        this.text = text;
        this.sessionID = sessionID;
        this.userType = userType;
    }

    public void deepCopy(ConnectResponseMessage src) {
        connectionResponse = src.connectionResponse;
        // The text holder is allocated only once, and later copies overwrite it through
        // MFString.deepCopy.
        if (text == null) {
            text = new MFString();
        }
        text.deepCopy(src.text);
        sessionID = src.sessionID;
        userType = src.userType;
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs)
            return true;

        ConnectResponseMessage other = null;
        try {
            other = (ConnectResponseMessage) rhs;
        } catch (ClassCastException ex) {
        }

        if (other == null)
            return false;

        // Identical references, including two nulls, skip the equals call.
        if (connectionResponse != other.connectionResponse && connectionResponse != null && !connectionResponse.equals(other.connectionResponse))
            return false;

        if (text != other.text && text != null && !text.equals(other.text))
            return false;

        if (sessionID != other.sessionID)
            return false;

        if (userType != other.userType && userType != null && !userType.equals(other.userType))
            return false;

        return true;
    }

    @Override
    public int compareTo(ConnectResponseMessage rhs) {
        int c;

        if (rhs == null)
            return -1;

        // Orders first by the outcome's declaration order, then by text, then by session id, then
        // by user type.
        c = connectionResponse.compareTo(rhs.connectionResponse);
        if (c != 0)
            return c;

        c = text.compareTo(rhs.text);
        if (c != 0)
            return c;

        // The int is widened to long for ComparatorUtil, which does not change the order.
        c = ComparatorUtil.compareTo(sessionID, rhs.sessionID);
        if (c != 0)
            return c;

        c = userType.compareTo(rhs.userType);
        if (c != 0)
            return c;

        return 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;

        // The hash starts at 0, so this step yields just the outcome's hash c. With a null text,
        // session id s and user type hash u, the result is 25c + 5s + u.
        hash = 5 * hash + connectionResponse.hashCode();

        if (text != null)
            hash = 5 * hash + text.hashCode();

        hash = 5 * hash + sessionID;

        hash = 5 * hash + userType.hashCode();

        return hash;
    }

    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
        // ConnectionResponse.get gives null for a byte outside 0 to 7.
        connectionResponse = ConnectionResponse.get(buffer.getByte());
        if (text == null) {
            text = new MFString();
        }
        // The same MFString is refilled on each read, so no string is created after the first
        // message.
        buffer.getMFString(text);
        sessionID = buffer.getInt();
        userType = UserType.get(buffer.getByte());
    }

    @Override
    public void serialize(ZeroGCProtoByteBuffer buffer) {
        // Clearing and then opening the frame with this class's ID means the buffer holds only
        // this message.
        buffer.clear();
        buffer.initializeMessage(ID);

        /* ConnectionResponse.  Serialized as a byte. */
        buffer.putByte(connectionResponse.val);

        /* text */
        buffer.putMFString(text);

        buffer.putInt(sessionID);

        /* UserType.  Serialized as a byte. */
        buffer.putByte(userType.val);

        buffer.finalizeMessage();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String pfx = "<ConnectResponseMessage ";

        TextWriter wr = new TextWriter(buf, true, 0);

        wr.write_raw(pfx);

        dump(wr);

        wr.write_raw(">");

        return buf.toString();
    }

    protected void dump(TextWriter wr) {
        TextWriter.State state = wr.push("(", true);

        wr.newfield();
        wr.write_raw("connectionResponse=");
        // The enum's toString prints the constant name, not its byte code.
        wr.write_raw(connectionResponse.toString());
        wr.newfield();
        wr.write_raw("text=");
        wr.write(text);
        wr.newfield();
        wr.write_raw("sessionID=");
        wr.write(sessionID);
        wr.newfield();
        wr.write_raw("userType=");
        wr.write_raw(userType.toString());

        wr.pop(")", state);
    }
}
