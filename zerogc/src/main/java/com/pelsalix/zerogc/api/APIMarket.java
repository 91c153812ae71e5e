/*
 * Holds one market's definition and moves it through a ZeroGCProtoByteBuffer. serialize writes the
 * fields in a fixed order, and deserializeZeroGC reads them back in that order. Decoding and
 * deepCopy reuse this instance's own name and increment objects, allocating them only when null.
 * Anyone holding those references will see them overwritten by the next decode. APIFeed keeps
 * these markets in cached arrays, so the same instances are refilled message after message.
 * equals, compareTo and hashCode read the same fields, and toString renders them through dump.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;

/**
 * Market definition inside a feed, decoded in place like APIFeed.
 */
public final class APIMarket implements IMessage,Comparable<APIMarket>,Serializable {

	private static final long serialVersionUID = 1524248522L;
	public int getMsgType() {
		return -1;
	}

	public int marketID;
	public MFString name;
	public int feedID;
	public MFFloat bigIncrement;
	public MFFloat minIncrement;
	/**
	 * The no-argument constructor sets this to SPOT. serialize writes it as the one byte in its
	 * val.
	 */
	public InstrumentType instrumentType;
	public StandardTenor settlementDate;

	
	/**
	 * These defaults keep instrumentType and settlementDate non-null. name and both increments
	 * stay null until deserializeZeroGC or deepCopy fills them; hashCode needs the increments set.
	 */
	public APIMarket() {
	this.instrumentType = InstrumentType.SPOT;
	this.settlementDate = StandardTenor.NA;
	}

	protected APIMarket(ZeroGCProtoByteBuffer buffer) {
		this.deserializeZeroGC(buffer);
	}


	/**
	 * Stores the given references as they are. A later deserializeZeroGC or deepCopy passes these
	 * same MFString and MFFloat objects on to be filled, which changes them for every other
	 * holder.
	 */
	public APIMarket( int marketID, MFString name, int feedID, MFFloat bigIncrement, MFFloat minIncrement, InstrumentType instrumentType, StandardTenor settlementDate) {
		this.marketID = marketID;
		this.name = name;
		this.feedID = feedID;
		this.bigIncrement = bigIncrement;
		this.minIncrement = minIncrement;
		this.instrumentType = instrumentType;
		this.settlementDate = settlementDate;
	}

	/**
	 * Writes into this market's own name and increment objects rather than taking the source's,
	 * allocating them when null. The enum fields are assigned directly.
	 */
	public void deepCopy(APIMarket src){
		marketID = src.marketID;
		if (name == null) {
			name = new MFString();
		} 
		name.deepCopy(src.name);
		feedID = src.feedID;
		if (bigIncrement == null) {
			bigIncrement = new MFFloat();
		} 
		bigIncrement.deepCopy(src.bigIncrement);
		if (minIncrement == null) {
			minIncrement = new MFFloat();
		} 
		minIncrement.deepCopy(src.minIncrement);
		// Enum constants are shared singletons, so copying the reference is enough here.
		instrumentType = src.instrumentType;		
		settlementDate = src.settlementDate;		
	}	

	public boolean equals(Object rhs) {
		if (this == rhs) return true;
		APIMarket _r = null;
		try {
			_r = (APIMarket)rhs;
		} catch (ClassCastException ex) {
			
		}
	
		if (_r != null) {
			if (this.marketID != _r.marketID) return false;
			// If this side's name is null, the check passes whatever the other name is. This holds
			// for both enum checks below as well.
			if (this.name != _r.name && this.name != null && !this.name.equals(_r.name)) {
				return false;
			}
			if (this.feedID != _r.feedID) return false;
			// The increments count as equal when ComparatorUtil.compareTo returns 0, rather than
			// through their own equals.
			if (ComparatorUtil.compareTo(this.bigIncrement, _r.bigIncrement) != 0) return false;
			if (ComparatorUtil.compareTo(this.minIncrement, _r.minIncrement) != 0) return false;
			if (this.instrumentType != _r.instrumentType && this.instrumentType != null && !this.instrumentType.equals(_r.instrumentType)) {
				return false;
			}
			if (this.settlementDate != _r.settlementDate && this.settlementDate != null && !this.settlementDate.equals(_r.settlementDate)) {
				return false;
			}
			return true;	
		}
		return false;
	}

	/**
	 * Order is marketID, name, feedID, bigIncrement, minIncrement, instrumentType, settlementDate,
	 * the same as the wire order.
	 */
	@Override
	public int compareTo(APIMarket rhs) {
		if (rhs == null)
			return -1;
		
		int c = 0;
		
		c = ComparatorUtil.compareTo(this.marketID, rhs.marketID);
		if (c != 0) 
			return c;
		
		// name must be non-null here, because unlike in equals it is dereferenced without a check.
		c = this.name.compareTo(rhs.name);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.feedID, rhs.feedID);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.bigIncrement, rhs.bigIncrement);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.minIncrement, rhs.minIncrement);
		if (c != 0) 
			return c;
		
		c = this.instrumentType.compareTo(rhs.instrumentType);
		if (c != 0) 
			return c;
		
		c = this.settlementDate.compareTo(rhs.settlementDate);
		if (c != 0) 
			return c;
		

		
		
		return 0;
	}

	/**
	 * bigIncrement, minIncrement, instrumentType and settlementDate must be non-null here; only
	 * name is checked.
	 */
	public int hashCode() {
		int __h = 0;
		// Example: with marketID 1, a null name and feedID 2, the hash after feedID is 5 * 1 + 2 =
		// 7. The increment and enum hashes then build on that.
		__h = 5 *  __h + this.marketID;
		if (this.name != null) {
			__h = 5 *  __h + this.name.hashCode();
		}
		__h = 5 *  __h + this.feedID;
		__h = 5 *  __h + this.bigIncrement.hashCode();
		__h = 5 *  __h + this.minIncrement.hashCode();
		__h = 5 *  __h + this.instrumentType.hashCode();
		__h = 5 *  __h + this.settlementDate.hashCode();
		return __h;
	}
	
	/**
	 * Must mirror serialize field for field. The two enum fields travel as one byte each and are
	 * mapped back through get.
	 */
	public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
		marketID= buffer.getInt();
		if (name == null) {
			name = new MFString();
		} 
		buffer.getMFString(name);
		
		feedID= buffer.getInt();
		if (bigIncrement == null) {
			bigIncrement = new MFFloat();
		} 
		buffer.getMFFloat(bigIncrement);
		
		if (minIncrement == null) {
			minIncrement = new MFFloat();
		} 
		buffer.getMFFloat(minIncrement);
		
		// Each enum is read from a single byte, in the order serialize writes them.
		instrumentType = InstrumentType.get(buffer.getByte());
		settlementDate = StandardTenor.get(buffer.getByte());
	}

	public void serialize(ZeroGCProtoByteBuffer buffer) {
		buffer.putInt(marketID);
		buffer.putMFString(name);
		buffer.putInt(feedID);
		buffer.putMFFloat(bigIncrement);
		buffer.putMFFloat(minIncrement);
		// If either enum field is null, reading its val throws NullPointerException before the
		// byte is written.
		buffer.putByte(instrumentType.val);
		buffer.putByte(settlementDate.val);
	}

	/**
	 * Each call allocates a new StringBuffer and TextWriter, so this path is not allocation-free
	 * like decoding.
	 */
	public java.lang.String toString() {
		StringBuffer buf = new StringBuffer();
		String pfx = "<APIMarket ";
		TextWriter wr = new 
			TextWriter(buf, true, 0);
		wr.write_raw(pfx); dump(wr); wr.write_raw(">");
		return buf.toString();
	}

	protected void dump(TextWriter wr ) {
		TextWriter.State __state = wr.push("(", true);

		wr.newfield();
		wr.write_raw("marketID="); wr.write(marketID);

		wr.newfield();
		wr.write_raw("name="); wr.write(name);

		wr.newfield();
		wr.write_raw("feedID="); wr.write(feedID);

		wr.newfield();
		// The increments are null-checked and written through their own toString. instrumentType
		// and settlementDate below are not checked.
		wr.write_raw("bigIncrement="); if (bigIncrement != null) { wr.write_raw(bigIncrement.toString()); } else { wr.write_raw("null"); }

		wr.newfield();
		wr.write_raw("minIncrement="); if (minIncrement != null) { wr.write_raw(minIncrement.toString()); } else { wr.write_raw("null"); }

		wr.newfield();
		wr.write_raw("instrumentType="); wr.write_raw(instrumentType.toString());

		wr.newfield();
		wr.write_raw("settlementDate="); wr.write_raw(settlementDate.toString());

		wr.pop(")", __state);
	}

}
