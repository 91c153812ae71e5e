/*
 * Parses a setusage command into one risk usage record for a group and market, holding bought and
 * sold base and counter amounts, and sends it through setRisk on the client cast to MFAdmin. An
 * optional tail sets the settlement date, the sync time and whether the update is a delta or a
 * replacement. Without the tail, the settlement date is SETTL_DATE_CASH, the sync time is now and
 * the update replaces.
 */
package com.pelsalix.sample;

import com.pelsalix.api.MFAdmin;
import com.pelsalix.api.MFClientBase;
import com.pelsalix.api.MFDecimal;
import com.pelsalix.api.MFUtil;

import java.util.regex.Matcher;

class SetRiskUsageCmd extends ToolCmd
{
  SetRiskUsageCmd(SubTool tool)
  {
    // Group 9 is the optional tail, and groups 10 to 12 are the settlement date, the sync time and
    // the delta or replace keyword.
    super(tool, "setusage[ \t]+([-_A-Za-z0-9/]+)[ \t]+([-_A-Za-z0-9/]+)[ \t]+([0-9]+)[ \t]+([0-9]+)" // <clRequestID> <groupName> (<feedID>|0) <marketID>
        + "[ \t]+(-?[0-9,A-Z,a-z]+[\\.]?[0-9]*)[ \t]+(-?[0-9,A-Z,a-z]+[\\.]?[0-9]*)"  //  <boughtBase> <soldBase> 
        + "[ \t]+(-?[0-9,A-Z,a-z]+[\\.]?[0-9]*)[ \t]+(-?[0-9,A-Z,a-z]+[\\.]?[0-9]*)" //  <boughtCounter> <soldCounter>
        + "([ \t]+([0-9]+)[ \t]+([0-9]+)[ \t]+(delta|replace))?");// <settl> <sync> <delta> 
  }

  @Override
  public String getBlurb()
  {
    return "setusage <clRequestID> <groupName> (<feedID>|0) <marketID> " + "<boughtBase> <soldBase> <boughtCounter|NA> <soldCounter|NA> <settlDate> <syncTime> <delta|replace>";
  }

  @Override
  public void execute(Matcher mo)
  {
    MFClientBase client = tool.client;
    String clRequestID = mo.group(1);
    String groupName = mo.group(2);
    int feedID = Integer.parseInt(mo.group(3));
    if (feedID == 0)
      feedID = 0;

    int marketID = Integer.parseInt(mo.group(4));
    // Unlike the feed ID, a market ID of 0 is refused with a message and nothing is sent.
    if (marketID == 0){
      System.err.println("Market not found.");
      return;
    }
    MFDecimal boughtBase = MFDecimal.valueOf(mo.group(5));
    MFDecimal soldBase = MFDecimal.valueOf(mo.group(6));
    MFDecimal boughtCounter = MFDecimal.valueOf(mo.group(7));
    MFDecimal soldCounter = MFDecimal.valueOf(mo.group(8));
    // Default is SETTL_DATE_CASH, minus two days in nanoseconds.
    long settlDate = MFClientBase.SETTL_DATE_CASH;
    long syncTime = MFUtil.now();
    boolean doDelta = false;
    if (mo.group(9) != null)
    {
    	settlDate = Long.parseLong(mo.group(10));
    	syncTime = Long.parseLong(mo.group(11));
    	// Only the word delta makes an incremental update; replace, or no tail at all, leaves
    	// doDelta false.
    	doDelta = mo.group(12).contains("delta");
    }
    System.out.println("Setting state for: " + groupName + ", feedID=" + feedID + ", marketID=" + marketID);
    // The two MFDecimal.NA arguments fill fixed constructor slots between the amounts and the
    // settlement date, and setRisk below receives !doDelta, so true there means replace.
    MFClientBase.RiskUsage ru = new MFClientBase.RiskUsage(groupName, marketID, boughtBase, soldBase, boughtCounter, soldCounter, MFDecimal.NA, MFDecimal.NA, settlDate, syncTime, feedID);
    
    ((MFAdmin) client).setRisk(clRequestID, !doDelta, new MFClientBase.RiskUsage[]{ru});
  }
}
