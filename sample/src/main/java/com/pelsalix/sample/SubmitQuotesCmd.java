/*
 * Builds a batch of quotes from one line and sends them through a market-maker client, in answer
 * to a quote request stored in the tool under its ID. Each quote ID is also recorded against that
 * request ID in the tool's map.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.MFQuote;
import com.pelsalix.api.QuoteRequest;
import com.pelsalix.api.Side;

import java.util.ArrayList;
import java.util.regex.Matcher;

class SubmitQuotesCmd extends ToolCmd {
    SubmitQuotesCmd(SubTool tool) {
        super(tool, "submitQuotes[ \t]+([A-Za-z0-9/,-_:]+)[ \t]+((([A-Za-z0-9\\./,]+)[ \t]*)+)");
    }
    public String getBlurb() {
        return "submitQuotes quoteReqID <quoteID,price,amount,side>+";
    }
    public void execute(Matcher matcher) {
        ArrayList<MFQuote> quotes = new ArrayList<>();
        String quoteReqID = matcher.group(1);
        QuoteRequest req = tool._quoteRequests.get(quoteReqID);
        // Group 2 holds every tuple, so "q1,1.25,100,BID q2,1.26,50,OFR" splits into two
        // quoteID,price,amount,side tuples.
        final String[] quoteTuples = matcher.group(2).split("[ \t]+");
        for (String quoteTuple : quoteTuples) {
           String[] tuple = quoteTuple.split(",");
           String quoteID = tuple[0];
           tool._quoteIDMap.put(quoteID, quoteReqID);
           MFFloat price = new MFFloat(tuple[1]);
           MFFloat amount = new MFFloat(tuple[2]);
           // valueOf needs the exact enum constant name, such as BID.
           Side side = Side.valueOf(tuple[3]);
           quotes.add(new MFQuote(quoteID, price, amount, side, ""));
        }
        System.err.println("Request "+req);
        APIResult result =
            ((MFMarketMaker)tool.client).submitQuotes(req, quotes.toArray(new MFQuote[0]));
        System.out.println("Submitted quotes for quoteReqID="+quoteReqID+", result="+result+": "+quotes);
    }
}
