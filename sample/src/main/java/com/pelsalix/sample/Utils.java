/*
 * Shared lookups that turn user text into feeds and markets, plus printers for client state.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;
import com.pelsalix.api.MFClientBase;

class Utils {
    public static APIFeed parseFeed(MFClientBase client, String s) {
        APIFeed feed;
        // Text that parses as an int is always looked up as an ID, so "12" goes to getFeedByID and
        // "FX" to getFeedByName; a name made only of digits is never tried as a name.
        try {
            feed = client.getFeedByID(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            feed = client.getFeedByName(s);
        }
        return feed;
    }

    public static APIMarket parseMarket(MFClientBase client, APIFeed f, String s) {
        APIMarket market;
        try {
            // Same ID-first rule, scoped to feed f.
            market = client.getMarketByID(f, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            market = client.getMarketByName(f, s);
        }
        return market;
    }

    public static void printSignature(MFClientBase client) {
        System.out.println(client.getSignature());
    }

    public static void printSequenceID(MFClientBase client, String feedIdStr) {
        // feedIdStr must resolve to a feed, since the result is used without a null check.
        APIFeed feed = parseFeed(client, feedIdStr);
        System.out.println(Integer.toString(client.getSequenceID(feed.feedID)));
    }

    public static void printFeeds(MFClientBase client) {
        for (APIFeed f : client.getFeeds())
            System.out.println(f.name + " : " + f.feedID);
    }

    public static void printMarketsByFeed(MFClientBase client, String feedString) {
        APIFeed f = parseFeed(client, feedString);
        for (APIMarket m : f.marketList)
            System.out.println(m.name + " : " + m.marketID);
    }
}
