/*
 * Drops all of the client's subscriptions through a reflected unsubscribeAll call; "unsub all" and
 * "unsubscribe all" both match.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class UnsubscribeAllCmd extends ToolCmd {
    UnsubscribeAllCmd(SubTool tool) {
        super(tool, "unsub(scribe)?[ \t]+all");
    }
    public String getBlurb() {
        return "unsub all";
    }
    public void execute(Matcher matcher) {
        System.out.println("Unsubscribing all subscriptions.");
        super.reflect(tool.client, "unsubscribeAll");
    }
}
