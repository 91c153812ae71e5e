package com.pelsalix.sample;

import static org.junit.Assert.*;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFAdmin;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MFClientBase;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.OrderType;
import com.pelsalix.api.Side;
import com.pelsalix.api.TimeInForce;
import com.pelsalix.api.TradeCapture;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import jline.ConsoleReader;
import org.junit.Test;
import venue.standin.VenueStandIn;

/** SubTool's console in each mode: typed lines go through CmdRunner's loop to the commands and the client. */
public class SubToolTest extends StandInCase {
    /**
     * Write end of the pipe whose read end feeds the console; it is null until console() runs, so
     * cmd() needs console() to be called first.
     */
    PipedOutputStream keys;
    /**
     * The quit test joins this thread to prove that the loop returns.
     */
    Thread console;

    /** As SubTool.main builds it for the connected client, reading what cmd types. */
    void console(MFClientBase c, String api) throws Exception {
        // The connection must succeed before the tool is built, so every typed command runs on a
        // live session.
        assertEquals(APIResult.OK, track(c).connect());
        CmdRunner runner = new CmdRunner();
        SubTool t = new SubTool(c, runner);
        // The list is copied into a LinkedList because the list from Arrays.asList is fixed-size,
        // and the addAll and add calls below would throw on it.
        List<Cmd> cmds = new LinkedList<>(Arrays.asList(new QuitCmd(t), new LogCmd(t), new GetSignatureCmd(t),
                new SequenceIDCmd(t), new CloseCmd(t), new StopCmd(t), new StartCmd(t), new ListFeedsCmd(t),
                new ListMarketsByFeedCmd(t), new ReplayCmd(t), new SubscribeMDCmd(t), new SubscribeAllMDCmd(t),
                new SubscribeOFCmd(t), new UnsubscribeMDCmd(t), new UnsubscribeOFCmd(t), new UnsubscribeAllCmd(t),
                new RegisterMarketCombCmd(t), new UnregisterMarketCombCmd(t), new SubmitOrderCmd(t),
                new SubmitOrderModelCmd(t), new ModifyOrderCmd(t), new CancelOrderCmd(t), new CancelAllOrderCmd(t)));
        // "admin" adds the admin commands and "maker" adds the maker commands. Any other value,
        // such as the "" the client tests pass, keeps only the base list; a null api would throw
        // here.
        if (api.equals("admin"))
            cmds.addAll(Arrays.asList(new AllowConnectCmd(t), new LockUserCmd(t), new SetRiskLimitCmd(t),
                    new SetRiskUsageCmd(t), new GetRiskCmd(t)));
        else if (api.equals("maker"))
            cmds.addAll(Arrays.asList(new SetMarketRateCmd(t), new TradeActionCmd(t), new DisplayQuoteRequestsCmd(t),
                    new PrintNewTradesCmd(t), new PrintQuoteRequestsCmd(t), new SubscribePricingCmd(t),
                    new SubscribeTradingCmd(t), new RejectQuoteRequestCmd(t), new CancelQuotesCmd(t),
                    new CancelAllQuotesCmd(t), new SubmitQuotesCmd(t), new AcceptTradeCmd(t), new RejectTradeCmd(t)));
        // HelpCmd is added last and gets the list itself, so its listing includes every command
        // and help too; the bogus-command check expects "\nhelp\n".
        cmds.add(new HelpCmd(t, cmds));
        keys = new PipedOutputStream();
        // The reader's echo goes to a StringWriter that nothing keeps, so only the commands' own
        // output is checked.
        runner.reader = new ConsoleReader(new PipedInputStream(keys), new StringWriter());
        // The loop blocks reading the pipe, so it runs on its own thread. An IOException ends it
        // and is printed.
        console = background(() -> {
            try {
                runner.loop(cmds);
            } catch (IOException e) {
                System.out.println("console ended: " + e);
            }
        });
        // Commands are typed only after onStart appears in the output.
        await("onStart");
    }

    void cmd(String line) throws IOException {
        // mark is taken before the bytes are written, so everything after it answers this line;
        // the batch ID parse below relies on this.
        mark = OUT.length();
        // The newline ends the line for the reader. A semicolon puts several commands on one line,
        // and the tests expect output from each of them.
        keys.write((line + "\n").getBytes());
        // Flushing lets the piped reader see the line at once.
        keys.flush();
    }

    @Test
    public void clientCommandsSubscribeTradeReplayAndQuit() throws Exception {
        console(new MFClient("trader1", "trader1pw", "localhost", port), "");
        cmd("sub md HOTSPOT EUR/USD");
        await("Subscribing to feed: HOTSPOT market: EUR/USD", "apiType=MARKETDATA, feedID=1, marketID=1), status=ENABLED", "onMarketData");
        cmd("reg HOTSPOT EUR/USD");
        await("onBatchComplete:");
        // The batch ID is the leading digits of the output after mark: splitting at the first
        // non-digit with limit 2 turns "7 ..." into "7". If the output starts with a non-digit,
        // the ID is "".
        String id = OUT.substring(mark).split("\\D", 2)[0];
        cmd("unreg " + id + ";sub of HOTSPOT");
        await("Subscribing to feed: HOTSPOT", "apiType=TRADING, feedID=1, marketID=0), status=ENABLED");
        // After the unregister, two market data updates must arrive with no onBatchComplete
        // between them.
        int from = mark;
        await("onMarketData");
        await("onMarketData");
        assertFalse(OUT.substring(from, mark).contains("onBatchComplete"));
        cmd("submit o1 HOTSPOT USD/JPY bid 1000 100 gtc");
        await("Submitted order: 'o1' (OK, 1099511627777)", "onOrderReceived", "onOrderSubmitted");
        // Resubmitting clOrdID o1 must be refused as a duplicate and reported as a rejection.
        cmd("submit o1 HOTSPOT USD/JPY bid 1000 100 gtc");
        await("Submitted order: 'o1' (DUPLICATE_CLIENT_ORDERID", "onOrderRejected");
        cmd("modify o1 o2 2000 101");
        await("Modified order: 'o1 -> o2' (OK, 1099511627777)", "onOrderSubmitted:<OrderSubmitted (feedID=1, marketID=2, sequenceID=4,", "clOrdID=o2, side=BID, amount=2000, price=101");
        // Each modify names the current clOrdID and the new one, so this chains from o2.
        cmd("modify o2 o3 3000 102 50");
        await("Modified order: 'o2 -> o3' (OK", "clOrdID=o3, side=BID, amount=3000, price=102");
        cmd("cancel c1 o3");
        await("onOrderCanceled:", "clOrdID=o3, cxlID=c1");
        // Replaying feed HOTSPOT from sequence 1 is expected to return the order events up to
        // sequenceID 7, then onReplayDone.
        cmd("replay HOTSPOT 1");
        await("Replay: OK", "onOrderReceived:<OrderReceived (feedID=1, marketID=2, sequenceID=1,", "sequenceID=7", "onReplayDone");
        // Feeds may be named by ID (1) or by name (HOTSPOT).
        cmd("unsub md 1 EUR/USD;unsub tr HOTSPOT");
        await("apiType=MARKETDATA, feedID=1, marketID=1), status=DISABLED", "apiType=TRADING, feedID=1, marketID=0), status=DISABLED");
        // Three failing commands on one line: an unknown market, an unknown feed, and an unknown
        // word, which also prints the command list.
        cmd("sub md RATES XAU/USD;markets NOPE;bogus");
        await("Market not found.", "Feed not found.", "Error: unknown command 'bogus'", "Available commands are", "\nquit\n", "\nhelp\n");
        cmd("quit");
        await("Stopped: OK", "Quit: OK");
        // Waits up to 10 seconds for the loop to return after quit.
        console.join(10000);
        assertFalse(console.isAlive());
    }

    @Test
    public void stickyMarketDataIsSubscribedAgainAfterAReconnect() throws Exception {
        console(new MFClient("trader1", "trader1pw", "localhost", port), "");
        cmd("sub md HOTSPOT EUR/USD sticky");
        await("apiType=MARKETDATA, feedID=1, marketID=1), status=ENABLED");
        // The venue is replaced by a new one on the same port, and the sticky subscription must
        // come back by itself.
        venue.close();
        venue = VenueStandIn.start(port);
        await("Sticky resubscribe: 1", "apiType=MARKETDATA, feedID=1, marketID=1), status=ENABLED");
    }

    @Test
    public void refusedSendsReportTheirResultAndFreeTheClientOrderID() throws Exception {
        MFClient c = track(new MFClient("trader1", "trader1pw", "localhost", port));
        assertEquals(APIResult.OK, c.connect());
        assertEquals(APIResult.OK, c.close());
        // After close(), sends return NOT_CONNECTED.
        assertEquals(APIResult.NOT_CONNECTED, c.unsubscribeMD(1, 1));
        assertEquals(APIResult.NOT_CONNECTED, c.unsubscribeAll());
        MFFloat amount = MFFloat.valueOf("1000"), price = MFFloat.valueOf("100");
        assertEquals(APIResult.NOT_CONNECTED, c.submitOrder("o1", 1, 2, Side.BID, amount, price, OrderType.LIMIT, TimeInForce.GTC).first);
        assertEquals(APIResult.OK, c.connect());
        // Reusing o1 after reconnecting must succeed, so the refused submit did not keep the
        // client order ID.
        assertEquals(APIResult.OK, c.submitOrder("o1", 1, 2, Side.BID, amount, price, OrderType.LIMIT, TimeInForce.GTC).first);
    }

    @Test
    public void adminCommandsLockAUserAndAllowConnects() throws Exception {
        console(new MFAdmin("admin1", "admin1pw", "localhost", port), "admin");
        cmd("lockuser r1 trader2 lock");
        await("LockUser: OK", "onLockResponse:<LockResponse (clRequestID=r1, locked=true, username=trader2");
        // This client is not tracked because its connect is expected to fail.
        assertEquals(APIResult.USER_LOCKED, new MFClient("trader2", "trader2pw", "localhost", port).connect());
        cmd("lockuser r2 trader2 unlock;allowconnect");
        await("LockUser: OK", "AllowConnect: OK", "user trader2 unlocked", "system unlocked");
        assertEquals(APIResult.OK, track(new MFClient("trader2", "trader2pw", "localhost", port)).connect());
    }

    @Test
    public void makerCommandsQuoteAndAcceptATrade() throws Exception {
        console(new MFMarketMaker("maker1", "maker1pw", "localhost", port), "maker");
        // The QR2 acceptance awaited below carries 6 quotes, although this test never submits
        // quotes for QR2.
        cmd("setRate 2 155.25;subTrading on 1;subPricing on 1");
        await("Added rate", "SubTrading: true, 1, OK", "SubPricing: true, 1, OK", "quoteReqID=QR2, status=ACCEPTED, text=6 quotes");
        // Each quote is id,price,amount,side. The taker's market bid below can only take the offer
        // q1 at 1.08.
        cmd("submitQuotes QR1 q1,1.08,1000000,OFR q2,1.07,1000000,BID");
        await("Submitted quotes for quoteReqID=QR1, result=OK", "quoteReqID=QR1, status=ACCEPTED, text=2 quotes");
        BlockingQueue<TradeCapture> fills = new LinkedBlockingQueue<>();
        taker(fills).submitOrder("take1", 1, 1, Side.BID, MFFloat.valueOf("1000000"), MFFloat.NA, OrderType.MARKET, TimeInForce.IOC);
        await("onNewOrder (newTradeCount=0)");
        // SubTool stores the order just after it prints that line
        for (int i = 0; i < 100 && !OUT.substring(mark).contains("NewTrades: '{0="); i++) {
            cmd("printNewTrades");
            Thread.sleep(100);
        }
        cmd("acceptTrade 0");
        await("AcceptTrade: OK", "onTradeCaptureAck");
        // poll gives null after 10 seconds with no fill, and the dereference then fails the test.
        assertEquals(new MFFloat("1.08").toLong(), fills.poll(10, TimeUnit.SECONDS).price.toLong());
        cmd("cancelQuotes QR2;cancelQuotes nope");
        await("Canceling quoteReqID=QR2", "Unable to cancel quote with the given id [nope]", "quoteReqID=QR2, status=CANCELED, text=6 quotes canceled");
        // After q1 traded, QR1 is expected to hold one quote, so cancelling all quotes on feed 1
        // reports one quote for each request.
        cmd("submitQuotes QR2 c1,150.0,1000000,OFR;cancelAllQuotes 1");
        await("quoteReqID=QR2, status=ACCEPTED, text=1 quotes", "Canceling all quotes on 1", "quoteReqID=QR1, status=CANCELED, text=1 quotes canceled", "quoteReqID=QR2, status=CANCELED, text=1 quotes canceled");
    }
}
