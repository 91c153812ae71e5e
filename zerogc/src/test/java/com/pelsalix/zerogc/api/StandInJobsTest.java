/*
 * Exercises MFClient and MFMarketMaker end to end against a VenueStandIn started in the same JVM.
 * One trader client is opened before all tests and runs its dispatch loop on a daemon thread,
 * passing every callback through a dynamic proxy into the Events queue. Tests call the client's
 * methods, assert on the returned APIResult, then wait for matching callback text. The admin and
 * maker tests open their own clients with their own Events. The queue is emptied before each test,
 * but the venue, the trader and any registered actions are shared across tests.
 */
package com.pelsalix.zerogc.api;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import venue.standin.VenueStandIn;

/** The jobs of MFClient and MFMarketMaker against the venue stand-in, run in-process on a free port. */
public class StandInJobsTest {
    private static final MFString HOST = s("localhost");
    private static final APIResult OK = APIResult.OK;
    private static VenueStandIn venue;
    private static MFClient trader;
    private static Thread traderThread;
    private static final Events tr = new Events();

    /** Records each callback as "name firstArgument" and runs the action set for it, on the dispatch thread. */
    static class Events implements InvocationHandler {
        /**
         * Entries are the method name and the first argument's toString, so assertions match on
         * that text; every proxied method must take at least one argument, since a[0] is read
         * unconditionally.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        final Map<String, Consumer<Object>> actions = new ConcurrentHashMap<>();

        public Object invoke(Object proxy, Method m, Object[] a) {
            queue.add(m.getName() + " " + a[0]);
            // An action runs on the dispatch thread inside the callback, after the entry is
            // queued, so it can call back into the client, as the heartbeat and maker tests do;
            // the default is a no-op.
            actions.getOrDefault(m.getName(), x -> { }).accept(a[0]);
            return null;
        }

        <T> T as(Class<T> type) {
            // One Events can back any handler interface; it is used here with MFHandler,
            // AdminClientHandler and MFMarketMakerHandler.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        /** The next callback holding every part; the ones before it are passed over. */
        String await(String... parts) throws InterruptedException {
            // A single ten-second deadline covers the whole search, not each poll; once it passes,
            // poll gets a zero or negative wait and returns null at once if the queue is empty.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            for (String e; (e = queue.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
                // Non-matching entries are consumed and lost, so a test must await callbacks in
                // the order they arrive; awaiting a later one first makes an earlier one
                // unreachable.
                if (Arrays.stream(parts).allMatch(e::contains)) return e;
            }
            throw new AssertionError("no callback with " + Arrays.toString(parts));
        }
    }

    static MFString s(String text) {
        return new MFString(text);
    }

    static MFFloat f(double v) {
        // Scales by 1e9 and rounds to the nearest long, so f(0.5) is 500000000 and f(1.08) is
        // 1080000000.
        return new MFFloat(Math.round(v * 1e9));
    }

    static Thread running(Runnable r) {
        Thread t = new Thread(r);
        // As a daemon thread, a run loop that never returns cannot hold the JVM open after the
        // tests.
        t.setDaemon(true);
        t.start();
        return t;
    }

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("venue.tickMs", "200");
        // Port 0 lets the system pick a free port, which venue.port() then reports to each open
        // call.
        venue = VenueStandIn.start(0);
        trader = MFClient.open(s("trader1"), s("trader1pw"), HOST, venue.port());
        MFHandler h = tr.as(MFHandler.class);
        traderThread = running(() -> trader.run(h));
        // Waiting for the first heartbeat makes sure login and configuration are done before any
        // test uses trader.
        tr.await("onHeartbeat");
    }

    @AfterClass
    public static void stop() throws Exception {
        // stop is expected to end trader.run, which is joined for up to five seconds before close
        // has to return OK.
        trader.stop();
        traderThread.join(5000);
        assertEquals(OK, trader.close());
        venue.close();
    }

    @Before
    public void clear() {
        // Drops callbacks left from earlier tests so that awaits see only this test's events;
        // actions are not cleared here.
        tr.queue.clear();
    }

    @Test
    public void connectGivesConfigurationAndHeartbeatsAndBadLoginsFail() throws Exception {
        assertTrue(trader.isConnected());
        // The venue is expected to configure two feeds, HOTSPOT with ID 1 and RATES with ID 2,
        // with USD/JPY as market 2 of feed 1.
        assertEquals(2, trader.getFeeds().length);
        APIFeed hotspot = trader.getFeedByName("HOTSPOT");
        assertEquals(1, hotspot.feedID);
        assertEquals(2, trader.getMarketByName(hotspot, "USD/JPY").marketID);
        assertEquals("RATES", trader.getFeedByID(2).name.toString());
        assertNotEquals(-2, trader.getSequenceID(1));
        tr.await("onHeartbeat", "activeFeeds=[1, 2]");
        // Each row is a username, a password and the result name the IOException message has to
        // contain.
        for (String[] bad : new String[][] {{"trader1", "wrong", "INVALID_PASSWORD"}, {"nobody", "x", "INVALID_USER"}}) {
            try {
                MFClient.open(s(bad[0]), s(bad[1]), HOST, venue.port());
                fail(bad[0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad[2]));
            }
        }
    }

    @Test
    public void marketDataSnapshotAndUpdates() throws Exception {
        // Each step pairs a synchronous APIResult with the callback that confirms it; the snapshot
        // has to show both sides before an incremental update is awaited.
        assertEquals(OK, trader.subscribeMD(1, 1));
        tr.await("onSubscriptionEvent", "apiType=MARKETDATA, feedID=1, marketID=1", "ENABLED");
        tr.await("onMarketData", "marketID=1", "isSnapshot=true", "side=BID", "side=OFR");
        tr.await("onMarketData", "marketID=1", "isSnapshot=false");
        // requestSnapshot is used for market 2 without a subscription to it.
        assertEquals(OK, trader.requestSnapshot(1, 2));
        tr.await("onMarketData", "marketID=2", "isSnapshot=true");
        assertEquals(OK, trader.unsubscribeMD(1, 1));
        tr.await("onSubscriptionEvent", "marketID=1", "DISABLED");
        // An unknown market is refused by the return value alone.
        assertEquals(APIResult.INVALID_MARKET, trader.subscribeMD(1, 99));
    }

    @Test
    public void batchCompletesOnceAllItsMarketsUpdated() throws Exception {
        // A combination with an unknown market is refused with INVALID_PARAMETER; the valid one
        // returns its batch ID in second.
        assertEquals(APIResult.INVALID_PARAMETER, trader.registerMarketComb(1, new int[] {1, 99}).first);
        Pair<APIResult, Integer> batch = trader.registerMarketComb(1, new int[] {1, 2});
        assertEquals(OK, batch.first);
        assertEquals(OK, trader.subscribeMD(1, 1));
        assertEquals(OK, trader.subscribeMD(1, 2));
        // onBatchComplete's first argument is the batch ID, so the entry reads like
        // "onBatchComplete 3"; it is expected only after both markets have updated.
        tr.await("onBatchComplete " + batch.second);
        assertEquals(OK, trader.unregisterMarketComb(batch.second));
        assertEquals(OK, trader.unsubscribeAll());
        tr.await("onSubscriptionEvent", "DISABLED");
    }

    @Test
    public void ordersSubmitModifyCancelCancelAllAndLocalRejects() throws Exception {
        OrderIdPair r = new OrderIdPair();
        // OrderIdPair is an out parameter, reused by every call below: first holds the result and
        // second the order ID.
        trader.submitOrder(s("o1"), 1, 1, Side.BID, f(1), f(0.5), OrderType.LIMIT, TimeInForce.GTC, r);
        assertEquals(OK, r.first);
        long orderID = r.second;
        tr.await("onOrderReceived", "orderID=" + orderID, "clOrdID=o1");
        tr.await("onOrderSubmitted", "clOrdID=o1");

        trader.modifyOrder(s("o1"), s("o2"), f(2), f(0.6), r);
        assertEquals(OK, r.first);
        // Modifying keeps the order ID and replaces the client order ID, so the cancel that
        // follows names o2, not o1.
        assertEquals(orderID, r.second);
        tr.await("onOrderSubmitted", "clOrdID=o2", "amount=2, price=0.6");
        assertEquals(OK, trader.cancelOrder(s("x1"), s("o2")));
        tr.await("onOrderCanceled", "orderID=" + orderID, "clOrdID=o2, cxlID=x1");

        trader.submitOrder(s("o3"), 1, 2, Side.OFR, f(1), f(999), OrderType.LIMIT, TimeInForce.DAY, r);
        long o3 = r.second;
        tr.await("onOrderSubmitted", "clOrdID=o3");
        // Reusing o3 while it is live is refused both by the return value and by an
        // onOrderRejected callback.
        trader.submitOrder(s("o3"), 1, 2, Side.OFR, f(1), f(999), OrderType.LIMIT, TimeInForce.DAY, r);
        assertEquals(APIResult.DUPLICATE_CLIENT_ORDERID, r.first);
        tr.await("onOrderRejected", "clOrdID=o3", "reason=DUPLICATE_ORDER");
        // The modify returns o3's order ID, and o3b is the name that cancelAll's event must carry.
        trader.modifyOrder(s("o3"), s("o3b"), f(1), f(998), r);
        assertEquals(o3, r.second);
        tr.await("onOrderSubmitted", "clOrdID=o3b");
        trader.submitOrder(s(""), 1, 2, Side.OFR, f(1), f(999), OrderType.LIMIT, TimeInForce.DAY, r);
        assertEquals(APIResult.INVALID_CLIENT_ORDERID, r.first);
        tr.await("onOrderRejected", "reason=INVALID_CLORDID");
        assertEquals(OK, trader.cancelAll(1, s("x2")));
        tr.await("onOrderCanceled", "clOrdID=o3b, cxlID=x2");

        // A market IOC order takes a null price and is expected to end with a trade capture
        // followed by onOrderDone.
        trader.submitOrder(s("o4"), 1, 1, Side.BID, f(1), null, OrderType.MARKET, TimeInForce.IOC, r);
        tr.await("onTradeCapture", "clOrdID=o4");
        tr.await("onOrderDone", "clOrdID=o4");
    }

    @Test
    public void aRefusedSubmitFreesItsClientOrderID() throws Exception {
        // The client is closed right after opening, so the first submit meets a disconnected
        // client.
        MFClient c = MFClient.open(s("trader2"), s("trader2pw"), HOST, venue.port());
        assertEquals(OK, c.close());
        OrderIdPair r = new OrderIdPair();
        c.submitOrder(s("n1"), 1, 1, Side.BID, f(1), f(0.5), OrderType.LIMIT, TimeInForce.GTC, r);
        assertEquals(APIResult.NOT_CONNECTED, r.first);
        assertEquals(OK, c.connect());
        // Reusing n1 succeeds only if the NOT_CONNECTED refusal left no record of it.
        c.submitOrder(s("n1"), 1, 1, Side.BID, f(1), f(0.5), OrderType.LIMIT, TimeInForce.GTC, r);
        assertEquals(OK, r.first);
        assertEquals(OK, c.close());
    }

    @Test
    public void heartbeatsMarkOnlyTheActiveFeedsOrPassOnTheServersList() throws Exception {
        // bits carries an empty feed list with feedSeqID 1, and list carries the explicit list
        // [7]; both are handed to the trader as if received.
        HeartbeatMessage bits = new HeartbeatMessage(), list = new HeartbeatMessage();
        bits.contents = new Heartbeat();
        bits.contents.activeFeeds = new int[0];
        bits.feedSeqID = 1;
        list.contents = new Heartbeat();
        list.contents.activeFeeds = new int[] {7};
        // on the dispatch thread, right after a heartbeat that marked both feeds
        tr.actions.put("onHeartbeat", x -> {
            // The action removes itself before handling, so it fires once even if handle reaches
            // onHeartbeat again on this thread.
            tr.actions.remove("onHeartbeat");
            trader.handle(bits);
            trader.handle(list);
        });
        // The empty list is expected to come out as [1, 0], and the explicit list is expected to
        // be passed on as [7] unchanged.
        tr.await("onHeartbeat", "activeFeeds=[1, 0]");
        tr.await("onHeartbeat", "activeFeeds=[7]");
    }

    @Test
    public void aSecondConfigForAKnownFeedStoresCopiesOfItsMarkets() {
        // Built directly, without open, so that handle can be driven with hand-made messages and
        // no connection.
        MFClient c = new MFClient(s("x"), s("x"), HOST, 0);
        APIMarket m = new APIMarket(1, s("EUR/USD"), 1, f(1), f(0.1), InstrumentType.SPOT, StandardTenor.NA);
        ConfigMessage cm = new ConfigMessage();
        cm.feedsList = new APIFeed[] {new APIFeed(s("F"), s("X"), 1, 0, new APIMarket[] {m})};
        c.handle(cm);
        // Handling the same config twice takes the path for a feed that is already known.
        c.handle(cm);
        m.name.deepCopy(s("USD/JPY")); // decoding the next message refills the same objects
        // The stored market must still read EUR/USD after m was changed in place, which holds only
        // if the client kept a copy.
        assertEquals("EUR/USD", c.getFeedByID(1).marketList[1].name.toString());
    }

    @Test
    public void replaySendsTheOrderEventsAgain() throws Exception {
        // Replay starts just after the last sequence number seen on feed 1, so the order placed
        // next is the first thing replayed.
        int from = trader.getSequenceID(1) + 1;
        OrderIdPair r = new OrderIdPair();
        trader.submitOrder(s("r1"), 1, 1, Side.BID, f(1), null, OrderType.MARKET, TimeInForce.IOC, r);
        tr.await("onOrderDone", "clOrdID=r1");
        assertEquals(OK, trader.replay(1, from, -1));
        tr.await("onOrderReceived", "clOrdID=r1");
        tr.await("onTradeCapture", "clOrdID=r1");
        tr.await("onReplayDone", "feedID=1");
    }

    @Test
    public void adminLocksAndUnlocksAUser() throws Exception {
        Events ad = new Events();
        MFClient admin = MFClient.open(s("admin1"), s("admin1pw"), HOST, venue.port());
        AdminClientHandler h = ad.as(AdminClientHandler.class);
        Thread t = running(() -> admin.run(h));
        // While monitor1 is locked its login fails with USER_LOCKED; after the unlock it connects
        // and closes with OK.
        assertEquals(OK, admin.lockUser(s("L1"), s("monitor1"), true));
        ad.await("onLockResponse", "clRequestID=L1, locked=true, username=monitor1");
        try {
            MFClient.open(s("monitor1"), s("monitor1pw"), HOST, venue.port());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("USER_LOCKED"));
        }
        assertEquals(OK, admin.lockUser(s("L2"), s("monitor1"), false));
        ad.await("onLockResponse", "clRequestID=L2, locked=false");
        assertEquals(OK, MFClient.open(s("monitor1"), s("monitor1pw"), HOST, venue.port()).close());
        // allowClientsToConnect answers with a lock response under the fixed request ID
        // SYSTEM_UNLOCK.
        assertEquals(OK, admin.allowClientsToConnect());
        ad.await("onLockResponse", "clRequestID=SYSTEM_UNLOCK, locked=false");
        admin.stop();
        t.join(5000);
        assertEquals(OK, admin.close());
    }

    @Test
    public void makerQuotesThenAcceptsAndRejectsTheOrdersMeetingThem() throws Exception {
        Events mk = new Events();
        MFMarketMaker maker = MFMarketMaker.open("maker1", "maker1pw", HOST.toString(), venue.port());
        MFMarketMakerHandler h = mk.as(MFMarketMakerHandler.class);
        Thread t = running(() -> maker.run(h));
        mk.await("onHeartbeat");
        MFQuote[] quotes = {new MFQuote(s("q1"), f(1.08), f(5), Side.OFR, s("")),
                new MFQuote(s("q2"), f(1.08), f(5), Side.OFR, s(""))};
        // Actions are registered before subscribing, so the quote request that subscribePricing
        // triggers is answered on the dispatch thread.
        mk.actions.put("onQuoteRequest", q -> {
            if (((QuoteRequest) q).marketID == 1) maker.submitQuotes((QuoteRequest) q, quotes);
        });
        // Only m1 is accepted; any other order is rejected with reason "no", which reaches the
        // trader as REJECTED_BY_MAKER.
        mk.actions.put("onNewOrder", o -> {
            NewOrder n = (NewOrder) o;
            if (n.clOrdID.toString().equals("m1")) maker.acceptOrder(n); else maker.rejectOrder(n, s("no"));
        });
        assertEquals(OK, maker.subscribeTrading(1, s("t")));
        mk.await("onSubscriptionEvent", "MARKET_MAKER_TRADING", "ENABLED");
        assertEquals(OK, maker.subscribePricing(1, s("p")));
        mk.await("onQuoteRequest", "marketID=1", "side=BOTH");
        mk.await("onMassQuoteAck", "status=ACCEPTED");

        OrderIdPair r = new OrderIdPair();
        // The trader bids 2 with a limit of 1.09 against offers at 1.08; both the maker's order
        // and the trade show the quoted 1.08, not the limit.
        trader.submitOrder(s("m1"), 1, 1, Side.BID, f(2), f(1.09), OrderType.LIMIT, TimeInForce.IOC, r);
        mk.await("onNewOrder", "clOrdID=m1", "price=1.08");
        mk.await("onTradeCaptureAck", "clOrdID=m1");
        tr.await("onTradeCapture", "clOrdID=m1", "amount=2, price=1.08");
        tr.await("onOrderDone", "clOrdID=m1");
        // m2 differs from m1 only in its ID, so the maker's reject alone decides its outcome.
        trader.submitOrder(s("m2"), 1, 1, Side.BID, f(2), f(1.09), OrderType.LIMIT, TimeInForce.IOC, r);
        mk.await("onNewOrder", "clOrdID=m2");
        tr.await("onOrderRejected", "clOrdID=m2", "reason=REJECTED_BY_MAKER");

        // The maker is stopped, joined and closed in the same way as the trader in stop.
        maker.stop();
        t.join(5000);
        assertEquals(OK, maker.close());
    }
}
