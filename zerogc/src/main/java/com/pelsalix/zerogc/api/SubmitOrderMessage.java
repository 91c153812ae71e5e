/*
 * Frames one order submission as a typed message and turns it back into fields: a SubmitOrder
 * body, then a user number and two MFString values. serialize writes the type ID and then the
 * fields in a fixed order. deserializeZeroGC reads the same order without reading any ID,
 * refilling objects it already holds. toString renders the fields through a TextWriter and nests
 * the body's own dump.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class SubmitOrderMessage implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public static final int ID = 61673;

    public SubmitOrder contents;
    public int userID;
    public MFString quoteID;
    public MFString modelID;

    @Override
    public int getMsgType() {
        return ID;
    }

    public SubmitOrderMessage() {
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // Reuses the body and strings from an earlier decode, and allocates only when a field is
        // still null.
        if (this.contents == null) this.contents = new SubmitOrder();
        this.contents.deserializeZeroGC(buf);
        this.userID = buf.getInt();
        if (this.quoteID == null) this.quoteID = new MFString();
        buf.getMFString(this.quoteID);
        if (this.modelID == null) this.modelID = new MFString();
        buf.getMFString(this.modelID);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.clear();
        buf.initializeMessage(ID);
        // A null body is written as a default-constructed SubmitOrder, so userID and the two
        // strings still sit where deserializeZeroGC expects them.
        if (this.contents == null) new SubmitOrder().serialize(buf); else this.contents.serialize(buf);
        buf.putInt(this.userID);
        buf.putMFString(this.quoteID);
        buf.putMFString(this.modelID);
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
