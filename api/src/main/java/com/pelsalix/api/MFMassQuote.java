package com.pelsalix.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* <b>Mutable:</b> yes<br/>
*
* <b>Properties:</b><br/>
* <table>
* <tr><th>Property</th><th>Type</th><th>Description</th></tr>
* <tr><td>feedID</td><td>int</td><td>used feed</td></tr>
* <tr><td>marketID</td><td>int</td><td>used market</td></tr>
* <tr><td>quoteReqID</td><td>String</td><td>quote request id</td></tr>
* <tr><td>mdStreamID</td><td>String</td><td>market data stream id</td></tr>
* <tr><td>settlDate</td><td>long</td><td>settlement date</td></tr>
* <tr><td>quotes</td><td>MFQuote[]</td><td>list of quotes</td></tr>
* <tr><td>timeApiClient</td><td>long</td><td>Timestamp: API client</td></tr>
* <tr><td>timeApiServer</td><td>long</td><td>Timestamp: API server</td></tr>
* <tr><td>timeHandler</td><td>long</td><td>Timestamp: API client handler</td></tr>
* <tr><td>detail</td><td>String</td><td>optional detailed information</td></tr>
* </table>
* <p>
*
*/


public final class MFMassQuote
         implements IMessage,
                    Comparable<MFMassQuote>, Serializable {
    private static final long serialVersionUID = 1524248521l;

    /**
    * Feed ID
    */
    public int feedID;

    /**
    * Market ID
    */
    public int marketID;

    /**
    * ID of the QuoteRequest this quote was submitted as a response to
    */
    public String quoteReqID;

    /**
    * Market data stream ID
    */
    public String mdStreamID;

    /**
    * Settlement date
    */
    public long settlDate;

    /**
    * List of quotes
    */
    public MFQuote[] quotes;

    /**
    * Timestamp: set at the API client
    */
    public long timeApiClient;

    /**
    * Timestamp: set at the API server
    */
    public long timeApiServer;

    /**
    * Timestamp: sent to API client handler
    */
    public long timeHandler;

    /**
    * Optional detailed information
    */
    public String detail;

    @Override
    public int getMsgType() {
        return -1;
    }

    /**
     * Default constructor
     */
    public MFMassQuote () {
    }

    /**
     * Creates the object from the buffer contents
     * @param buffer byte buffer to read from
     */
    protected MFMassQuote (ProtoByteBuffer buffer) {

        super();
        // Fields are read in the same order that serialize writes them.
        deserialize (buffer);
    }

    /**
     * Constructor with arguments
     * @param feedID Feed ID
     * @param marketID Market ID
     * @param quoteReqID ID of the QuoteRequest this quote was submitted as a response to
     * @param mdStreamID Market data stream ID
     * @param settlDate Settlement date
     * @param quotes list of quotes
     * @param timeApiClient Timestamp: set at the API client
     * @param timeApiServer Timestamp: set at the API server
     * @param timeHandler Timestamp: sent to API client handler
     * @param detail Optional detailed information
     */
    public MFMassQuote (final int feedID, final int marketID,
                         final String quoteReqID, final String mdStreamID,
                         final long settlDate, final MFQuote[] quotes,
                         final long timeApiClient, final long timeApiServer,
                         final long timeHandler, final String detail) {

        this.feedID = feedID;
        this.marketID = marketID;
        this.quoteReqID = quoteReqID;
        this.mdStreamID = mdStreamID;
        this.settlDate = settlDate;
        this.quotes = quotes;
        this.timeApiClient = timeApiClient;
        this.timeApiServer = timeApiServer;
        this.timeHandler = timeHandler;
        this.detail = detail;
    }

    @Override
    @SuppressWarnings("unused")
    public boolean equals (Object rhs) {
        // A null rhs casts to null and falls through to false. Any other type fails the cast and
        // returns false.
        if (this == rhs)
            return true;

        MFMassQuote _r = null;
        try {
            _r = (MFMassQuote)rhs;
        } catch (ClassCastException ex) {
            return false;
        }//try-catch

        if (_r != null) {
            if (feedID != _r.feedID)
                return false;
            if (marketID != _r.marketID)
                return false;
            if (!(quoteReqID == _r.quoteReqID || quoteReqID != null &&
                    quoteReqID.equals(_r.quoteReqID)))
                return false;
            if (!( mdStreamID == _r.mdStreamID || mdStreamID != null &&
                    mdStreamID.equals(_r.mdStreamID)))
                return false;
            if (settlDate != _r.settlDate)
                return false;

            // Compares element by element with MFQuote.equals. A null array equals only another
            // null array, so null and an empty array differ.
            if (!Arrays.equals(quotes, _r.quotes))
                return false;
            if (timeApiClient != _r.timeApiClient)
                return false;
            if (timeApiServer != _r.timeApiServer)
                return false;
            if (timeHandler != _r.timeHandler)
                return false;
            if (!(detail == _r.detail || detail != null &&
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
    @SuppressWarnings("unused")
    public int compareTo (MFMassQuote rhs) {

        // A null rhs ranks this object first.
        if (rhs == null)
            return -1;

        int c0 = ComparatorUtil.compareTo(feedID, rhs.feedID);
        if (c0 != 0)
            return c0;
        int c1 = ComparatorUtil.compareTo(marketID, rhs.marketID);
        if (c1 != 0)
            return c1;
        int c2 = quoteReqID.compareTo(rhs.quoteReqID);
        if (c2 != 0)
            return c2;
        int c3 = mdStreamID.compareTo(rhs.mdStreamID);
        if (c3 != 0)
            return c3;
        int c4 = ComparatorUtil.compareTo(settlDate, rhs.settlDate);
        if (c4 != 0)
            return c4;
        // Quotes compare pairwise over the shorter array, then the shorter array ranks first; a
        // null array ranks before any other. Elements must be non-null.
        int n = quotes == null || rhs.quotes == null ? 0 : Math.min(quotes.length, rhs.quotes.length);
        for (int i = 0; i < n; i++) {

            int c5 = quotes[i].compareTo(rhs.quotes[i]);
            if (c5 != 0)
                return c5;
        }//for
        int cLen = ComparatorUtil.compareTo(quotes == null ? -1 : quotes.length, rhs.quotes == null ? -1 : rhs.quotes.length);
        if (cLen != 0)
            return cLen;
        int c6 = ComparatorUtil.compareTo(timeApiClient, rhs.timeApiClient);
        if (c6 != 0)
            return c6;
        int c7 = ComparatorUtil.compareTo(timeApiServer, rhs.timeApiServer);
        if (c7 != 0)
            return c7;
        int c8 = ComparatorUtil.compareTo(timeHandler, rhs.timeHandler);
        if (c8 != 0)
            return c8;
        int c9 = detail.compareTo(rhs.detail);
        if (c9 != 0)
            return c9;
        return 0;
    }//compareTo

    @Override
    @SuppressWarnings("unused")
    public int hashCode() {
        // Each field folds in as h = 5*h + value, so feedID 2 then marketID 3 gives 13. Null
        // strings and a null array are skipped rather than counted as zero. Array elements must be
        // non-null.
        int __h = 0;
        __h = 5 * __h + feedID;
        __h = 5 * __h + marketID;
        if (quoteReqID != null)
            __h = 5 * __h + quoteReqID.hashCode();
        if (mdStreamID != null)
            __h = 5 * __h + mdStreamID.hashCode();
        // The cast keeps only the low 32 bits of the long, and the same holds for the timestamps
        // below.
        __h = 5 * __h + (int)settlDate;
        if (quotes != null) {
            for (int __i0 = 0; __i0 < quotes.length; __i0++) {
                __h = 5 * __h + quotes[__i0].hashCode();
            }//for
        }//if
        __h = 5 * __h + (int)timeApiClient;
        __h = 5 * __h + (int)timeApiServer;
        __h = 5 * __h + (int)timeHandler;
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

        // Fields are read one after another with no per-field marker, so the order here must
        // change together with serialize.
        feedID = buffer.getInt();
        marketID = buffer.getInt();
        quoteReqID = buffer.getString();
        mdStreamID = buffer.getString();
        settlDate = buffer.getLong();

        int quotesSize = buffer.getLength();
        // A negative length is rejected before any quote is read.
        if (quotesSize < 0)
            throw new IllegalArgumentException("Invalid quotes length: " + quotesSize);
        List<MFQuote> quotesList = new ArrayList<MFQuote>();
        for (int quotesIndx = 0; quotesIndx < quotesSize; quotesIndx++) {
            MFQuote currentMFQuote = new MFQuote();
            currentMFQuote.deserialize(buffer);
            quotesList.add(currentMFQuote);
        }//for
        // Always leaves a non-null array, which is empty when the length is zero.
        quotes = quotesList.toArray(new MFQuote[quotesList.size()]);
        timeApiClient = buffer.getLong();
        timeApiServer = buffer.getLong();
        timeHandler = buffer.getLong();
        detail = buffer.getString();
    }//deserialize

    /**
     * Writes all fields into the buffer
     * @param buffer byte buffer to write into
     */
    @Override
    public void serialize (ProtoByteBuffer buffer) {

        buffer.putInt(feedID);
        buffer.putInt(marketID);
        buffer.putString(quoteReqID);
        buffer.putString(mdStreamID);
        buffer.putLong(settlDate);

        // A null array is written as length 0 and reads back as an empty array, so equals reports
        // a difference after a round trip.
        if (quotes == null)
            buffer.putLength(0);
        else {
            buffer.putLength(quotes.length);
            for (int i = 0; i < quotes.length; i++) {
                // Every element must be non-null.
                quotes[i].serialize(buffer);
            }//for
        }//if
        buffer.putLong(timeApiClient);
        buffer.putLong(timeApiServer);
        buffer.putLong(timeHandler);
        buffer.putString(detail);
    }//serialize

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String pfx = "<MFMassQuote ";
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
        TextWriter.State __state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("feedID=");
        wr.write(feedID);
        wr.newfield();
        wr.write_raw("marketID=");
        wr.write(marketID);
        wr.newfield();
        wr.write_raw("quoteReqID=");
        wr.write(quoteReqID);
        wr.newfield();
        wr.write_raw("mdStreamID=");
        wr.write(mdStreamID);
        wr.newfield();
        wr.write_raw("settlDate=");
        wr.write(settlDate);
        wr.newfield();
        wr.write_raw("quotes=");
        TextWriter.State __state_0 = wr.push("[", false);
        if (quotes != null) {
            for (MFQuote item : quotes) {
                wr.newfield();
                // Null elements print as NULL instead of failing.
                if (item != null) {
                    item.dump(wr);
                } else {
                    wr.write_raw("NULL");
                }//if
            }//for
        }//if
        wr.pop("]", __state_0);
        wr.newfield();
        wr.write_raw("timeApiClient=");
        wr.write(timeApiClient);
        wr.newfield();
        wr.write_raw("timeApiServer=");
        wr.write(timeApiServer);
        wr.newfield();
        wr.write_raw("timeHandler=");
        wr.write(timeHandler);
        wr.newfield();
        wr.write_raw("detail=");
        wr.write(detail);
        wr.pop(")", __state);
    }//dump

}//MFMassQuote
