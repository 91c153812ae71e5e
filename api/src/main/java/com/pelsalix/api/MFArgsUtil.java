package com.pelsalix.api;

/**
 * Command line of the SubTool console:
 * <pre>
 * SubTool username password [-host host] [-port port] [-althost host] [-altport port]
 *         [-api client|admin|maker] [-noheartbeat] [-debug] [-metrics]
 * </pre>
 * host defaults to localhost, both ports to 10033, api to client; without -althost there is no
 * backup server. -debug logs every message sent and received, -metrics sends callback timing
 * stats to the server.
 */
public class MFArgsUtil {
    public static class APIOptions {
        public String username;
        public String password;
        public String host = "localhost";
        public int port = 10033;
        public String althost;
        public int altport = 10033;
        public String api = "client";
        public boolean heartbeat = true;
        public Boolean debugValue = Boolean.FALSE;
        public boolean computeAvgHandleTime;
    }

    /** Prints the usage and exits with status 1 on a bad command line. */
    public static APIOptions parseArgs(String[] args) {
        APIOptions o = new APIOptions();
        int n = 0;
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                case "-host": o.host = args[++i]; break;
                case "-port": o.port = Integer.parseInt(args[++i]); break;
                case "-althost": o.althost = args[++i]; break;
                case "-altport": o.altport = Integer.parseInt(args[++i]); break;
                case "-api": o.api = args[++i]; break;
                case "-noheartbeat": o.heartbeat = false; break;
                case "-debug": o.debugValue = Boolean.TRUE; break;
                case "-metrics": o.computeAvgHandleTime = true; break;
                default:
                    if (args[i].startsWith("-") || n > 1) throw new IllegalArgumentException(args[i]);
                    if (n++ == 0) o.username = args[i]; else o.password = args[i];
                }
            }
        } catch (RuntimeException e) {
            n = -1;
        }
        if (n != 2) {
            System.err.println("Usage: SubTool username password [-host host] [-port port] [-althost host]"
                    + " [-altport port] [-api client|admin|maker] [-noheartbeat] [-debug] [-metrics]");
            System.exit(1);
        }
        return o;
    }
}
