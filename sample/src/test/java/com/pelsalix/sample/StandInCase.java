package com.pelsalix.sample;

import static org.junit.Assert.fail;

import com.pelsalix.api.AbstractMFHandler;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MFClientBase;
import com.pelsalix.api.TradeCapture;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.After;
import org.junit.Before;
import venue.standin.VenueStandIn;

/** Starts the venue stand-in for each test and gathers what the samples print and log. */
abstract class StandInCase {
    static final StringBuffer OUT = new StringBuffer();
    static final Logger LOG = Logger.getLogger("example");
    static {
        System.setProperty("venue.tickMs", "200");
        System.setProperty("jline.terminal", "jline.UnsupportedTerminal");
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
        LOG.addHandler(new Handler() {
            public void publish(LogRecord r) { OUT.append(r.getMessage()).append('\n'); }
            public void flush() { }
            public void close() { }
        });
    }
    VenueStandIn venue;
    int port, mark;
    final List<MFClientBase> clients = new ArrayList<>();

    static PrintStream tee(PrintStream o) {
        return new PrintStream(new OutputStream() {
            public void write(int b) { OUT.append((char) b); o.write(b); }
            // whole chunks, so that lines printed at once on System.out and System.err don't interleave
            public void write(byte[] b, int off, int len) { OUT.append(new String(b, off, len)); o.write(b, off, len); }
        }, true);
    }

    @Before
    public void startVenue() throws IOException {
        venue = VenueStandIn.start(0);
        port = venue.port();
        mark = OUT.length();
    }

    @After
    public void stopVenue() {
        for (MFClientBase c : clients) c.stop();
        if (venue != null) venue.close();
    }

    /** Waits till each text is in the output after the mark, in any order, then moves the mark past the last. */
    void await(String... texts) throws InterruptedException {
        int from = mark;
        for (String t : texts) {
            long end = System.currentTimeMillis() + 10000;
            int i;
            while ((i = OUT.indexOf(t, from)) < 0) {
                if (System.currentTimeMillis() > end) fail("no '" + t + "' in: " + OUT.substring(Math.max(from, OUT.length() - 3000)));
                Thread.sleep(20);
            }
            mark = Math.max(mark, i + t.length());
        }
    }

    static Thread background(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    <C extends MFClientBase> C track(C c) {
        clients.add(c);
        return c;
    }

    /** trader1 running in the background, its trade captures going to fills. */
    MFClient taker(BlockingQueue<TradeCapture> fills) throws IOException {
        MFClient c = track(MFClient.open("trader1", "trader1pw", "localhost", port));
        background(() -> c.run(new AbstractMFHandler() {
            public void onTradeCapture(TradeCapture t, MFClient x) { fills.add(t); }
        }));
        return c;
    }
}
