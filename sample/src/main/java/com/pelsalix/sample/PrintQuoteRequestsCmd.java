/*
 * Handles the command printQuoteRequests by printing the tool's stored _quoteRequests to standard
 * output; no arguments are parsed.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class PrintQuoteRequestsCmd extends ToolCmd
{

  PrintQuoteRequestsCmd(SubTool tool)
  {
    super(tool, "printQuoteRequests");
  }

  @Override
  public String getBlurb()
  {
    return "printQuoteRequests";
  }

  @Override
  public void execute(Matcher mo)
  {
    System.out.println("QuoteRequests: '" + tool._quoteRequests);
  }
}
