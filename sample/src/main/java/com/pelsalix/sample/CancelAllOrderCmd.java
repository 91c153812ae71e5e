/*
 * Handles cancelall. With one argument it cancels all orders; with a second argument naming a feed
 * it cancels only that feed's orders. Both cases call the client's cancelAll through the inherited
 * reflect helper.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;

import java.util.regex.Matcher;

class CancelAllOrderCmd extends ToolCmd {
  CancelAllOrderCmd(SubTool tool) {
    super(tool, "cancelall[ \t]+([A-Za-z0-9/]+)([ \t]+([A-Za-z0-9/]+))?");
  }

  @Override
  public String getBlurb() {
    return "cancelall <cancel-order-name> <optional-feed>";
  }

  @Override
  public void execute(Matcher matcher) {
    String cxlID = matcher.group(1);
    // Group 3 is the feed name without the leading whitespace that group 2 also holds, and it is
    // null when the optional part is absent.
    String feedstr = matcher.group(3);
    if (feedstr == null) {
      super.reflect (tool.client, "cancelAll",  cxlID);
    } else {
      APIFeed feed = Utils.parseFeed(tool.client, feedstr);
      // parseFeed yields null for an unknown feed name, and the command stops without cancelling
      // anything.
      if (feed == null) {
        System.err.println("Feed not found.");
        return;
       }
      int feedID = feed.feedID;
      System.out.println("Cancelling all orders on feed " + feed.name);
      // The feed ID goes before the cancel request's name in this call.
      super.reflect (tool.client, "cancelAll", feedID, cxlID);
    }
  }
}
