/*
 * Message 64001 carries two strings, user then password, framed by initializeMessage and
 * finalizeMessage; deserialize reads them back in the same order.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class ClientConnectMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64001;

    public String user;
    public String password;

    @Override
    public int getMsgType() {
        return ID;
    }

    public ClientConnectMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        // The strings carry no tags, so swapping the order on one side only would silently put the
        // user into password and the password into user.
        this.user = buf.getString();
        this.password = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putString(this.user);
        buf.putString(this.password);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<ClientConnectMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("user=");
        wr.write(this.user);
        wr.newfield();
        wr.write_raw("password=");
        wr.write(this.password);
        wr.pop(")", state);
    }
}
