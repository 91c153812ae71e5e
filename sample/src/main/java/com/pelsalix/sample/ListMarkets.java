/*
 * Connects with a blocking connect using the command-line settings. It prints every feed with its
 * id, then each of that feed's markets as a table row. Any result but OK prints the reason and
 * exits with status 1.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;
import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFClient;

import java.io.IOException;

public class ListMarkets {

  private static final String DEFAULT_HOSTNAME = "api-gateway.example";
  private static final int DEFAULT_PORT = 10033;
  private static final String USAGE_PARAMETERS = "username password [hostname] [port]";

  public static void main(String[] args) throws IOException, InterruptedException {
    String username;
    String password;
    String hostname;
    int port;

    if (args.length < 2) {
      throw new RuntimeException("Not enough parameters provided. Parameters: " + USAGE_PARAMETERS);
    } else {
      username = args[0];
      password = args[1];
      hostname = args.length >= 3 ? args[2] : DEFAULT_HOSTNAME;
      // Hostname and port take their defaults when the third or fourth argument is absent; a
      // non-numeric port throws NumberFormatException.
      port = args.length >= 4 ? Integer.valueOf(args[3]) : DEFAULT_PORT;
    }

    MFClient mfClnt = new MFClient(username, password, hostname, port);

    APIResult res = mfClnt.connect();

    if (res != APIResult.OK) {
      System.err.println("Could not connect: " + res);
      System.exit(1);
    }

    for (APIFeed feed : mfClnt.getFeeds()) {
      System.out.printf("\n%s (%s)\n", feed.name, feed.feedID);
      for (APIMarket mkt : feed.marketList) {
        // Columns: name left-aligned in 16 characters, market id in 8, then the big and minimum
        // increments right-aligned in 16 each.
        System.out.printf("   %-16s %8d %16s %16s\n", mkt.name, mkt.marketID,
                      mkt.bigIncrement, mkt.minIncrement);
      }
    }
  }

}
