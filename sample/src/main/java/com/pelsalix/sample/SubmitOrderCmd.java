/*
 * Handles the "submit" console command. The pattern given to ToolCmd splits the line into order
 * name, feed, market, side, amount, price and two optional clauses. execute turns those groups
 * into API values, calls submitOrder on the tool's client through ToolCmd's reflect helper and
 * prints the result. Feed and market names are resolved through Utils, and an unknown one ends the
 * command with an error message.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;
import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.OrderType;
import com.pelsalix.api.Pair;
import com.pelsalix.api.Side;
import com.pelsalix.api.TimeInForce;

import java.util.regex.Matcher;

class SubmitOrderCmd extends ToolCmd
{
    SubmitOrderCmd(SubTool tool)
    {
        // Numbers need a leading digit, so "5." and "5.25" match but ".5" does not; the order-type
        // clause must carry all three numbers together, and the blurb lists both clauses even
        // though they are optional.
        super(
            tool,
            "submit[ \t]+([A-Za-z0-9/]+)"
                + "[ \t]+([A-Za-z0-9/]+)"
                + "[ \t]+([A-Za-z0-9/]+)"
                + "[ \t]+(bid|ask)"
                + "[ \t]+([0-9]+[\\.]?[0-9]*)"
                + "[ \t]+([0-9]+[\\.]?[0-9]*)"
                + "([ \t]+(gtc|ioc|day|fok))?"
                + "([ \t]+(market|limit|stop|stoplimit|marketlimit)[ \t]+([0-9]+[\\.]?[0-9]*)[ \t]+([0-9]+[\\.]?[0-9]*)[ \t]+([0-9]+[\\.]?[0-9]*))?"
                );
    }

    @Override
    public String getBlurb()
    {
        return "submit <order-name> <feed> <market> <bid | ask> <amount> <price> <time-in-force> <order-type> <stop-price> <max-show> <min-amount>";
    }

    @Override
    public void execute(Matcher mo)
    {
        String clOrdID = mo.group(1);

        APIFeed feed = Utils.parseFeed(this.tool.client, mo.group(2));
        if (feed == null)
        {
            System.err.println("Feed not found.");
            return;
        }
        int feedID = feed.feedID;

        APIMarket market = Utils.parseMarket(this.tool.client, feed, mo.group(3));
        if (market == null)
        {
            System.err.println("Market not found.");
            return;
        }
        int marketID = market.marketID;

        // The pattern allows only bid or ask here, so ask maps to Side.OFR.
        Side side = mo.group(4).equals("bid") ? Side.BID : Side.OFR;
        MFFloat amount = MFFloat.valueOf(mo.group(5));
        MFFloat price = MFFloat.valueOf(mo.group(6));

        // Without a time-in-force clause, or with "ioc", the order stays IOC.
        TimeInForce tif = TimeInForce.IOC;
        if (mo.group(7) != null)
        {
            if (mo.group(8).equals("gtc"))
                tif = TimeInForce.GTC;
            else if (mo.group(8).equals("day"))
                tif = TimeInForce.DAY;
            else if (mo.group(8).equals("fok"))
                tif = TimeInForce.FOK;
        }

        // Without the type clause the order is a limit order with stop price, max show and min
        // amount set to NA; "limit" in the clause keeps LIMIT but still requires the three
        // numbers.
        OrderType ordType = OrderType.LIMIT;
        MFFloat stopPrice = MFFloat.NA;
        MFFloat maxShow = MFFloat.NA;
        MFFloat minAmount = MFFloat.NA;
        if (mo.group(9) != null)
        {
            if (mo.group(10).equals("market"))
                ordType = OrderType.MARKET;
            else if (mo.group(10).equals("stop"))
                ordType = OrderType.STOP;
            else if (mo.group(10).equals("stoplimit"))
                ordType = OrderType.STOPLIMIT;
            else if (mo.group(10).equals("marketlimit"))
                ordType = OrderType.MARKETLIMIT;
            stopPrice = MFFloat.valueOf(mo.group(11));
            maxShow = MFFloat.valueOf(mo.group(12));
            minAmount = MFFloat.valueOf(mo.group(13));
        }

        // Arguments go in this fixed order, with the three clause numbers before ordType and tif,
        // and must match submitOrder's parameters in that order; the result is cast unchecked to a
        // Pair of status and Long.
        @SuppressWarnings("unchecked")
        Pair<APIResult, Long> result = (Pair<APIResult, Long>)super.reflect(this.tool.client,
            "submitOrder",
             clOrdID,
             feedID,
             marketID,
             side,
             amount,
             price,
             stopPrice,
             maxShow,
             minAmount,
             ordType,
             tif
         );

        System.out.println("Submitted order: '" + clOrdID + "' (" + result + ")");
    }
}
