/*
 * Runs one API session (plain client, admin or market maker) on a background thread and prints the
 * events the session reports, acting as the handler for all three client kinds. main parses the
 * options, sets up logging, and builds and connects the client chosen by the api option. It then
 * wraps the client in a SubTool, whose constructor starts the worker thread, and hands a command
 * list to CmdRunner for the interactive loop. The worker thread connects if needed and calls the
 * client's run with this object as handler, while stop, close, exit and start let commands halt,
 * release and restart that session. In maker mode the public maps and flags hold quote requests,
 * generated quote IDs, market rates and queued trades, and the quote and order callbacks read and
 * update them.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIResult;
import com.pelsalix.api.DateRollover;
import com.pelsalix.api.DropCopy;
import com.pelsalix.api.EventReport;
import com.pelsalix.api.Heartbeat;
import com.pelsalix.api.LockResponse;
import com.pelsalix.api.LogFormatter;
import com.pelsalix.api.MFAdmin;
import com.pelsalix.api.MFAdminHandler;
import com.pelsalix.api.MFArgsUtil;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MFClientBase;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.MFHandler;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.MFMarketMakerHandler;
import com.pelsalix.api.MFQuote;
import com.pelsalix.api.MarketView;
import com.pelsalix.api.MassQuoteAck;
import com.pelsalix.api.NewOrder;
import com.pelsalix.api.OrderCancelRejected;
import com.pelsalix.api.OrderCanceled;
import com.pelsalix.api.OrderDone;
import com.pelsalix.api.OrderReceived;
import com.pelsalix.api.OrderRejected;
import com.pelsalix.api.OrderSubmitted;
import com.pelsalix.api.OrderTimeout;
import com.pelsalix.api.QuoteRequest;
import com.pelsalix.api.QuoteStatus;
import com.pelsalix.api.ReplayDone;
import com.pelsalix.api.RiskResponse;
import com.pelsalix.api.Side;
import com.pelsalix.api.SubscriptionEvent;
import com.pelsalix.api.TradeCapture;
import com.pelsalix.api.TradeCaptureAck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Each callback exists in up to three overloads that differ only in the client parameter type, and
 * most of them just print the event they receive.
 */
public class SubTool implements Runnable, MFHandler, MFAdminHandler, MFMarketMakerHandler
{
    /**
     * Shared by the worker thread and the command thread, since commands reach the session through
     * tool.client.
     */
    MFClientBase client;
    /**
     * Current worker thread; start replaces it once the previous one has finished.
     */
    Thread thread;
    CmdRunner runner;

    /**
     * Starts the worker at once, so the client must be fully configured before construction; main
     * connects first, so run finds the client connected and skips connect.
     */
    SubTool(MFClientBase client, CmdRunner runner)
    {
        this.client = client;
        this.runner = runner;
        this.thread = new Thread(this);
        this.thread.start();
    }

    @Override
    public void run()
    {
        // Stays OK when the client is already connected, so dispatch below goes ahead without a
        // connect call.
        APIResult s = APIResult.OK;
        if (!this.client.isConnected())
            s = this.client.connect();
        // If connect fails, run is not called and the failure status is printed below.
        if (s == APIResult.OK)
        {
            // MFAdmin is tested before MFMarketMaker, and anything else is cast to MFClient; a
            // client of any other MFClientBase subtype would throw ClassCastException at that
            // cast.
            if (this.client instanceof MFAdmin)
                s = ((MFAdmin)this.client).run(this);
            else if (this.client instanceof MFMarketMaker)
                s = ((MFMarketMaker)this.client).run(this);
            else
                s = ((MFClient)this.client).run(this);
        }
        // Reached when the client's run returns or when connect failed, and prints whichever
        // status came last.
        System.out.println("Stopped: " + s);
    }

    /**
     * Closes without stopping or joining first; exit is the path that stops the session before
     * closing.
     */
    public APIResult close()
    {
        APIResult status = this.client.close();
        return status;
    }

    /**
     * join waits for the client to finish stopping, so the worker thread's run call can return and
     * a later start can go ahead; the stop status is returned.
     */
    public APIResult stop()
    {
        APIResult status = this.client.stop();
        this.client.join();
        return status;
    }

    /**
     * Stops, waits, then closes; only the close status is returned, because the stop status is
     * overwritten.
     */
    public APIResult exit()
    {
        APIResult status = this.client.stop();
        this.client.join();
        status = this.client.close();
        return status;
    }

    /**
     * Blocks until the previous worker thread ends, normally after stop, then starts a new one
     * whose run reconnects if the client is not connected. An interrupt during the wait is ignored
     * and a new thread starts anyway, even if the old one is still running.
     */
    public void start()
    {
        try
        {
            this.thread.join();
        }
        catch (InterruptedException ex)
        {

        }
        this.thread = new Thread(this);
        this.thread.start();
    }

    @Override
    public void onStart(MFClient client)
    {
        System.out.println("onStart");
    }

    @Override
    public void onStop(MFClient client)
    {
        System.out.println("onStop");
    }

    @Override
    public void onDisconnect(MFClient client)
    {
        System.out.println("onDisconnect");
    }

    @Override
    public void onConnect(MFClient client)
    {
        System.out.println("onConnect");
    }

    /**
     * Heartbeats produce no output.
     */
    @Override
    public void onHeartbeat(Heartbeat heartbeat, MFClient client)
    {
    }

    @Override
    public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client)
    {
        System.out.println("onSubscriptionEvent:" + subscriptionEvent);
    }

    @Override
    public void onMarketData(MarketView marketView, MFClient client)
    {
        System.out.println("onMarketData" + marketView);
    }

    @Override
    public void onBatchComplete(int batchDefID, MFClient client)
    {
        System.out.println("onBatchComplete:" + Integer.toString(batchDefID));
    }

    @Override
    public void onEventReport(EventReport eventReport, MFClient client)
    {
        System.out.println("onEventReport" + eventReport);
    }

    @Override
    public void onOrderReceived(OrderReceived orderReceived, MFClient client)
    {
        System.out.println("onOrderReceived:" + orderReceived);
    }

    @Override
    public void onOrderRejected(OrderRejected orderRejected, MFClient client)
    {
        System.out.println("onOrderRejected:" + orderRejected);
    }

    @Override
    public void onOrderSubmitted(OrderSubmitted orderSubmitted, MFClient client)
    {
        System.out.println("onOrderSubmitted:" + orderSubmitted);
    }

    @Override
    public void onOrderCanceled(OrderCanceled orderCanceled, MFClient client)
    {
        System.out.println("onOrderCanceled:" + orderCanceled);
    }

    @Override
    public void onOrderCancelRejected(OrderCancelRejected orderCancelRejected, MFClient client)
    {
        System.out.println("onOrderCancelRejected:" + orderCancelRejected);
    }

    @Override
    public void onTradeCapture(TradeCapture tradeCapture, MFClient client)
    {
        System.out.println("onTradeCapture:" + tradeCapture);
    }

    @Override
    public void onOrderDone(OrderDone orderDone, MFClient client)
    {
        System.out.println("onOrderDone:" + orderDone);
    }

    @Override
    public void onDropCopy(DropCopy dropCopy, MFClient client)
    {
        System.out.println("onDropCopy:" + dropCopy);
    }

    @Override
    public void onLockResponse(LockResponse lockResponse, MFClient client)
    {
        System.out.println("onLockResponse:" + lockResponse);
    }

    @Override
    public void onReplayDone(ReplayDone replayDone, MFClient client)
    {
        System.out.println("onReplayDone:" + replayDone);
    }

    @Override
    public void onDateRollover(DateRollover dateRollover, MFClient client)
    {
        System.out.println("onDateRollover:" + dateRollover);
    }

    @Override
    public void onRiskResponse(RiskResponse riskResponse, MFClient client)
    {
        System.out.println("onRiskResponse:" + riskResponse);
    }

    /**
     * Unlike the other onStart overloads, this one also prints the risk limits and then the risk
     * usages the admin client holds at start, one per line under a heading.
     */
    @Override
    public void onStart(MFAdmin client)
    {
        System.out.println("onStart");

        System.out.println("\nLimits:");
        for (MFClientBase.RiskLimit limit : client.getRiskLimits())
            System.out.println(limit);

        System.out.println("\nUsages:");
        for (MFClientBase.RiskUsage usage : client.getRiskUsage())
            System.out.println(usage);

    }

    @Override
    public void onStop(MFAdmin client)
    {
        System.out.println("onStop");
    }

    @Override
    public void onDisconnect(MFAdmin client)
    {
        System.out.println("onDisconnect");
    }

    @Override
    public void onConnect(MFAdmin client)
    {
        System.out.println("onConnect");
    }

    @Override
    public void onHeartbeat(Heartbeat heartbeat, MFAdmin client)
    {
    }

    @Override
    public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFAdmin client)
    {
        System.out.println("onSubscriptionEvent:" + subscriptionEvent);
    }

    @Override
    public void onMarketData(MarketView marketView, MFAdmin client)
    {
        System.out.println("onMarketData" + marketView);
    }

    @Override
    public void onBatchComplete(int batchDefID, MFAdmin client)
    {
        System.out.println("onBatchComplete:" + Integer.toString(batchDefID));
    }

    @Override
    public void onEventReport(EventReport eventReport, MFAdmin client)
    {
        System.out.println("onEventReport" + eventReport);
    }

    @Override
    public void onOrderReceived(OrderReceived orderReceived, MFAdmin client)
    {
        System.out.println("onOrderReceived:" + orderReceived);
    }

    @Override
    public void onOrderRejected(OrderRejected orderRejected, MFAdmin client)
    {
        System.out.println("onOrderRejected:" + orderRejected);
    }

    @Override
    public void onOrderSubmitted(OrderSubmitted orderSubmitted, MFAdmin client)
    {
        System.out.println("onOrderSubmitted:" + orderSubmitted);
    }

    @Override
    public void onOrderCanceled(OrderCanceled orderCanceled, MFAdmin client)
    {
        System.out.println("onOrderCanceled:" + orderCanceled);
    }

    @Override
    public void onOrderCancelRejected(OrderCancelRejected orderCancelRejected, MFAdmin client)
    {
        System.out.println("onOrderCancelRejected:" + orderCancelRejected);
    }

    @Override
    public void onTradeCapture(TradeCapture tradeCapture, MFAdmin client)
    {
        System.out.println("onTradeCapture:" + tradeCapture);
    }

    @Override
    public void onOrderDone(OrderDone orderDone, MFAdmin client)
    {
        System.out.println("onOrderDone:" + orderDone);
    }

    @Override
    public void onDropCopy(DropCopy dropCopy, MFAdmin client)
    {
        System.out.println("onDropCopy:" + dropCopy);
    }

    @Override
    public void onLockResponse(LockResponse lockResponse, MFAdmin client)
    {
        System.out.println("onLockResponse:" + lockResponse);
    }

    @Override
    public void onReplayDone(ReplayDone replayDone, MFAdmin client)
    {
        System.out.println("onReplayDone:" + replayDone);
    }

    @Override
    public void onDateRollover(DateRollover dateRollover, MFAdmin client)
    {
        System.out.println("onDateRollover:" + dateRollover);
    }

    @Override
    public void onRiskResponse(RiskResponse riskResponse, MFAdmin client)
    {
        System.out.println("onRiskResponse:" + riskResponse);
    }

    /* Market Maker */

    public Map<Integer, NewOrder> _newTrades = new HashMap<Integer, NewOrder>();
    /**
     * Open quote requests by quoteReqID; each request is added here and removed when a mass quote
     * ack reports it expired or rejected.
     */
    public Map<String, QuoteRequest> _quoteRequests = new HashMap<String, QuoteRequest>();
    /**
     * Reference rate per market ID; a request for a market without an entry is recorded but gets
     * no quotes.
     */
    public Map<Integer, Double> _marketRates = new HashMap<Integer, Double>();
    /**
     * Maps each generated quoteID to the quoteReqID it answers, so an expiry or rejection can drop
     * every quote of that request.
     */
    public Map<String, String> _quoteIDMap = new HashMap<String, String>();
    /**
     * Latest request per market, keyed by the market ID as a string; a new request for the same
     * market replaces the previous one.
     */
    public Map<String, QuoteRequest> _quoteSymbolMap = new HashMap<String, QuoteRequest>();
    /**
     * When false, quote requests and mass quote acks are still handled, only without printing.
     */
    public boolean _displayQuoteRequests = true;
    /**
     * Only the exact strings "accept" and "reject" make onNewOrder answer at once; any other
     * value, including the empty default, queues the order in _newTrades under the current
     * _newTradeCount.
     */
    public String _defaultTradeAction = "";
    /**
     * Zero keeps the settlement date the order arrived with; any other value replaces it on orders
     * that are answered automatically.
     */
    public long _settlDate = 0;
    /**
     * Next key for _newTrades; it advances only when an order is queued, so keys run 0, 1, 2 with
     * no gaps.
     */
    public int _newTradeCount = 0;


    /**
     * One counter serves all requests, so quote IDs are unique across markets in this run and are
     * not reused after expiry.
     */
    public int _quoteID = 0; // next generated quote id

    @Override
    public void onStart(MFMarketMaker client)
    {
        System.out.println("onStart");
    }

    @Override
    public void onStop(MFMarketMaker client)
    {
        System.out.println("onStop");
    }

    @Override
    public void onDisconnect(MFMarketMaker client)
    {
        System.out.println("onDisconnect");
    }

    @Override
    public void onConnect(MFMarketMaker client)
    {
        System.out.println("onConnect");
    }

    @Override
    public void onHeartbeat(Heartbeat heartbeat, MFMarketMaker client)
    {
    }

    @Override
    public void onEventReport(EventReport msg, MFMarketMaker client)
    {
        System.out.println("onEventReport: " + msg);
    }

    @Override
    public void onSubscriptionEvent(SubscriptionEvent msg, MFMarketMaker client)
    {
        System.out.println("onSubscriptionEvent: " + msg);
    }

    /**
     * Answers a request from the stored market rate and then records it. With rate 2.0 and side
     * BID it submits three bids priced 1.98, 2.0 and 2.02. With side BOTH it submits six quotes, a
     * bid and an offer at each of those prices, and every quote carries the request amount.
     */
    @Override
    public void onQuoteRequest(QuoteRequest msg, MFMarketMaker client)
    {
        if (_displayQuoteRequests)
            System.out.println("onQuoteRequest: " + msg);

        // A missing or non-positive amount is overwritten in the message itself, so the stored
        // request carries the default as well.
        if (!MFFloat.isValid(msg.amount) || msg.amount.lte(MFFloat.ZERO))
            msg.amount = new MFFloat("1000000"); // must have a value

        // three price levels around the market rate, one quote per requested side
        ArrayList<MFQuote> quotes = new ArrayList<MFQuote>();
        // Without a rate nothing is submitted, but the request is still stored below.
        if (_marketRates.containsKey(msg.marketID))
        {
            double rate = _marketRates.get(msg.marketID);
            // i takes the values -1, 0 and 1, giving prices 1% below, at and 1% above the rate.
            for (int i = -1; i <= 1; ++i)
            {
                MFQuote quote = new MFQuote();
                // The post-increment takes the current counter and then advances it; concatenating
                // with an empty string turns the number into the ID.
                quote.quoteID = _quoteID++ + "";
                quote.price = MFFloat.valueOf(rate + (rate * 0.01 * i), 9);
                quote.amount = msg.amount;
                // For BOTH, the first quote at each level is the bid, and the matching offer is
                // added next.
                quote.side = msg.side == Side.BOTH ? Side.BID : msg.side;
                quotes.add(quote);
                _quoteIDMap.put(quote.quoteID, msg.quoteReqID);

                if (msg.side == Side.BOTH)
                {
                    quote = new MFQuote();
                    quote.quoteID = _quoteID++ + "";
                    quote.price = MFFloat.valueOf(rate + (rate * 0.01 * i), 9);
                    quote.amount = msg.amount;
                    quote.side = Side.OFR;
                    quotes.add(quote);
                    _quoteIDMap.put(quote.quoteID, msg.quoteReqID);
                }
            }

            // All quotes for the request go out in one call, tied to the request message.
            client.submitQuotes(msg, quotes.toArray(new MFQuote[0]));
        }

        _quoteSymbolMap.put(msg.marketID + "", msg);
        _quoteRequests.put(msg.quoteReqID, msg);
    }

    /**
     * Only EXPIRED and REJECTED change state; any other status is only printed, and only when
     * display is on.
     */
    @Override
    public void onMassQuoteAck(MassQuoteAck msg, MFMarketMaker client)
    {
        if (_displayQuoteRequests)
            System.out.println("onMassQuoteAck: " + msg);
        if (msg.status == QuoteStatus.EXPIRED || msg.status == QuoteStatus.REJECTED)
        {
            // message from server saying that quote is no longer valid
            _quoteRequests.remove(msg.quoteReqID);

            // remove the quote ids
            Iterator<Map.Entry<String, String>> iter = _quoteIDMap.entrySet().iterator();
            // Entries are removed through the iterator, because removing from the map directly
            // while iterating its entry set would throw ConcurrentModificationException.
            while (iter.hasNext())
            {
                Map.Entry<String, String> entry = iter.next();
                if (entry.getValue().equals(msg.quoteReqID))
                    iter.remove();
            }
        }
    }

    /**
     * The printed count is the value before any increment, which is the key the order gets if it
     * is queued.
     */
    @Override
    public void onNewOrder(NewOrder msg, MFMarketMaker client)
    {
        System.out.println("onNewOrder (newTradeCount=" + _newTradeCount + "): " + msg);
        if (_defaultTradeAction.equals("accept") || _defaultTradeAction.equals("reject"))
        {
            // Empty IDs are filled from timeApiClient, so the answer carries non-empty order and
            // exec IDs.
            if (msg.orderID.isEmpty())
                msg.orderID = msg.timeApiClient + ""; // unrealistic but works for our test example
            if (msg.execID.isEmpty())
                msg.execID = msg.timeApiClient + ""; // unrealistic but works for our test example
            msg.tradeDate = 1421712000000000000L; // 2015-01-20 unrealistic but works for our test example.
            if (_settlDate != 0)
                msg.settlDate = _settlDate;

            // The same exact string test decides the answer: "accept" accepts, and "reject"
            // rejects with a fixed reason text.
            if (_defaultTradeAction.equals("accept"))
                client.acceptOrder(msg);
            else
                client.rejectOrder(msg, "autoReject");
        }
        else
            _newTrades.put(_newTradeCount++, msg);
    }

    @Override
    public void onOrderTimeout(OrderTimeout msg, MFMarketMaker client) {
        System.out.println("onOrderTimeout: " + msg);
    }

    @Override
    public void onTradeCaptureAck(TradeCaptureAck msg, MFMarketMaker client)
    {
        System.out.println("onTradeCaptureAck: " + msg);
    }

    @Override
    public void onDropCopy(DropCopy dropCopy, MFMarketMaker client)
    {
        System.out.println("onDropCopy: " + dropCopy);
    }

    @Override
    public void onReplayDone(ReplayDone replayDone, MFMarketMaker client)
    {
        System.out.println("onReplayDone: " + replayDone);
    }

    /**
     * Exits with status 1 when the first connect fails, and with 0 on either way out of the
     * command loop.
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {
        final MFArgsUtil.APIOptions opts = MFArgsUtil.parseArgs(args);

        // configure logging
        Logger log = Logger.getLogger("com.pelsalix.api");
        // Detaching from the parent handlers keeps API log records away from the root logger's
        // handlers, so each record prints once through LogFormatter.
        log.setUseParentHandlers(false);
        Handler loghandler = new ConsoleHandler();
        Formatter fmtr = new LogFormatter();
        loghandler.setFormatter(fmtr);
        log.addHandler(loghandler);
        // Publishes the debug option as a string system property under the name shown.
        System.setProperty("MFDevLogDebugMessages", opts.debugValue.toString());

        MFClientBase client = null;

        // Any api value other than admin or maker, including unexpected ones, gives a plain
        // MFClient.
        if (opts.api.equals("admin"))
            client = new MFAdmin(opts.username, opts.password, opts.host, opts.port, opts.althost, opts.altport);
        else if (opts.api.equals("maker"))
            client = new MFMarketMaker(opts.username, opts.password, opts.host, opts.port, opts.althost, opts.altport);
        else
            client = new MFClient(opts.username, opts.password, opts.host, opts.port, opts.althost, opts.altport);

        System.out.println(client.getClass());
        client.setUseHeartbeat(opts.heartbeat);

        // Connecting here, before the SubTool exists, lets a failed connection end the program
        // with status 1, and the worker thread then goes straight to run.
        APIResult r = client.connect();
        if (r != APIResult.OK)
        {
            System.err.println("Could not establish connection to: " + opts.host + ":" + opts.port);
            System.exit(1);
        }

        System.out.println(client.getClass());

        client.enableDebugMetrics(opts.computeAvgHandleTime);

        CmdRunner runner = new CmdRunner();

        // Construction starts the worker thread, so events may print while the commands below are
        // still being built.
        SubTool tool = new SubTool(client, runner);

        List<Cmd> commands = new LinkedList<Cmd>();

        commands.add(new QuitCmd(tool));
        commands.add(new LogCmd(tool));
        commands.add(new GetSignatureCmd(tool));
        commands.add(new SequenceIDCmd(tool));
        commands.add(new CloseCmd(tool));
        commands.add(new StopCmd(tool));
        commands.add(new StartCmd(tool));

        commands.add(new ListFeedsCmd(tool));
        commands.add(new ListMarketsByFeedCmd(tool));

        commands.add(new ReplayCmd(tool));
        commands.add(new SubscribeMDCmd(tool));
        commands.add(new SubscribeAllMDCmd(tool));
        commands.add(new SubscribeOFCmd(tool));
        commands.add(new UnsubscribeMDCmd(tool));
        commands.add(new UnsubscribeOFCmd(tool));
        commands.add(new UnsubscribeAllCmd(tool));
        commands.add(new RegisterMarketCombCmd(tool));
        commands.add(new UnregisterMarketCombCmd(tool));

        commands.add(new SubmitOrderCmd(tool));
        commands.add(new SubmitOrderModelCmd(tool));
        commands.add(new ModifyOrderCmd(tool));
        commands.add(new CancelOrderCmd(tool));
        commands.add(new CancelAllOrderCmd(tool));

        // The role-specific commands are added only for the matching api value; a plain client
        // gets just the shared set above.
        if (opts.api.equals("admin"))
        {
            commands.add(new AllowConnectCmd(tool));
            commands.add(new LockUserCmd(tool));
            commands.add(new SetRiskLimitCmd(tool));
            commands.add(new SetRiskUsageCmd(tool));
            commands.add(new GetRiskCmd(tool));
        }
        else if (opts.api.equals("maker"))
        {
            commands.add(new SetMarketRateCmd(tool));
            commands.add(new TradeActionCmd(tool));
            commands.add(new DisplayQuoteRequestsCmd(tool));
            commands.add(new PrintNewTradesCmd(tool));
            commands.add(new PrintQuoteRequestsCmd(tool));
            commands.add(new SubscribePricingCmd(tool));
            commands.add(new SubscribeTradingCmd(tool));
            commands.add(new RejectQuoteRequestCmd(tool));
            commands.add(new CancelQuotesCmd(tool));
            commands.add(new CancelAllQuotesCmd(tool));
            commands.add(new SubmitQuotesCmd(tool));
            commands.add(new AcceptTradeCmd(tool));
            commands.add(new RejectTradeCmd(tool));
        }

        // HelpCmd gets this same list and is added last, so the list it holds contains every
        // command, itself included.
        commands.add(new HelpCmd(tool, commands));

        try
        {
            // Blocks on console input until the loop returns; an IOException takes the branch that
            // stops the runner and the session before exiting.
            runner.loop(commands);
        }
        catch (IOException ex)
        {
            System.out.println("Exiting..");
            runner.stop();
            tool.stop();
            System.exit(0);
        }
        System.out.println("\nDone.");
        // On a normal return the session is not stopped first; System.exit ends the process,
        // including the worker thread, which as a non-daemon thread would otherwise keep the JVM
        // alive while it runs.
        System.exit(0);
    }
}
