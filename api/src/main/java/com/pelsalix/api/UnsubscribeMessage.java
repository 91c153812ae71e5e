/*
 * Is framed message 64004: a client subscription ID, a nested Subscription, a session ID and a
 * long timestamp. The Subscription is written inline with no length prefix between the string and
 * the int. Its own serialize and deserialize must therefore consume exactly the bytes they
 * produce, or the int and long that follow will not line up.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class UnsubscribeMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64004;

    public String clSubID;
    public Subscription sub;
    public int sessionID;
    public long timestamp;

    @Override
    public int getMsgType() {
        return ID;
    }

    public UnsubscribeMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.clSubID = buf.getString();
        // A new Subscription is always built here, so a decoded message never has a null sub.
        this.sub = new Subscription();
        this.sub.deserialize(buf);
        this.sessionID = buf.getInt();
        this.timestamp = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putString(this.clSubID);
        // A null sub is sent as a default Subscription, so the reader still finds the same body
        // layout.
        if (this.sub == null) new Subscription().serialize(buf); else this.sub.serialize(buf);
        buf.putInt(this.sessionID);
        buf.putLong(this.timestamp);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<UnsubscribeMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("clSubID=");
        wr.write(this.clSubID);
        wr.newfield();
        wr.write_raw("sub=");
        if (this.sub != null) this.sub.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("sessionID=");
        wr.write(this.sessionID);
        wr.newfield();
        wr.write_raw("timestamp=");
        wr.write(this.timestamp);
        wr.pop(")", state);
    }
}
