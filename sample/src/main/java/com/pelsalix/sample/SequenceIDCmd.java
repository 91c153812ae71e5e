/*
 * Console command "seqid <feed>": checks that the feed resolves, then has Utils print its sequence
 * id.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class SequenceIDCmd extends ToolCmd {
    SequenceIDCmd(SubTool tool) {
        super(tool, "seqid[ \t]+([A-Za-z0-9/]+)");
    }
    public String getBlurb() {
        return "seqid <feed-name-or-id>";
    }
    public void execute(Matcher matcher) {
        // An unknown feed prints an error to stderr and returns early.
        if (Utils.parseFeed(tool.client, matcher.group(1)) == null) {
            System.err.println("Feed not found.");
            return;
        }
        Utils.printSequenceID(tool.client, matcher.group(1));
    }
}
