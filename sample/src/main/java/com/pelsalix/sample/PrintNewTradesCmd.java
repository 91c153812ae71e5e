/*
 * Handles the exact command printNewTrades by printing the tool's _newTrades collection to
 * standard output.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class PrintNewTradesCmd extends ToolCmd
{

  PrintNewTradesCmd(SubTool tool)
  {
    super(tool, "printNewTrades");
  }

  @Override
  public String getBlurb()
  {
    return "printNewTrades";
  }

  @Override
  public void execute(Matcher mo)
  {
    System.out.println("NewTrades: '" + tool._newTrades);
  }
}
