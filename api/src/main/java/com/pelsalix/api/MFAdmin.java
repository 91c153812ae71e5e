package com.pelsalix.api;

import java.io.IOException;
import java.util.Map;

/** This class produces instances which can be used to
    communicate with a PelsaLix server machine. See run method which
    implements the main event loop dispatching events received from the
    server to their appropriate handlers. The actual event processing is
    done by MFAdminHandler instance supplied to the run method.
 */

public class MFAdmin extends MFClientBase 
{
     //Constructors

    /** Constructs MFAdmin instance with a single connection to a server.
        @param _username - the account username to log in under.
        @param _password - the password for account.
        @param _hostname1 the name of the first server to attempt connection to
        @param _port1 the logon port number for first server
    */

    public MFAdmin(String _username, String _password, String _hostname1, int _port1) {
        // The single-server form passes no backup host and uses -1 as its port.
        init(_username, _password, _hostname1, _port1, null, -1);
    }



    /** Constructs MFAdmin instance with primary and backup connections.
        @param _username - the account username to log in under.
        @param _password - the password for account.
        @param _hostname1 the name of the first server to attempt connection to
        @param _port1 the logon port number for first server
        @param _hostname2 the name of the second server to attempt connection to
        @param _port2 the logon port number for second server
     */
    public MFAdmin(String _username, String _password, String _hostname1, int _port1,
                   String _hostname2, int _port2) {
        init(_username, _password, _hostname1, _port1, _hostname2, _port2);
    }
    
    
    
//Basic event loop management.

    protected APIResult connectOne(String host, int port) 
    {
        // Admin-specific members are reset before every connection attempt, including attempts on
        // the backup server, and only then does the base class connect.
        resetAdminMembers();
        return super.connectOne(host, port);
    }

    // Event processing loop. This method executes a loop dispatching incoming
    // events to their respective handlers in the "handler" supplied.
    
    public APIResult run(MFAdminHandler handler) {
        // A null handler is rejected before the loop starts. Every callback below casts _handler
        // to MFAdminHandler and calls it without a null check.
        if(handler == null) return APIResult.INVALID_PARAMETER;
        return super.run(handler);
    }
    
    /** Utility connect method which logs in and uses primary connection.
        @exception IOException if it is not possible connect to servers supplied
        @param user - the account username to log in to
        @param pass - the password for account
        @param host the name of the first server to attempt connection to
        @param port the logon port number for first server
    */
    public static MFAdmin open(String user, String pass,
                               String host, int port) throws IOException {
        // Delegates to the two-server form with no backup host.
        return MFAdmin.open(user, pass, host, port, null, 0);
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

    public static MFAdmin open(String user, String pass, String _hostname1,
                               int _port1, String _hostname2, int _port2) throws IOException {
       // The instance only escapes if connect returned OK. Any other APIResult is turned into an
       // IOException whose message carries the result text.
       MFAdmin admin = new MFAdmin(user, pass, _hostname1, _port1, _hostname2, _port2);
       APIResult r = admin.connect();
       if(r != APIResult.OK) throw new IOException("Could not connect: '" + r + "'");
       return admin;
    }

    // Market Data Subscription Methods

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

        
    
    /*
    Send unsubscribe request for all subscriptions.
    */
    public APIResult unsubscribeAll() {
        return super.unsubscribeAll();
    }
    
    /*
    This allows all clients connected to this server to connect.
    */
    public APIResult allowClientsToConnect() {
        return super.allowClientsToConnect();
    }
    
    /** Request a lock or unlock of a given user or group.
     * @param clRequestID a user-specified unique identifier for this operation
     * @param username username of user/group which to lock or unlock.
     * @param locked true if lock is requested, false if unlock is requested.
     * @return APIResult.OK if the request was accepted to be processed. The result of the
     * operation may be obtained via the lock response callback
     */
    public APIResult lockUser(String clRequestID, String username, boolean locked) {
        return super.lockUser(clRequestID, username, locked);
    }

    /** Request a risk update for a client.
     * @param clRequestID a user-specified unique identifier for this operation
     * @param limits zero or more risk limit descriptors.
     * @param usages zero or more risk usage descriptors.
     * @param isSnapshot true if the request is a snapshot rather than a delta.
     * @return APIResult.OK if the request was accepted to be processed.
     */
    public APIResult setRisk(String clRequestID, RiskLimit[] limits, RiskUsage[] usages, boolean isSnapshot) {
        return super.setRisk(clRequestID, limits, usages, isSnapshot);
    }

    /** Same as above but with a replace flag.
    */
    public APIResult setRisk(String clRequestID, RiskLimit[] limits, RiskUsage[] usages, 
    boolean isSnapshot, boolean doReplace) {
        return super.setRisk(clRequestID, limits, usages, isSnapshot, doReplace);
    }
    /** impose limits variadic
    */
    public APIResult setRisk(String clRequestID, RiskLimit... limits) {
        return super.setRisk(clRequestID, limits);
    }

    /** impose usages variadic
    */
    public APIResult setRisk(String clRequestID, RiskUsage... usages) {
        return super.setRisk(clRequestID, usages);
    }

    /** impose usages variadic with replace as a boolean
    */
    public APIResult setRisk(String clRequestID, boolean doReplace, RiskUsage... usages) {
        return super.setRisk(clRequestID, doReplace, usages);
    }
    
    /** return array of risk limits of this user
     */

    public RiskLimit [] getRiskLimits() {
        return super.getRiskLimits();
    }
    
    /** return array of risk usages of this user
     */

    public RiskUsage [] getRiskUsage() {
        return super.getRiskUsage();
    }

    /**
     * Returns the base class's risk market positions unchanged, like the limit and usage getters
     * above.
     */
    public RiskMarketPosition [] getRiskMarketPositions() {
        return super.getRiskMarketPositions();
    }

    /**
     * Returns the base class's risk timestamp as a long.
     */
    public long getRiskTimestamp() {
        return super.getRiskTimestamp();
    }

    /** Returns this group hierarchy
     * @return group membership chains of this client.
     */
     
    public Map <String, String[]> getUserGroupChains() {
        return super.getUserGroupChains();
    }

    /**
     * This cast holds because run only accepts an MFAdminHandler as the handler.
     */
    protected MFAdminHandler getHandler() { return (MFAdminHandler)_handler; }

    /**
     * Each callback ignores the base-class argument and passes this, so the handler always
     * receives the MFAdmin itself.
     */
    protected void onStart(MFClientBase admin) {
        getHandler().onStart(this);
    }
    
    protected void onStop(MFClientBase admin) {
        getHandler().onStop(this);
    }
    protected void onDisconnect(MFClientBase admin) {
        getHandler().onDisconnect(this);
    }

    protected void onConnect(MFClientBase admin) {
        getHandler().onConnect(this);
    }

    protected void onHeartbeat(Heartbeat msg, MFClientBase admin) {
        getHandler().onHeartbeat(msg, this);
    }

    protected void onSubscriptionEvent(SubscriptionEvent msg, MFClientBase admin) {
        getHandler().onSubscriptionEvent(msg, this);
    }

    protected void onMarketData(MarketView msg, MFClientBase admin) {
        getHandler().onMarketData(msg, this);
    }

    protected void onEventReport(EventReport msg, MFClientBase admin) {
        getHandler().onEventReport(msg, this);
    }

    protected void onDateRollover(DateRollover msg, MFClientBase admin) {
        getHandler().onDateRollover(msg, this);
    }

    /**
     * The batch definition id is forwarded unchanged.
     */
    protected void onBatchComplete(int batchDefID, MFClientBase admin) {
        getHandler().onBatchComplete(batchDefID, this);
    }

    protected void onOrderReceived(OrderReceived msg, MFClientBase admin) {
        getHandler().onOrderReceived(msg, this);
    }

    protected void onOrderRejected(OrderRejected msg, MFClientBase admin) {
        getHandler().onOrderRejected(msg, this);
    }

    protected void onOrderSubmitted(OrderSubmitted msg, MFClientBase admin) {
        getHandler().onOrderSubmitted(msg, this);
    }

    protected void onOrderCanceled(OrderCanceled msg, MFClientBase admin) {
        getHandler().onOrderCanceled(msg, this);
    }

    protected void onOrderCancelRejected(OrderCancelRejected msg, MFClientBase admin) {
        getHandler().onOrderCancelRejected(msg, this);
    }

    protected void onTradeCapture(TradeCapture msg, MFClientBase admin) {
        getHandler().onTradeCapture(msg, this);
    }

    protected void onOrderDone(OrderDone msg, MFClientBase admin) {
        getHandler().onOrderDone(msg, this);
    }

    protected void onDropCopy(DropCopy msg, MFClientBase admin) {
        getHandler().onDropCopy(msg, this);
    }

    protected void onReplayDone(ReplayDone msg, MFClientBase admin) {
        getHandler().onReplayDone(msg, this);
    }

    protected void onLockResponse(LockResponse msg, MFClientBase admin) {
        getHandler().onLockResponse(msg, this);
    }

    protected void onRiskResponse(RiskResponse msg, MFClientBase admin) {
        getHandler().onRiskResponse(msg, this);
    }
}
