package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;

import java.util.regex.Matcher;

class SubscribeMDCmd extends ToolCmd {
    SubscribeMDCmd(SubTool tool) {
        // Group 1 is the optional "scribe", 2 the feed, 3 the market, 5 the optional clSubID
        // (group 4 includes its leading blanks), and 6 "sticky". Group 4 is tried last, so a
        // lone trailing "sticky" is group 6, not a clSubID.
        super(tool, "sub(scribe)?[ \t]+md[ \t]+([A-Za-z0-9/]+)"
                    + "[ \t]+([A-Za-z0-9/]+)([ \t]+([A-Za-z0-9/]+))??([ \t]+sticky)?");
    }
    public String getBlurb() {
        return "sub md <feed-name-or-id> <market-name-or-id> <optional-clSubID> <optional-sticky>";
    }
    public void execute(Matcher matcher) {
        String feedStr = matcher.group(2);
        String marketStr = matcher.group(3);
        String clSubID = matcher.group(5);
        boolean sticky  = (matcher.group(6) != null);
        // reflect calls getClass() on every argument, so a null clSubID must become an empty
        // string.
        if (clSubID == null)
            clSubID = "";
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
        System.out.println("Subscribing to feed: "+feed.name+" market: "+market.name);
        // Set on every call, so omitting "sticky" clears an earlier sticky setting.
        tool.client.setStickySubscriptions(sticky);
        super.reflect(tool.client, "subscribeMD", feed.feedID, market.marketID, clSubID);
    }
}
