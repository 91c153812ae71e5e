/*
 * Turns pricing subscription on or off for a numeric feed ID through the client, which must be a
 * market maker for the cast to succeed. The sticky flag is set before both the on and off calls.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFMarketMaker;

import java.util.regex.Matcher;

class SubscribePricingCmd extends ToolCmd {
    SubscribePricingCmd(SubTool tool) {
        super(tool, "subPricing[ \t]+(on|off)[ \t]+([0-9]+)([ \t]+sticky)?");
    }
    public String getBlurb() {
        return "subPricing <on|off> <feedID> <optional-sticky>";
    }
    public void execute(Matcher matcher) {
        boolean subscribe = matcher.group(1).equals("on");
        // A digit string beyond int range, such as 3000000000, makes parseInt throw.
        int feedID = Integer.parseInt(matcher.group(2));
        tool.client.setStickySubscriptions(matcher.group(3)!=null);
        APIResult result = subscribe ?
                ((MFMarketMaker)tool.client).subscribePricing(feedID, "subtool") :
                ((MFMarketMaker)tool.client).unsubscribePricing(feedID, "subtool");
        System.out.println("SubPricing: "+subscribe+", "+feedID+", "+result);
    }
}
