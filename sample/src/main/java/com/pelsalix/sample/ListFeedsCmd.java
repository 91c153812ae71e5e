/*
 * Console command "feeds": has Utils.printFeeds print the feeds of the tool's client.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class ListFeedsCmd extends ToolCmd {
    ListFeedsCmd(SubTool tool) {
        super(tool, "feeds");
    }
    public String getBlurb() {
        return "feeds";
    }
    public void execute(Matcher matcher) {
        Utils.printFeeds(tool.client);
    }
}
