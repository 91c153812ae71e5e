/*
 * Parses a modify command and forwards the old and new client order IDs, amount, optional minimum
 * amount and price to the client's modifyOrder, then prints the returned pair.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.Pair;

import java.util.regex.Matcher;

class ModifyOrderCmd extends ToolCmd
{
    ModifyOrderCmd(SubTool tool)
    {
        // Groups 1 to 4 are the old name, new name, amount and price. Group 6 is the optional
        // minimum amount (group 5 includes its leading blanks).
        super(tool, "modify[ \t]+([A-Za-z0-9/]+)[ \t]+([A-Za-z0-9/]+)[ \t]+([0-9]+[\\.]?[0-9]*)[ \t]+([0-9]+[\\.]?[0-9]*)([ \t]+([0-9]+[\\.]?[0-9]*))?");
    }

    @Override
    public String getBlurb()
    {
        return "modify <order-name> <new-order-name> <amount> <price> <optional-minAmount>";
    }

    @Override
    public void execute(Matcher mo)
    {
        String clOrdID = mo.group(1);
        String newClOrdID = mo.group(2);
        // The amount and price patterns accept forms like 100, 100. and 1.5, but not a leading dot
        // such as .5.
        MFFloat amount = MFFloat.valueOf(mo.group(3));
        MFFloat price = MFFloat.valueOf(mo.group(4));
        // Without a trailing minimum amount, as in 'modify a1 a2 1000 1.25', group 6 is null and
        // MFFloat.NA is sent.
        MFFloat minAmount = (mo.group(6) != null) 
        		? MFFloat.valueOf(mo.group(6))
				: MFFloat.NA;
        @SuppressWarnings("unchecked")
        Pair<APIResult,Long> result = (Pair<APIResult,Long>)super.reflect(tool.client, "modifyOrder", clOrdID, newClOrdID, amount, minAmount, price);
        System.out.println("Modified order: '"+clOrdID+" -> " + newClOrdID +  "' (" + result +  ")");
    }

}
