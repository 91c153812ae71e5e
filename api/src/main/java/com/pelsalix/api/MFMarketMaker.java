/*
 * Market-maker client on top of MFClientBase. The constructors hand credentials and one or two
 * server endpoints to init, and the static open methods also connect, turning any non-OK result
 * into an IOException. Outbound methods build a reject, cancel, mass-quote or accept message by
 * copying identifying fields from a received QuoteRequest or NewOrder, stamp timeApiClient with
 * MFUtil.now(), and pass it to send. Inbound events reach the protected on... overrides, which
 * forward each to the MFMarketMakerHandler obtained by casting the base's _handler, passing this
 * client rather than the base argument.
 */
package com.pelsalix.api;

import java.io.IOException;

public class MFMarketMaker extends MFClientBase {

    public MFMarketMaker (final String _username, final String _password,
                          final String _hostname, final int _port) {
        // With one endpoint, the second host is null and its port is -1.
        init(_username, _password, _hostname, _port, null, -1);
    }

    public MFMarketMaker (final String _username, final String _password,
                          final String _hostname1, final int _port1,
                          final String _hostname2, final int _port2) {

        // Both endpoints go to init; when the second host is null, as from open(user, pass, host,
        // port), the port given here is 0.
        init(_username, _password, _hostname1, _port1, _hostname2, _port2);
    }

    public APIResult run (MFMarketMakerHandler handler) {
        // A null handler returns INVALID_PARAMETER before the base run is reached.
        if (handler == null)
            return APIResult.INVALID_PARAMETER;
        // Otherwise the base run does the work, and its result is returned unchanged.
        return super.run(handler);
    }

    public static MFMarketMaker open (String user, String pass,
                                      String host, int port)
                                                throws IOException {
        // Passes a null second host with port 0 to the two-endpoint overload.
        return open(user, pass, host, port, null, 0);
    }

    public static MFMarketMaker open (String user, String pass,
                                      String _hostname1, int _port1,
                                      String _hostname2, int _port2)
                                                throws IOException {

        MFMarketMaker maker = new MFMarketMaker(user, pass, _hostname1, _port1,
                _hostname2, _port2);
        // Any result other than APIResult.OK throws IOException with that result in the message,
        // so a caller of open gets either a client whose connect returned OK or an exception.
        APIResult r = maker.connect();

        if (r != APIResult.OK)
            throw new IOException("Could not connect: '" + r + "'");
        return maker;
    }

    /**
     * Subscribe to all orders sent to this trader on a particular feed
     */
    @Override
    public APIResult subscribeOF(int feedID, String clSubID) {
        // This and the other subscription overrides pass their arguments to MFClientBase unchanged
        // and return its result.
        return super.subscribeOF(feedID, clSubID);
    }

    /**
     * Subscribe to all orders sent to this trader on a particular feed
     */
    @Override
    public APIResult subscribeOF(int feedID) {
        return super.subscribeOF(feedID);
    }

    /**
     * Unsubscribe from orders to the trader on the previously subscribed
     *  orderfeed
     */
    @Override
    public APIResult unsubscribeOF(int feedID, String clSubID) {
        return super.unsubscribeOF(feedID, clSubID);
    }

    /**
     * Unsubscribe from orders to the trader on the previously subscribed
     *  orderfeed
     */
    @Override
    public APIResult unsubscribeOF(int feedID) {
        return super.unsubscribeOF(feedID);
    }

    /**
     * Unsubscribe from all subscriptions of this client
     */
    @Override
    public APIResult unsubscribeAll() {
        return super.unsubscribeAll();
    }

    /**
     * Subscribe to pricing on a particular feed
     */
    @Override
    public APIResult subscribePricing(int feedID, String clSubID) {
        return super.subscribePricing(feedID, clSubID);
    }

    /**
     * Subscribe to trading on a particular feed
     */
    @Override
    public APIResult subscribeTrading(int feedID, String clSubID) {
        return super.subscribeTrading(feedID, clSubID);
    }

    /**
     * Unsubscribe from the previously subscribed pricing on a particular feed
     */
    @Override
    public APIResult unsubscribePricing(int feedID, String clSubID) {
        return super.unsubscribePricing(feedID, clSubID);
    }

    /**
     * Unsubscribe from the previously subscribed trading on a particular feed
     */
    @Override
    public APIResult unsubscribeTrading(int feedID, String clSubID) {
        return super.unsubscribeTrading(feedID, clSubID);
    }

    /**
     * Rejects a QuoteRequest with the given reason and text.
     */
    public APIResult rejectQuoteRequest (QuoteRequest request,
                                         QuoteRequestRejectReason reason,
                                         String text) {
        // Only feedID, marketID and quoteReqID are taken from the request; reason and text come
        // from the caller. A null request throws NullPointerException at the first field read.
        RejectQuoteRequestMessage msg = new RejectQuoteRequestMessage();
        msg.contents = new RejectQuoteRequest();
        msg.contents.feedID = request.feedID;
        msg.contents.marketID = request.marketID;
        msg.contents.quoteReqID = request.quoteReqID;
        msg.contents.reason = reason;
        msg.contents.text = text;
        // timeApiClient holds nanoseconds from MFUtil.now(), which has millisecond resolution, so
        // its last six digits are always zero.
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Cancels all quotes related to a QuoteRequest
     */
    public APIResult cancelQuotes (QuoteRequest request) {
        CancelQuoteMessage msg = new CancelQuoteMessage();
        msg.contents = new CancelQuote();
        msg.contents.feedID = request.feedID;
        msg.contents.marketID = request.marketID;
        msg.contents.quoteReqID = request.quoteReqID;
        // quoteID is sent as an empty string; only cancelQuote fills it, paired with
        // CANCEL_QUOTE_SPECIFIED_IN_QUOTE_ID.
        msg.contents.quoteID = "";
        msg.contents.type = QuoteCancelType.CANCEL_ALL_QUOTES;
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Cancel a specific quote.
     */
    public APIResult cancelQuote (QuoteRequest request, String quoteID) {
        CancelQuoteMessage msg = new CancelQuoteMessage();
        msg.contents = new CancelQuote();
        msg.contents.feedID = request.feedID;
        msg.contents.marketID = request.marketID;
        msg.contents.quoteReqID = request.quoteReqID;
        msg.contents.quoteID = quoteID;
        msg.contents.type = QuoteCancelType.CANCEL_QUOTE_SPECIFIED_IN_QUOTE_ID;
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Cancels quotes for a symbol with the same quoteReqID.
     * The symbol argument itself is not sent.
     */
    public APIResult cancelQuoteForSymbol (QuoteRequest request, String symbol)
    {
        CancelQuoteMessage msg = new CancelQuoteMessage();
        msg.contents = new CancelQuote();
        msg.contents.feedID = request.feedID;
        msg.contents.marketID =request.marketID;
        msg.contents.quoteReqID = request.quoteReqID;
        msg.contents.quoteID = "";
        // Apart from this cancel type, the message matches the one cancelQuotes builds: same feed,
        // market, quoteReqID and empty quoteID.
        msg.contents.type = QuoteCancelType.CANCEL_FOR_SYMBOL;
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Submits quotes in response to a QuoteRequest
     */
    public APIResult submitQuotes (QuoteRequest request, MFQuote[] quotes) {
        // Besides feed, market and quoteReqID, a mass quote echoes the request's mdStreamID and
        // settlDate.
        MassQuoteMessage msg = new MassQuoteMessage();
        msg.contents = new MFMassQuote();
        msg.contents.feedID = request.feedID;
        msg.contents.marketID = request.marketID;
        msg.contents.quoteReqID = request.quoteReqID;
        msg.contents.mdStreamID = request.mdStreamID;
        msg.contents.settlDate = request.settlDate;
        // The caller's array is stored by reference, not copied; a null array is written as a
        // zero-length list by MFMassQuote.serialize.
        msg.contents.quotes = quotes;
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Rejects an order with the given text
     */
    public APIResult rejectOrder (NewOrder order, String text) {
        // Copies the same fourteen NewOrder fields that acceptOrder copies, then adds the caller's
        // text; detail comes from the order, not from the caller.
        RejectOrderMessage msg = new RejectOrderMessage();
        msg.contents = new RejectOrder();
        msg.contents.feedID = order.feedID;
        msg.contents.marketID = order.marketID;
        msg.contents.isBaseSpecified = order.isBaseSpecified;
        msg.contents.side = order.side;
        msg.contents.price = order.price;
        msg.contents.amount = order.amount;
        msg.contents.partyID = order.partyID;
        msg.contents.orderID = order.orderID;
        msg.contents.clOrdID = order.clOrdID;
        msg.contents.execID = order.execID;
        msg.contents.quoteReqID = order.quoteReqID;
        msg.contents.tradeDate = order.tradeDate;
        msg.contents.settlDate = order.settlDate;
        msg.contents.detail = order.detail;
        msg.contents.text = text;
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Accepts an order for its full amount
     */
    public APIResult acceptOrder (NewOrder order) {
        AcceptOrderMessage msg = new AcceptOrderMessage();
        msg.contents = new AcceptOrder();
        msg.contents.feedID = order.feedID;
        msg.contents.marketID = order.marketID;
        msg.contents.isBaseSpecified = order.isBaseSpecified;
        msg.contents.side = order.side;
        msg.contents.price = order.price;
        // The full accept echoes order.amount; the partial overload below differs only in taking
        // the amount from its argument.
        msg.contents.amount = order.amount;
        msg.contents.partyID = order.partyID;
        msg.contents.orderID = order.orderID;
        msg.contents.clOrdID = order.clOrdID;
        msg.contents.execID = order.execID;
        msg.contents.quoteReqID = order.quoteReqID;
        msg.contents.tradeDate = order.tradeDate;
        msg.contents.settlDate = order.settlDate;
        msg.contents.detail = order.detail;
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Accepts an order for the given (possibly partial) amount
     */
    public APIResult acceptOrder (NewOrder order, MFFloat amount) {
        // Prints to standard output on every call, before the message is built.
        System.out.println("Acceptorder partial " + amount);
        AcceptOrderMessage msg = new AcceptOrderMessage();
        msg.contents = new AcceptOrder();
        msg.contents.feedID = order.feedID;
        msg.contents.marketID = order.marketID;
        msg.contents.isBaseSpecified = order.isBaseSpecified;
        msg.contents.side = order.side;
        msg.contents.price = order.price;
        // The amount is sent as given; nothing here compares it with order.amount, so on an order
        // of 10 both 5 and 15 are passed through.
        msg.contents.amount = amount;
        msg.contents.partyID = order.partyID;
        msg.contents.orderID = order.orderID;
        msg.contents.clOrdID = order.clOrdID;
        msg.contents.execID = order.execID;
        msg.contents.quoteReqID = order.quoteReqID;
        msg.contents.tradeDate = order.tradeDate;
        msg.contents.settlDate = order.settlDate;
        msg.contents.detail = order.detail;
        msg.contents.timeApiClient = MFUtil.now();
        return super.send(msg);
    }

    /**
     * Casts the base's _handler; if it holds anything other than an MFMarketMakerHandler, each
     * callback below throws ClassCastException, and a null _handler gives NullPointerException.
     */
    protected MFMarketMakerHandler getHandler() {
        return (MFMarketMakerHandler)_handler;
    }

    @Override
    protected void onStart (MFClientBase base) {
        // Each callback passes this rather than the base argument, so the handler receives the
        // MFMarketMaker type.
        getHandler().onStart(this);
    }

    /**
     * Start, stop, connect and disconnect pass only this client to the handler.
     */
    @Override
    protected void onStop (MFClientBase base) {
        getHandler().onStop(this);
    }

    @Override
    protected void onDisconnect (MFClientBase base) {
        getHandler().onDisconnect(this);
    }

    @Override
    protected void onConnect (MFClientBase base)  {
        getHandler().onConnect(this);
    }

    @Override
    protected void onHeartbeat (Heartbeat msg, MFClientBase base) {
        // Message callbacks hand the received object to the handler as is, together with this
        // client.
        getHandler().onHeartbeat(msg, this);
    }

    @Override
    protected void onSubscriptionEvent (SubscriptionEvent msg,
                                         MFClientBase base) {
        getHandler().onSubscriptionEvent(msg, this);
    }

    @Override
    protected void onEventReport (EventReport msg, MFClientBase base) {
        getHandler().onEventReport(msg, this);
    }

    @Override
    protected void onQuoteRequest (QuoteRequest msg, MFClientBase base) {
        // The handler can answer using this QuoteRequest, from which submitQuotes,
        // rejectQuoteRequest and the cancel methods read feedID, marketID and quoteReqID.
        getHandler().onQuoteRequest(msg, this);
    }

    @Override
    protected void onMassQuoteAck (MassQuoteAck msg, MFClientBase base) {
        getHandler().onMassQuoteAck(msg, this);
    }

    @Override
    protected void onNewOrder (NewOrder msg, MFClientBase base) {
        // This NewOrder is the argument from which acceptOrder and rejectOrder copy their order
        // fields.
        getHandler().onNewOrder(msg, this);
    }

    @Override
    protected void onOrderTimeout (OrderTimeout msg, MFClientBase base) {
        getHandler().onOrderTimeout(msg, this);
    }

    @Override
    protected void onTradeCaptureAck (TradeCaptureAck msg, MFClientBase base) {
        getHandler().onTradeCaptureAck(msg, this);
    }

    @Override
    protected void onDropCopy (DropCopy msg, MFClientBase base) {
        getHandler().onDropCopy(msg, this);
    }

    @Override
    protected void onReplayDone (ReplayDone msg, MFClientBase base) {
        // MFMarketMaker declares no fields, so every callback is a plain forward and any state it
        // relies on is held by MFClientBase.
        getHandler().onReplayDone(msg, this);
    }

}
