/*
 * Stores the default trade action and, when given, a settlement value in the tool's fields;
 * nothing is sent to the client.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class TradeActionCmd extends ToolCmd {
    TradeActionCmd(SubTool tool) {
        super(tool, "tradeAction[ \t]+(accept|reject|manual)([ \t]+([0-9]*))?");
    }
    public String getBlurb() {
        return "tradeAction <accept|reject|manual> <optional-settldate>";
    }
    public void execute(Matcher matcher) {
        tool._defaultTradeAction = matcher.group(1);
        // Group 2 includes the leading blank, so when no value is given the earlier settlement
        // value stays.
        if (matcher.group(2) != null)
            tool._settlDate = Long.parseLong(matcher.group(3));
        System.out.println("TradeAction: "+tool._defaultTradeAction);
    }
}
