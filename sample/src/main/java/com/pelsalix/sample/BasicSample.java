/*
 * Opens a blocking client session from the command-line settings and hands it to an APIHandler
 * through run. The process exits with the numeric value of the final result.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MFHandler;

import java.io.IOException;
import java.util.logging.Logger;

public class BasicSample {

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
      port = args.length >= 4 ? Integer.valueOf(args[3]) : DEFAULT_PORT;
    }

    final Logger log = Logger.getLogger("example");

    try {

      MFClient clnt = MFClient.open(username, password, hostname, port);

      // A null from open means no session was made, and the process exits with status 1.
      if (clnt == null) {
        log.severe("Could not connect.");
        System.exit(1);
      }

      MFHandler handler = new APIHandler(log);

      APIResult res;
      // Whenever run returns a non-OK result, connect is retried until isConnected is true and run
      // is called again; only an OK result leaves the loop.
      for (; ; ) {
        res = clnt.run(handler);

        if (res == APIResult.OK) {
          break;
        }
        log.info("Loop until successful connection...");
        while (!clnt.isConnected()) {
          clnt.connect();
        }
      }

      System.exit(res.get());

    } catch (IOException e) {
      // An IOException from opening or running the session is only logged, and main then returns
      // normally.
      log.severe("Error: " + e);
    }
  }

}
