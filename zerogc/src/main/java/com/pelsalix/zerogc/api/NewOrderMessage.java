/*
 * Wraps one NewOrder payload as a message tagged with the type ID and hands copying, comparison,
 * hashing, binary encoding and text dumping to that payload. Encoding clears the buffer and writes
 * the payload between initializeMessage and finalizeMessage; decoding fills the existing payload,
 * or a new one if none is set.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

final class NewOrderMessage implements 
    IMessage, Comparable<NewOrderMessage>, Serializable
{
    private static final long serialVersionUID = 1524248522L;

    public static final int ID = (0xf210);

    public NewOrderMessage() {
    }

    /**
     * Decodes at once, so the message holds a payload read from the buffer.
     */
    protected NewOrderMessage(ZeroGCProtoByteBuffer zeroGCProtoByteBuffer) {
        deserializeZeroGC(zeroGCProtoByteBuffer);
    }

    private NewOrderMessage(NewOrder contents) {
        this.contents = contents;
    }

    @Override
    public int getMsgType() {
        return ID;
    }

    /**
     * Both messages need a non-null payload, since both are dereferenced.
     */
    public void deepCopy(NewOrderMessage rhs) {
        this.contents.deepCopy(rhs.contents);
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs)
            return true;
        // A failed cast leaves other null, so a null or foreign rhs yields false.
        NewOrderMessage other = null;
        try {
            other = (NewOrderMessage) rhs;
        } catch (ClassCastException e) {
        }
        if (other == null)
            return false;
        if (contents != other.contents && contents != null
                && !contents.equals(other.contents))
            return false;
        return true;
    }

    @Override
    public int compareTo(NewOrderMessage rhs) {
        // A null rhs sorts after this message.
        if (rhs == null)
            return -1;
        int cmp = 0;
        cmp = contents.compareTo(rhs.contents);
        if (cmp != 0)
            return cmp;
        return cmp;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // With result starting at 0 this is just the payload's hash, so a null payload throws
        // NullPointerException.
        result = 5 * result + (contents.hashCode());
        return result;
    }

    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer zeroGCProtoByteBuffer) {

        // Reuses a payload that is already set, so decoding into the same message again creates no
        // new NewOrder.
        if( contents == null ) {
            contents = new NewOrder();
        }
        contents.deserializeZeroGC(zeroGCProtoByteBuffer);
    }

    @Override
    public void serialize(ZeroGCProtoByteBuffer zeroGCProtoByteBuffer) {
        zeroGCProtoByteBuffer.clear();
        zeroGCProtoByteBuffer.initializeMessage(ID);
        if (contents == null) {
            // A missing payload is written as a default NewOrder, so the output always carries a
            // payload.
            new NewOrder().serialize(zeroGCProtoByteBuffer);
        } else {
            contents.serialize(zeroGCProtoByteBuffer);
        }
        zeroGCProtoByteBuffer.finalizeMessage();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String pfx = "<NewOrderMessage ";

        TextWriter wr = new TextWriter(sb, true, 0);
        wr.write_raw(pfx);

        dump(wr);

        wr.write_raw(">");
        return sb.toString();
    }

    protected void dump(TextWriter wr) {

        // The state from push is handed back to pop so the parenthesised field group closes.
        TextWriter.State state = wr.push("(", false);

        wr.newfield();
        wr.write_raw("contents=");
        if (contents != null)
            contents.dump(wr);

        wr.pop(")", state);
    }

    public NewOrder contents;
}
