/*
 * Console command that resolves a feed by name or id and asks the client to replay it from a start
 * sequence id to an optional end id.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;

import java.util.regex.Matcher;

class ReplayCmd extends ToolCmd {
    ReplayCmd(SubTool tool) {
        // Without a last sequence id, -1 replays up to the latest.
        super(tool, "replay[ \t]+([A-Za-z0-9/]+)[ \t]+([0-9]+)([ \t]+(-?[0-9]+))?");
    }
    public String getBlurb() {
        return "replay <feed-name-or-id> <from-seq-id> <optional-to-seq-id>";
    }
    public void execute(Matcher matcher) {
        APIFeed feed = Utils.parseFeed(tool.client, matcher.group(1));
        if (feed == null) {
            System.err.println("Feed not found.");
            return;
        }
        // Group 2 is digits only, so parseInt can fail only on a value beyond int range.
        int from = Integer.parseInt(matcher.group(2));
        // Group 3 is the whole optional tail, so it alone decides whether an end was given. Group
        // 4 may be negative, as in "replay HOTSPOT 10 -1".
        int to = matcher.group(3) != null ? Integer.parseInt(matcher.group(4)) : -1;
        System.out.println("Replay: " + tool.client.replay(feed.feedID, from, to));
    }
}
