/*
 * Holds a feed message made of a name, an exchange name, a numeric id, flag bits and a list of
 * markets, and supports binary reading and writing, deep copy, ordering, equality, hashing and a
 * text dump. Reading and copying reuse the feed's existing MFString objects and take market arrays
 * from a per-instance cache keyed by length. As a result, repeated reads into one instance create
 * new markets only the first time each length appears. serialize writes fields in the same order
 * that deserializeZeroGC reads them.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;
import java.util.Arrays;

public final class APIFeed implements IMessage,Comparable<APIFeed>,Serializable {

	private static final long serialVersionUID = 1524248522L;
	public int getMsgType() {
		return -1;
	}

	public MFString name;
	public MFString exchangeName;
	public int feedID;
	public long flags;
	public APIMarket[] marketList;
	// reusable market arrays, indexed by array length
	public APIMarket[][] recycleableZeroGCmarketList = new APIMarket[512][];
	/**
	 * Accepts lengths 0 to 511, and 512 or more throws. The first request for length 3 builds and
	 * stores an array of three new markets. Later requests for length 3 return that same array
	 * still holding whatever the last use left in it, so a list from an earlier read or copy is
	 * overwritten by the next one of equal length.
	 */
	public APIMarket[] recycleZeroGCmarketListArray(int size) {
		if (size < 0 || size >= recycleableZeroGCmarketList.length) {
			throw new IllegalArgumentException("marketList length out of range: " + size);
		}
		if (recycleableZeroGCmarketList[size] == null) {
			recycleableZeroGCmarketList[size] = new APIMarket[size];
			for (int i = 0; i < size; i++) {
				recycleableZeroGCmarketList[size][i] = new APIMarket();	
			}
		}
		return recycleableZeroGCmarketList[size];
	}

	
	public APIFeed() {
	}

	/**
	 * Fields start null here, so the read allocates both strings before filling them.
	 */
	protected APIFeed(ZeroGCProtoByteBuffer buffer) {
		this.deserializeZeroGC(buffer);
	}


	/**
	 * Stores the given references as they are, and the market cache is left unused.
	 */
	public APIFeed( MFString name, MFString exchangeName, int feedID, long flags, APIMarket[] marketList) {
		this.name = name;
		this.exchangeName = exchangeName;
		this.feedID = feedID;
		this.flags = flags;
		this.marketList = marketList;
	}

	/**
	 * Copies into the objects this feed already holds, allocating name and exchangeName when
	 * null. marketList becomes the cached array of the source's length.
	 */
	public void deepCopy(APIFeed src){
		if (name == null) {
			name = new MFString();
		} 
		name.deepCopy(src.name);
		if (exchangeName == null) {
			exchangeName = new MFString();
		} 
		exchangeName.deepCopy(src.exchangeName);
		feedID = src.feedID;
		flags = src.flags;
		// src.marketList must be non-null, or this line throws NullPointerException.
		int marketListSize =src.marketList.length;
		marketList = this.recycleZeroGCmarketListArray(marketListSize);
		for (int marketListIndx = 0; marketListIndx < marketListSize; marketListIndx++) {
			marketList[marketListIndx].deepCopy(src.marketList[marketListIndx]);
		}
	
	}	

	public boolean equals(Object rhs) {
		if (this == rhs) return true;
		// A null argument or one of another class leaves _r null, which falls through to false.
		APIFeed _r = null;
		try {
			_r = (APIFeed)rhs;
		} catch (ClassCastException ex) {
			
		}
	
		if (_r != null) {
			if (this.name != _r.name && (this.name == null || !this.name.equals(_r.name))) {
				return false;
			}
			if (this.exchangeName != _r.exchangeName && (this.exchangeName == null || !this.exchangeName.equals(_r.exchangeName))) {
				return false;
			}
			if (this.feedID != _r.feedID) return false;
			if (this.flags != _r.flags) return false;
			// Arrays.equals pairs elements by APIMarket.equals, and a null list equals only
			// another null list.
			if(!Arrays.equals(marketList, _r.marketList)) {
				return false;
			}
			return true;	
		}
		return false;
	}

	/**
	 * A null argument sorts after this. Fields compare in declaration order, markets compare
	 * pairwise over the shorter list, and then the shorter list sorts first.
	 */
	@Override
	public int compareTo(APIFeed rhs) {
		if (rhs == null)
			return -1;
		
		int c = 0;
		
		// Requires name, exchangeName and marketList to be set on both feeds, since none is
		// checked before use.
		c = this.name.compareTo(rhs.name);
		if (c != 0) 
			return c;
		
		c = this.exchangeName.compareTo(rhs.exchangeName);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.feedID, rhs.feedID);
		if (c != 0) 
			return c;
		
		c = ComparatorUtil.compareTo(this.flags, rhs.flags);
		if (c != 0) 
			return c;
		
		
			for(int i=0;i<marketList.length && i<rhs.marketList.length;i++) {
				c = marketList[i].compareTo(rhs.marketList[i]);
				if(c != 0)
					return c;
			}
		// With lists of 2 and 3 markets whose first two are equal, the loop finds no difference,
		// and this comparison puts the 2-market feed first.
		c = ComparatorUtil.compareTo(marketList.length, rhs.marketList.length);
		if (c != 0) 
			return c;
		

		
		
		return 0;
	}

	public int hashCode() {
		// Null strings add nothing, and the cast keeps only the low 32 bits of flags. For example,
		// name hash 1, null exchangeName, feedID 2 and flags 0 give 1, then 7, then 35.
		int __h = 0;
		if (this.name != null) {
			__h = 5 *  __h + this.name.hashCode();
		}
		if (this.exchangeName != null) {
			__h = 5 *  __h + this.exchangeName.hashCode();
		}
		__h = 5 *  __h + this.feedID;
		__h = 5 *  __h + (int)this.flags;
		if (this.marketList != null) {
			for(int __i0=0;__i0<this.marketList.length;__i0++) {
				 __h = 5 *  __h + this.marketList[__i0].hashCode();
			}
		}
		
		return __h;
	}
	
	public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
		if (name == null) {
			name = new MFString();
		} 
		buffer.getMFString(name);
		
		if (exchangeName == null) {
			exchangeName = new MFString();
		} 
		buffer.getMFString(exchangeName);
		
		feedID= buffer.getInt();
		flags= buffer.getLong();
		// The length read picks the cached array, so a length of 512 or more throws
		// IllegalArgumentException mid-read.
		int marketListSize = buffer.getLength();
		marketList = this.recycleZeroGCmarketListArray(marketListSize);
		for(int marketListIndx=0;marketListIndx<marketListSize;marketListIndx++) {
			APIMarket currentAPIMarket = marketList[marketListIndx];	
			currentAPIMarket.deserializeZeroGC(buffer);
		}
	}

	public void serialize(ZeroGCProtoByteBuffer buffer) {
		buffer.putMFString(name);
		buffer.putMFString(exchangeName);
		buffer.putInt(feedID);
		buffer.putLong(flags);
		// A null list is written as length 0 and reads back as the cached empty array rather than
		// null.
		if(marketList == null) {
			buffer.putLength(0);
		} else {
			buffer.putLength(marketList.length);
			for (int i=0;i<marketList.length;i++) {
				marketList[i].serialize(buffer);
			}
		}
		
	}

	public java.lang.String toString() {
		StringBuffer buf = new StringBuffer();
		String pfx = "<APIFeed ";
		TextWriter wr = new 
			TextWriter(buf, true, 0);
		// Wraps the parenthesised field dump in "<APIFeed " and ">".
		wr.write_raw(pfx); dump(wr); wr.write_raw(">");
		return buf.toString();
	}

	protected void dump(TextWriter wr ) {
		TextWriter.State __state = wr.push("(", false);

		wr.newfield();
		wr.write_raw("name="); wr.write(name);

		wr.newfield();
		wr.write_raw("exchangeName="); wr.write(exchangeName);

		wr.newfield();
		wr.write_raw("feedID="); wr.write(feedID);

		wr.newfield();
		wr.write_raw("flags="); wr.write(flags);

		wr.newfield();
		// Markets go inside brackets, one field each, and null entries print as NULL.
		wr.write_raw("marketList="); TextWriter.State __marketList_state = wr.push("[", false);
		if (this.marketList != null) {
			for(APIMarket __i : this.marketList) {
				wr.newfield();
				if (__i != null) {
					__i.dump(wr);
				} else {
					wr.write_raw("NULL");
				}
			}
		}
		wr.pop("]", __marketList_state);

		wr.pop(")", __state);
	}

}
