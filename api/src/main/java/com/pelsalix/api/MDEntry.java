/*
 * Holds one market-data entry (three MFFloat quantities, three enum codes, a source byte, an order
 * count and a components string) and moves it to and from a ProtoByteBuffer. serialize writes the
 * nine fields in a fixed order and deserialize reads them back in that same order, so the two
 * methods must change together. equals, hashCode and compareTo each cover all nine fields.
 * toString wraps the field list that dump writes through a TextWriter.
 */
package com.pelsalix.api;

import java.io.Serializable;

final public class MDEntry implements IMessage, Comparable<MDEntry>, Serializable {
    private static final long serialVersionUID = 1524248521L;

    /**
     * Returns -1 whatever the field values.
     */
    public int getMsgType() { return -1; }

    /**
     * price, amount and minAmount may be null: equals treats two nulls as equal, and hashCode and
     * dump skip or print them as "null".
     */
    public MFFloat price;
    public MFFloat amount;
    public MFFloat minAmount;
    /**
     * hashCode, compareTo, serialize and dump dereference updateAction, element and side, so these
     * three must be non-null before any of those calls.
     */
    public MDUpdateAction updateAction;
    public MDElement element;
    public Side side;
    public byte source;
    public short numberOfOrders;
    public String components;

    /**
     * Only the enum fields get defaults (NEW, LEVEL, BID). The three MFFloat fields and components
     * stay null until assigned.
     */
    public MDEntry() {
        this.updateAction = MDUpdateAction.NEW;
        this.element = MDElement.LEVEL;
        this.side = Side.BID;
    }

    /**
     * Fills every field through deserialize, so the buffer must sit at the start of an entry
     * written by serialize.
     */
    protected MDEntry(ProtoByteBuffer in) {
        deserialize(in);
    }

    public MDEntry(MFFloat price,
                   MFFloat amount,
                   MFFloat minAmount,
                   MDUpdateAction updateAction,
                   MDElement element,
                   Side side,
                   byte source,
                   short numberOfOrders,
                   String components) {
        this.price = price;
        this.amount = amount;
        this.minAmount = minAmount;
        this.updateAction = updateAction;
        this.element = element;
        this.side = side;
        this.source = source;
        this.numberOfOrders = numberOfOrders;
        this.components = components;
    }

    // Allows this object to be used in maps/sets
    public boolean equals(Object other) {
        if(this == other) return true;
        // A null argument leaves that null. Any other non-MDEntry makes the cast throw, and the
        // catch also leaves it null, so both cases return false below.
        MDEntry that = null;
        try {
            that = (MDEntry)other;
        } catch(ClassCastException e) {}
        if(null == that) return false;
        // Passes when both refer to the same object or both are null, and fails when only this
        // side is null or the values differ.
        if(this.price != that.price && (this.price == null || !this.price.equals(that.price))) return false;
        if(this.amount != that.amount && (this.amount == null || !this.amount.equals(that.amount))) return false;
        if(this.minAmount != that.minAmount && (this.minAmount == null || !this.minAmount.equals(that.minAmount))) return false;
        // Enum constants are singletons, so the reference check already decides equality.
        if(this.updateAction != that.updateAction && 
        this.updateAction != null && !this.updateAction.equals(that.updateAction)) return false;
        if(this.element != that.element && 
        this.element != null && !this.element.equals(that.element)) return false;
        if(this.side != that.side && 
        this.side != null && !this.side.equals(that.side)) return false;
        // Compared as signed primitives, so a source byte of -1 and one of 255 read from the wire
        // are the same value.
        if(this.source != that.source) return false;
        if(this.numberOfOrders != that.numberOfOrders) return false;
        if(this.components != that.components && 
        (this.components == null || !this.components.equals(that.components))) return false;
        return true;
    }
    
    /**
     * A null argument always orders this entry first. Fields are compared in the listed order, and
     * the first difference decides. For example, with equal prices and amounts 5 and 7, the entry
     * with 5 sorts first, and later fields are not examined.
     */
    public int compareTo(MDEntry other) {
        if (other == null) return -1;
        int c0 = ComparatorUtil.compareTo(this.price, other.price); if (c0 != 0) return c0;
        int c1 = ComparatorUtil.compareTo(this.amount, other.amount); if (c1 != 0) return c1;
        int c2 = ComparatorUtil.compareTo(this.minAmount, other.minAmount); if (c2 != 0) return c2;
        // Enum compareTo orders by declaration position, so reordering MDUpdateAction, MDElement
        // or Side constants changes the sort.
        int c3 = this.updateAction.compareTo(other.updateAction); if (c3 != 0) return c3;
        int c4 = this.element.compareTo(other.element); if (c4 != 0) return c4;
        int c5 = this.side.compareTo(other.side); if (c5 != 0) return c5;
        int c6 =  ComparatorUtil.compareTo(this.source, other.source); if (c6 != 0) return c6;
        int c7 = ComparatorUtil.compareTo(this.numberOfOrders, other.numberOfOrders); if (c7 != 0) return c7;
        int c8 = ComparatorUtil.compareTo(this.components, other.components); if (c8 != 0) return c8;
        return 0;
    }
    
    public int hashCode() {
        int hash = 0;
        // Each field's hash is folded in by multiplying the running value by 5. If price, amount
        // and minAmount hash to 1, 2 and 3, the value after minAmount is (1*5+2)*5+3 = 38; a null
        // one adds nothing.
        if(price != null) hash = 5*hash + price.hashCode();
        if(amount != null) hash = 5*hash + amount.hashCode();
        if(minAmount != null) hash = 5*hash + minAmount.hashCode();
        hash = 5*hash + updateAction.hashCode();
        hash = 5*hash + element.hashCode();
        hash = 5*hash + side.hashCode();
        // Both source and numberOfOrders are sign-extended, so negative values lower the hash.
        hash = 5*hash + source;
        hash = 5*hash + numberOfOrders;
        if(components != null) hash = 5*hash + components.hashCode();
        return hash;
    }

    /**
     * Reads three MFFloats, then three enum bytes mapped through their get methods, then the
     * source byte, a short and a string. This mirrors serialize exactly.
     */
    public void deserialize(ProtoByteBuffer in) {
        this.price = in.getMFFloat();
        this.amount = in.getMFFloat();
        this.minAmount = in.getMFFloat();
        this.updateAction = MDUpdateAction.get(in.getByte());
        this.element = MDElement.get(in.getByte());
        this.side = Side.get(in.getByte());
        this.source = in.getByte();
        this.numberOfOrders = in.getShort();
        this.components = in.getString();
    }

    public void serialize(ProtoByteBuffer out) {
        out.putMFFloat(this.price);
        out.putMFFloat(this.amount);
        out.putMFFloat(this.minAmount);
        // Each enum code goes out as its one byte, which MDUpdateAction.get, MDElement.get and
        // Side.get map back on read.
        out.putByte(this.updateAction.val);
        out.putByte(this.element.val);
        out.putByte(this.side.val);
        out.putByte(this.source);
        out.putShort(this.numberOfOrders);
        out.putString(this.components);
    }
    
    public String toString() {
        // Produces "<MDEntry " followed by the parenthesized field list from dump and a closing
        // ">".
        StringBuffer buf = new StringBuffer();
        String pfx = "<MDEntry ";
        TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw(pfx);
        this.dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }
    
    /**
     * Opens a "(" group, writes each field as name=value in declaration order, then closes it with
     * pop using the saved state. Source, numberOfOrders and components go through the typed write
     * overloads rather than write_raw.
     */
    protected void dump(TextWriter wr) {
        TextWriter.State state;
        state = wr.push("(", true);
        wr.newfield(); wr.write_raw("price="); if (this.price != null) wr.write_raw(this.price.toString()); else wr.write_raw("null");
        wr.newfield(); wr.write_raw("amount="); if (this.amount != null) wr.write_raw(this.amount.toString()); else wr.write_raw("null");
        wr.newfield(); wr.write_raw("minAmount="); if (this.minAmount != null) wr.write_raw(this.minAmount.toString()); else wr.write_raw("null");
        wr.newfield(); wr.write_raw("updateAction="); wr.write_raw(this.updateAction.toString());
        wr.newfield(); wr.write_raw("element="); wr.write_raw(this.element.toString());
        wr.newfield(); wr.write_raw("side="); wr.write_raw(this.side.toString());
        wr.newfield(); wr.write_raw("source="); wr.write(this.source);
        wr.newfield(); wr.write_raw("numberOfOrders="); wr.write(this.numberOfOrders);
        wr.newfield(); wr.write_raw("components="); wr.write(this.components);
        wr.pop(")", state);
    }
}
