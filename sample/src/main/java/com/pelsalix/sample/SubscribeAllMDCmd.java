/*
 * Subscribes to market data for every feed and market through reflection after setting stickiness;
 * leaving out "sticky" sets it false rather than keeping an earlier setting.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class SubscribeAllMDCmd extends ToolCmd {
    SubscribeAllMDCmd(SubTool tool) {
        super(tool, "sub(scribe)?[ \t]+allmd([ \t]+sticky)?");
    }
    public String getBlurb() {
        return "sub allmd <optional-sticky>";
    }
    public void execute(Matcher matcher) {
        boolean sticky = (matcher.group(2) != null);
        System.out.println("Subscribing to all available feeds and markets.");
        tool.client.setStickySubscriptions(sticky);
        super.reflect(tool.client, "subscribeAllMD");
    }
}
