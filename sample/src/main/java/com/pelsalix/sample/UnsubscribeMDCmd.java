/*
 * Resolves a feed and then a market within that feed, each by name or ID, and calls
 * unsubscribeMD(int, int) through reflection. If either lookup fails, it prints to stderr and
 * stops.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;

import java.util.regex.Matcher;

class UnsubscribeMDCmd extends ToolCmd {
    UnsubscribeMDCmd(SubTool tool) {
        // Group 1 is the optional "scribe", 2 the feed and 3 the market; no client subscription ID
        // or sticky flag is accepted.
        super(tool, "unsub(scribe)?[ \t]+md[ \t]+([A-Za-z0-9/]+)"
                    + "[ \t]+([A-Za-z0-9/]+)");
    }
    public String getBlurb() {
        return "unsub md <feed-name-or-id> <market-name-or-id>";
    }
    public void execute(Matcher matcher) {
        String feedStr = matcher.group(2);
        String marketStr = matcher.group(3);
        APIFeed feed = Utils.parseFeed(tool.client, feedStr);
        if (feed == null) {
            System.err.println("Feed not found.");
            return;
        }
        APIMarket market = Utils.parseMarket(tool.client, feed, marketStr);
        if (market == null) {
            System.err.println("Market not found.");
            return;
        }
        System.out.println("Unsubscribing to feed: "+feed.name+" market: "+market.name);
        super.reflect(tool.client, "unsubscribeMD", feed.feedID, market.marketID);
    }
}
