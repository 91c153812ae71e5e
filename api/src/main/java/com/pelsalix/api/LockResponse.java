/*
 * Holds a reply to a lock request (request ID, locked flag, username and text) and moves it to and
 * from a ProtoByteBuffer and into readable text. It is an unframed payload: getMsgType gives -1
 * and serialize writes only the four fields, with no message ID, so LockResponseMessage must wrap
 * it to send it as message 64020.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class LockResponse implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String clRequestID;
    public boolean locked;
    public String username;
    public String text;

    @Override
    public int getMsgType() {
        // -1 marks that this payload has no message ID of its own.
        return -1;
    }

    public LockResponse() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.clRequestID = buf.getString();
        this.locked = buf.getBoolean();
        this.username = buf.getString();
        this.text = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.clRequestID);
        buf.putBoolean(this.locked);
        buf.putString(this.username);
        buf.putString(this.text);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<LockResponse ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    /**
     * LockResponseMessage.dump calls this to nest these fields inside its own output.
     */
    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("clRequestID=");
        wr.write(this.clRequestID);
        wr.newfield();
        wr.write_raw("locked=");
        wr.write(this.locked);
        wr.newfield();
        wr.write_raw("username=");
        wr.write(this.username);
        wr.newfield();
        wr.write_raw("text=");
        wr.write(this.text);
        wr.pop(")", state);
    }
}
