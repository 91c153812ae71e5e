/*
 * Holds a list of APIFeed entries and moves it to and from a ZeroGCProtoByteBuffer as a length
 * followed by each feed. deserializeZeroGC and deepCopy get their array from
 * recycleZeroGCfeedsListArray. That method keeps one array of ready-made APIFeed objects for each
 * length below 512, so each feed is then overwritten in place. equals, compareTo and hashCode walk
 * the array element by element, and toString and dump render it through TextWriter.
 */
package com.pelsalix.zerogc.api;

import java.io.Serializable;
import java.util.Arrays;

/**
 * @exclude
 * Configuration information for the data feeds, carried as an array of <code>APIFeed</code> instances.
 */
final class ConfigMessage implements IMessage, Comparable<ConfigMessage>, Serializable {
    public static final int ID = 0xFA06;

    private static final long serialVersionUID = 1524248522L;

    /**
     * List of feeds
     */
    public APIFeed[] feedsList;
    /* Cached feed arrays, indexed by array length, reused on deserialization. */
    public APIFeed[][] recycleableZeroGCfeedsList = new APIFeed[512][];
    /**
     * Sizes 0 to 511 return this instance's cached array for that length, which is built and
     * filled on first use. Sizes of 512 or more get a fresh array each time. Equal lengths share
     * one array, so a second three-feed read overwrites the same three APIFeed objects the first
     * read returned.
     */
    public APIFeed[] recycleZeroGCfeedsListArray(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Invalid feedsList length: " + size);
        }
        if (size >= recycleableZeroGCfeedsList.length) {
            APIFeed[] feeds = new APIFeed[size];
            for (int i = 0; i < size; i++)
                feeds[i] = new APIFeed();
            return feeds;
        }
        // A length of 0 is cached as well, as an empty array.
        if (recycleableZeroGCfeedsList[size] == null) {
            recycleableZeroGCfeedsList[size] = new APIFeed[size];

            for (int i = 0; i < size; i++)
                recycleableZeroGCfeedsList[size][i] = new APIFeed();

        }
        return recycleableZeroGCfeedsList[size];
    }

    @Override
    public int getMsgType() {
        return ConfigMessage.ID;
    }

    public ConfigMessage() {

    }

    /**
     * Essentially an inflater
     */
    protected ConfigMessage(ZeroGCProtoByteBuffer buffer) {
        deserializeZeroGC(buffer);
    }


    private ConfigMessage(APIFeed[] feedsList) {
        this.feedsList = feedsList;
    }

    public void deepCopy(ConfigMessage src) {
        int feedsListSize = src.feedsList.length;
        feedsList = recycleZeroGCfeedsListArray(feedsListSize);
        // Each element is filled through APIFeed.deepCopy, so src's feed objects are copied and
        // never shared.
        for (int feedsListIndx = 0; feedsListIndx < feedsListSize; feedsListIndx++) {
            feedsList[feedsListIndx].deepCopy(src.feedsList[feedsListIndx]);
        }
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs)
            return true;

        ConfigMessage other = null;
        try {
            other = (ConfigMessage) rhs;
        } catch (ClassCastException ex) {
        }

        if (other == null)
            return false;

        // Arrays.equals compares elements with equals, and two null lists count as equal.
        if (!Arrays.equals(feedsList, other.feedsList))
            return false;

        return true;
    }

    @Override
    public int compareTo(ConfigMessage rhs) {
        int c;

        if (rhs == null)
            return -1;

        // A null list sorts before a non-null one.
        if (feedsList == null || rhs.feedsList == null)
            return Boolean.compare(feedsList != null, rhs.feedsList != null);

        for (int i = 0; i < feedsList.length && i < rhs.feedsList.length; i++) {
            c = feedsList[i].compareTo(rhs.feedsList[i]);
            if (c != 0)
                return c;
        }

        // The common prefix matched, so the shorter list sorts first: [a,b] against [a,b,c] gives
        // Long.compare(2, 3), which is -1.
        return ComparatorUtil.compareTo(feedsList.length, rhs.feedsList.length);
    }

    @Override
    public int hashCode() {
        int hash = 0;

        if (feedsList != null) {
            // Each step multiplies the running hash by 5. Feed hashes 2 and 3 give 5*2+3 = 13.
            for (int i = 0; i < feedsList.length; i++)
                hash = 5 * hash + feedsList[i].hashCode();
        }

        return hash;
    }

    @Override
    public void deserializeZeroGC(ZeroGCProtoByteBuffer buffer) {
        // The length read from the buffer picks the array, so the feeds that follow must be
        // exactly that many.
        int feedsListSize = buffer.getLength();
        feedsList = recycleZeroGCfeedsListArray(feedsListSize);
        for (int feedsListIndx = 0; feedsListIndx < feedsListSize; feedsListIndx++) {
            APIFeed currentAPIFeed = feedsList[feedsListIndx];
            currentAPIFeed.deserializeZeroGC(buffer);
        }
    }

    @Override
    public void serialize(ZeroGCProtoByteBuffer buffer) {
        buffer.clear();
        buffer.initializeMessage(ID);

        /* Serialize feedsList array. */
        if (feedsList == null) {
            // A null list is written as length 0, so it reads back as an empty array and not as
            // null.
            buffer.putLength(0);
        } else {
            buffer.putLength(feedsList.length);

            for(int i = 0; i < feedsList.length; i++)
                feedsList[i].serialize(buffer);
        }

        buffer.finalizeMessage();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String pfx = "<ConfigMessage ";

        TextWriter wr = new TextWriter(buf, true, 0);

        wr.write_raw(pfx);

        dump(wr);

        wr.write_raw(">");

        return buf.toString();
    }

    protected void dump(TextWriter wr) {
        // Elements that are null are printed as NULL instead of being dumped.
        TextWriter.State state = wr.push("(", false);

        wr.newfield();
        wr.write_raw("feedsList=");

        TextWriter.State listState = wr.push("[", false);

        if (feedsList != null) {
            for (APIFeed item : feedsList) {
                wr.newfield();
                if (item != null) {
                    item.dump(wr);
                } else {
                    wr.write_raw("NULL");
                }
            }
        }

        wr.pop("]", listState);

        wr.pop(")", state);
    }
}
