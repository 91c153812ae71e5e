/*
 * Body with no message id (getMsgType gives -1) that answers a lock request with a client request
 * id, a locked flag, a username and free text. LockResponseMessage carries it, and MFClient passes
 * it only to an AdminClientHandler. Both codec methods walk the fields as string, boolean, string,
 * string.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class LockResponse implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public MFString clRequestID;
    public boolean locked;
    public MFString username;
    public MFString text;

    @Override
    public int getMsgType() {
        return -1;
    }

    public LockResponse() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // Each string field is created only when absent, so a reused instance decodes without
        // allocating and getMFString overwrites the existing text.
        if (this.clRequestID == null) this.clRequestID = new MFString();
        buf.getMFString(this.clRequestID);
        this.locked = buf.getBoolean();
        if (this.username == null) this.username = new MFString();
        buf.getMFString(this.username);
        if (this.text == null) this.text = new MFString();
        buf.getMFString(this.text);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.putMFString(this.clRequestID);
        buf.putBoolean(this.locked);
        buf.putMFString(this.username);
        buf.putMFString(this.text);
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
