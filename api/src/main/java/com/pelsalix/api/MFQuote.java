package com.pelsalix.api;

import java.io.Serializable;

/**
* <b>Description:</b>
* <p>
* A single bid or offer quote.
*
* <b>Mutable:</b> yes<br/>
*
* <b>Properties:</b><br/>
* <table>
* <tr><th>Property</th><th>Type</th><th>Description</th></tr>
* <tr><td>quoteID</td><td>String</td><td>quote id</td></tr>
* <tr><td>price</td><td>MFFloat</td><td>price</td></tr>
* <tr><td>amount</td><td>MFFloat</td><td>amount</td></tr>
* <tr><td>side</td><td>Side</td><td>side BID or OFFER</td></tr>
* <tr><td>detail</td><td>String</td><td>optional detailed information</td></tr>
* </table>
* <p>
*
*/


public final class MFQuote
         implements IMessage,
                    Comparable<MFQuote>, Serializable {
    private static final long serialVersionUID = 1524248521l;

    /**
    * Identifier for this Quote
    */
    public String quoteID;

    /**
    * Price
    */
    public MFFloat price;

    /**
    * Amount
    */
    public MFFloat amount;

    /**
    * Bid or Offer Quote side
    */
    public Side side;

    /**
    * Optional detailed information
    */
    public String detail;

    @Override
    public int getMsgType() {
        return -1;
    }

    /**
     * Default constructor, initializes side to Side.BID
     */
    public MFQuote () {
        // side starts as BID rather than null, because serialize, hashCode and dump dereference
        // it.
        side = Side.BID;
    }

    /**
     * Creates the object from the buffer contents
     * @param buffer byte buffer to read from
     */
    protected MFQuote (ProtoByteBuffer buffer) {

        super();
        // Fields are read in the same order that serialize writes them.
        deserialize (buffer);
    }

    /**
     * Constructor with arguments
     * @param quoteID Identifier for this Quote
     * @param price Price
     * @param amount Amount
     * @param side Bid or Offer Quote side
     * @param detail Optional detailed information
     */
    public MFQuote (final String quoteID, final MFFloat price,
                    final MFFloat amount, final Side side,
                    final String detail) {

        this.quoteID = quoteID;
        this.price = price;
        this.amount = amount;
        this.side = side;
        this.detail = detail;
    }

    @Override
    @SuppressWarnings("unused")
    public boolean equals (Object rhs) {
        if (this == rhs)
            return true;

        MFQuote _r = null;
        try {
            _r = (MFQuote)rhs;
        } catch (ClassCastException ex) {
            return false;
        }//try-catch

        if (_r != null) {
            // A null field matches only another null.
            if (!(quoteID == _r.quoteID || quoteID != null &&
                   quoteID.equals(_r.quoteID)))
                return false;
            if (!(price == _r.price || price != null &&
                   price.equals(_r.price)))
                return false;
            if (!(amount == _r.amount || amount != null &&
                   amount.equals(_r.amount)))
                return false;
            if (!(side == _r.side || side != null &&
                   side.equals(_r.side)))
                return false;
            if (!( detail == _r.detail || detail != null &&
                    detail.equals(_r.detail)))
                return false;
            return true;
        }//if
        return false;
    }

    /**
     * Compares all fields of two objects in declaration order.
     * String fields are potentially null and could lead to NPE.
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo (MFQuote rhs) {

        // A null rhs ranks this object first. quoteID, side and detail are dereferenced, so on
        // this object they must be non-null.
        if (rhs == null)
            return -1;

        int c0 = quoteID.compareTo(rhs.quoteID);
        if (c0 != 0)
            return c0;
        int c1 = ComparatorUtil.compareTo(price, rhs.price);
        if (c1 != 0)
            return c1;
        int c2 = ComparatorUtil.compareTo(amount, rhs.amount);
        if (c2 != 0)
            return c2;
        int c3 = side.compareTo(rhs.side);
        if (c3 != 0)
            return c3;
        int c4 = detail.compareTo(rhs.detail);
        if (c4 != 0)
            return c4;
        return 0;
    }//compareTo

    @Override
    @SuppressWarnings("unused")
    public int hashCode() {
        // Fields fold in as h = 5*h + value. A null quoteID or detail is skipped, while price,
        // amount and side must be non-null.
        int __h = 0;
        if (quoteID != null)
            __h = 5 * __h + quoteID.hashCode();
        __h = 5 * __h + price.hashCode();
        __h = 5 * __h + amount.hashCode();
        __h = 5 * __h + side.hashCode();
        if (detail != null)
            __h = 5 * __h + detail.hashCode();
        return __h;
    }//hashCode()

    /**
     * Reads all fields from the buffer
     * @param buffer byte buffer to read from
     */
    @Override
    public void deserialize (ProtoByteBuffer buffer) {

        quoteID = buffer.getString();
        price = buffer.getMFFloat();
        amount = buffer.getMFFloat();
        // side travels as a single byte: serialize writes side.val and Side.get maps it back.
        side = Side.get(buffer.getByte());
        detail = buffer.getString();
    }//deserialize

    /**
     * Writes all fields into the buffer
     * @param buffer byte buffer to write into
     */
    @Override
    public void serialize (ProtoByteBuffer buffer) {

        buffer.putString(quoteID);
        buffer.putMFFloat(price);
        buffer.putMFFloat(amount);
        // side must be non-null.
        buffer.putByte(side.val);
        buffer.putString(detail);
    }//serialize

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String pfx = "<MFQuote ";
        TextWriter wr = new TextWriter(buf /* = tgt */, true/*= indent */,
                                       0 /*= margin*/);
        wr.write_raw(pfx);
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }//toString

    /**
     * Writes all fields to the given writer
     * @param wr target writer
     */
    @SuppressWarnings("unused")
    protected void dump (TextWriter wr) {
        TextWriter.State __state = wr.push("(", true);
        wr.newfield();
        wr.write_raw("quoteID=");
        wr.write(quoteID);
        wr.newfield();
        wr.write_raw("price=");
        // A null price or amount prints as "null". side has no such guard and must be set.
        if (price != null) {
            wr.write_raw(price.toString());
        } else {
            wr.write_raw("null");
        }//if
        wr.newfield();
        wr.write_raw("amount=");
        if (amount != null) {
            wr.write_raw(amount.toString());
        } else {
            wr.write_raw("null");
        }//if
        wr.newfield();
        wr.write_raw("side=");
        wr.write_raw(side.toString());
        wr.newfield();
        wr.write_raw("detail=");
        wr.write(detail);
        wr.pop(")", __state);
    }//dump

}//MFQuote
