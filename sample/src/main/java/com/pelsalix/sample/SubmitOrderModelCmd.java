/*
 * Parses a submitm line into order fields and resolves the feed and market, each by name or ID. It
 * then submits an order carrying a model ID through the client's submitOrder, found by reflection.
 * If either lookup fails, it prints to stderr and returns before anything is sent.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;
import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFClientBase;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.OrderType;
import com.pelsalix.api.Pair;
import com.pelsalix.api.Side;
import com.pelsalix.api.TimeInForce;

import java.util.regex.Matcher;

class SubmitOrderModelCmd extends ToolCmd {
    SubmitOrderModelCmd(SubTool tool) {
        // Groups in order are 1 order name, 2 feed, 3 market, 4 side, 5 amount, 6 price, 7 time in
        // force, 8 order type and 9 model ID; amount and price take digits with an optional dot,
        // such as 100 or 1.25.
        super(tool, "submitm[ \t]+([A-Za-z0-9/]+)"
                    + "[ \t]+([A-Za-z0-9/]+)[ \t]+([A-Za-z0-9/]+)"
                    + "[ \t]+(bid|ask)[ \t]+([0-9]+[\\.]?[0-9]*)[ \t]+([0-9]+[\\.]?[0-9]*)"
                    + "[ \t]+(gtc|ioc)[ \t]+(market|limit|stop|stoplimit|marketlimit)[ \t]+([A-Za-z0-9/]+)");
    }
    public String getBlurb() {
        return "submitm <order-name> <feed> <market> <bid | ask> <amount> <price> <time-in-force> <order-type> <modelID>";
    }
    public void execute(Matcher matcher) {
        String clOrdID = matcher.group(1);
        APIFeed feed = Utils.parseFeed(tool.client, matcher.group(2));
        if (feed == null) {
            System.err.println("Feed not found.");
            return;
        }

        int feedID = feed.feedID;

        APIMarket market = Utils.parseMarket(tool.client, feed, matcher.group(3));
        if (market == null) {
            System.err.println("Market not found.");
            return;
        }

        int marketID = market.marketID;

        // Group 4 can only be "bid" or "ask", so anything other than "bid" is ask and is sent as
        // OFR.
        Side side = matcher.group(4).equals("bid") ? Side.BID : Side.OFR;
        MFFloat amount = MFFloat.valueOf(matcher.group(5));
        MFFloat price = MFFloat.valueOf(matcher.group(6));
        TimeInForce tif = matcher.group(7).equals("gtc") ? TimeInForce.GTC : TimeInForce.IOC;

        // "limit" has no branch below and keeps this default.
        OrderType ordType = OrderType.LIMIT;

        if (matcher.group(8).equals("market"))
            ordType = OrderType.MARKET;
        else if (matcher.group(8).equals("stop"))
            ordType = OrderType.STOP;
        else if (matcher.group(8).equals("stoplimit"))
            ordType = OrderType.STOPLIMIT;
        else if (matcher.group(8).equals("marketlimit"))
            ordType = OrderType.MARKETLIMIT;

        String modelID = matcher.group(9);

        MFClientBase.OrderArgs args = new MFClientBase.OrderArgs().setModelID(modelID);

        // reflect maps the Integer IDs to int, so the lookup is submitOrder(String, int, int,
        // Side, MFFloat, MFFloat, OrderType, TimeInForce, OrderArgs); if the lookup or call
        // throws, result is null and prints as null.
        Pair<APIResult, Long> result =
        (Pair<APIResult, Long>)super.reflect(tool.client, "submitOrder",
                                        clOrdID, feedID, marketID,
                                        side, amount, price,
                                        ordType, tif, args);
        System.out.println("Submitted order: '"+clOrdID+"' ("+result+", "+modelID+")");
    }
}
