/*
 * Rejects a recorded new order, looked up in tool._newTrades by the typed number, with the text
 * manualReject, and prints the client's result.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.NewOrder;

import java.util.regex.Matcher;

class RejectTradeCmd extends ToolCmd
{
  RejectTradeCmd(SubTool tool)
  {
    super(tool, "rejectTrade[ \t]+([0-9]+)");
  }

  @Override
  public String getBlurb()
  {
    return "rejectTrade newTradeCount";
  }

  @Override
  public void execute(Matcher mo)
  {
    // The regex allows only digits, but a number beyond int range makes parseInt throw
    // NumberFormatException.
    NewOrder newOrder = tool._newTrades.get(Integer.parseInt(mo.group(1)));
    APIResult result = ((MFMarketMaker)tool.client).rejectOrder(newOrder, "manualReject");
    System.out.println("RejectTrade: " + result);
  }
}
