/*
 * Runs each sample's job end to end against a local venue that StandInCase starts on a free port
 * before each test. Each test starts a sample's main or handler, usually on a daemon thread, then
 * uses await to wait for the expected lines in the captured output and log. Clients opened through
 * track are stopped after each test.
 */
package com.pelsalix.sample;

import static org.junit.Assert.*;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.OrderType;
import com.pelsalix.api.QuoteRequest;
import com.pelsalix.api.Side;
import com.pelsalix.api.TimeInForce;
import com.pelsalix.api.TradeCapture;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The sample programs' jobs against the stand-in, through their own classes. */
public class SampleJobsTest extends StandInCase {
    @Test
    public void listMarketsPrintsEachFeedWithItsMarkets() throws Exception {
        // The port is passed as a string argument, as on a command line. Each expected line shows
        // a feed's name and id, followed by its markets, indented.
        ListMarkets.main(new String[] {"monitor1", "monitor1pw", "localhost", "" + port});
        await("\nHOTSPOT (1)\n   EUR/USD                 1 ", "\n   USD/JPY                 2 ",
                "\nRATES (2)\n   GBP/USD                 1 ");
    }

    @Test
    public void basicSampleHandlerSubscribesAndLogsMarketData() throws Exception {
        MFClient c = track(MFClient.open("trader1", "trader1pw", "localhost", port));
        // run blocks until the client stops, so it runs on a background thread while the test
        // waits for output.
        background(() -> c.run(new APIHandler(LOG)));
        await("onStart, subscribeAllMD: OK", "onSubscriptionEvent", "onMarketData");
    }

    @Test
    public void batchHandlerRegistersEachFeedAndLogsCompletedBatches() throws Exception {
        MFClient c = track(MFClient.open("trader1", "trader1pw", "localhost", port));
        background(() -> c.run(new MyHandler(LOG)));
        await("registerMarketComb(HOTSPOT): OK", "registerMarketComb(RATES): OK", "onBatchComplete: ");
    }

    @Test(timeout = 10000)
    public void tradingHandlerBuysAndStopsOnceTheOrderIsDone() throws Exception {
        MFClient c = track(MFClient.open("trader1", "trader1pw", "localhost", port));
        // run is called on the test thread here. The handler stops the client after onOrderDone,
        // so run returns OK within the 10 s timeout.
        assertEquals(APIResult.OK, c.run(new TradingHandlerImpl()));
        await("submitOrder: OK", "onOrderReceived", "onOrderSubmitted", "onTradeCapture", "onOrderDone");
    }

    @Test
    public void pollingSampleSubscribesHotspotUntilTheVenueGoes() throws Exception {
        Thread t = background(() -> BasicPollingSample.main(new String[] {"trader1", "trader1pw", "localhost", "" + port}));
        // The polling sample logs one subscription per HOTSPOT market and one trading subscription
        // before any market data arrives.
        await("apiType=MARKETDATA, feedID=1, marketID=1", "apiType=MARKETDATA, feedID=1, marketID=2", "apiType=TRADING, feedID=1", "onMarketData");
        // Clearing the field keeps stopVenue from closing the venue a second time. The test then
        // requires main to return within 10 s and log its exit result.
        venue.close();
        venue = null;
        t.join(10000);
        assertFalse(t.isAlive());
        await("Exit. ApiResult: ");
    }

    @Test
    public void makerHandlerAndPricingThreadQuoteAndATakerFills() throws Exception {
        MFMarketMaker m = track(MFMarketMaker.open("maker1", "maker1pw", "localhost", port));
        ConcurrentHashMap<String, QuoteRequest> reqs = new ConcurrentHashMap<>();
        // The pricing thread and the handler share the same map of quote requests.
        PricingThread p = new PricingThread(m, reqs);
        p.setDaemon(true);
        // An empty handler keeps any exception that ends the thread from printing into the
        // captured output.
        p.setUncaughtExceptionHandler((th, e) -> { });
        p.start();
        MarketMakerSampleHandler h = new MarketMakerSampleHandler(reqs, LOG);
        background(() -> m.run(h));
        // Both feeds must be subscribed, and request QR2 accepted with 4 quotes, before the taker
        // sends its order.
        await("subscribeTrading(HOTSPOT) = OK", "subscribeTrading(RATES) = OK", "quoteReqID=QR2, status=ACCEPTED, text=4 quotes");
        BlockingQueue<TradeCapture> fills = new LinkedBlockingQueue<>();
        MFClient t = taker(fills);
        // An IOC market bid of 1000000 on feed 1, market 2; the test then checks that the fill
        // price begins with 105.89.
        t.submitOrder("take1", 1, 2, Side.BID, MFFloat.valueOf("1000000"), MFFloat.NA, OrderType.MARKET, TimeInForce.IOC);
        await("onNewOrder(Accepting)", "onTradeCaptureAck");
        assertTrue(fills.poll(10, TimeUnit.SECONDS).price.toString().startsWith("105.89"));
        p.interrupt();
        // the feed's sequence moves on while the maker is away; back, it asks for a replay
        assertEquals(APIResult.OK, m.stop());
        m.join();
        assertEquals(APIResult.OK, m.close());
        t.submitOrder("take2", 1, 2, Side.BID, MFFloat.valueOf("1000000"), MFFloat.NA, OrderType.MARKET, TimeInForce.IOC);
        // After reconnecting, running the same handler again must log the replay request for the
        // missed messages.
        assertEquals(APIResult.OK, m.connect());
        background(() -> m.run(h));
        await("Missed messages. Requesting replay..");
    }
}
