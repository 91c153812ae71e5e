/*
 * Carries the session ID and disconnect time of a client as a message with type tag ID. serialize
 * clears the buffer, writes the tag through initializeMessage, then sessionID and
 * timeDisconnected, and calls finalizeMessage; deserializeZeroGC and the buffer constructor read
 * the two fields back in that order. equals, compareTo and hashCode all use both fields, and
 * toString renders them through dump.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
 * @exclude
 * Indicates a client disconnect.
 */
final class ClientDisconnectMessage implements IMessage, Comparable<ClientDisconnectMessage>, Serializable {
    /**
     * Type tag written into the buffer by serialize and returned by getMsgType.
     */
    public static final int ID = 0xFA02;

    private static final long serialVersionUID = 1524248522L;

    /**
     * The session ID of the client that disconnected
     */
    public int sessionID;

    /**
     * Time the client disconnected
     */
    public long timeDisconnected;

    @Override
    public int getMsgType() {
        return ClientDisconnectMessage.ID;
    }

    public ClientDisconnectMessage() {

    }

    /**
     * Essentially an inflater
     */
    protected ClientDisconnectMessage(ZeroGCProtoByteBuffer buffer) {
        deserializeZeroGC(buffer);
    }


    private ClientDisconnectMessage(int sessionID, long timeDisconnected) {
        this.sessionID = sessionID;
        this.timeDisconnected = timeDisconnected;
    }

    public void deepCopy(ClientDisconnectMessage src) {
        sessionID = src.sessionID;
        timeDisconnected = src.timeDisconnected;
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs)
            return true;

        // A failed cast leaves other null, so an object of another type, or null, makes equals
        // return false.
        ClientDisconnectMessage other = null;
        try {
            other = (ClientDisconnectMessage) rhs;
        } catch (ClassCastException ex) {
        }

        if (other == null)
            return false;

        if (sessionID != other.sessionID)
            return false;

        if (timeDisconnected != other.timeDisconnected)
            return false;

        return true;
    }

    @Override
    public int compareTo(ClientDisconnectMessage rhs) {
        int c;

        // A null argument returns -1, so this message sorts before null.
        if (rhs == null)
            return -1;

        // sessionID decides the order, and timeDisconnected only breaks ties.
        c = ComparatorUtil.compareTo(sessionID, rhs.sessionID);
        if (c != 0)
            return c;
        c = ComparatorUtil.compareTo(timeDisconnected, rhs.timeDisconnected);
        if (c != 0)
            return c;

        return 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;

        // Starting from 0, sessionID 3 and timeDisconnected 10 give 5*3 + 10 = 25.
        hash = 5 * hash + sessionID;
        // The int cast keeps only the low 32 bits, so times that differ only in higher bits give
        // the same hash.
        hash = 5 * hash + (int) timeDisconnected;

        return hash;
    }

    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
        // Must read in the same order serialize writes, int then long.
        sessionID = buffer.getInt();
        timeDisconnected = buffer.getLong();
    }

    @Override
    public void serialize(ZeroGCProtoByteBuffer buffer) {
        // Clearing first keeps earlier buffer content from coming before this message.
        buffer.clear();
        buffer.initializeMessage(ID);

        buffer.putInt(sessionID);
        buffer.putLong(timeDisconnected);

        buffer.finalizeMessage();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String pfx = "<ClientDisconnectMessage ";

        TextWriter wr = new TextWriter(buf, true, 0);

        wr.write_raw(pfx);

        dump(wr);

        wr.write_raw(">");

        return buf.toString();
    }

    protected void dump(TextWriter wr) {
        // The state returned by push has to be handed back to the matching pop.
        TextWriter.State state = wr.push("(", true);

        wr.newfield();
        wr.write_raw("sessionID=");
        wr.write(sessionID);
        wr.newfield();
        wr.write_raw("timeDisconnected=");
        wr.write(timeDisconnected);

        wr.pop(")", state);
    }
}
