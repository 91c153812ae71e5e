/*
 * Opens a trading client from command-line credentials and runs a handler. After a ten-second
 * pause it reconnects, runs the same handler again and exits with the second run's status.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFClient;

import java.io.IOException;
import java.util.logging.Logger;

public class TradingSample {
    private static final String DEFAULT_HOSTNAME = "trading.example";
    private static final int DEFAULT_PORT = 10033;
    private static final String USAGE_PARAMETERS = "username password [hostname] [port]";

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 2)
            throw new RuntimeException("Not enough parameters provided. Parameters: " + USAGE_PARAMETERS);

        String username = args[0];
        String password = args[1];
        // Host and port are optional positional arguments that fall back to the defaults above; a
        // non-numeric port makes valueOf throw.
        String hostname = args.length >= 3 ? args[2] : DEFAULT_HOSTNAME;
        int port = args.length >= 4 ? Integer.valueOf(args[3]) : DEFAULT_PORT;

        final Logger log = Logger.getLogger("example");
        try {
            MFClient client = MFClient.open(username, password, hostname, port);
            // A null client means the open failed, and the process exits with status 1.
            if (client == null) {
                log.severe("Could not connect.");
                System.exit(1);
            }
            TradingHandlerImpl handler = new TradingHandlerImpl();
            client.run(handler);
            // reconnect after a pause and run the handler again
            try {
                // An interrupt during the pause is ignored, and the reconnect still goes ahead.
                Thread.sleep(10000);
            } catch (InterruptedException ex) {

            }
            client.connect();
            APIResult status = client.run(handler);
            System.exit(status.get());
        } catch (IOException e) {
            log.severe("Error: " + e);
        }
    }
}
