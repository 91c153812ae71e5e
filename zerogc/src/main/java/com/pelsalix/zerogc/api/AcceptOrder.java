/*
 * Holds one order record and moves it between objects and a ZeroGCProtoByteBuffer:
 * deserializeZeroGC reads the fields in a fixed order into holders it reuses, and serialize writes
 * them back in that same order. deepCopy, equals, compareTo and hashCode treat all the fields
 * together as one value. The record carries no message code of its own, because AcceptOrderMessage
 * wraps it under code 61970. deepCopy and compareTo need the holders to exist first, which
 * deserializeZeroGC or the full constructor provides. toString and dump render the fields through
 * a TextWriter.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
 * Message for one order on a feed and market, carrying identifiers, amount, price, dates and three
 * timestamps. It is decoded in place, reusing its string and number holders.
 */
public final class AcceptOrder implements IMessage,Comparable<AcceptOrder>,Serializable {

	private static final long serialVersionUID = 1524248522L;
	/**
	 * Returns -1 rather than a wire code, because AcceptOrderMessage supplies code 61970 and
	 * writes this payload inside its own frame.
	 */
	public int getMsgType() {
		return -1;
	}

	public int feedID;
	public int marketID;
	public boolean isBaseSpecified;
	public Side side;
	/**
	 * amount and price are MFFloat holders that deserializeZeroGC refills in place instead of
	 * replacing.
	 */
	public MFFloat amount;
	public MFFloat price;
	public MFString partyID;
	public MFString clOrdID;
	public MFString orderID;
	public MFString execID;
	public MFString quoteReqID;
	/**
	 * tradeDate and settlDate travel as raw longs, and no unit or format is applied to them here.
	 */
	public long tradeDate;
	public long settlDate;
	/**
	 * The three time fields are written and read in this order: client, server, handler.
	 */
	public long timeApiClient;
	public long timeApiServer;
	public long timeHandler;
	public MFString detail;

	
	/**
	 * Only side gets a default. Every MFFloat and MFString field stays null until
	 * deserializeZeroGC or the full constructor sets it. deepCopy and compareTo need them set.
	 */
	public AcceptOrder() {
	this.side = Side.BID;
	}

	/**
	 * Builds an order by reading it straight from the buffer, so every holder is created during
	 * that decode.
	 */
	protected AcceptOrder(ZeroGCProtoByteBuffer buffer) {
		this.deserializeZeroGC(buffer);
	}


	/**
	 * Stores the given holders themselves rather than copies, so later changes to the arguments
	 * show through this order, and null arguments stay null.
	 */
	public AcceptOrder( int feedID, int marketID, boolean isBaseSpecified, Side side, MFFloat amount, MFFloat price, MFString partyID, MFString clOrdID, MFString orderID, MFString execID, MFString quoteReqID, long tradeDate, long settlDate, long timeApiClient, long timeApiServer, long timeHandler, MFString detail) {
		this.feedID = feedID;
		this.marketID = marketID;
		this.isBaseSpecified = isBaseSpecified;
		this.side = side;
		this.amount = amount;
		this.price = price;
		this.partyID = partyID;
		this.clOrdID = clOrdID;
		this.orderID = orderID;
		this.execID = execID;
		this.quoteReqID = quoteReqID;
		this.tradeDate = tradeDate;
		this.settlDate = settlDate;
		this.timeApiClient = timeApiClient;
		this.timeApiServer = timeApiServer;
		this.timeHandler = timeHandler;
		this.detail = detail;
	}

	/**
	 * Copies values into this order's own holders, so a default-constructed order must be
	 * deserialized first. Primitive fields and side are assigned directly.
	 */
	public void deepCopy(AcceptOrder src){
		feedID = src.feedID;
		marketID = src.marketID;
		isBaseSpecified = src.isBaseSpecified;		
		side = src.side;		
		amount.deepCopy(src.amount);
		price.deepCopy(src.price);
		partyID.deepCopy(src.partyID);
		clOrdID.deepCopy(src.clOrdID);
		orderID.deepCopy(src.orderID);
		execID.deepCopy(src.execID);
		quoteReqID.deepCopy(src.quoteReqID);
		tradeDate = src.tradeDate;
		settlDate = src.settlDate;
		timeApiClient = src.timeApiClient;
		timeApiServer = src.timeApiServer;
		timeHandler = src.timeHandler;
		detail.deepCopy(src.detail);
	}	

	/**
	 * Anything that is not an AcceptOrder, including null, fails the cast and compares unequal.
	 */
	public boolean equals(Object rhs) {
		if (this == rhs) return true;
		// If the cast fails, _r stays null and control falls through to the final return false.
		AcceptOrder _r = null;
		try {
			_r = (AcceptOrder)rhs;
		} catch (ClassCastException ex) {
			
		}
	
		if (_r != null) {
			if (this.feedID != _r.feedID) return false;
			if (this.marketID != _r.marketID) return false;
			if (this.isBaseSpecified != _r.isBaseSpecified) return false;
			if (this.side != _r.side && this.side != null && !this.side.equals(_r.side)) {
				return false;
			}
			// amount and price are compared through ComparatorUtil.compareTo, and any nonzero
			// result counts as a difference.
			if (ComparatorUtil.compareTo(this.amount, _r.amount) != 0) return false;
			if (ComparatorUtil.compareTo(this.price, _r.price) != 0) return false;
			// For the string fields, two references to the same holder skip the equals call.
			if (this.partyID != _r.partyID && this.partyID != null && !this.partyID.equals(_r.partyID)) {
				return false;
			}
			if (this.clOrdID != _r.clOrdID && this.clOrdID != null && !this.clOrdID.equals(_r.clOrdID)) {
				return false;
			}
			if (this.orderID != _r.orderID && this.orderID != null && !this.orderID.equals(_r.orderID)) {
				return false;
			}
			if (this.execID != _r.execID && this.execID != null && !this.execID.equals(_r.execID)) {
				return false;
			}
			if (this.quoteReqID != _r.quoteReqID && this.quoteReqID != null && !this.quoteReqID.equals(_r.quoteReqID)) {
				return false;
			}
			// The dates and times must match exactly as longs.
			if (this.tradeDate != _r.tradeDate) return false;
			if (this.settlDate != _r.settlDate) return false;
			if (this.timeApiClient != _r.timeApiClient) return false;
			if (this.timeApiServer != _r.timeApiServer) return false;
			if (this.timeHandler != _r.timeHandler) return false;
			if (this.detail != _r.detail && this.detail != null && !this.detail.equals(_r.detail)) {
				return false;
			}
			return true;	
		}
		return false;
	}

	/**
	 * A null argument sorts after this. Fields compare in declaration order, which is also the
	 * wire order, so the first differing field decides.
	 */
	@Override
	public int compareTo(AcceptOrder rhs) {
		if (rhs == null)
			return -1;
		
		int c = 0;
		
		// Each primitive step uses ComparatorUtil.compareTo and returns as soon as the result is
		// nonzero. For example, feedID 3 against 7 decides the order before marketID is ever read.
		c = ComparatorUtil.compareTo(this.feedID, rhs.feedID);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.marketID, rhs.marketID);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.isBaseSpecified, rhs.isBaseSpecified);
		if (c != 0) 
			return c;
		
		c = this.side.compareTo(rhs.side);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.amount, rhs.amount);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.price, rhs.price);
		if (c != 0) 
			return c;
		
		c = this.partyID.compareTo(rhs.partyID);
		if (c != 0) 
			return c;
		
		c = this.clOrdID.compareTo(rhs.clOrdID);
		if (c != 0) 
			return c;
		
		c = this.orderID.compareTo(rhs.orderID);
		if (c != 0) 
			return c;
		
		c = this.execID.compareTo(rhs.execID);
		if (c != 0) 
			return c;
		
		c = this.quoteReqID.compareTo(rhs.quoteReqID);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.tradeDate, rhs.tradeDate);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.settlDate, rhs.settlDate);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.timeApiClient, rhs.timeApiClient);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.timeApiServer, rhs.timeApiServer);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.timeHandler, rhs.timeHandler);
		if (c != 0) 
			return c;
		
		// detail is the last tie-breaker, so when it also ties the two orders compare equal.
		c = this.detail.compareTo(rhs.detail);
		if (c != 0) 
			return c;
		

		
		
		return 0;
	}

	/**
	 * Each long is cast to int, keeping only its low 32 bits. A tradeDate of 4294967296 (1L << 32)
	 * adds the same as 0. isBaseSpecified adds 1 or 0.
	 */
	public int hashCode() {
		// The hash folds the fields in with a multiplier of 5. For example, feedID 1, marketID 2
		// and isBaseSpecified true give 0→1, then 5·1+2=7, then 5·7+1=36, before side is added.
		int __h = 0;
		__h = 5 *  __h + this.feedID;
		__h = 5 *  __h + this.marketID;
		__h = 5 *  __h + (this.isBaseSpecified?1:0);
		__h = 5 *  __h + this.side.hashCode();
		__h = 5 *  __h + this.amount.hashCode();
		__h = 5 *  __h + this.price.hashCode();
		// An unset string holder is skipped rather than dereferenced, so it adds nothing and __h
		// is not multiplied for it.
		if (this.partyID != null) {
			__h = 5 *  __h + this.partyID.hashCode();
		}
		if (this.clOrdID != null) {
			__h = 5 *  __h + this.clOrdID.hashCode();
		}
		if (this.orderID != null) {
			__h = 5 *  __h + this.orderID.hashCode();
		}
		if (this.execID != null) {
			__h = 5 *  __h + this.execID.hashCode();
		}
		if (this.quoteReqID != null) {
			__h = 5 *  __h + this.quoteReqID.hashCode();
		}
		__h = 5 *  __h + (int)this.tradeDate;
		__h = 5 *  __h + (int)this.settlDate;
		__h = 5 *  __h + (int)this.timeApiClient;
		__h = 5 *  __h + (int)this.timeApiServer;
		__h = 5 *  __h + (int)this.timeHandler;
		if (this.detail != null) {
			__h = 5 *  __h + this.detail.hashCode();
		}
		return __h;
	}
	
	/**
	 * Wire layout is two ints, a boolean, the side byte, amount and price, five strings, five
	 * longs, then detail. serialize writes the same sequence, so both must change together.
	 */
	public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
		feedID= buffer.getInt();
		marketID= buffer.getInt();
		isBaseSpecified= buffer.getBoolean();
		// side is rebuilt from its one-byte code with Side.get, which reverses the side.val byte
		// that serialize writes.
		side = Side.get(buffer.getByte());
		// Existing holders are refilled rather than replaced, so other references to them see the
		// new values after each decode.
		if (amount == null) {
			amount = new MFFloat();
		} 
		buffer.getMFFloat(amount);
		
		if (price == null) {
			price = new MFFloat();
		} 
		buffer.getMFFloat(price);
		
		if (partyID == null) {
			partyID = new MFString();
		} 
		buffer.getMFString(partyID);
		
		if (clOrdID == null) {
			clOrdID = new MFString();
		} 
		buffer.getMFString(clOrdID);
		
		if (orderID == null) {
			orderID = new MFString();
		} 
		buffer.getMFString(orderID);
		
		if (execID == null) {
			execID = new MFString();
		} 
		buffer.getMFString(execID);
		
		if (quoteReqID == null) {
			quoteReqID = new MFString();
		} 
		buffer.getMFString(quoteReqID);
		
		// The five longs sit between the five ID strings and detail, in the same order serialize
		// writes them.
		tradeDate= buffer.getLong();
		settlDate= buffer.getLong();
		timeApiClient= buffer.getLong();
		timeApiServer= buffer.getLong();
		timeHandler= buffer.getLong();
		if (detail == null) {
			detail = new MFString();
		} 
		buffer.getMFString(detail);
		
	}

	/**
	 * Writes only the payload fields with no message header. The caller frames them, as
	 * AcceptOrderMessage.serialize does with clear, initializeMessage and finalizeMessage.
	 */
	public void serialize(ZeroGCProtoByteBuffer buffer) {
		buffer.putInt(feedID);
		buffer.putInt(marketID);
		buffer.putBoolean(isBaseSpecified);
		buffer.putByte(side.val);
		buffer.putMFFloat(amount);
		buffer.putMFFloat(price);
		buffer.putMFString(partyID);
		buffer.putMFString(clOrdID);
		buffer.putMFString(orderID);
		buffer.putMFString(execID);
		buffer.putMFString(quoteReqID);
		buffer.putLong(tradeDate);
		buffer.putLong(settlDate);
		buffer.putLong(timeApiClient);
		buffer.putLong(timeApiServer);
		buffer.putLong(timeHandler);
		buffer.putMFString(detail);
	}

	/**
	 * Wraps the output of dump between "<AcceptOrder " and ">" in a new StringBuffer.
	 */
	public java.lang.String toString() {
		StringBuffer buf = new StringBuffer();
		String pfx = "<AcceptOrder ";
		TextWriter wr = new 
			TextWriter(buf, true, 0);
		wr.write_raw(pfx); dump(wr); wr.write_raw(">");
		return buf.toString();
	}

	/**
	 * amount and price print "null" when unset, while the string fields go through wr.write.
	 */
	protected void dump(TextWriter wr ) {
		// The State that push returns is passed back to pop at the end, so the group opened with
		// "(" closes with ")". Any new field belongs between this pair.
		TextWriter.State __state = wr.push("(", true);

		// Each name=value pair starts with newfield, and the pairs follow the wire order.
		wr.newfield();
		wr.write_raw("feedID="); wr.write(feedID);

		wr.newfield();
		wr.write_raw("marketID="); wr.write(marketID);

		wr.newfield();
		wr.write_raw("isBaseSpecified="); wr.write(isBaseSpecified);

		wr.newfield();
		wr.write_raw("side="); wr.write_raw(side.toString());

		wr.newfield();
		wr.write_raw("amount="); if (amount != null) { wr.write_raw(amount.toString()); } else { wr.write_raw("null"); }

		wr.newfield();
		wr.write_raw("price="); if (price != null) { wr.write_raw(price.toString()); } else { wr.write_raw("null"); }

		wr.newfield();
		wr.write_raw("partyID="); wr.write(partyID);

		wr.newfield();
		wr.write_raw("clOrdID="); wr.write(clOrdID);

		wr.newfield();
		wr.write_raw("orderID="); wr.write(orderID);

		wr.newfield();
		wr.write_raw("execID="); wr.write(execID);

		wr.newfield();
		wr.write_raw("quoteReqID="); wr.write(quoteReqID);

		wr.newfield();
		wr.write_raw("tradeDate="); wr.write(tradeDate);

		wr.newfield();
		wr.write_raw("settlDate="); wr.write(settlDate);

		wr.newfield();
		wr.write_raw("timeApiClient="); wr.write(timeApiClient);

		wr.newfield();
		wr.write_raw("timeApiServer="); wr.write(timeApiServer);

		wr.newfield();
		wr.write_raw("timeHandler="); wr.write(timeHandler);

		wr.newfield();
		wr.write_raw("detail="); wr.write(detail);

		wr.pop(")", __state);
	}

}
