/*
 * Stores a rate for a market ID in tool._marketRates; a later setRate for the same ID replaces it.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class SetMarketRateCmd extends ToolCmd
{
    SetMarketRateCmd(SubTool tool)
    {
        super(tool, "setRate[ \t]+([0-9]*)[ \t]+([0-9]+[\\.]?[0-9]*)");
    }

    @Override
    public String getBlurb()
    {
        return "setRate marketID rate (Used to auto respond to quoteRequests)";
    }

    @Override
	public void execute(Matcher mo) {
    	// The ID pattern allows zero digits, and parseInt of an empty string throws
    	// NumberFormatException.
    	Integer marketID = Integer.parseInt(mo.group(1));
		tool._marketRates.put(marketID, Double.parseDouble(mo.group(2)));
		System.out.println("Added rate");
	}
}
