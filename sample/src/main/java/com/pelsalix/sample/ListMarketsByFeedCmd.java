/*
 * Console command "markets <feed>": first checks that the feed name or id resolves, then prints
 * that feed's markets.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class ListMarketsByFeedCmd extends ToolCmd {
    ListMarketsByFeedCmd(SubTool tool) {
        super(tool, "markets[ \t]+([A-Za-z0-9/]+)");
    }
    public String getBlurb() {
        return "markets <feed-name-or-id>";
    }
    public void execute(Matcher matcher) {
        // An unknown feed is reported on stderr and nothing else is printed.
        if (Utils.parseFeed(tool.client, matcher.group(1)) == null) {
            System.err.println("Feed not found.");
            return;
        }
        Utils.printMarketsByFeed(tool.client, matcher.group(1));
    }
}
