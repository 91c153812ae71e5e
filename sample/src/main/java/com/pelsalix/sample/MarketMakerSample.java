/*
 * Starts a market-maker session from command-line options and runs it until the client reports OK.
 * One ConcurrentHashMap of quote requests is handed to both a PricingThread and a
 * MarketMakerSampleHandler, so both work on the same map from different threads. The pricing
 * thread is started before the run loop. The loop reconnects whenever run returns a non-OK result
 * and exits with the final result's status code.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.QuoteRequest;

import jargs.gnu.CmdLineParser;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class MarketMakerSample
{

    private static final int DEFAULT_PORT = 10033;

    public static void main (String[] args) throws IOException, InterruptedException
    {

        String username;
        String password;
        String hostname;
        int port;

        // Each option has a short and a long form; host, username and password are required, port
        // defaults to 10033, and --help prints usage.
        CmdLineParser cmdLineParser = new CmdLineParser ();
        CmdLineParser.Option hostOpt = cmdLineParser.addStringOption ('h', "host");
        CmdLineParser.Option portOpt = cmdLineParser.addIntegerOption ('p', "port");
        CmdLineParser.Option nameOpt = cmdLineParser.addStringOption ('U', "username");
        CmdLineParser.Option passOpt = cmdLineParser.addStringOption ('P', "pass");
        CmdLineParser.Option helpOpt = cmdLineParser.addBooleanOption ("help");

        try
        {
            cmdLineParser.parse (args);
        }
        catch (CmdLineParser.OptionException e)
        {
            System.err.println (e.getMessage ());
            // printUsageAndExit calls System.exit, so a parsing error never reaches the option
            // reads below.
            printUsageAndExit ();
        }

        if ((Boolean) cmdLineParser.getOptionValue (helpOpt, Boolean.FALSE))
        {
            printUsageAndExit ();
        }

        username = (String) cmdLineParser.getOptionValue (nameOpt);
        password = (String) cmdLineParser.getOptionValue (passOpt);
        hostname = (String) cmdLineParser.getOptionValue (hostOpt);
        // The default is passed as an Integer, so the cast holds whether or not -p was given.
        port = (Integer) cmdLineParser.getOptionValue (portOpt, DEFAULT_PORT);

        // Any missing required value ends the process through printUsageAndExit; the password is
        // masked when the settings are echoed.
        if (username == null || password == null || hostname == null)
        {
            printUsageAndExit ();
        }
        else
            System.out.println (String.format ("Using [host: %s, port: %d, username: %s, password: ****]", hostname, port, username));

        final Logger log = Logger.getLogger ("example");

        final ConcurrentHashMap<String, QuoteRequest> quoteRequests = new ConcurrentHashMap<> ();

        try
        {
            MFMarketMaker clnt = MFMarketMaker.open (username, password, hostname, port);

            if (clnt == null)
            {
                log.severe ("Could not connect.");
                System.exit (1);
            }

            PricingThread pricingThread = new PricingThread (clnt, quoteRequests);
            // As a daemon, the pricing thread does not by itself keep the JVM running once the
            // main thread is done.
            pricingThread.setDaemon (true);
            pricingThread.start ();

            MarketMakerSampleHandler handler = new MarketMakerSampleHandler (quoteRequests, log);

            System.out.println ("Starting MarkerMakerSample...");
            APIResult res;
            // A non-OK run is followed by connect until isConnected is true, then run again; only
            // OK leaves the loop and sets the exit status.
            for (; ; )
            {
                res = clnt.run (handler);

                if (res == APIResult.OK)
                {
                    break;
                }
                log.info ("Loop until successful connection...");
                while (!clnt.isConnected ())
                {
                    clnt.connect ();
                }
            }

            System.exit (res.get ());

        }
        catch (IOException e)
        {
            log.severe ("Error: " + e);
        }
    }

    /**
     * Shared exit path for bad options, missing required values and --help; it always ends the
     * process with status 1.
     */
    private static void printUsageAndExit ()
    {
        System.out.println ("Usage: <program> [[-h,--host] host] [[-p,--port (default 10033)] port] [[-U,--username] username] [[-P,--pass] password] [--help]");
        System.exit (1);
    }
}
