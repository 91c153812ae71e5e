/*
 * Sent as message 40980 with a sequence number and two timestamps named for client and server,
 * written and read as an int then two longs. The fields hold whatever the caller sets; the message
 * itself takes no time readings.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class ImHereMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 40980;

    public int dpdSeqNo;
    public long timeApiClient;
    public long timeApiServer;

    @Override
    public int getMsgType() {
        return ID;
    }

    public ImHereMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.dpdSeqNo = buf.getInt();
        // The client time comes before the server time on the wire; since both are longs, swapping
        // these reads would silently exchange the two values.
        this.timeApiClient = buf.getLong();
        this.timeApiServer = buf.getLong();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        buf.putInt(this.dpdSeqNo);
        buf.putLong(this.timeApiClient);
        buf.putLong(this.timeApiServer);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<ImHereMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("dpdSeqNo=");
        wr.write(this.dpdSeqNo);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(this.timeApiClient);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(this.timeApiServer);
        wr.pop(")", state);
    }
}
