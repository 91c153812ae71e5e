/*
 * Client for a market-maker session: it opens a connection through a ConnectionManager, keeps the
 * feed configuration the server sends, and sends quotes, quote cancels, order accepts and rejects,
 * subscriptions and replay requests. The inner MyMessageHandler receives inbound messages. It
 * updates shared state (feed lists, per-feed last sequence IDs, session ID) and forwards payloads
 * to the MFMarketMakerHandler installed by run or processEvents. Callers connect first; run then
 * dispatches and reconnects after some failures, while processEvents dispatches once. Separate
 * monitors guard configuration (_cfglock), the installed handler (_runlock), subscription state
 * (_sendlock) and join's waiting (lock).
 */
package com.pelsalix.zerogc.api;

import com.pelsalix.common.Options;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class MFMarketMaker {
    private static final Logger LOGGER = MFUtil
            .getLogger("com.pelsalix.api");


    /**
     * Passed to IdAllocator as Long.SIZE - NBITS_SESSION, which is 64 - 24 = 40.
     */
    private static final int NBITS_SESSION = 24;

    /**
     * Set to the calling thread in connect and while dispatch runs, and reset to -1 when dispatch
     * returns; join compares against it to refuse a call from the dispatching thread.
     */
    private long _dispatchThreadID = -1;

    /**
     * Chooses connectWithPinging or connectWithoutPinging on every connect, including reconnects
     * inside run; setUseHeartbeat refuses changes while connected.
     */
    private volatile boolean _useHeartbeat = true;

    /**
     * Stays -1 until a successful ConnectResponseMessage supplies the session.
     */
    private int _sessionID = -1;

    /**
     * Indexed by feed ID, so only IDs 0 to 1023 are tracked; -2 marks a feed with no sequence ID
     * seen yet.
     */
    private int[] _feedSeqIDMap = new int[1024];

    /**
     * Stays null until a successful connect response creates it under _sendlock.
     */
    private IdAllocator _orderIDs = null;

    /**
     * Each payload pool is paired with a pool for its wrapping message; every send method borrows
     * one of each, fills and sends them, then gives both back whatever the send result was.
     */
    private final ConcurrentObjectPool<RejectQuoteRequestMessage> rejectQuoteRequestMessagePool;
    private final ConcurrentObjectPool<RejectQuoteRequest> rejectQuoteRequestPool;
    private final ConcurrentObjectPool<CancelQuoteMessage> cancelQuoteMessagePool;
    private final ConcurrentObjectPool<CancelQuote> cancelQuotePool;
    private final ConcurrentObjectPool<MassQuoteMessage> massQuoteMessagePool;
    private final ConcurrentObjectPool<MFMassQuote> massQuotePool;
    private final ConcurrentObjectPool<RejectOrderMessage> rejectOrderMessagePool;
    private final ConcurrentObjectPool<RejectOrder> rejectOrderPool;
    private final ConcurrentObjectPool<AcceptOrderMessage> acceptOrderMessagePool;
    private final ConcurrentObjectPool<AcceptOrder> acceptOrderPool;

    /**
     * Reset to OK at the start of each run; tryToUpdateExitStatus only replaces OK, so the first
     * failure of a dispatch is the one kept.
     */
    private APIResult _exitStatus = APIResult.NOT_IMPLEMENTED;

    /**
     * Feeds in the order the config messages delivered them; all four config collections are
     * cleared by connect and refilled by the ConfigMessage handler under _cfglock.
     */
    private final ArrayList<APIFeed> _feeds = new ArrayList<APIFeed>();
    /**
     * Kept in ascending order after each ConfigMessage; heartbeat bit i refers to entry i of this
     * list.
     */
    private final ArrayList<Integer> _sortedFeedIDs = new ArrayList<Integer>();
    private final Map<Integer, APIFeed> _feedIDMap = new HashMap<Integer, APIFeed>();

    /**
     * Keyed by a copy of each feed's name; only the first config entry for a feed ID adds a name
     * key.
     */
    private final Map<MFString, APIFeed> _feedNameMap = new HashMap<MFString, APIFeed>();


    /**
     * Row n is a preallocated int[n] for n from 0 to 255, so a heartbeat can reuse the row
     * matching the feed count instead of allocating.
     */
    private int[][] _activeFeeds;

    /**
     * Non-null exactly while run or processEvents is active; isRunning reports this.
     */
    private volatile MFMarketMakerHandler _handler;


    /**
     * Monitor for the feed configuration, the recycled lookup names and getSequenceID reads.
     */
    private final ReentrantLock _cfglock = new ReentrantLock();

    private final ReentrantLock _connectlock = new ReentrantLock();

    /**
     * Monitor making the "already running" check and the handler install in run one step, and
     * guarding stop's check against the handler being cleared.
     */
    private final ReentrantLock _runlock = new ReentrantLock();

    /**
     * Monitor for every change to subscription helper state and for creating _orderIDs.
     */
    private final ReentrantLock _sendlock = new ReentrantLock();

    /**
     * join waits on this monitor; run notifies it in its finally block and close holds it while
     * disconnecting.
     */
    private final Object lock = new Object();

    private final IMessageHandler messageHandler;
    private final ConnectionManager connectionManager;
    private final SubscriptionHelper subscriptionHelper;
    private final Options options;



    /**
     * Single-host form: delegates with a null second host and port -1.
     */
    public MFMarketMaker(MFString _username, MFString _password,
            MFString _hostname1, int _port1) {
        this(_username, _password, _hostname1, _port1, null, -1);
    }

    public MFMarketMaker(MFString _username, MFString _password,
            MFString _hostname1, int _port1, MFString _hostname2, int _port2) {
        // Options must exist before the connection manager, which is built with them.
        options = Options.create();



        messageHandler = new MyMessageHandler();
        connectionManager = ClientComponentFactory.buildConnectionManager(
                messageHandler, _hostname1, _port1, _hostname2, _port2,
                _username, _password, options);
        subscriptionHelper = ClientComponentFactory
                .buildSubscriptionHelper();

        _activeFeeds = new int[256][];

        // Row i gets length i, so _activeFeeds[3] is an int[3] that serves any heartbeat seen
        // while three feeds are known.
        for (int i = 0; i < _activeFeeds.length; i++)
            _activeFeeds[i] = new int[i];

        // -2 is the "nothing seen" value that updateLastSequenceID replaces with any incoming ID.
        for (int i = 0; i < _feedSeqIDMap.length; i++)
            _feedSeqIDMap[i] = -2;

        // The pool constructors can throw checked exceptions; they are rethrown unchecked so
        // construction fails instead of leaving the final pool fields unassigned.
        try {
            rejectQuoteRequestMessagePool = new ConcurrentObjectPool<RejectQuoteRequestMessage>(RejectQuoteRequestMessage.class);
            rejectQuoteRequestPool = new ConcurrentObjectPool<RejectQuoteRequest>(RejectQuoteRequest.class);
            cancelQuoteMessagePool = new ConcurrentObjectPool<CancelQuoteMessage>(CancelQuoteMessage.class);
            cancelQuotePool = new ConcurrentObjectPool<CancelQuote>(CancelQuote.class);
            massQuoteMessagePool = new ConcurrentObjectPool<MassQuoteMessage>(MassQuoteMessage.class);
            massQuotePool = new ConcurrentObjectPool<MFMassQuote>(MFMassQuote.class);
            rejectOrderMessagePool = new ConcurrentObjectPool<RejectOrderMessage>(RejectOrderMessage.class);
            rejectOrderPool = new ConcurrentObjectPool<RejectOrder>(RejectOrder.class);
            acceptOrderMessagePool = new ConcurrentObjectPool<AcceptOrderMessage>(AcceptOrderMessage.class);
            acceptOrderPool = new ConcurrentObjectPool<AcceptOrder>(AcceptOrder.class);
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }

    /**
     * Blocking mode: run(handler, true) sends start and stop callbacks, resends sticky
     * subscriptions and reconnects after recoverable errors.
     */
    public APIResult run(MFMarketMakerHandler handler) {
        if (handler == null)
            return APIResult.INVALID_PARAMETER;

        return run(handler, true);
    }

	/**
	 * Convenience form with no second host (null, port 0).
	 */
	public static MFMarketMaker open(String user, String pass, String host,
			int port) throws IOException {
		return open(user, pass, host, port, null, 0);
	}

	/**
	 * Builds a client and connects it, turning any non-OK APIResult into an IOException carrying
	 * that result; the returned client is connected but not yet dispatching.
	 */
	public static MFMarketMaker open(String user, String pass,
			String _hostname1, int _port1, String _hostname2, int _port2)
			throws IOException {

		MFMarketMaker client = new MFMarketMaker(new MFString(user),
				new MFString(pass), new MFString(_hostname1), _port1,
				_hostname2 != null ? new MFString(_hostname2) : null, _port2);

		APIResult result = client.connect();
		if (result != APIResult.OK)
			throw new IOException("Could not connect: '" + result + "'");

		return client;
	}



    /**
     * Uses the TRADING type with market 0, so subscribe checks that the feed carries the TRADING
     * flag bit.
     */
    protected APIResult subscribeOF(int feedID, MFString clSubID) {
        return subscribe(APIType.TRADING, feedID, 0, clSubID);
    }

    public APIResult unsubscribeOF(int feedID, MFString clSubID) {
        return unsubscribe(APIType.TRADING, feedID, 0, clSubID);
    }

    public APIResult subscribeOF(int feedID) {
        return subscribe(APIType.TRADING, feedID, 0, Constants.EMPTY_STRING);
    }

    public APIResult unsubscribeOF(int feedID) {
        return unsubscribe(APIType.TRADING, feedID, 0, Constants.EMPTY_STRING);
    }

    /**
     * MARKET_MAKER_TRADING skips the flag checks in subscribe, which only apply to the MARKETDATA
     * and TRADING types; only the feed's existence is checked.
     */
    public APIResult subscribeTrading(int feedID, MFString clSubID) {
        return subscribe(APIType.MARKET_MAKER_TRADING, feedID, 0, clSubID);
    }

    public APIResult unsubscribeTrading(int feedID, MFString clSubID) {
        return unsubscribe(APIType.MARKET_MAKER_TRADING, feedID, 0, clSubID);
    }

    /**
     * Like subscribeTrading, only the feed ID is validated before sending.
     */
    public APIResult subscribePricing(int feedID, MFString clSubID) {
        return subscribe(APIType.MARKET_MAKER_PRICING, feedID, 0, clSubID);
    }

    public APIResult unsubscribePricing(int feedID, MFString clSubID) {
        return unsubscribe(APIType.MARKET_MAKER_PRICING, feedID, 0, clSubID);
    }

    /**
     * Sends without validating any feed; local subscription state is cleared only when the send
     * returns OK, so after a failed send the sticky subscriptions are still resent on the next
     * start or reconnect.
     */
    public APIResult unsubscribeAll() {
        UnsubscribeAllMessage m = new UnsubscribeAllMessage();
        m.clSubID = Constants.EMPTY_STRING;
        m.sessionID = 0;
        m.timestamp = 0;

        APIResult result = connectionManager.send(m);
        if (result == APIResult.OK) {
            synchronized (_sendlock) {
                subscriptionHelper.removeAll();
            }
        }
        return result;
    }

    public APIResult rejectQuoteRequest(QuoteRequest clientQuoteRequest,
            QuoteRequestRejectReason reason, MFString text) {

        // Copies the identifying fields from the incoming request so the server can match the
        // rejection to it.
        RejectQuoteRequest rejectQuoteRequest = rejectQuoteRequestPool.borrow();
        rejectQuoteRequest.feedID = clientQuoteRequest.feedID;
        rejectQuoteRequest.marketID = clientQuoteRequest.marketID;
        rejectQuoteRequest.quoteReqID = clientQuoteRequest.quoteReqID;
        rejectQuoteRequest.reason = reason;
        rejectQuoteRequest.text = text;

        // Timestamp is taken right before sending, after all other fields are set.
        rejectQuoteRequest.timeApiClient = MFUtil.now();

        RejectQuoteRequestMessage msg = rejectQuoteRequestMessagePool.borrow();
        msg.contents = rejectQuoteRequest;

        APIResult result = connectionManager.send(msg);

        // Both pooled objects go back after send returns, whatever the result.
        rejectQuoteRequestMessagePool.giveBack(msg);
        rejectQuoteRequestPool.giveBack(rejectQuoteRequest);
        
        return result;
    }

    /**
     * Cancels every quote for the request, so quoteID is left empty.
     */
    public APIResult cancelQuotes(QuoteRequest quoteRequest)  {
        CancelQuote cancelQuote = cancelQuotePool.borrow();
        cancelQuote.feedID = quoteRequest.feedID;
        cancelQuote.marketID = quoteRequest.marketID;
        cancelQuote.quoteReqID = quoteRequest.quoteReqID;
        cancelQuote.quoteID = Constants.EMPTY_STRING;
        cancelQuote.type = QuoteCancelType.CANCEL_ALL_QUOTES;
        
        cancelQuote.timeApiClient = MFUtil.now();

        return doCancelQuote(cancelQuote);
    }

    /**
     * Targets the single quote given by quoteID within the request.
     */
    public APIResult cancelQuote(QuoteRequest request, MFString quoteID) {
        CancelQuote cancelQuote = cancelQuotePool.borrow();
        cancelQuote.feedID = request.feedID;
        cancelQuote.marketID = request.marketID;
        cancelQuote.quoteReqID = request.quoteReqID;
        cancelQuote.quoteID = quoteID;
        cancelQuote.type = QuoteCancelType.CANCEL_QUOTE_SPECIFIED_IN_QUOTE_ID;
        
        cancelQuote.timeApiClient = MFUtil.now();

        return doCancelQuote(cancelQuote);
    }

    /**
     * Cancels by symbol; quoteID is unused and left empty.
     */
    public APIResult cancelQuoteForSymbol(QuoteRequest request)
            {
        CancelQuote cancelQuote = cancelQuotePool.borrow();
        cancelQuote.feedID = request.feedID;
        cancelQuote.marketID = request.marketID;
        cancelQuote.quoteReqID = request.quoteReqID;
        cancelQuote.quoteID = Constants.EMPTY_STRING;
        cancelQuote.type = QuoteCancelType.CANCEL_FOR_SYMBOL;
        
        cancelQuote.timeApiClient = MFUtil.now();

        return doCancelQuote(cancelQuote);
    }

    /**
     * Takes over the borrowed CancelQuote: it is given back to its pool after sending, so callers
     * must not touch it afterwards.
     */
    private APIResult doCancelQuote(CancelQuote cancelQuote)
            {
        CancelQuoteMessage msg = cancelQuoteMessagePool.borrow();
        msg.contents = cancelQuote;

        APIResult result = connectionManager.send(msg);
        cancelQuotePool.giveBack(cancelQuote);
        cancelQuoteMessagePool.giveBack(msg);
        return result;
    }

    /**
     * Copies the request's identifiers, stream ID and settlement date into a pooled mass quote;
     * the quotes array is stored by reference, so callers should not change it until this returns.
     */
    public APIResult submitQuotes(QuoteRequest request, MFQuote[] quotes) {

        MFMassQuote massQuote = massQuotePool.borrow();
        massQuote.feedID = request.feedID;
        massQuote.marketID = request.marketID;
        massQuote.quoteReqID = request.quoteReqID;
        massQuote.mdStreamID = request.mdStreamID;
        massQuote.settlDate = request.settlDate;

        massQuote.quotes = quotes;

        massQuote.timeApiClient = MFUtil.now();

        MassQuoteMessage msg = massQuoteMessagePool.borrow();
        msg.contents = massQuote;

        APIResult result = connectionManager.send(msg);
        massQuotePool.giveBack(massQuote);
        massQuoteMessagePool.giveBack(msg);
        return result;
    }

    /**
     * Echoes every identifying and economic field of the received order back to the server, adding
     * only the rejection text.
     */
    public APIResult rejectOrder(NewOrder order, MFString text)  {

        RejectOrder rejectOrder = rejectOrderPool.borrow();
        rejectOrder.feedID = order.feedID;
        rejectOrder.marketID = order.marketID;
        rejectOrder.isBaseSpecified = order.isBaseSpecified;
        rejectOrder.side = order.side;
        rejectOrder.price = order.price;
        rejectOrder.amount = order.amount;
        rejectOrder.partyID = order.partyID;
        rejectOrder.orderID = order.orderID;
        rejectOrder.clOrdID = order.clOrdID;
        rejectOrder.execID = order.execID;
        rejectOrder.quoteReqID = order.quoteReqID;
        rejectOrder.tradeDate = order.tradeDate;
        rejectOrder.settlDate = order.settlDate;

        rejectOrder.text = text;

        rejectOrder.timeApiClient = MFUtil.now();

        RejectOrderMessage msg = rejectOrderMessagePool.borrow();
        msg.contents = rejectOrder;

        APIResult result = connectionManager.send(msg);
        rejectOrderPool.giveBack(rejectOrder);
        rejectOrderMessagePool.giveBack(msg);
        return result;
    }

    /**
     * Accepts the order for its full amount and passes order.detail through unchanged.
     */
    public APIResult acceptOrder(NewOrder order)  {

        AcceptOrder acceptOrder = acceptOrderPool.borrow();
        acceptOrder.feedID = order.feedID;
        acceptOrder.marketID = order.marketID;
        acceptOrder.isBaseSpecified = order.isBaseSpecified;
        acceptOrder.side = order.side;
        acceptOrder.price = order.price;
        acceptOrder.amount = order.amount;
        acceptOrder.partyID = order.partyID;
        acceptOrder.orderID = order.orderID;
        acceptOrder.clOrdID = order.clOrdID;
        acceptOrder.execID = order.execID;
        acceptOrder.quoteReqID = order.quoteReqID;
        acceptOrder.tradeDate = order.tradeDate;
        acceptOrder.settlDate = order.settlDate;

        acceptOrder.detail = order.detail;

        acceptOrder.timeApiClient = MFUtil.now();

        AcceptOrderMessage msg = acceptOrderMessagePool.borrow();
        msg.contents = acceptOrder;

        APIResult result = connectionManager.send(msg);
        acceptOrderMessagePool.giveBack(msg);
        acceptOrderPool.giveBack(acceptOrder);
        return result;
    }

    /**
     * Same as acceptOrder(order) except that the caller's amount replaces order.amount.
     */
    public APIResult acceptOrder(NewOrder order, MFFloat amount)
            {

        AcceptOrder acceptOrder = acceptOrderPool.borrow();
        acceptOrder.feedID = order.feedID;
        acceptOrder.marketID = order.marketID;
        acceptOrder.isBaseSpecified = order.isBaseSpecified;
        acceptOrder.side = order.side;
        acceptOrder.price = order.price;
        acceptOrder.amount = amount;
        acceptOrder.partyID = order.partyID;
        acceptOrder.orderID = order.orderID;
        acceptOrder.clOrdID = order.clOrdID;
        acceptOrder.execID = order.execID;
        acceptOrder.quoteReqID = order.quoteReqID;
        acceptOrder.tradeDate = order.tradeDate;
        acceptOrder.settlDate = order.settlDate;

        acceptOrder.detail = order.detail;

        acceptOrder.timeApiClient = MFUtil.now();

        AcceptOrderMessage msg = acceptOrderMessagePool.borrow();
        msg.contents = acceptOrder;

        APIResult result = connectionManager.send(msg);
        acceptOrderMessagePool.giveBack(msg);
        acceptOrderPool.giveBack(acceptOrder);
        return result;
    }

    /**
     * Takes effect at the next connect; throws if a connection is already open.
     */
    public void setUseHeartbeat(boolean use) {
        if (isConnected())
            throw new RuntimeException(
                    "Must call useHeartbeat before you call connect.");
        _useHeartbeat = use;
    }

    public void setDebug(boolean debug) {
    }

    public List<PingTime> getLastPingTimes() {
        return connectionManager.getLastPingTimes();
    }

    /**
     * When enabled, subscribe marks new subscriptions sticky, and run resends the helper's sticky
     * subscriptions at start and after each reconnect.
     */
    public void setStickySubscriptions(boolean sticky) {
        subscriptionHelper.setStickyEnabled(sticky);
    }

    /**
     * Also tells the helper whether its handleStop, called when a looping run ends, should clear
     * subscriptions.
     */
    public void setStickySubscriptions(boolean sticky,
            boolean clearSubscriptionsOnStop) {
        subscriptionHelper.setStickyEnabled(sticky);
        subscriptionHelper.setClearSubscriptionsOnStop(clearSubscriptionsOnStop);
    }

    public boolean isConnected() {
        synchronized (_connectlock) {
            return connectionManager.isConnected();
        }
    }

    /**
     * Public entry refuses to connect while a handler is running.
     */
    public APIResult connect() {
        return connect(true);
    }

    /**
     * checkRunning is false only for the reconnect inside run, where _handler is still installed
     * and the running check would fail.
     */
    private APIResult connect(boolean checkRunning)  {
        if (checkRunning && isRunning()) {
            LOGGER.info("Attempt to connect a running client.");
            return APIResult.IS_RUNNING;
        }

        // Old configuration must be cleared because the ConfigMessage handler appends markets to
        // any feed ID it already knows; stale feeds would otherwise get duplicate markets.
        synchronized (_cfglock) {
            _feeds.clear();
            _sortedFeedIDs.clear();
            _feedIDMap.clear();
            _feedNameMap.clear();
        }

        APIResult connectionResult;
        if (_useHeartbeat) {
            connectionResult = connectionManager.connectWithPinging();
        } else {
            connectionResult = connectionManager.connectWithoutPinging();
        }
        // Records the connecting thread so a join from that thread is refused.
        _dispatchThreadID = Thread.currentThread().getId();

        return connectionResult;
    }

    private void requestStop() {
        connectionManager.stopDispatching();
    }

    /**
     * Refuses while running or disconnected; the disconnect message is sent with its result
     * ignored, then the connection is torn down.
     */
    public APIResult close() {
        if (isRunning()) {
            return APIResult.IS_RUNNING;
        }
        if (!isConnected()) {
            return APIResult.NOT_CONNECTED;
        }

        ClientDisconnectMessage msg = new ClientDisconnectMessage();
        msg.sessionID = 0;
        msg.timeDisconnected = 0;
        connectionManager.send(msg);
        synchronized (lock) {
            disconnect();
        }

        return APIResult.OK;
    }

    private void disconnect()  {
        connectionManager.disconnect();
    }

    public boolean isRunning() {
        synchronized (_runlock) {
            return _handler != null;
        }
    }

    /**
     * Only asks the connection manager to stop dispatching; run returns on its own afterwards, and
     * join can wait for that.
     */
    public APIResult stop() {
        synchronized (_runlock) {
            if (_handler == null)
                return APIResult.NOT_RUNNING;
            requestStop();
        }
        return APIResult.OK;
    }

    public boolean isStopRequested() {
        synchronized (_runlock) {
            return connectionManager.isStopRequested();
        }
    }

    /**
     * Returns NOT_IMPLEMENTED when called from the thread recorded in _dispatchThreadID; otherwise
     * loops until isRunning is false, waiting on lock between checks and swallowing interrupts.
     */
    public synchronized APIResult join() {
        if (Thread.currentThread().getId() == _dispatchThreadID)
            return APIResult.NOT_IMPLEMENTED;
        while (isRunning()) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
        return APIResult.OK;
    }

    /**
     * Single pass: one dispatch with no start or stop callbacks, no sticky resubscription and no
     * reconnect.
     */
    public APIResult processEvents(MFMarketMakerHandler handler) {
        if (handler == null)
            return APIResult.INVALID_PARAMETER;

        return run(handler, false);
    }

    /**
     * Synchronized so that only one run is active at a time; the handler is installed under
     * _runlock so isRunning and stop see it at once.
     */
    private synchronized APIResult run(MFMarketMakerHandler handler,
            boolean loop) {
        // A connection is required first; run never opens the initial connection itself.
        if (!isConnected())
            return APIResult.NOT_CONNECTED;

        synchronized (_runlock) {
            if (this._handler != null)
                return APIResult.IS_RUNNING;
            this._handler = handler;
        }

        try {
            // Only the blocking mode sends onStart and resends sticky subscriptions before
            // dispatching.
            if (loop) {
                notifyClientOfStart();

                resubscribeToStickySubscriptions();
            }

            // Reset before dispatching so the first error of this run, not a left-over one,
            // becomes the result.
            _exitStatus = APIResult.OK;

            while (!isStopRequested()) {
                this.dispatch();

                LOGGER.info("exitStatus = " + _exitStatus);

                // An OK status ends the loop, and processEvents always leaves after one pass
                // whatever the status.
                if ((_exitStatus == APIResult.OK) || !loop) {
                    break;
                }

                // These statuses are treated as fatal: the connection is dropped and the loop ends
                // without reconnecting.
                if (_exitStatus == APIResult.BUFFER_FULL
                        || _exitStatus == APIResult.PROTOCOL_ERROR
                        || _exitStatus == APIResult.EXCEPTION_THROWN) {
                    this.disconnect();
                    break;
                } else {
                    // Any other failure: stop dispatching, wait one second, disconnect, tell the
                    // handler, then reconnect with checkRunning false because _handler is still
                    // set.
                    requestStop();

                    pauseFor(1000);

                    this.disconnect();
                    notifyClientOfDisconnection();

                    _exitStatus = connect(false);

                    // A failed reconnect ends the run with the connect result as exit status.
                    if (_exitStatus != APIResult.OK)
                        break;

                    // Subscriptions are restored before onConnect, so the handler sees them
                    // already requested.
                    resubscribeToStickySubscriptions();
                    
                    notifyClientOfConnection();
                }
            }
            // onStop is sent only in blocking mode and is skipped if a callback or reconnect
            // throws.
            if (loop)
                notifyClientOfStop();

            return _exitStatus;
        } finally {
            // Runs even when a callback throws: the handler is cleared, the helper is told about
            // the stop in blocking mode, and waiters on lock are woken.
            synchronized (_runlock) {
                this._handler = null;
            }
            if (loop)
                synchronized (_sendlock) {
                    subscriptionHelper.handleStop();
                }

            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * The sticky map is copied under _sendlock so the sends happen outside the lock; each send
     * result is ignored.
     */
    private void resubscribeToStickySubscriptions() {

        Map<FeedMarketID, SubscribeMessage> subMap;
        synchronized (_sendlock) {
            subMap = subscriptionHelper.getCopyOfStickySubscriptions();
        }

        if (!subMap.isEmpty()) {
            LOGGER.info("Sticky resubscribe: " + subMap.size());

            for (SubscribeMessage sub : subMap.values()) {
                connectionManager.send(sub);
            }
        }

    }

    /**
     * An interrupt ends the pause early and is not re-raised.
     */
    private void pauseFor(long pauseMs) {
        try {
            Thread.sleep(pauseMs);
        } catch (InterruptedException e) {
        }
    }

    /**
     * MFException carries its own exit code; any other RuntimeException is logged with its stack
     * trace and becomes EXCEPTION_THROWN, which run treats as fatal. Both only update _exitStatus
     * if it is still OK.
     */
    private synchronized void dispatch()  {
        this._dispatchThreadID = Thread.currentThread().getId();

        try {
            connectionManager.dispatch();
        } catch (MFException e) {
            LOGGER.severe("MFException in dispatch: " + e.getMessage());
            tryToUpdateExitStatus(e.getExitCode());
        } catch (RuntimeException rtExc) {
            log(rtExc);

            tryToUpdateExitStatus(APIResult.EXCEPTION_THROWN);
        } finally {
            // Cleared in finally so join is not refused after dispatch has returned, even on an
            // exception.
            this._dispatchThreadID = -1;

            if (options.isDevLogDebugMessages())
                LOGGER.info("Stopping dispatch. status:" + _exitStatus);
        }
    }

    /**
     * Writes the full stack trace into the log message instead of only the exception text.
     */
    private void log(RuntimeException unCheckedException) {

        StringWriter stackTrace = new StringWriter(500);

        unCheckedException.printStackTrace(new PrintWriter(stackTrace));
        LOGGER.severe(String.format(
                "Runtime exception occurred. Shutting down.\n%s",
                stackTrace.toString()));
    }

    public MFString getSignature() {
        return Protocol.getSignature();
    }

    /**
     * feedID must be 0 to 1023 or the array access throws; -2 means no sequence ID has been
     * recorded for the feed.
     */
    public int getSequenceID(int feedID) {
        synchronized (_cfglock) {
            return _feedSeqIDMap[feedID];
        }
    }

    /**
     * Returns a new array each call; before configuration arrives it logs an error and returns an
     * empty array.
     */
    public APIFeed[] getFeeds() {
        synchronized (_cfglock) {
            if (_feeds.isEmpty()) {
                LOGGER.severe("Client is not ready for getting configuration.");
            }
            return _feeds.toArray(new APIFeed[_feeds.size()]);
        }
    }

    /**
     * Reused under _cfglock as the lookup key, so no key object is allocated per call.
     */
    private final MFString recycleableName = new MFString();

    /**
     * Returns null when no feed has that name; the empty-map warning does not stop the lookup.
     */
    public APIFeed getFeedByName(final CharSequence name) {
        synchronized (_cfglock) {
            if(_feedNameMap.isEmpty()) {
                LOGGER.severe("Client is not ready for getting configuration.");
            }
            recycleableName.reset();
            recycleableName.append(name);
            return _feedNameMap.get(recycleableName);
        }
    }

    /**
     * Returns null for an unknown ID; subscribe and unsubscribe rely on this to report
     * INVALID_FEED.
     */
    public APIFeed getFeedByID(int id) {
        synchronized (_cfglock) {
            if(_feedIDMap.isEmpty()) {
                LOGGER.severe("Client is not ready for getting configuration.");
            }
            return _feedIDMap.get(id);
        }
    }

    private final MFString recycleableMarketName = new MFString();
    /**
     * Linear scan of the feed's markets by name; a null feed gives null without taking the lock.
     */
    public APIMarket getMarketByName(final APIFeed feed, final CharSequence name) {
        if (feed != null) {
            synchronized (_cfglock) {
                recycleableMarketName.reset();
                recycleableMarketName.append(name);
                for (APIMarket m : feed.marketList) {
                    if (m.name.equals(recycleableMarketName)) {
                        return m;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Linear scan by market ID; feed must be non-null, since its market list is read directly.
     */
    public APIMarket getMarketByID(APIFeed feed, int marketID) {
        synchronized (_cfglock) {
            for (APIMarket m : feed.marketList) {
                if (m.marketID == marketID) {
                    return m;
                }
            }
            return null;
        }
    }

    public MFString getHostname() {
        return connectionManager.getCurrentlyConnectedHost();
    }

    public int getPort() {
        return connectionManager.getCurrentlyConnectedPort();
    }

    /**
     * Sends the sequence range as given, without checking that the feed exists or that the range
     * is ordered.
     */
    public APIResult replay(int feedID, int fromSequenceID, int toSequenceID) {
        ReplayMessage m = new ReplayMessage();
        m.feedID = feedID;
        m.first = fromSequenceID;
        m.last = toSequenceID;
        m.userID = 0;
        return connectionManager.send(m);

    }

    /**
     * Checks run in order: the feed exists, then for MARKETDATA the market exists and the feed has
     * the market-data bit, and for TRADING the trading bit. For example, if FeedFlag.TRADING.val
     * were 2, the mask is 1 << 2 = 4, and flags 0b0011 give 0 and so INVALID_TRADING_FEED.
     */
    private APIResult subscribe(APIType apiType, int feedID, int marketID,
            MFString clSubID) {
        APIFeed feed = getFeedByID(feedID);
        if (feed == null) {
            return APIResult.INVALID_FEED;
        }

        if (apiType == APIType.MARKETDATA
                && getMarketByID(feed, marketID) == null) {
            return APIResult.INVALID_MARKET;
        }
        if (apiType == APIType.MARKETDATA
                && (feed.flags & (1 << FeedFlag.MARKET_DATA.val)) == 0) {
            return APIResult.INVALID_MARKETDATA_FEED;
        }
        if (apiType == APIType.TRADING
                && (feed.flags & (1 << FeedFlag.TRADING.val)) == 0) {
            return APIResult.INVALID_TRADING_FEED;
        }

        SubscribeMessage sub = new SubscribeMessage();
        sub.clSubID = clSubID;
        sub.sub = new Subscription();
        sub.sub.apiType = apiType;
        sub.sub.feedID = feedID;
        sub.sub.marketID = marketID;

        // The sticky flag reflects the helper setting at send time, so toggling it later does not
        // change subscriptions already made.
        sub.sticky = subscriptionHelper.isStickySubscriptionsEnabled();

        sub.sessionID = 0;
        sub.timestamp = 0;

        // Local subscription state changes only after a successful send, so failed subscribes are
        // never resent as sticky.
        APIResult result = connectionManager.send(sub);
        if (result == APIResult.OK) {
            synchronized (_sendlock) {
                subscriptionHelper.updateWith(sub);
            }
        }
        return result;
    }

    /**
     * Applies the same checks as subscribe; on success the local entry is removed by feed and
     * market only, so clSubID plays no part in that removal.
     */
    private APIResult unsubscribe(APIType apiType, int feedID, int marketID,
            MFString clSubID) {
        APIFeed feed = getFeedByID(feedID);
        if (feed == null) {
            return APIResult.INVALID_FEED;
        }
        if (apiType == APIType.MARKETDATA
                && getMarketByID(feed, marketID) == null) {
            return APIResult.INVALID_MARKET;
        }
        if (apiType == APIType.MARKETDATA
                && (feed.flags & (1 << FeedFlag.MARKET_DATA.val)) == 0) {
            return APIResult.INVALID_MARKETDATA_FEED;
        }
        if (apiType == APIType.TRADING
                && (feed.flags & (1 << FeedFlag.TRADING.val)) == 0) {
            return APIResult.INVALID_TRADING_FEED;
        }

        UnsubscribeMessage m = new UnsubscribeMessage();
        m.clSubID = clSubID;
        m.sessionID = 0;
        m.timestamp = 0;
        m.sub = new Subscription();
        m.sub.apiType = apiType;
        m.sub.feedID = feedID;
        m.sub.marketID = marketID;
        APIResult result = connectionManager.send(m);
        if (result == APIResult.OK) {
            synchronized (_sendlock) {
                subscriptionHelper.remove(feedID, marketID);
            }
        }
        return result;
    }

    /**
     * Out-of-range feed IDs are ignored. Keeps the highest ID seen: with 10 stored, an incoming 8
     * leaves 10 and an incoming 12 stores 12, while -2 is replaced by any value.
     */
    private void updateLastSequenceID(int feedID, int sequenceID) {
        if (feedID < 0 || feedID >= _feedSeqIDMap.length) {
            return;
        }

        int lastID = _feedSeqIDMap[feedID];
        if (lastID == -2 || sequenceID > lastID)
            _feedSeqIDMap[feedID] = sequenceID;
    }

    /**
     * Keeps the first failure of a run: once _exitStatus is not OK, later errors are dropped.
     */
    private void tryToUpdateExitStatus(APIResult newExitStatus) {
        if (_exitStatus == APIResult.OK) {
            _exitStatus = newExitStatus;
        }
    }

    /**
     * Each notify helper dereferences _handler without a null check, so it must only be called
     * while a run is active.
     */
    private void notifyClientOfStart() {
        _handler.onStart(this);
    }

    private void notifyClientOfStop() {
        _handler.onStop(this);
    }

    private void notifyClientOfDisconnection() {
        _handler.onDisconnect(this);
    }

    private void notifyClientOfConnection() {
        _handler.onConnect(this);
    }

    private void notifyClientOfHeartbeat(Heartbeat msg) {
        _handler.onHeartbeat(msg, this);
    }

    private void notifyClientOfSubscriptionEvent(SubscriptionEvent msg) {
        _handler.onSubscriptionEvent(msg, this);
    }

    private void notifyClientOfEventReport(EventReport msg) {
        _handler.onEventReport(msg, this);
    }

    private void notifyClientOfQuoteRequest(QuoteRequest msg) {
        _handler.onQuoteRequest(msg, this);
    }

    private void notifyClientOfMassQuoteAck(MassQuoteAck msg) {
        _handler.onMassQuoteAck(msg, this);
    }

    private void notifyClientOfNewOrder(NewOrder msg) {
        _handler.onNewOrder(msg, this);
    }

    private void notifyClientOfOrderTimeout(OrderTimeout msg) {
        _handler.onOrderTimeout(msg, this);
    }

    private void notifyClientOfTradeCaptureAck(TradeCaptureAck msg) {
        _handler.onTradeCaptureAck(msg, this);
    }

    private void notifyClientOfDropCopy(DropCopy msg) {
        _handler.onDropCopy(msg, this);
    }

    private void notifyClientOfReplayDone(ReplayDone msg) {
        _handler.onReplayDone(msg, this);
    }

    /**
     * Receives decoded inbound messages from the connection manager through one handle overload
     * per message type, updating client state before calling the user's handler; defaultAction is
     * overridden to log the message as unexpected.
     */
    private class MyMessageHandler extends DefaultMessageHandler {
        @Override
        void defaultAction(IMessage msg) {
            handleDisallowed(msg);
        }

        @Override
        public void handle(ImHereMessage msg) {
        }

        /**
         * One Heartbeat reused for every heartbeat built locally, so handlers that keep it see
         * later values.
         */
        private Heartbeat heartbeat = new Heartbeat();

        public void handle(HeartbeatMessage msg) {
            // Heartbeats arriving while no handler is installed are dropped.
            if (!isRunning())
                return;

            // The shared Heartbeat object is only refilled when the server message carries no
            // active feed list. Otherwise the server's list is passed on as it came.
            if (msg.contents.activeFeeds.length == 0) {

                heartbeat.timeApiServer = msg.contents.timeApiServer;

                int numberOfFeeds = _sortedFeedIDs.size();
                // The row is shared by every heartbeat with the same feed count, so its contents
                // are overwritten by the next such heartbeat.
                heartbeat.activeFeeds = _activeFeeds[numberOfFeeds];

                // Bit i of feedSeqID marks the i-th entry of the sorted feed ID list as active.
                // For example, with sorted IDs [3, 7, 9] and feedSeqID = 0b101, slots 0 and 2
                // receive 3 and 9, and slot 1 gets 0.
                for (int i = 0, mask = 1; i < _sortedFeedIDs.size(); i++, mask <<= 1) {
                    if ((msg.feedSeqID & mask) != 0) {
                        heartbeat.activeFeeds[i] = _sortedFeedIDs.get(i);
                    } else {
                        heartbeat.activeFeeds[i] = 0;
                    }
                }
            }
            notifyClientOfHeartbeat(msg.contents.activeFeeds.length == 0 ? heartbeat : msg.contents);
        }

        public void handle(ReplayDoneMessage msg) {
            LOGGER.fine("handle(ReplayDoneMessage): \n" + msg);

            notifyClientOfReplayDone(msg.contents);
        }

        /**
         * Unlike updateLastSequenceID, this sets the value outright, so a server-sent ID can lower
         * the stored one.
         */
        public void handle(LastSequenceIDMessage msg) {
            if (msg.feedID < 0 || msg.feedID >= _feedSeqIDMap.length) {
                handleDisallowed(msg);
                return;
            }
            _feedSeqIDMap[msg.feedID] = msg.sequenceID;
        }

        /**
         * The sequence ID is recorded before the callback, so getSequenceID inside onDropCopy
         * already includes this message.
         */
        public void handle(DropCopyMessage msg) {
            msg.contents.timeApiClient = MFUtil.now();

            updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);

            notifyClientOfDropCopy(msg.contents);
        }

        public void handle(EventReportMessage msg) {
            LOGGER.fine("handle(EventReportMessage): \n" + msg);

            notifyClientOfEventReport(msg.contents);
        }

        public void handle(DateRolloverMessage msg) {
            LOGGER.fine("handle(DateRolloverMessage): \n" + msg);
        }

        /**
         * Only a successful response is acted on: it stores the session ID and creates a new ID
         * allocator seeded with it; other responses leave the state as it was.
         */
        public void handle(ConnectResponseMessage msg) {
            if (msg.connectionResponse == ConnectionResponse.SUCCESS) {
                _sessionID = msg.sessionID;

                synchronized (_sendlock) {
                    _orderIDs = new IdAllocator(_sessionID,
                            (Long.SIZE - NBITS_SESSION));
                }
            }
        }

        /**
         * Builds the client's own copy of the configuration: each market is deep-copied into fresh
         * objects, so nothing is shared with the incoming message.
         */
        public void handle(ConfigMessage msg) {
            LOGGER.fine("handle(ConfigMessage): \n");

            synchronized (_cfglock) {
                ArrayList<APIFeed> feeds = _feeds;
                ArrayList<Integer> sortedFeedIDs = _sortedFeedIDs;
                Map<Integer, APIFeed> feedIDMap = _feedIDMap;

            	MFString strName;
                for (APIFeed feed : msg.feedsList) {
                    int feedID = feed.feedID;
                    APIMarket[] newList = new APIMarket[feed.marketList.length];
                    for (int i = 0; i < feed.marketList.length; i++) {
                        newList[i] = new APIMarket();
                        newList[i].name = new MFString();
                        newList[i].bigIncrement = new MFFloat();
                        newList[i].minIncrement = new MFFloat();
                        newList[i].deepCopy(feed.marketList[i]);
                    }
                    APIFeed newFeed = new APIFeed(new MFString(feed.name),
                            new MFString(feed.exchangeName), feed.feedID,
                            feed.flags, newList);

                    // A new feed ID is added to every collection; a repeated ID only has the new
                    // markets appended, so one feed's markets may arrive across several config
                    // messages.
                    if (!feedIDMap.containsKey(feedID)) {
                        feeds.add(newFeed);
                        feedIDMap.put(feedID, newFeed);
                        strName = new MFString(newFeed.name);
                        _feedNameMap.put(strName, newFeed);
                        sortedFeedIDs.add(feedID);
                    } else {
                        // copy into a growable list; Arrays.asList is fixed-size
                        List<APIMarket> markets = new ArrayList<APIMarket>(
                                Arrays.asList(feedIDMap.get(feedID).marketList));
                        markets.addAll(Arrays.asList(newList));
                        feedIDMap.get(feedID).marketList = markets
                                .toArray(new APIMarket[markets.size()]);
                    }
                }

                // Sorting after each message keeps heartbeat bit positions aligned with ascending
                // feed IDs: with IDs 9 and 3 received, bit 0 refers to 3.
                Collections.sort(sortedFeedIDs);
            }
        }

        public void handle(SubscriptionEventMessage msg) {
            notifyClientOfSubscriptionEvent(msg.contents);
        }

        /**
         * Stamps the local receive time before the user's handler sees the request.
         */
        public void handle(QuoteRequestMessage msg) {
            msg.contents.timeApiClient = MFUtil.now();

            notifyClientOfQuoteRequest(msg.contents);
        }

        public void handle(MassQuoteAckMessage msg) {
            msg.contents.timeApiClient = MFUtil.now();

            notifyClientOfMassQuoteAck(msg.contents);
        }

        /**
         * Stamps receive time and records the sequence ID before the callback, which may answer
         * with acceptOrder or rejectOrder.
         */
        public void handle(NewOrderMessage msg) {
            msg.contents.timeApiClient = MFUtil.now();

            updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);

            notifyClientOfNewOrder(msg.contents);
        }

        /**
         * Same order of steps as NewOrder: stamp, record sequence ID, then notify.
         */
        public void handle(TradeCaptureAckMessage msg) {
            msg.contents.timeApiClient = MFUtil.now();

            updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);

            notifyClientOfTradeCaptureAck(msg.contents);
        }

        /**
         * Timeouts also advance the feed's last sequence ID before notifying.
         */
        public void handle(OrderTimeoutMessage msg) {
            msg.contents.timeApiClient = MFUtil.now();

            updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);

            notifyClientOfOrderTimeout(msg.contents);
        }

        /**
         * JSON from the server is only logged at fine level and not forwarded to the handler.
         */
        public void handle(JsonFromServer msg) {
            LOGGER.fine("handle(JsonFromServer): \n" + msg);
        }

        private void handleDisallowed(IMessage msg) {
            LOGGER.severe("Unexpected message: " + msg);
        }
    }
}
