/*
 * Handles getrisk: casts the client to MFAdmin and fetches the user-group chains, risk limits,
 * usage, market positions and timestamp. It then prints them in labelled sections.
 */
package com.pelsalix.sample;

import com.pelsalix.api.MFAdmin;
import com.pelsalix.api.MFClientBase;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;

class GetRiskCmd extends ToolCmd {
  GetRiskCmd(SubTool tool) {
    // The pattern has no arguments, so only the bare word getrisk matches.
    super(tool, "getrisk");
  }

  @Override
  public String getBlurb() {
    return "getrisk";
  }

  @Override
  public void execute(Matcher matcher) {
    // All five values are read before anything is printed; a client that is not an MFAdmin makes
    // the cast throw ClassCastException, which the shell reports.
    Map<String, String[]> hierarchy = ((MFAdmin)tool.client).getUserGroupChains();
    MFClientBase.RiskLimit[] limits = ((MFAdmin)tool.client).getRiskLimits();
    MFClientBase.RiskUsage[] usages = ((MFAdmin)tool.client).getRiskUsage();
    MFClientBase.RiskMarketPosition[] positions = ((MFAdmin)tool.client).getRiskMarketPositions();
    long time = ((MFAdmin)tool.client).getRiskTimestamp();
    System.out.println("############ Hierarchy ############");
    // Each group key is printed with its chain array through Arrays.toString.
    for (Map.Entry<String,String[]> entry : hierarchy.entrySet()) {
      System.out.println(entry.getKey() + ": " + Arrays.toString(entry.getValue()));
    }
    System.out.println("############ Limits ############");
    for (MFClientBase.RiskLimit lim : limits) {
      System.out.println(lim);
    }
    System.out.println("\n############ Positions ############");
    for (MFClientBase.RiskMarketPosition pos : positions) {
      System.out.println(pos);
    }
    System.out.println("\n############ Usages ############");
    for (MFClientBase.RiskUsage usage : usages) {
      System.out.println(usage);
    }
    System.out.println("\n############ Timestamp ############");
    System.out.println(time);
  }
}
