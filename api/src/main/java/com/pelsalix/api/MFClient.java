package com.pelsalix.api;

import java.io.IOException;
import java.util.ArrayList;

/** This class produces instances which can be used to
    connect with a PelsaLix server machine. See run method which
    implements the main event loop dispatching events received from the
    server to their appropriate handlers. The actual event processing is
    done by MFHandler instance supplied to the run method
 */

public class MFClient extends MFClientBase {
    //Constructors

    /** Constructs MFClient instance with a single connection to a server.
        @param _username - the account username to log in under.
        @param _password - the password for account.
        @param _hostname1 the name of the first server to attempt connection to
        @param _port1 the logon port number for first server
    */

    public MFClient(String _username, String _password, String _hostname1, int _port1) {
        // The single-server form passes no backup host and uses -1 as its port.
        init(_username, _password, _hostname1, _port1, null, -1);
    }

    /** Constructs MFClient instance with primary and backup connections.
        @param _username - the account username to log in under.
        @param _password - the password for account.
        @param _hostname1 the name of the first server to attempt connection to
        @param _port1 the logon port number for first server
        @param _hostname2 the name of the second server to attempt connection to
        @param _port2 the logon port number for second server
     */
    public MFClient(String _username, String _password, String _hostname1, int _port1,
                   String _hostname2, int _port2) {
        init(_username, _password, _hostname1, _port1, _hostname2, _port2);
    }
    
//Basic event loop management.

    // Event processing loop. This method executes a loop dispatching incoming
    // events to their respective handlers in the "handler" supplied.
    
    public APIResult run(MFHandler handler) {
        // A null handler is rejected before the loop starts. Every callback below casts _handler
        // to MFHandler and calls it without a null check.
        if(handler == null) return APIResult.INVALID_PARAMETER;
        return super.run(handler);
    }

    /** Utility connect method which logs in and uses primary connection.
        @exception IOException if it is not possible connect to servers supplied.
        @param user - the account username to log in to
        @param pass - the password for account
        @param host the name of the first server to attempt connection to
        @param port the logon port number for first server
    */
    public static MFClient open(String user, String pass,
                                String host, int port) throws IOException {
        // Delegates to the two-server form with no backup host.
        return MFClient.open(user, pass, host, port, null, 0);
    }

    /** Utility connect method which logs in and uses both primary and
        backup connections.
        @exception IOException if it is not possible connect to servers supplied.
        @param user - the account username to log in to
        @param pass - the password for account
        @param _hostname1 the name of the first server to attempt connection to
        @param _port1 the logon port number for first server
        @param _hostname2 the name of the second server to attempt connection to
        @param _port2 the logon port number for second server
     */
    public static MFClient open(String user, String pass, String _hostname1,
                                int _port1, String _hostname2, int _port2) throws IOException {
        MFClient client = new MFClient(user, pass, _hostname1, _port1, _hostname2, _port2);
       // The client is returned only after connect reports OK. Any other APIResult becomes an
       // IOException that names the result.
       APIResult r = client.connect();
       if(r != APIResult.OK) throw new IOException("Could not connect: '" + r + "'");
       return client;
    }
    
    /** Send subscription request for a given market
     * @param  feedID - feed ID of the subscription.
     * @param  marketID - ID of instrument to subscribe to so as to receive updates.
     * @param  clSubID - client subscription id.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult subscribeMD(int feedID, int marketID, String clSubID) {
        return super.subscribeMD(feedID, marketID, clSubID);
    }

    /** Send subscription request for a given market
     * @param  feedID - feed ID of the subscription.
     * @param  marketID - ID of instrument to subscribe to so as to receive updates.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult subscribeMD(int feedID, int marketID) {
        return super.subscribeMD(feedID, marketID);
    }
    
    /** Send subscribe to order flow for a given feed
     * @param  feedID - feed ID of the subscription.
     * @param  clSubID - client subscription id.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult subscribeOF(int feedID, String clSubID) {
        return super.subscribeOF(feedID, clSubID);
    }

    /** Send subscribe to order flow for a given feed
     * @param  feedID - feed ID of the subscription.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult subscribeOF(int feedID) {
        return super.subscribeOF(feedID);
    }
    
    /** Send subscription request for all markets.
      * @return APIResult APIResult.OK on success 
     */
    public APIResult subscribeAllMD() {
        return super.subscribeAllMD();
    }
    
    /** Send unsubscribe request for a given market
     * @param  feedID - feed ID of the subscription.
     * @param  marketID - ID of instrument to unsubscribe from.
     * @param  clSubID - client subscription id.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult unsubscribeMD(int feedID, int marketID, String clSubID) {
        return super.unsubscribeMD(feedID, marketID, clSubID);
    }

    /** Send unsubscribe request for a given market
     * @param  feedID - feed ID of the subscription.
     * @param  marketID - ID of instrument to unsubscribe from.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult unsubscribeMD(int feedID, int marketID) {
        return super.unsubscribeMD(feedID, marketID);
    }

    /** Send unsubscribe from order flow for a given feed
     * @param  feedID - feed ID of the subscription.
     * @param  clSubID - client subscription id.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult unsubscribeOF(int feedID, String clSubID) {
        return super.unsubscribeOF(feedID, clSubID);
    }

    /** Send unsubscribe from order flow for a given feed
     * @param  feedID - feed ID of the subscription.
     * @return APIResult APIResult.OK on success.
     */
    public APIResult unsubscribeOF(int feedID) {
        return super.unsubscribeOF(feedID);
    }
    
    /** Send unsubscribeAll request for all market
      * @return APIResult APIResult.OK on success 
     */
    public APIResult unsubscribeAll() {
        return super.unsubscribeAll();
    }
    
    /** Send a request to register a market combination for market data delivery.
     * @param feedID the ID of the feed for this request
     * @param marketIds the array of markets to register for.
     * @return a pair of the result code and the integer returned for this request.
     */
    public Pair<APIResult, Integer> registerMarketComb(int feedID, int [] marketIds) {
        return super.registerMarketComb(feedID, marketIds);
     } 
    
    /** Unregister a market combination.
     * @param batchDefID identifies which market combination to unregister
     * @return APIResult APIResult.OK on success
     */
 public APIResult unregisterMarketComb(int batchDefID) {
        return super.unregisterMarketComb(batchDefID);
     }

    
    /** Send a snapshot request for a given market.
     * @param feedID - feed id of the market
     * @param marketID - market id for which to initiate a snapshot
     * @return APIResult APIResult.OK on success
     */
    public APIResult requestSnapshot(int feedID, int marketID) {
        return super.requestSnapshot(feedID, marketID);
    }
    
//Order requests.

        
    /** Submits an order for a given market.
    @param clOrdID client order id of this order. This is a unique identifier
    @param feedID - ID of the feed for which this order is placed
    @param marketID - ID of instrument for which we want to submit an order
    @param side - side of order, bid or ask/offer/sell
    @param amount - amount to buy/sell of this order
    @param price - limit price of this order
    @param ordType - specify order type
    @param tif - time in force
    @return pair of the result and a long value returned for this order.
    */
    
    public Pair<APIResult, Long> submitOrder(String clOrdID, int feedID, int marketID,
                                      Side side, MFFloat amount, MFFloat price,
                                      OrderType ordType, TimeInForce tif) {
        // All submitOrder overloads delegate directly. The Long in the returned pair is whatever
        // the base class yields for this order.
        return super.submitOrder(clOrdID, feedID, marketID, side, amount, price, ordType, tif);
    }

    /** Same as above but accepts extra stopPrice and max show amount.
    */
    public Pair<APIResult, Long> submitOrder(String clOrdID, int feedID, int marketID,
                                      Side side, MFFloat amount, MFFloat price, MFFloat stopPrice,
                                      MFFloat maxShowAmt, OrderType ordType, TimeInForce tif) {
        return super.submitOrder(clOrdID, feedID, marketID, side, amount, price, stopPrice, maxShowAmt, ordType, tif);
    }

    /** Same as above but accepts extra min amount parameter
    */
    public Pair<APIResult, Long> submitOrder(String clOrdID, int feedID, int marketID,
                                      Side side, MFFloat amount, MFFloat price, MFFloat stopPrice,
                                             MFFloat maxShowAmt, MFFloat minAmount,
                                             OrderType ordType, TimeInForce tif) {
        return super.submitOrder(clOrdID, feedID, marketID, side, amount, price, stopPrice,
                                 maxShowAmt, minAmount, ordType, tif);
    }

    /**
     * This variant takes an extra OrderArgs argument, which is passed to the base class unchanged
     * together with the basic order fields.
     */
    public Pair<APIResult, Long> submitOrder(String clOrdID, int feedID, int marketID,
                                      Side side, MFFloat amount, MFFloat price,  OrderType ordType, TimeInForce tif, OrderArgs args) {
        return super.submitOrder(clOrdID, feedID, marketID, side, amount, price, ordType, tif, args);
    }

    /**
     * The fullest form: all amount and price fields plus a modelID and a list of KeyValue
     * parameters, all passed through to the base class.
     */
    public Pair<APIResult, Long> submitOrder(String clOrdID, int feedID, int marketID,
            Side side, MFFloat amount, MFFloat price, MFFloat stopPrice,
            MFFloat maxShowAmt, MFFloat minAmount,
            OrderType ordType, TimeInForce tif,
            String modelID, ArrayList <KeyValue> parameters) {
       return super.submitOrder(clOrdID, feedID, marketID, side, amount,
                     price, stopPrice, maxShowAmt, minAmount, ordType, tif, modelID, parameters);
    }
    
    /** Modifies an order.
      * @param clOrdID - client order id of old order that we wish to modify
      * @param clNewID - client order id of new order. this is the ID which has to be used to refer to a modified order
      * @param amount - new order size
      * @param minAmount - minimum execution amount
      * @param price - new order price.
      * @return a pair of the result and a long value returned for this request
    */
    public Pair<APIResult, Long> modifyOrder(String clOrdID, String clNewID, 
                                    MFFloat amount, 
                                    MFFloat minAmount,
                                    MFFloat price) {
        return super.modifyOrder(clOrdID, clNewID, amount, minAmount, price);
    }
    
    /** Cancel an order
     * @param cxlID client cancellation id of this order cancellation. This is a unique identifier
     * @param clOrdID client order id of the order we wish to cancel.
     * @return APIResult. OK means the request was processed correctly. Use toString() method on
     * result to view details
     */
    public APIResult cancelOrder(String cxlID, String clOrdID) {
        return super.cancelOrder(cxlID, clOrdID);
    }

    /** Cancel an order by using its server assigned orderID rather than client assigned ID
     * @param cxlID client cancellation id of this order cancellation. This is a unique identifier
     * @param orderID server assigned ID of the order we wish to cancel.
     * @return APIResult. OK means the request was processed correctly. Use toString() method
     * to view detailed result
     */
    public APIResult cancelOrder(String cxlID, long orderID) {
        return super.cancelOrder(cxlID, orderID);
    }
    
    /** Cancel an order by server assigned orderID and client order id
     * @param cxlID client cancellation id of this order cancellation. This is a unique identifier
     * @param orderID server assigned ID of the order we wish to cancel.
     * @param clOrdID client order id of the order we wish to cancel.
     * @return APIResult. OK means the request was processed correctly.
     */
    protected APIResult cancelOrder(String cxlID, long orderID, String clOrdID) {
        return super.cancelOrder(cxlID, orderID, clOrdID);
    }

    /** 
     * @param feedID - ID of the feed for which we are doing a mass cancellation.
     * @param cxlID - cancellation id assigned to the mass cancellation operation.
     * @return APIResult. OK means the request was processed correctly. Use toString() method
     * on result to view details.
     */
    public APIResult cancelAll(int feedID, String cxlID) {
        return super.cancelAll(feedID, cxlID);
    }

    /** Mass cancellation of all orders.
     * @param cxlID - cancellation id assigned to the mass cancellation operation.
     * @return APIResult. OK means the request was processed correctly.
     */
    public APIResult cancelAll(String cxlID) {
        return super.cancelAll(cxlID);
    }

    /**
     * This cast holds because run only accepts an MFHandler as the handler.
     */
    protected MFHandler getHandler() { return (MFHandler)_handler; }

    /**
     * Each callback ignores the base-class argument and passes this, so the handler always
     * receives the MFClient itself.
     */
    protected void onStart(MFClientBase base) {
        getHandler().onStart(this);
    }
    
    protected void onStop(MFClientBase base) {
        getHandler().onStop(this);
    }
    
    protected void onDisconnect(MFClientBase base) {
        getHandler().onDisconnect(this);
    }

    protected void onConnect(MFClientBase base) {
        getHandler().onConnect(this);
    }

    protected void onHeartbeat(Heartbeat msg, MFClientBase base) {
        getHandler().onHeartbeat(msg, this);
    }

    protected void onSubscriptionEvent(SubscriptionEvent msg, MFClientBase base) {
        getHandler().onSubscriptionEvent(msg, this);
    }

    protected void onMarketData(MarketView msg, MFClientBase base) {
        getHandler().onMarketData(msg, this);
    }

    protected void onEventReport(EventReport msg, MFClientBase base) {
        getHandler().onEventReport(msg, this);
    }

    protected void onDateRollover(DateRollover msg, MFClientBase base) {
        getHandler().onDateRollover(msg, this);
    }

    /**
     * The int argument is a batch definition id, forwarded unchanged to the handler's
     * onBatchComplete.
     */
    protected void onBatchComplete(int batchDefID, MFClientBase base) {
        getHandler().onBatchComplete(batchDefID, this);
    }

    protected void onOrderReceived(OrderReceived msg, MFClientBase base) {
        getHandler().onOrderReceived(msg, this);
    }

    protected void onOrderRejected(OrderRejected msg, MFClientBase base) {
        getHandler().onOrderRejected(msg, this);
    }
    
    protected void onOrderSubmitted(OrderSubmitted msg, MFClientBase base) {
        getHandler().onOrderSubmitted(msg, this);
    }

    protected void onOrderCanceled(OrderCanceled msg, MFClientBase base) {
        getHandler().onOrderCanceled(msg, this);
    }

    protected void onOrderCancelRejected(OrderCancelRejected msg, MFClientBase base) {
        getHandler().onOrderCancelRejected(msg, this);
    }

    protected void onTradeCapture(TradeCapture msg, MFClientBase base) {
        getHandler().onTradeCapture(msg, this);
    }

    protected void onOrderDone(OrderDone msg, MFClientBase base) {
        getHandler().onOrderDone(msg, this);
    }

    protected void onDropCopy(DropCopy msg, MFClientBase base) {
        getHandler().onDropCopy(msg, this);
    }

    protected void onReplayDone(ReplayDone msg, MFClientBase base) {
        getHandler().onReplayDone(msg, this);
    }

    protected void onLockResponse(LockResponse msg, MFClientBase base) {
        getHandler().onLockResponse(msg, this);
    }

    protected void onRiskResponse(RiskResponse msg, MFClientBase base) {
        getHandler().onRiskResponse(msg, this);
    }
}
