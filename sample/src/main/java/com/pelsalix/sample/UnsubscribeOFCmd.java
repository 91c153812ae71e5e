/*
 * Handles "unsub tr": resolves the feed by numeric ID or else by name, prints an error if none is
 * found, and otherwise calls the client's unsubscribeOF through reflect with the feed ID.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;

import java.util.regex.Matcher;

class UnsubscribeOFCmd extends ToolCmd {
    UnsubscribeOFCmd(SubTool tool) {
        // Only the "tr" keyword matches here; "of" is not accepted.
        super(tool, "unsub(scribe)?[ \t]+tr[ \t]+([A-Za-z0-9/]+)");
    }
    public String getBlurb() {
        return "unsub tr <feed-name-or-id>";
    }
    public void execute(Matcher matcher) {
        // Group 1 is the optional "scribe" suffix, so the feed is group 2.
        APIFeed feed = Utils.parseFeed(tool.client, matcher.group(2));
        if (feed == null) {
            System.err.println("Feed not found.");
            return;
        }
        System.out.println("Unsubscribing to feed: "+feed.name);
        super.reflect(tool.client, "unsubscribeOF", feed.feedID);
    }
}
