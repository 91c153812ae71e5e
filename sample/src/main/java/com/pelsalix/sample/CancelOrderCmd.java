/*
 * Handles cancel: the first name labels the cancel request and the second names the order, and
 * both are passed in that order to the client's cancelOrder through reflect.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class CancelOrderCmd extends ToolCmd {
  CancelOrderCmd(SubTool tool) {
    super(tool, "cancel[ \t]+([A-Za-z0-9/]+)[ \t]+([A-Za-z0-9/]+)");
  }

  @Override
  public String getBlurb() {
    return "cancel <cancel-order-name> <order-name>";
  }

  @Override
  public void execute(Matcher matcher) {
    String corder = matcher.group(1);
    String order = matcher.group(2);
    System.out.println("Cancelling order: '" + order + "'.");
    super.reflect (tool.client, "cancelOrder",  corder, order);
    }
}
