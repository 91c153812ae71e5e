/*
 * Carries a user name and password as one framed message. deserializeZeroGC fills MFString holders
 * that are kept between calls, reading them in the same order serialize writes them. toString and
 * dump render both fields through TextWriter.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class ClientConnectMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 64001;

    public MFString user;
    public MFString password;

    @Override
    public int getMsgType() {
        return ID;
    }

    public ClientConnectMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.user == null) this.user = new MFString();
        // The user must be read before the password because serialize writes them in that order,
        // and each MFString is created only once and then refilled.
        buf.getMFString(this.user);
        if (this.password == null) this.password = new MFString();
        buf.getMFString(this.password);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        // Clearing first means the buffer holds only this message, enclosed by initializeMessage
        // and finalizeMessage.
        buf.clear();
        buf.initializeMessage(ID);
        buf.putMFString(this.user);
        buf.putMFString(this.password);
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
