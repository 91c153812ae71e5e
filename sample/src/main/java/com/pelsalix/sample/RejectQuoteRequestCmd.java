/*
 * Rejects a stored quote request by ID, using a reason chosen from a keyword plus free text. It
 * calls rejectQuoteRequest on the client cast to MFMarketMaker and prints the result.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.QuoteRequest;
import com.pelsalix.api.QuoteRequestRejectReason;

import java.util.regex.Matcher;

class RejectQuoteRequestCmd extends ToolCmd
{
    RejectQuoteRequestCmd(SubTool tool)
    {
        // Group 2 holds the optional reason and text together, group 3 is the keyword and group 4
        // is all the remaining text.
        super(tool, "rejectQuoteRequest[ \t]+([A-Za-z0-9/]+)([ \t]+(na|pass|symbol|limit)[ \t]+(.*))?");
    }

    @Override
    public String getBlurb()
    {
        return "rejectQuoteRequest <quoteReqID> <pass(default)|na|symbol|limit> <text>";
    }

    @Override
    public void execute(Matcher mo)
    {
        String quoteReqID = mo.group(1);
        QuoteRequest request = tool._quoteRequests.get(quoteReqID);
        String text = "";
        // PASS stays when no reason is given or the keyword is pass; na, symbol and limit map to
        // the other three reasons.
        QuoteRequestRejectReason reason = QuoteRequestRejectReason.PASS;
        if (mo.group(2) != null) {
            if (mo.group(3).equals("na"))
            	reason = QuoteRequestRejectReason.NOT_AVAILABLE;
            else if (mo.group(3).equals("symbol"))
            	reason = QuoteRequestRejectReason.UNKNOWN_SYMBOL;
            else if (mo.group(3).equals("limit"))
            	reason = QuoteRequestRejectReason.EXCEEDS_LIMIT;
            // When group 2 matched, group 4 is non-null but may be empty.
            if (mo.group(4) != null)
            	text = mo.group(4);
        }

        APIResult result = ((MFMarketMaker)tool.client).rejectQuoteRequest(request, reason, text);
        System.out.println("RejectQuoteRequest: " + quoteReqID + ", " + result);
    }
}
