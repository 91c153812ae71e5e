/*
 * Frames an order request together with a user id and two string ids as one message: the
 * SubmitOrder is written inline first, then userID, quoteID and modelID, and deserialize reads
 * them back in that order into a fresh SubmitOrder.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class SubmitOrderMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61673;

    public SubmitOrder contents;
    public int userID;
    public String quoteID;
    public String modelID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public SubmitOrderMessage() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.contents = new SubmitOrder();
        this.contents.deserialize(buf);
        this.userID = buf.getInt();
        this.quoteID = buf.getString();
        this.modelID = buf.getString();
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.initializeMessage(ID);
        // A null contents is written as a default SubmitOrder (BID, MARKET, GTC, zero numbers,
        // null strings and MFFloats), so the trailing fields still follow a full order record.
        if (this.contents == null) new SubmitOrder().serialize(buf); else this.contents.serialize(buf);
        buf.putInt(this.userID);
        buf.putString(this.quoteID);
        buf.putString(this.modelID);
        buf.finalizeMessage();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<SubmitOrderMessage ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("contents=");
        // The nested order prints inside its own parentheses; the next newfield still adds the
        // comma before userID because pop restores the outer level's state.
        if (this.contents != null) this.contents.dump(wr); else wr.write_raw("null");
        wr.newfield();
        wr.write_raw("userID=");
        wr.write(this.userID);
        wr.newfield();
        wr.write_raw("quoteID=");
        wr.write(this.quoteID);
        wr.newfield();
        wr.write_raw("modelID=");
        wr.write(this.modelID);
        wr.pop(")", state);
    }
}
