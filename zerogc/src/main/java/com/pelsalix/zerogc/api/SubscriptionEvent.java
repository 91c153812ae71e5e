/*
 * Reports a Subscription's state: the subscription itself, an ENABLED, DISABLED or ERROR status
 * and an MFString reason. It is written inline inside SubscriptionEventMessage, so it neither
 * clears nor frames the buffer. It reads back in the order sub, status byte, reason.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class SubscriptionEvent implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public Subscription sub;
    public SubscriptionStatus status = SubscriptionStatus.ENABLED;
    public MFString reason;

    @Override
    public int getMsgType() {
        return -1;
    }

    public SubscriptionEvent() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        if (this.sub == null) this.sub = new Subscription();
        this.sub.deserializeZeroGC(buf);
        // SubscriptionStatus.get maps 0, 1 and 2 to ENABLED, DISABLED and ERROR, and gives null
        // for any other byte, for example 3.
        this.status = SubscriptionStatus.get(buf.getByte());
        if (this.reason == null) this.reason = new MFString();
        buf.getMFString(this.reason);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        if (this.sub == null) new Subscription().serialize(buf); else this.sub.serialize(buf);
        // status must be non-null here because its val is read directly; the field starts as
        // ENABLED.
        buf.putByte(this.status.val);
        buf.putMFString(this.reason);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<SubscriptionEvent ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("sub=");
        if (this.sub != null) this.sub.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("status=");
        wr.write_raw(String.valueOf(this.status));
        wr.newfield();
        wr.write_raw("reason=");
        wr.write(this.reason);
        wr.pop(")", state);
    }
}
