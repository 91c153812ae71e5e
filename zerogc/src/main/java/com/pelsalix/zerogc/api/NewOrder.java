/*
 * Moves one order record to and from a ZeroGCProtoByteBuffer as an unframed body. The record holds
 * ids, side, price, amount, order type, six string identifiers, six long timestamps and a detail
 * string. deserializeZeroGC and serialize share one fixed field order that is the wire layout.
 * NewOrderMessage clears the buffer, opens the frame with its ID, calls serialize and closes the
 * frame. equals, compareTo and hashCode walk the fields in that same declaration order, stopping
 * or folding field by field.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
 * Mutable message body with public fields. Decoding writes into the MFFloat and MFString objects
 * the instance already holds, so one instance can be decoded into again and again without new
 * allocation.
 */
public final class NewOrder implements 
    IMessage, Comparable<NewOrder>, Serializable
{
    /**
     * Java serialization checks this value against the one stored in a stream, so changing it
     * stops instances written earlier from being read back.
     */
    private static final long serialVersionUID = 1524248522L;

    /**
     * Sets only side and ordType. The MFFloat and MFString fields stay null until a decode
     * allocates them.
     */
    public NewOrder() {
        // side and ordType get defaults because serialize, hashCode, compareTo and dump
        // dereference them. A fresh instance still has null price and amount, which hashCode also
        // dereferences.
        this.side = Side.BID;
        this.ordType = OrderType.MARKET;
    }

    /**
     * Fills every field from the buffer, starting at its current read position.
     */
    protected NewOrder(ZeroGCProtoByteBuffer zeroGCProtoByteBuffer) {
        deserializeZeroGC(zeroGCProtoByteBuffer);
    }

    /**
     * Stores the given MFFloat and MFString references without copying them. A later decode into
     * this instance writes into those same objects, so the caller sees the change.
     */
    public NewOrder(
            int sequenceID,
            int feedID,
            int marketID,
            boolean isBaseSpecified,
            Side side,
            MFFloat price,
            MFFloat amount,
            OrderType ordType,
            MFString partyID,
            MFString clOrdID,
            MFString orderID,
            MFString execID,
            MFString quoteID,
            MFString quoteReqID,
            long tradeDate,
            long settlDate,
            long timeHandler,
            long timeApiServer,
            long timeApiClient,
            long timeExchange,
            MFString detail) {
        // side and ordType are stored as given, so passing null makes serialize and hashCode throw
        // NullPointerException later.
        this.sequenceID = sequenceID;
        this.feedID = feedID;
        this.marketID = marketID;
        this.isBaseSpecified = isBaseSpecified;
        this.side = side;
        this.price = price;
        this.amount = amount;
        this.ordType = ordType;
        this.partyID = partyID;
        this.clOrdID = clOrdID;
        this.orderID = orderID;
        this.execID = execID;
        this.quoteID = quoteID;
        this.quoteReqID = quoteReqID;
        this.tradeDate = tradeDate;
        this.settlDate = settlDate;
        this.timeHandler = timeHandler;
        this.timeApiServer = timeApiServer;
        this.timeApiClient = timeApiClient;
        this.timeExchange = timeExchange;
        this.detail = detail;
    }

    @Override
    public int getMsgType() {
        // Returns -1. The framed message id is NewOrderMessage.ID, and that class wraps this body.
        return -1;
    }

    /**
     * Copies values into this instance's existing MFFloat and MFString objects rather than
     * replacing them. Every object field of this instance must therefore already be non-null, for
     * example after a decode. Enums and primitives are plain assignments.
     */
    public void deepCopy(NewOrder rhs) {
        // rhs must be non-null, since its fields are read directly. Primitive and enum fields are
        // overwritten, and no step reads a field this method has already changed, so the
        // assignment order does not matter.
        this.sequenceID = rhs.sequenceID;
        this.feedID = rhs.feedID;
        this.marketID = rhs.marketID;
        this.isBaseSpecified = rhs.isBaseSpecified;
        this.side = rhs.side;
        // Each MFFloat and MFString is filled by that object's own deepCopy, so references held
        // elsewhere to this.price and the rest see the new values.
        this.price.deepCopy(rhs.price);
        this.amount.deepCopy(rhs.amount);
        this.ordType = rhs.ordType;
        this.partyID.deepCopy(rhs.partyID);
        this.clOrdID.deepCopy(rhs.clOrdID);
        this.orderID.deepCopy(rhs.orderID);
        this.execID.deepCopy(rhs.execID);
        this.quoteID.deepCopy(rhs.quoteID);
        this.quoteReqID.deepCopy(rhs.quoteReqID);
        this.tradeDate = rhs.tradeDate;
        this.settlDate = rhs.settlDate;
        this.timeHandler = rhs.timeHandler;
        this.timeApiServer = rhs.timeApiServer;
        this.timeApiClient = rhs.timeApiClient;
        this.timeExchange = rhs.timeExchange;
        this.detail.deepCopy(rhs.detail);
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs)
            return true;
        NewOrder other = null;
        // A non-NewOrder argument throws here and leaves other null. A null argument casts to
        // null. Both cases return false below.
        try {
            other = (NewOrder) rhs;
        } catch (ClassCastException e) {
        }
        if (other == null)
            return false;
        // Primitives compare by value, and the first differing field returns false without looking
        // at later fields.
        if (sequenceID != other.sequenceID)
            return false;
        if (feedID != other.feedID)
            return false;
        if (marketID != other.marketID)
            return false;
        if (isBaseSpecified != other.isBaseSpecified)
            return false;
        // Identical references, including both null, match without calling equals.
        if (side != other.side && side != null
                && !side.equals(other.side))
            return false;
        // price and amount count as equal when ComparatorUtil.compareTo returns 0, rather than
        // through MFFloat.equals.
        if (ComparatorUtil.compareTo(price, other.price) != 0)
            return false;
        if (ComparatorUtil.compareTo(amount, other.amount) != 0)
            return false;
        if (ordType != other.ordType && ordType != null
                && !ordType.equals(other.ordType))
            return false;
        // For each string field, a null on this side only returns false, and two nulls pass as the
        // same reference.
        if (partyID != other.partyID && (partyID == null
                || !partyID.equals(other.partyID)))
            return false;
        if (clOrdID != other.clOrdID && (clOrdID == null
                || !clOrdID.equals(other.clOrdID)))
            return false;
        if (orderID != other.orderID && (orderID == null
                || !orderID.equals(other.orderID)))
            return false;
        if (execID != other.execID && (execID == null
                || !execID.equals(other.execID)))
            return false;
        if (quoteID != other.quoteID && (quoteID == null
                || !quoteID.equals(other.quoteID)))
            return false;
        if (quoteReqID != other.quoteReqID && (quoteReqID == null
                || !quoteReqID.equals(other.quoteReqID)))
            return false;
        // Timestamps must match exactly, with no tolerance.
        if (tradeDate != other.tradeDate)
            return false;
        if (settlDate != other.settlDate)
            return false;
        if (timeHandler != other.timeHandler)
            return false;
        if (timeApiServer != other.timeApiServer)
            return false;
        if (timeApiClient != other.timeApiClient)
            return false;
        if (timeExchange != other.timeExchange)
            return false;
        // detail follows the same null rule as the other strings but is checked after the
        // timestamps, matching declaration order.
        if (detail != other.detail && (detail == null
                || !detail.equals(other.detail)))
            return false;
        // Reached only when all 21 fields passed.
        return true;
    }

    @Override
    public int compareTo(NewOrder rhs) {
        // A null rhs returns -1, placing this ahead of null. The fields are then compared in
        // declaration order and the first nonzero result is returned. For example, differing
        // sequenceID values decide the result before feedID is read.
        if (rhs == null)
            return -1;
        int cmp = 0;
        cmp = ComparatorUtil.compareTo(sequenceID, rhs.sequenceID);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(feedID, rhs.feedID);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(marketID, rhs.marketID);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(isBaseSpecified, rhs.isBaseSpecified);
        if (cmp != 0)
            return cmp;
        // side, ordType and the MFString fields call compareTo on this object's value, so those
        // must be non-null here. equals, by contrast, tolerates null strings.
        cmp = side.compareTo(rhs.side);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(price, rhs.price);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(amount, rhs.amount);
        if (cmp != 0)
            return cmp;
        cmp = ordType.compareTo(rhs.ordType);
        if (cmp != 0)
            return cmp;
        cmp = partyID.compareTo(rhs.partyID);
        if (cmp != 0)
            return cmp;
        cmp = clOrdID.compareTo(rhs.clOrdID);
        if (cmp != 0)
            return cmp;
        cmp = orderID.compareTo(rhs.orderID);
        if (cmp != 0)
            return cmp;
        cmp = execID.compareTo(rhs.execID);
        if (cmp != 0)
            return cmp;
        cmp = quoteID.compareTo(rhs.quoteID);
        if (cmp != 0)
            return cmp;
        cmp = quoteReqID.compareTo(rhs.quoteReqID);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(tradeDate, rhs.tradeDate);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(settlDate, rhs.settlDate);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(timeHandler, rhs.timeHandler);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(timeApiServer, rhs.timeApiServer);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(timeApiClient, rhs.timeApiClient);
        if (cmp != 0)
            return cmp;
        cmp = ComparatorUtil.compareTo(timeExchange, rhs.timeExchange);
        if (cmp != 0)
            return cmp;
        cmp = detail.compareTo(rhs.detail);
        if (cmp != 0)
            return cmp;
        // cmp is 0 here, because every field compared equal.
        return cmp;
    }

    @Override
    public int hashCode() {
        // Folds each field in with multiplier 5, and int overflow simply wraps. For sequenceID 1
        // and feedID 2, the first two steps give 5*0+1 = 1, then 5*1+2 = 7. side, price, amount
        // and ordType must be non-null. The string fields are skipped when null.
        int result = 0;
        result = 5 * result + sequenceID;
        result = 5 * result + feedID;
        result = 5 * result + marketID;
        // Continuing the example above with marketID 0 gives 5*7+0 = 35, then 5*35+1 = 176 for
        // true or 5*35+0 = 175 for false.
        result = 5 * result + (isBaseSpecified ? 1 : 0);
        result = 5 * result + (side.hashCode());
        result = 5 * result + (price.hashCode());
        result = 5 * result + (amount.hashCode());
        result = 5 * result + (ordType.hashCode());
        // A null string skips both the multiply and the add, so the fields after it are folded
        // with one fewer factor of 5.
        if (partyID != null)
            result = 5 * result + (partyID.hashCode());
        if (clOrdID != null)
            result = 5 * result + (clOrdID.hashCode());
        if (orderID != null)
            result = 5 * result + (orderID.hashCode());
        if (execID != null)
            result = 5 * result + (execID.hashCode());
        if (quoteID != null)
            result = 5 * result + (quoteID.hashCode());
        if (quoteReqID != null)
            result = 5 * result + (quoteReqID.hashCode());
        // The cast keeps only the low 32 bits. For example, 0L and 1L<<32 contribute the same 0.
        result = 5 * result + (int) tradeDate;
        result = 5 * result + (int) settlDate;
        result = 5 * result + (int) timeHandler;
        result = 5 * result + (int) timeApiServer;
        result = 5 * result + (int) timeApiClient;
        result = 5 * result + (int) timeExchange;
        if (detail != null)
            result = 5 * result + (detail.hashCode());
        return result;
    }

    /**
     * Reads must match serialize field for field, in the same order and width. Changing one side
     * alone shifts every later field. An object field is allocated only when it is still null;
     * after the first decode, later decodes overwrite the same objects.
     */
    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer zeroGCProtoByteBuffer) {
        sequenceID = zeroGCProtoByteBuffer.getInt();
        feedID = zeroGCProtoByteBuffer.getInt();
        marketID = zeroGCProtoByteBuffer.getInt();
        isBaseSpecified = zeroGCProtoByteBuffer.getBoolean();
        // The byte read here is the one serialize wrote from side.val, and Side.get turns it back
        // into a Side.
        side = Side.get(zeroGCProtoByteBuffer.getByte());

        if( price == null ) {
            price = new MFFloat();
        }
        zeroGCProtoByteBuffer.getMFFloat(price);

        if( amount == null ) {
            amount = new MFFloat();
        }
        zeroGCProtoByteBuffer.getMFFloat(amount);

        // ordType sits between amount and the strings on the wire, so it is read here and not
        // together with side.
        ordType = OrderType.get(zeroGCProtoByteBuffer.getByte());

        if( partyID == null ) {
            partyID = new MFString();
        }
        zeroGCProtoByteBuffer.getMFString(partyID);

        if( clOrdID == null ) {
            clOrdID = new MFString();
        }
        zeroGCProtoByteBuffer.getMFString(clOrdID);

        if( orderID == null ) {
            orderID = new MFString();
        }
        zeroGCProtoByteBuffer.getMFString(orderID);

        if( execID == null ) {
            execID = new MFString();
        }
        zeroGCProtoByteBuffer.getMFString(execID);

        if( quoteID == null ) {
            quoteID = new MFString();
        }
        zeroGCProtoByteBuffer.getMFString(quoteID);

        if( quoteReqID == null ) {
            quoteReqID = new MFString();
        }
        zeroGCProtoByteBuffer.getMFString(quoteReqID);

        // Six longs in a row, in declaration order. Swapping two of these reads would still decode
        // without error but would exchange their values.
        tradeDate = zeroGCProtoByteBuffer.getLong();
        settlDate = zeroGCProtoByteBuffer.getLong();
        timeHandler = zeroGCProtoByteBuffer.getLong();
        timeApiServer = zeroGCProtoByteBuffer.getLong();
        timeApiClient = zeroGCProtoByteBuffer.getLong();
        timeExchange = zeroGCProtoByteBuffer.getLong();

        if( detail == null ) {
            detail = new MFString();
        }
        zeroGCProtoByteBuffer.getMFString(detail);

    }

    /**
     * Write order is the wire layout that deserializeZeroGC reads back. side and ordType must be
     * non-null, because their val is read directly.
     */
    @Override
    public void serialize(ZeroGCProtoByteBuffer zeroGCProtoByteBuffer) {
        // Writes no header and does not clear the buffer. NewOrderMessage.serialize does both
        // around this call, so a NewOrder written alone carries no message id.
        zeroGCProtoByteBuffer.putInt(sequenceID);
        zeroGCProtoByteBuffer.putInt(feedID);
        zeroGCProtoByteBuffer.putInt(marketID);
        zeroGCProtoByteBuffer.putBoolean(isBaseSpecified);
        zeroGCProtoByteBuffer.putByte(side.val);
        zeroGCProtoByteBuffer.putMFFloat(price);
        zeroGCProtoByteBuffer.putMFFloat(amount);
        zeroGCProtoByteBuffer.putByte(ordType.val);
        zeroGCProtoByteBuffer.putMFString(partyID);
        zeroGCProtoByteBuffer.putMFString(clOrdID);
        zeroGCProtoByteBuffer.putMFString(orderID);
        zeroGCProtoByteBuffer.putMFString(execID);
        zeroGCProtoByteBuffer.putMFString(quoteID);
        zeroGCProtoByteBuffer.putMFString(quoteReqID);
        zeroGCProtoByteBuffer.putLong(tradeDate);
        zeroGCProtoByteBuffer.putLong(settlDate);
        zeroGCProtoByteBuffer.putLong(timeHandler);
        zeroGCProtoByteBuffer.putLong(timeApiServer);
        zeroGCProtoByteBuffer.putLong(timeApiClient);
        zeroGCProtoByteBuffer.putLong(timeExchange);
        // detail is written last, after the six longs, and is the last thing deserializeZeroGC
        // reads.
        zeroGCProtoByteBuffer.putMFString(detail);
    }

    @Override
    public String toString() {
        // The output is "<NewOrder " followed by dump's bracketed field list and a closing ">".
        StringBuffer sb = new StringBuffer();
        String pfx = "<NewOrder ";

        TextWriter wr = new TextWriter(sb, true, 0);
        wr.write_raw(pfx);

        dump(wr);

        wr.write_raw(">");
        return sb.toString();
    }

    /**
     * price and amount are printed as "null" when absent. side and ordType are dereferenced, so
     * they must be set.
     */
    protected void dump(TextWriter wr) {

        // Fields are printed in declaration order, each after a newfield call. The bracket opened
        // here is closed by pop at the end using the saved state.
        TextWriter.State state = wr.push("(", true);

        wr.newfield();
        wr.write_raw("sequenceID=");
        wr.write(sequenceID);

        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(feedID);

        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(marketID);

        wr.newfield();
        wr.write_raw("isBaseSpecified=");
        wr.write(isBaseSpecified);

        wr.newfield();
        wr.write_raw("side=");
        wr.write_raw(side.toString());

        wr.newfield();
        wr.write_raw("price=");
        if (price != null)
            wr.write_raw(price.toString());
        else
            wr.write_raw("null");

        wr.newfield();
        wr.write_raw("amount=");
        if (amount != null)
            wr.write_raw(amount.toString());
        else
            wr.write_raw("null");

        wr.newfield();
        wr.write_raw("ordType=");
        wr.write_raw(ordType.toString());

        wr.newfield();
        wr.write_raw("partyID=");
        // The MFString fields go to wr.write rather than write_raw, so how a null string prints is
        // left to TextWriter.
        wr.write(partyID);

        wr.newfield();
        wr.write_raw("clOrdID=");
        wr.write(clOrdID);

        wr.newfield();
        wr.write_raw("orderID=");
        wr.write(orderID);

        wr.newfield();
        wr.write_raw("execID=");
        wr.write(execID);

        wr.newfield();
        wr.write_raw("quoteID=");
        wr.write(quoteID);

        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(quoteReqID);

        wr.newfield();
        wr.write_raw("tradeDate=");
        wr.write(tradeDate);

        wr.newfield();
        wr.write_raw("settlDate=");
        wr.write(settlDate);

        wr.newfield();
        wr.write_raw("timeHandler=");
        wr.write(timeHandler);

        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(timeApiServer);

        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(timeApiClient);

        wr.newfield();
        wr.write_raw("timeExchange=");
        wr.write(timeExchange);

        wr.newfield();
        wr.write_raw("detail=");
        wr.write(detail);

        wr.pop(")", state);
    }

    /**
     * After the no-argument constructor and before any decode, the MFFloat and MFString fields are
     * null, and the ints, longs and boolean are 0 or false.
     */
    public int sequenceID;
    public int feedID;
    public int marketID;
    public boolean isBaseSpecified;
    public Side side;
    public MFFloat price;
    public MFFloat amount;
    public OrderType ordType;
    public MFString partyID;
    public MFString clOrdID;
    public MFString orderID;
    public MFString execID;
    public MFString quoteID;
    public MFString quoteReqID;
    /**
     * The six long fields are written and read as full 64-bit values, though hashCode uses only
     * their low 32 bits.
     */
    public long tradeDate;
    public long settlDate;
    public long timeHandler;
    public long timeApiServer;
    public long timeApiClient;
    public long timeExchange;
    public MFString detail;
}
