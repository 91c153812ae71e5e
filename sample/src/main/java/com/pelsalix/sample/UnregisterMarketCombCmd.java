/*
 * Unregisters a market combination by its numeric batch definition ID through reflection.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class UnregisterMarketCombCmd extends ToolCmd {
    UnregisterMarketCombCmd(SubTool tool) {
        super(tool, "unreg(ister)?[ \t]+([0-9]+)$");
    }
    public String getBlurb() {
        return "unreg <batch-def-id>";
    }
    public void execute(Matcher matcher) {
        String batchDefID = matcher.group(2);
        try {
            System.out.println("Unregistering BatchDef with id : " + batchDefID);
            // The pattern already requires digits, so only values beyond int range, such as
            // 3000000000, reach the catch below.
            super.reflect(tool.client, "unregisterMarketComb", Integer.parseInt(batchDefID));
        } catch (NumberFormatException e) {
            System.out.println("The provided batch id is not in the correct format.");
        }
    }
}
