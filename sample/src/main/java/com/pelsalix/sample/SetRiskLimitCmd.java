/*
 * Parses a setlimit command into one risk limit for a group, optionally scoped to a feed and a
 * market, with six limit values. It sends the limit through setRisk, under the given request ID,
 * on the client cast to MFAdmin.
 */
package com.pelsalix.sample;

import com.pelsalix.api.MFAdmin;
import com.pelsalix.api.MFClientBase;
import com.pelsalix.api.MFDecimal;

import java.util.regex.Matcher;

class SetRiskLimitCmd extends ToolCmd
{
    SetRiskLimitCmd(SubTool tool)
    {
        // Groups 3 and 4 are the numeric feed and market IDs. Groups 5 to 10 are nop, dsl,
        // position, pending, order quantity and throttle, each either NDA or an optionally
        // negative token of digits, letters or commas with an optional fractional part.
        super(tool, "setlimit[ \t]+([A-Za-z0-9/]+)[ \t]+([A-Za-z0-9/]+)[ \t]+([0-9]+)[ \t]+([0-9]+)[ \t]+(-?[0-9,a-z,A-Z]+[\\.]?[0-9]*|NDA)[ \t]+(-?[0-9,a-z,A-Z]+[\\.]?[0-9]*|NDA)[ \t]+(-?[0-9,a-z,A-Z]+[\\.]?[0-9]*|NDA)[ \t]+(-?[0-9,a-z,A-Z]+[\\.]?[0-9]*|NDA)[ \t]+(-?[0-9,a-z,A-Z]+[\\.]?[0-9]*|NDA)[ \t]+(-?[0-9,a-z,A-Z]+[\\.]?[0-9]*|NDA)");
    }

    @Override
    public String getBlurb()
    {
        return "setlimit <clRequestID> <groupName> " +
                "(<feedID>|0) (<marketID>|0) " +
                "(<nop>|NDA) (<dsl>|NDA) " +
                "(<pos>|NDA) (<pending>|NDA) " +
                "(<orderQty>|NDA) (<throttle>|NDA)";
    }

    @Override
    public void execute(Matcher mo)
    {
        MFClientBase client = tool.client;
        String clRequestID = mo.group(1);
        String groupName = mo.group(2);
        int feedID = Integer.parseInt(mo.group(3));
        // A typed 0 is passed on as FEED_ALL; marketID below maps it to MARKET_ALL.
        if (feedID == 0)
            feedID = MFClientBase.FEED_ALL;
        int marketID = Integer.parseInt(mo.group(4));
        if (marketID == 0)
            marketID = MFClientBase.MARKET_ALL;

        // Each value string, including the literal NDA, goes straight to MFDecimal.valueOf.
        MFDecimal nop = MFDecimal.valueOf(mo.group(5));
        MFDecimal dsl = MFDecimal.NDA;
        MFDecimal pos = MFDecimal.NDA;
        MFDecimal pending = MFDecimal.NDA;
        MFDecimal orderQty = MFDecimal.NDA;
        MFDecimal throttle = MFDecimal.NDA;
    	dsl = MFDecimal.valueOf(mo.group(6));
    	pos = MFDecimal.valueOf(mo.group(7));
    	pending = MFDecimal.valueOf(mo.group(8));
    	orderQty = MFDecimal.valueOf(mo.group(9));
    	throttle = MFDecimal.valueOf(mo.group(10));

        // The printed IDs are the mapped values, so a typed 0 shows as the value of FEED_ALL or
        // MARKET_ALL.
        System.out.println("Setting limit for: " + groupName +  ", feedID=" + feedID + ", marketID=" + marketID);
        MFClientBase.RiskLimit limit = new MFClientBase.RiskLimit(groupName);
        limit.setFeedID(feedID).setMarketID(marketID);
        // The limit is then sent alone in a one-element array, and the cast there needs
        // tool.client to be an MFAdmin, otherwise a ClassCastException is thrown.
        limit.setNop(nop).setDsl(dsl).setPosition(pos).setPending(pending).setOrderQty(orderQty).setThrottle(throttle);
        ((MFAdmin)client).setRisk(clRequestID, new MFClientBase.RiskLimit[]{limit});
    }
}
