/*
 * Handles the acceptTrade command. The number typed selects a trade held by the tool, and empty
 * order and execution IDs are filled from the trade's client timestamp. A fixed trade date is then
 * set and the trade goes to the market-maker client's acceptOrder, whose result is printed.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.NewOrder;

import java.util.regex.Matcher;

class AcceptTradeCmd extends ToolCmd {
  AcceptTradeCmd(SubTool tool) {
    super(tool, "acceptTrade[ \t]+([0-9]+)");
  }

  @Override
  public String getBlurb() {
    return "acceptTrade newTradeCount";
  }

  @Override
  public void execute(Matcher matcher) {
    NewOrder order = tool._newTrades.get(Integer.parseInt(matcher.group(1)));
    if (order.orderID.isEmpty()) {
      // Empty IDs fall back to the client timestamp as text, so when both were empty they end up
      // equal.
      order.orderID = order.timeApiClient+"";
    }
    if (order.execID.isEmpty()) {
      order.execID = order.timeApiClient+"";
    }
    order.tradeDate = 1421712000000000000L;
    APIResult res = ((MFMarketMaker)tool.client).acceptOrder(order);
    System.out.println("AcceptTrade: " + res);
  }
}
