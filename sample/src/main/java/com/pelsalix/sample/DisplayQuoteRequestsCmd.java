/*
 * Handles displayQuoteRequests, setting the tool's _displayQuoteRequests flag to true for on and
 * false for off and printing the new value.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class DisplayQuoteRequestsCmd extends ToolCmd {
  DisplayQuoteRequestsCmd(SubTool tool) {
    super(tool, "displayQuoteRequests[ \t]+(on|off)");
  }

  @Override
  public String getBlurb() {
    return "displayQuoteRequests <on|off>";
  }

  @Override
  public void execute(Matcher matcher) {
    tool._displayQuoteRequests = matcher.group(1).equals("on");
    System.out.println("DisplayQuoteRequests: " + tool._displayQuoteRequests);
  }
}
