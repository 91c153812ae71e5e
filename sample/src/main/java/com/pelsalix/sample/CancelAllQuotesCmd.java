/*
 * Handles cancelAllQuotes: builds a QuoteRequest carrying only the typed feed id and asks the
 * market-maker client to cancel quotes for it.
 */
package com.pelsalix.sample;

import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.QuoteRequest;

import java.util.regex.Matcher;

class CancelAllQuotesCmd extends ToolCmd {
  CancelAllQuotesCmd(SubTool tool) {
    super(tool, "cancelAllQuotes[ \t]+([0-9]+)");
  }

  @Override
  public String getBlurb() {
    return "cancelAllQuotes feedid";
  }

  @Override
  public void execute(Matcher matcher) {
    QuoteRequest req = new QuoteRequest();
    // The pattern requires digits, so group 1 is set; a number beyond int range makes parseInt
    // throw, which the shell reports.
    req.feedID = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) : -1;
    ((MFMarketMaker)tool.client).cancelQuotes(req);
    System.out.println("Canceling all quotes on " + matcher.group(1));
  }
}
