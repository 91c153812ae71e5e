/*
 * Resolves one feed by name or ID and calls the client's subscribeOF(int) through reflection,
 * after setting stickiness from the optional trailing "sticky".
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;

import java.util.regex.Matcher;

class SubscribeOFCmd extends ToolCmd {
    SubscribeOFCmd(SubTool tool) {
        // Group 2 accepts "tr" or "of", but execute never reads it, so both keywords make the same
        // call.
        super(tool, "sub(scribe)?[ \t]+(tr|of)[ \t]+([A-Za-z0-9/]+)([ \t]+sticky)?");
    }
    public String getBlurb() {
        return "sub tr|of <feed-name-or-id> <optional-sticky>";
    }
    public void execute(Matcher matcher) {
        String feedStr = matcher.group(3);
        boolean sticky  = (matcher.group(4) != null);
        APIFeed feed = Utils.parseFeed(tool.client, feedStr);
        if (feed == null) {
            System.err.println("Feed not found.");
            return;
        }
        System.out.println("Subscribing to feed: "+feed.name);
        tool.client.setStickySubscriptions(sticky);
        super.reflect(tool.client, "subscribeOF", feed.feedID);
    }
}
