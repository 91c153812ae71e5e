/*
 * Handles cancelQuotes by resolving the typed id against three maps held by the tool and sending
 * the matching cancel to the market-maker client. The checks run in a fixed order: quote id, then
 * quote request id, then symbol. An id present in more than one map is handled by the first map
 * that contains it. An id found in none of them prints all three maps to help pick a valid one.
 */
package com.pelsalix.sample;

import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.QuoteRequest;

import java.util.regex.Matcher;

class CancelQuotesCmd extends ToolCmd {
  CancelQuotesCmd(SubTool tool) {
    super(tool, "cancelQuotes[ \t]+([A-Za-z0-9/,-_:]+)");
  }

  @Override
  public String getBlurb() {
    return "cancelQuotes <quoteID|quoteReqID>";
  }

  @Override
  public void execute(Matcher matcher) {
    // cancel quote by QuoteID
    String id = matcher.group(1);
    // A quote id maps to its quote request id, which then selects the stored QuoteRequest passed
    // with the quote id to cancelQuote.
    if (tool._quoteIDMap.containsKey(id)) {
      String quoteReqID= tool._quoteIDMap.get(id);
      QuoteRequest req = tool._quoteRequests.get(quoteReqID);
      ((MFMarketMaker)tool.client).cancelQuote(req, id);
      System.out.println("Canceling quoteReqID=" + quoteReqID + ", quoteID="+id);
    } else if (tool._quoteRequests.containsKey(id)) {
      // cancel quotes by individual quote request
      QuoteRequest req = tool._quoteRequests.get(id);
      ((MFMarketMaker)tool.client).cancelQuotes(req);
      System.out.println("Canceling quoteReqID=" + id);
    } else if (tool._quoteSymbolMap.containsKey(id)) {
      // cancel quote by market symbol
      QuoteRequest req = tool._quoteSymbolMap.get(id);
      ((MFMarketMaker)tool.client).cancelQuoteForSymbol(req, id);
      System.out.println("Canceling symbol=" + id);
    } else {
      System.out.println("Unable to cancel quote with the given id [" + matcher.group(1) + "]");
      System.out.println("QuoteIDs "+tool._quoteIDMap);
      System.out.println("QuoteRequests "+tool._quoteRequests);
      System.out.println("QuoteSymbols "+tool._quoteSymbolMap);
    }
  }
}
