/*
 * Parses a reg or register command that names a feed and one or more markets, and resolves each
 * name through Utils. It then passes the feed ID and the market IDs, in the order typed, to the
 * client's registerMarketComb. An unknown feed or any unknown market prints an error and registers
 * nothing.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegisterMarketCombCmd extends ToolCmd
{
    RegisterMarketCombCmd(SubTool tool)
    {
        // Group 2 is the feed and group 3 is the whole market list with its leading blanks; for
        // example, 'reg 3 EUR/USD USD/JPY' gives ' EUR/USD USD/JPY'.
        super(tool, "reg(ister)?[ \t]+([A-Za-z0-9]+)(([ \t]+([A-Za-z0-9/]+))+)$");
    }

    @Override
    public String getBlurb()
    {
        return "reg <feed-name-or-id> <list-of-markets>";
    }

    @Override
    public void execute(Matcher mo)
    {
        String feedStr = mo.group(2);
        String marketListStr = mo.group(3);
        APIFeed feed = Utils.parseFeed(tool.client, feedStr);
        if (feed == null) {
            System.err.println("Feed not found.");
            return;
        }
        Pattern marketPat = Pattern.compile("[ \t]+([A-Za-z0-9/]+)");
        Matcher marketMatcher = marketPat.matcher(marketListStr);
        List<APIMarket> marketList = new LinkedList<APIMarket>();
        while(marketMatcher.find()) {
            // group() includes the leading blanks matched by the pattern, so trim is needed before
            // the lookup.
            String marketStr = marketMatcher.group().trim();
            APIMarket market = Utils.parseMarket(tool.client, feed, marketStr);
            if (market == null) {
                System.err.println("Market not found.");
                return;
            }
            marketList.add(market);
        }
        // The IDs are collected into an int array in the order the markets were typed.
        int[] mIDs = new int[marketList.size()];
        System.out.println("Registering market combination Feed: " + feed.name + " Markets: " );
        for(int ind = 0; ind < marketList.size(); ind++){
          System.out.println(" " + marketList.get(ind).name);
          mIDs[ind] = marketList.get(ind).marketID;
        }
        super.reflect(tool.client, "registerMarketComb", feed.feedID, mIDs);
    }
}
