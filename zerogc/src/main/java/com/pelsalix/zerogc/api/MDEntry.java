/*
 * Market data entry body: price and two amounts, three enum codes, a source byte, an order count
 * and a components string, with no message id of its own. Besides the wire codec it has value
 * semantics: equals, hashCode and compareTo all walk the same nine fields in the same order, and
 * deepCopy fills an existing instance from another. Decoding and deepCopy reuse the MFFloat and
 * MFString objects already held, so one instance can be refilled repeatedly without allocation.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

public final class MDEntry implements IMessage, Serializable, Comparable<MDEntry> {

    private static final long serialVersionUID = 1524248522L;

    public MFFloat price;
    public MFFloat amount;
    public MFFloat minAmount;
    /**
     * updateAction and element start at their code-0 constants, NEW and LEVEL.
     */
    public MDUpdateAction updateAction = MDUpdateAction.NEW;
    public MDElement element = MDElement.LEVEL;
    public Side side = Side.BID;
    public byte source;
    public short numberOfOrders;
    public MFString components;

    @Override
    public int getMsgType() {
        return -1;
    }

    public MDEntry() {
    }

    public void deepCopy(final MDEntry src) {
        // Each nullable field follows one pattern: a null source field nulls this one; otherwise
        // the target object is created if absent and filled by its own deepCopy. The target thus
        // keeps its own MFFloat and MFString objects instead of pointing at the source's.
        if (src.price == null) this.price = null; else { if (this.price == null) this.price = new MFFloat(); this.price.deepCopy(src.price); }
        if (src.amount == null) this.amount = null; else { if (this.amount == null) this.amount = new MFFloat(); this.amount.deepCopy(src.amount); }
        if (src.minAmount == null) this.minAmount = null; else { if (this.minAmount == null) this.minAmount = new MFFloat(); this.minAmount.deepCopy(src.minAmount); }
        // Enums and primitives are copied by plain assignment.
        this.updateAction = src.updateAction;
        this.element = src.element;
        this.side = src.side;
        this.source = src.source;
        this.numberOfOrders = src.numberOfOrders;
        if (src.components == null) this.components = null; else { if (this.components == null) this.components = new MFString(); this.components.deepCopy(src.components); }
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) return true;
        if (!(rhs instanceof MDEntry)) return false;
        final MDEntry r = (MDEntry) rhs;
        // Objects.equals treats two null fields as equal, and the enum fields compare by identity.
        return java.util.Objects.equals(price, r.price)
            && java.util.Objects.equals(amount, r.amount)
            && java.util.Objects.equals(minAmount, r.minAmount)
            && updateAction == r.updateAction
            && element == r.element
            && side == r.side
            && source == r.source
            && numberOfOrders == r.numberOfOrders
            && java.util.Objects.equals(components, r.components);
    }

    public int compareTo(final MDEntry rhs) {
        // A null argument gives -1, so this entry is ordered before it.
        if (rhs == null) return -1;
        int i;
        // Fields are compared in declaration order and the first nonzero result decides. For
        // example, with equal prices but amounts 5 and 7, the amount comparison is returned and no
        // later field is examined.
        i = ComparatorUtil.compareTo(price, rhs.price);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(amount, rhs.amount);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(minAmount, rhs.minAmount);
        if (i != 0) return i;
        // Enum compareTo orders by declaration position; for MDUpdateAction and MDElement that is
        // also the order of their wire codes.
        i = updateAction.compareTo(rhs.updateAction);
        if (i != 0) return i;
        i = element.compareTo(rhs.element);
        if (i != 0) return i;
        i = side.compareTo(rhs.side);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(source, rhs.source);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(numberOfOrders, rhs.numberOfOrders);
        if (i != 0) return i;
        i = ComparatorUtil.compareTo(components, rhs.components);
        if (i != 0) return i;
        return 0;
    }

    @Override
    public int hashCode() {
        // Polynomial hash with multiplier 5 over the same fields equals uses, so equal entries
        // hash alike. For two fields with hashes a and b it yields 5*a + b. source and
        // numberOfOrders add their numeric values, negative ones included.
        int hash = 0;
        hash = 5 * hash + java.util.Objects.hashCode(price);
        hash = 5 * hash + java.util.Objects.hashCode(amount);
        hash = 5 * hash + java.util.Objects.hashCode(minAmount);
        hash = 5 * hash + java.util.Objects.hashCode(updateAction);
        hash = 5 * hash + java.util.Objects.hashCode(element);
        hash = 5 * hash + java.util.Objects.hashCode(side);
        hash = 5 * hash + source;
        hash = 5 * hash + numberOfOrders;
        hash = 5 * hash + java.util.Objects.hashCode(components);
        return hash;
    }

    @Override
    public void deserializeZeroGC(final ZeroGCProtoByteBuffer buf) {
        // Read order must mirror serialize: three MFFloats, three enum code bytes, the source
        // byte, the short count, then the string.
        if (this.price == null) this.price = new MFFloat();
        buf.getMFFloat(this.price);
        if (this.amount == null) this.amount = new MFFloat();
        buf.getMFFloat(this.amount);
        if (this.minAmount == null) this.minAmount = new MFFloat();
        buf.getMFFloat(this.minAmount);
        // The enum get methods return null for an unknown code byte, so these fields can be null
        // after decoding.
        this.updateAction = MDUpdateAction.get(buf.getByte());
        this.element = MDElement.get(buf.getByte());
        this.side = Side.get(buf.getByte());
        // source is kept as the raw byte with no mapping.
        this.source = buf.getByte();
        this.numberOfOrders = buf.getShort();
        if (this.components == null) this.components = new MFString();
        buf.getMFString(this.components);
    }

    @Override
    public void serialize(final ZeroGCProtoByteBuffer buf) {
        buf.putMFFloat(this.price);
        buf.putMFFloat(this.amount);
        buf.putMFFloat(this.minAmount);
        // Enums go out as their val code byte, the form their get methods map back.
        buf.putByte(this.updateAction.val);
        buf.putByte(this.element.val);
        buf.putByte(this.side.val);
        buf.putByte(this.source);
        buf.putShort(this.numberOfOrders);
        buf.putMFString(this.components);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<MDEntry ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("price=");
        // Prices and enums are printed through String.valueOf, which shows a null field as null.
        wr.write_raw(String.valueOf(this.price));
        wr.newfield();
        wr.write_raw("amount=");
        wr.write_raw(String.valueOf(this.amount));
        wr.newfield();
        wr.write_raw("minAmount=");
        wr.write_raw(String.valueOf(this.minAmount));
        wr.newfield();
        wr.write_raw("updateAction=");
        wr.write_raw(String.valueOf(this.updateAction));
        wr.newfield();
        wr.write_raw("element=");
        wr.write_raw(String.valueOf(this.element));
        wr.newfield();
        wr.write_raw("side=");
        wr.write_raw(String.valueOf(this.side));
        wr.newfield();
        wr.write_raw("source=");
        wr.write(this.source);
        wr.newfield();
        wr.write_raw("numberOfOrders=");
        wr.write(this.numberOfOrders);
        wr.newfield();
        wr.write_raw("components=");
        wr.write(this.components);
        wr.pop(")", state);
    }
}
