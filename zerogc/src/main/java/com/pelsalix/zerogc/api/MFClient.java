package com.pelsalix.zerogc.api;

import com.pelsalix.common.InternalUtils;
import com.pelsalix.common.Options;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MFClient implements IMessageHandler {
    private static final long MS_TO_NANO_MULTIPLIER = 1000L * 1000L;

    private final Options options;

    long _dispatchThreadID = -1;
    Protocol _protocol = new Protocol();

    MFString _username, _password;
    MFString _hostname1;
    int _port1;
    MFString _hostname2;
    int _port2;
    MFString _currentHostname;
    int _currentPort;
    boolean _useHeartbeat = true;
    private MktDataMessage _currentMktBatch = null;

    private int _batchDefID = 0;
    private int _sessionID = -1;
    /**
     * Indexed directly by feed ID, so only feed IDs 0..1023 can be tracked.
     */
    private int[] _feedSeqIDMap = new int[1024]; //last sequence id processed from a feed

    private static final int NBITS_SESSION = 24;

    private IdAllocator _orderIDs = null;
    private final OrderIdMap _clOrdIDs = new OrderIdMap();

    Logger _log;

    InetSocketAddress _address;
    SocketChannel _channel;
    ZeroGCProtoByteBuffer _outbuffer, _inbuffer;
    /**
     * Both socket buffers are allocated at this size once and reused for every connection.
     */
    int _bufferSize = (1024 * 1024);
    int _bufferMargin = (8192);

    AbstractQueue<IMessage> _deferred = new ConcurrentLinkedQueue<IMessage>();

    ConcurrentObjectPool<SubmitOrder> _soPool;
    ConcurrentObjectPool<SubmitOrderMessage> _somPool;
    ConcurrentObjectPool<ModifyOrder> _moPool;
    ConcurrentObjectPool<ModifyOrderMessage> _momPool;
    ConcurrentObjectPool<CancelOrder> _coPool;
    ConcurrentObjectPool<CancelOrderMessage> _comPool;

    boolean _connected = false;
    boolean _stopRequested = false;
    boolean _receivedConnectResponse = false;
    APIResult _exitStatus = APIResult.NOT_IMPLEMENTED;

    ArrayList<APIFeed> _feeds = new ArrayList<APIFeed>();        // API configuration objects from whisperer.
    ArrayList<Integer> _sortedFeedIDs = new ArrayList<Integer>();    // Feed ID's from configuration objects.
    Map<Integer, APIFeed> _feedIDMap = new HashMap<Integer, APIFeed>();
    Map<MFString, APIFeed> _feedNameMap = new HashMap<MFString, APIFeed>();

    int[][] _activeFeeds;

    final boolean _debugDPD = false;

    boolean _stickySubscriptions = false;
    boolean _clearSubscriptionsOnStop = true;
    Map<FeedMarketID, SubscribeMessage> _stickySubscriptionsMap = new HashMap<FeedMarketID, SubscribeMessage>();

    volatile MFHandler _handler;

    // Default timeout
    private static final long TIMEOUT_TIME_DEFAULT_NS = 5000L * MS_TO_NANO_MULTIPLIER;
    // Longer timeout than default on demo server
    private static final long TIMEOUT_TIME_DEMO_NS = 20000L * MS_TO_NANO_MULTIPLIER;
    long _timeoutTime = TIMEOUT_TIME_DEFAULT_NS;

    final long _msgStatTime = 10000L * MS_TO_NANO_MULTIPLIER;

    public class TimeStats {
        public int count;
        public long sum, max;

        public TimeStats(int c, long s, long m) {
            count = c;
            sum = s;
            max = m;
        }
    }

    //msg type -> Stats
    private Map<Integer, TimeStats> _callbackTimeMap = new HashMap<Integer, TimeStats>();

    private final PingHandler pingHandler;
    private final ReentrantLock _cfglock = new ReentrantLock();
    private final ReentrantLock _connectlock = new ReentrantLock();
    private final ReentrantLock _runlock = new ReentrantLock();
    private final ReentrantLock _sendlock = new ReentrantLock();

    /**
     * MFClient constructor.
     *
     * @param username  username for login
     * @param password  password for login
     * @param hostname1 primary host to connect to
     * @param port1     port to connect to on hostname1
     */
    public MFClient(MFString username, MFString password, MFString hostname1, int port1) {
        this(username, password, hostname1, port1, null, -1);
    }

    /**
     * MFClient constructor.
     *
     * @param username  username for login
     * @param password  password for login
     * @param hostname1 primary host to connect to
     * @param port1     port to connect to on hostname1
     * @param hostname2 secondary host to connect to
     * @param port2     port to connect to on hostname2
     */
    public MFClient(MFString username, MFString password, MFString hostname1, int port1, MFString hostname2, int port2) {
        this.pingHandler = new PingHandlerImpl();
        this.options = Options.create();
        init(username, password, hostname1, port1, hostname2, port2);
    }

    private void init(MFString username, MFString password, MFString hostname1, int port1, MFString hostname2, int port2) {
        _username = username;
        _password = password;
        _hostname1 = hostname1;
        _port1 = port1;
        _hostname2 = hostname2;
        _port2 = port2;

        setUseHeartbeat(true);

        _outbuffer = new ZeroGCProtoByteBuffer(_bufferSize, true);
        _inbuffer = new ZeroGCProtoByteBuffer(_bufferSize, true);

        _activeFeeds = new int[256][];
        for (int i = 0; i < _activeFeeds.length; i++) {
            // Row i has length i, so handle(HeartbeatMessage) can pick the array matching the
            // number of known feeds without allocating per message.
            _activeFeeds[i] = new int[i];
        }

        _log = Logger.getLogger("com.pelsalix.api");
        // A console handler is added only when the shared logger has none, so creating several
        // clients does not print each record several times. Parent handlers are disabled for the
        // same reason.
        if (_log.getHandlers().length < 1) {
            _log.setUseParentHandlers(false);
            Formatter fmtr = new LogFormatter();
            Handler loghandler = new ConsoleHandler();

            loghandler.setFormatter(fmtr);
            loghandler.setLevel(Level.ALL);

            _log.addHandler(loghandler);
        }

        for (int i = 0; i < _feedSeqIDMap.length; i++) {
            // -2 is below any sequence ID a feed can start from (-1). updateLastSequenceID treats
            // it as "never set", and getSequenceID returns it for feeds not yet seen.
            _feedSeqIDMap[i] = -2;  //invalid sequence id, smaller than initial seq id of -1
        }

        try {
            this._soPool = new ConcurrentObjectPool<>(SubmitOrder.class);
            this._somPool = new ConcurrentObjectPool<>(SubmitOrderMessage.class);
            this._moPool = new ConcurrentObjectPool<>(ModifyOrder.class);
            this._momPool = new ConcurrentObjectPool<>(ModifyOrderMessage.class);
            this._coPool = new ConcurrentObjectPool<>(CancelOrder.class);
            this._comPool = new ConcurrentObjectPool<>(CancelOrderMessage.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Whether to enable or disable the heartbeat mechanism.  If enabled, the
     * ping handler is enabled and the timeout time for disconnected sockets
     * is set to 5 seconds (20 seconds on demo hosts).
     *
     * If the heartbeat mechanism is disabled, the ping handler is disabled
     * and the socket timeout time will be set to 0.
     *
     * This should be called before the connection is established.
     *
     * @param use true to enable heartbeat ping messages, false to disable
     *
     * @exception RuntimeException if isConnected() == true
     */
    public void setUseHeartbeat(boolean use) {
        // Heartbeat and timeout settings are read by the watchdog and dispatch of a live
        // connection, so they can only change while disconnected.
        if (isConnected()) {
            throw new RuntimeException("Must call useHeartbeat before you call connect.");
        }
        this._useHeartbeat = use;
        if (this._useHeartbeat) {
            this._timeoutTime = TIMEOUT_TIME_DEFAULT_NS;
            // Use a longer timeout on demo servers.
            if (_currentHostname != null && _currentHostname.toString().toLowerCase().contains("demo")) {
                this._timeoutTime = TIMEOUT_TIME_DEMO_NS;
            }
            pingHandler.enable();
        } else {
            // A zero timeout turns off the dispatch timeout check. Without heartbeat, connectOne
            // also starts no watchdog.
            this._timeoutTime = 0;
            pingHandler.disable();
        }
    }

    /**
     * setDebug(): not supported; does nothing.
     */
    public void setDebug(boolean debug) {
    }

    /**
     * enableDebugMetrics(): not supported; does nothing.
     */
    public void enableDebugMetrics(boolean flag) {
    }

    /**
     * setStickySubscriptions
     *
     * @param sticky:
     *
     * When set to true, the client library automatically tracks all active sticky
     * subscriptions, and reinstantiates them when the client reconnects
     *
     * The clearing of subscription data on dispatch stop is set to automatic: even though
     * subscription data is preserved during reconnects, when the dispatch is stopped,
     * all the stored subscription messages will be cleared.
     */
    public void setStickySubscriptions(boolean sticky) {
        this._stickySubscriptions = sticky;
    }

    /**
     * setStickySubscriptions
     *
     * @param sticky:
     * @param clearSubscriptionsOnStop:
     *
     * When set to true, the client library automatically tracks all active sticky
     * subscriptions, and reinstantiates them when the client reconnects
     *
     * On a clean shutdown via MFClient->stop(), these sticky subscription informations
     * are updated, automatically tracking changing subscriptions. By setting clearOnStop
     * to true, these informations are cleared when the client is stopped.
     */
    public void setStickySubscriptions(boolean sticky, boolean clearSubscriptionsOnStop) {
        this._stickySubscriptions = sticky;
        this._clearSubscriptionsOnStop = clearSubscriptionsOnStop;
    }

    /**
     * isConnected()
     *
     * @return True if client object is connected.
     */
    public boolean isConnected() {
        synchronized (_connectlock) {
            return _connected;
        }
    }

    /**
     * setConnected()
     *
     * @param c true iff the socket is connected.
     */
    private void setConnected(boolean c) {
        synchronized (_connectlock) {
            _connected = c;
        }
    }

    /**
     * connect()
     *
     * <p>Try to connect to: 1) hostname:port, 2) hostname2:port2.
     *
     * @return OK, IS_RUNNING, IS_CONNECTED, SOCKERR_CONNECT.
     */
    public APIResult connect() {
        return connect(true);
    }

    /**
     * connect()
     *
     * <p>@param checkRunning If true, return IS_RUNNING if run() is running.
     *
     * <p>Try to connect to: 1) hostname:port, 2) hostname2:port2.
     *
     * @return OK, IS_RUNNING, IS_CONNECTED, SOCKERR_CONNECT.
     */
    private APIResult connect(boolean checkRunning) {
        // run() reconnects with the check turned off, because it is itself the running dispatcher.
        if (checkRunning && isRunning()) {
            _log.info("Attempt to connect a running client.");
            return APIResult.IS_RUNNING;
        }

        if (isConnected()) {
            _log.info("Attempt to connect already connected client.");
            return APIResult.IS_CONNECTED;
        }

        // there is no synchronization at the beginning, because it is expected
        // that connect, run, join and stop dont overlap, and if they do, then
        // they should be overlapping only with hasDefinitions, isConnected etc.
        // However, it is necessary for stop to flip _stopRequested so that
        // we can interrupt connecting

        APIResult r = connectMany();
        if (r != APIResult.OK) {
            return r;
        }

        // this is valid only when connecting fresh, not reconnecting
        synchronized (_runlock) {
            _exitStatus = APIResult.OK;
        }
        // The flag is cleared before the handshake so a response from an earlier session cannot
        // end this one immediately. It is cleared again afterwards so the next reconnect starts
        // clean.
        _receivedConnectResponse = false;

        dispatch(true);

        // dispatch() resets the thread ID to -1 in its finally block, so join() from the thread
        // that performed the connect waits for a run() started on another thread.
        _receivedConnectResponse = false;

        // _exitStatus was set to OK above. A rejected login (see handle(ConnectResponseMessage)),
        // a timeout or a read error changes it during the handshake dispatch.
        if (_exitStatus == APIResult.OK) {
            setConnected(true);
        } else {
            closeSockets();
        }
        return _exitStatus;
    }

    /**
     * connectMany: try to connect to each of the given hosts
     */
    APIResult connectMany() {
        if (options.isDevLogDebugMessages()) {
            _log.info("Attempting to connect to " + _hostname1 + ":" + Integer.toString(_port1));
        }
        APIResult r = connectOne(_hostname1, _port1);
        if (r == APIResult.OK) {
            return APIResult.OK;
        }
        if (options.isDevLogDebugMessages()) {
            _log.info("Failed to connect to " + _hostname1 + ":" + Integer.toString(_port1));
        }

        if (_hostname2 != null) {
            if (options.isDevLogDebugMessages()) {
                _log.info("Attempting to connect to " + _hostname2 + ":" + Integer.toString(_port2));
            }
            r = connectOne(_hostname2, _port2);
            if (r == APIResult.OK) {
                return APIResult.OK;
            }
            if (options.isDevLogDebugMessages()) {
                _log.info("Failed to connect to " + _hostname2 + ":" + Integer.toString(_port2));
            }
        }
        // If both hosts fail, the result of the last attempt is returned. That is the second
        // host's result when one is configured.
        return r;
    }

    /**
     * clearBuffers: reset input and output ByteBuffer objects.
     */
    void clearBuffers() {
        this._inbuffer.byteBuffer.clear();
        synchronized (this._sendlock) {
            this._outbuffer.byteBuffer.clear();
        }
    }

    /**
     * connectOne()
     *
     * @param host the name of the host to connect to.
     * @param port the port to connect to on the specified host.
     *
     * @return OK, SOCKERR_CONNECT, or the result of sending the login messages.
     */
    APIResult connectOne(MFString host, int port) {
        if (options.isDevLogDebugMessages()) {
            _log.info("connect(" + host + ", " + Integer.toString(port) + ")");
        }

        // The current host must be set before setUseHeartbeat is called again, because the longer
        // demo timeout is chosen from _currentHostname. The call does not throw here, since every
        // path into connectOne is not connected.
        _currentHostname = host;
        _currentPort = port;
        setUseHeartbeat(_useHeartbeat);

        pingHandler.resynchronize();

        synchronized (_runlock) {
            // reset variables in case of reconnection
            _stopRequested = false;
        }
        synchronized (_cfglock) {
            // The server sends its feed configuration again after each login, and
            // handle(ConfigMessage) appends markets to feed IDs it already knows. Clearing here
            // keeps a reconnect from doubling market lists.
            _feeds.clear();
            _sortedFeedIDs.clear();
            _feedIDMap.clear();
            _feedNameMap.clear();
        }

        // This drops any partial message or unsent bytes from the previous socket, so they are not
        // parsed or written on the new connection.
        clearBuffers();

        _address = new InetSocketAddress(host.toString(), port);
        try {
            _channel = SocketChannel.open();
            // Disables Nagle's algorithm so small order and ping messages go out at once instead
            // of being coalesced.
            _channel.socket().setTcpNoDelay(true);
            InternalUtils.setSocketBufferSizes(_channel.socket(), options);
            _channel.connect(_address);
            if (this._useHeartbeat) {
                // The watchdog shares _timeLastReceivedData with dispatch() and is started only
                // after the connect succeeds. Without heartbeat no watchdog runs, and a silent
                // socket can then block reads indefinitely.
                _watchdog = new Watchdog(_timeLastReceivedData, _channel.socket());
                _watchdog.start();
            } else {
                _watchdog = null;
            }
        } catch (Exception e) {
            _log.severe("Could not open socket: " + e);
            closeSockets();
            return APIResult.SOCKERR_CONNECT;
        }

        VersionMessage msgver = new BuildInfo().getVersionMessage();

        // The version message goes first and login follows only if it was sent. Both are sent
        // while isConnected() is false, so their types must stay on the list send() allows before
        // connection.
        APIResult sr = send(msgver);

        if (sr == APIResult.OK) {
            ClientConnectMessage msgconnect = new ClientConnectMessage();
            // The password travels in this message as given.
            msgconnect.user = _username;
            msgconnect.password = _password;

            sr = send(msgconnect);
        }

        // Any failure closes the socket and stops the watchdog, so a failed host leaves nothing
        // open before the next host is tried.
        if (sr != APIResult.OK) {
            closeSockets();
        }

        return sr;
    }

    /**
     * close()
     *
     * <p>Send Disconnect message to Whisperer, and close the socket
     * connection.
     *
     * @return
     * <ul>
     * <li>OK -- Connection successfully closed
     * <li>IS_RUNNING -- This call is not valid if run() is active
     * <li>NOT_CONNECTED -- The client is already disconnected
     * </ul>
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
        msg.timeDisconnected = 0L;

        send(msg);

        // The disconnect message is sent before the client is marked disconnected. send() refuses
        // most message types once isConnected() is false.
        synchronized (this) {
            setConnected(false);
            closeSockets();
        }

        return APIResult.OK;
    }

    /**
     * closeSockets: stop the watchdog and close the channel.
     */
    void closeSockets() {
        // The watchdog is joined, not just interrupted, so an old watchdog cannot close the socket
        // of a connection opened after this call.
        if (_watchdog != null) {
            _watchdog.halt();

            try {
                _watchdog.join();
            } catch (InterruptedException ie) {
                // OK
            }
        }

        if (_channel != null) {
            try {
                _channel.socket().close();
            } catch (IOException ex) {
                _log.severe("Could not close old _channel.");
            } finally {
                // Clearing the field also lets later calls skip the close, so closeSockets can run
                // more than once.
                _channel = null;
            }
        }
    }

    /**
     * isRunning()
     *
     * <p>The client is running, if it is in dispatch mode and
     * events get routed to the application level on a callback
     * basis.
     *
     * @return If client is running.
     */
    public boolean isRunning() {
        synchronized (_runlock) {
            return _handler != null;
        }
    }

    /**
     * stop()
     *
     * <p>Request the running dispatch loop to stop. The request is only
     * flagged here; the loop finishes on its own thread, and join() can
     * be used from another thread to wait for it.
     *
     * @return
     * <ul>
     * <li>OK -- Run loop successfully stop requested
     * <li>NOT_RUNNING -- The client dispatch was not started yet
     * </ul>
     */
    public APIResult stop() {
        synchronized (_runlock) {
            if (_handler == null) {
                return APIResult.NOT_RUNNING;
            } else {
                // Only a flag is set. dispatch() checks it between reads, so a blocking read must
                // return first, either with data, by EOF, or by a watchdog close.
                _stopRequested = true;
            }
        }

        return APIResult.OK;
    }

    /**
     * isStopRequested()
     *
     * @return true if a stop request was issued via a call to stop().
     */
    boolean isStopRequested() {
        synchronized (_runlock) {
            return _stopRequested;
        }
    }

    /**
     * join()
     *
     * @return OK if the thread executing run() is joined back.
     * NOT_IMPLEMENTED signals that this is called from the same thread as run(),
     * so that the join() is non-op.
     */
    public synchronized APIResult join() {
        // Waiting from the dispatch thread would wait for its own run() to end, so the call
        // returns at once instead.
        if (Thread.currentThread().getId() == this._dispatchThreadID) {
            return APIResult.NOT_IMPLEMENTED;
        } else {
            // The loop rechecks after every wakeup, and interrupts are ignored, so join() returns
            // only once no handler is installed.
            while (isRunning()) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                }
            }
        }
        return APIResult.OK;
    }

    /** run()
     *
     * @param handler The callback handler to use during execution.
     *
     * <p>Blocks, dispatching messages and reconnecting on connection loss,
     * until stopped or a fatal error occurs.
     *
     * @return
     * <ul>
     * <li>OK -- Run loop successfully completed
     * <li>INVALID_PARAMETER -- Handler argument NULL
     * </ul>
     */
    public APIResult run(MFHandler handler) {
        if (handler == null) {
            return APIResult.INVALID_PARAMETER;
        }

        return run(handler, true);
    }

    /**
     * processEvents()
     *
     * @param handler The callback handler to use during execution.
     *
     * @return
     * <ul>
     * <li>OK -- Receipt of available messages successfully completed
     * <li>INVALID_PARAMETER -- Handler argument NULL
     * </ul>
     */
    public APIResult processEvents(MFHandler handler) {
        if (handler == null) {
            return APIResult.INVALID_PARAMETER;
        }

        return run(handler, false);
    }

    /**
     * run()
     *
     * <p>Run this client dispatch loop until a connection termination or
     * an error occurs.
     *
     * <p>This will call dispatch() repetitively until a halt condition is
     * encountered. You probably want to do this in a new thread, since
     * it will block indefinitely.
     *
     * <p>The client dispatch loop must be running before any data flow on the
     * socket can commence.
     *
     * <p>The thread stopping dispatch through the callbacks may be the same thread
     * that runs dispatch, so _runlock is only held briefly around state changes.
     *
     * @param handler The callback handler to use during execution.
     * @param looping true iff this method attempts to reconnect to the server(s)
     *                upon socket failure.
     *
     * @return
     * <ul>
     *   <li> OK: Run loop successfully completed.
     *   <li> IS_RUNNING: the client is already running.
     *   <li> NOT_CONNECTED: !isConnected()
     *   <li> otherwise the exit status of dispatch or of a failed reconnect.
     * </ul>
     */
    synchronized APIResult run(MFHandler handler, boolean looping) {
        if (!isConnected()) {
            return APIResult.NOT_CONNECTED;
        }

        synchronized (_runlock) {
            if (this._handler != null) {
                return APIResult.IS_RUNNING;
            }

            this._handler = handler;
            _stopRequested = false;
        }

        APIResult r;

        try {
            if (looping) {
                // Only looping runs fire onStart, onDisconnect, onConnect and onStop and resend
                // sticky subscriptions. processEvents() delivers messages only.
                this._handler.onStart(this);

                Map<FeedMarketID, SubscribeMessage> subMap;

                synchronized (this._sendlock) {
                    // The map is copied under _sendlock, the lock that guards it in subscribe()
                    // and unsubscribe(). Each send() then takes _sendlock itself without the map
                    // changing mid-iteration.
                    subMap = new HashMap<>(this._stickySubscriptionsMap);
                }

                if (!subMap.isEmpty()) {
                    _log.info("Sticky resubscribe: " + subMap.size());
                }

                for (SubscribeMessage sub : subMap.values()) {
                    send(sub);
                }
            }

            while (!isStopRequested()) {
                dispatch(looping);
                if (!looping) {
                    break;
                }

                _log.info("exitStatus = " + _exitStatus);

                // If the run loop is not okay to resume, break out
                if (_exitStatus == APIResult.OK ||
                    _exitStatus == APIResult.BUFFER_FULL ||
                    _exitStatus == APIResult.PROTOCOL_ERROR ||
                    _exitStatus == APIResult.EXCEPTION_THROWN) {
                    break;
                }

                synchronized (_runlock) {
                    // send() and flushOutBuffer() set _stopRequested on write errors. It is
                    // cleared here so the login and resubscribe sends of the reconnect are not
                    // refused with IS_STOPPING.
                    _stopRequested = false;
                }

                // Wait before reconnecting
                try {
                    // 1 second
                    Thread.sleep( 1000 );
                } catch (InterruptedException e){}

                // Notify handler of the disconnection
                this._handler.onDisconnect(this);

                setConnected(false);
                closeSockets();

                // The running check is skipped because this thread owns _handler, so isRunning()
                // is true here. A failed reconnect ends run() with that status; there is no second
                // retry.
                _exitStatus = connect(false);

                if (_exitStatus != APIResult.OK) {
                    break;
                }

                Map<FeedMarketID, SubscribeMessage> subMap;

                synchronized (this._sendlock) {
                    subMap = new HashMap<FeedMarketID, SubscribeMessage>(this._stickySubscriptionsMap);
                }

                if (!subMap.isEmpty()) {
                    _log.info("Sticky resubscribe: " + subMap.size());
                }

                for (SubscribeMessage sub : subMap.values()) {
                    send(sub);
                }

                pingHandler.resynchronize();

                // Notify handler of the reconnection
                this._handler.onConnect(this);
            } // Outer while loop

            if (looping) {
                this._handler.onStop(this);
            }

            r = _exitStatus;
        } finally {
            // Clearing _handler makes isRunning() false, which is the condition join() waits on.
            // It happens in finally so an exception from a callback still releases waiting
            // joiners.
            synchronized (_runlock) {
                this._handler = null;
            }
            // Sticky subscriptions survive reconnects inside one run(). They are cleared at the
            // end only for looping runs, and only when _clearSubscriptionsOnStop is set.
            if (looping && this._clearSubscriptionsOnStop) {
                synchronized (this._sendlock) {
                    this._stickySubscriptionsMap.clear();
                }
            }

            // run() holds the monitor here, and join() waits on the same monitor, so this wakes
            // every thread blocked in join().
            this.notifyAll();
        }

        return r;
    }

    /**
     * dispatch()
     *
     * <p>Dispatch as many messages from the socket buffer as possible until
     * exceptional circumstances are reached.
     *
     * @param loop true to keep reading until a stop is requested or an error
     *             occurs; false to read only once.
     */
    private synchronized void dispatch(boolean loop) {
        _dispatchThreadID = Thread.currentThread().getId();
        // The silence clock restarts at each dispatch entry, so time spent between connect() and
        // run() is not counted as missing heartbeats.
        this._timeLastReceivedData.value = MFUtil.now();

        boolean stopRequested;

        try {
            do {
                stopRequested = isStopRequested();
                long now = MFUtil.now();
                stopRequested = stopRequested || isStopRequested();

                // The connect handshake has been answered; return so that connect() can finish.
                if (_receivedConnectResponse && !isConnected()) {
                    return;
                }

                // A zero _timeoutTime (heartbeat disabled) turns this check off entirely. The same
                // limit is used by the Watchdog thread, which handles the case where the read
                // below never returns.
                boolean timedout = (_timeoutTime > 0) && (now - this._timeLastReceivedData.value > _timeoutTime);
                if (timedout) {
                    _log.severe("Timeout on heartbeats, stopping dispatch.");

                    if (_exitStatus == APIResult.OK) {
                        _exitStatus = APIResult.TIMEOUT;
                    }

                    setConnected(false);
                    closeSockets();

                    return;
                }

                if (!isStopRequested()) {
                    // No ping is sent once a stop is pending, since send() would refuse it anyway.
                    final RuThereMessage msg = this.pingHandler.createPingMessageIfNeeded();
                    if (msg != null) {
                        send(msg);
                    }
                }

                // Read whatever data is available
                boolean receivedData = false;
                int nbytes = 0;
                try {
                    nbytes = this._channel.read(this._inbuffer.byteBuffer);
                } catch (IOException e) {
                    // If the watchdog timed out the socket, this is expected
                    if (this._watchdog == null || !this._watchdog.timedOut) {
                        throw new MFException(e);
                    }
                }

                // This warns when fewer than 32000 bytes of the 1 MiB buffer are free, before the
                // full-buffer case below is reached.
                if (this._inbuffer.limit() - this._inbuffer.position() < 32000) {
                    _log.severe("In buffer getting near full: " +
                            " position = " + _inbuffer.position() +
                            "  limit = " + _inbuffer.limit());
                }

                // On a blocking channel a read returns 0 only when the buffer has no room left. A
                // full 1 MiB buffer with no complete message to decode cannot make progress, so
                // the connection is ended with BUFFER_FULL.
                if (nbytes == 0) {
                    if (this._inbuffer.remaining() == 0) {
                        // malformed transmission or unbelievably fast data arrival!
                        _log.info("Receive buffer full.");

                        if (_exitStatus == APIResult.OK) {
                            _exitStatus = APIResult.BUFFER_FULL;
                        }
                        throw new MFException("Receive buffer full.");
                    }
                } else {
                    // End of stream from the server ends dispatch with SOCKERR_READING, which
                    // run() answers with a reconnect.
                    if (nbytes == -1) {
                        if (_exitStatus == APIResult.OK) {
                            _exitStatus = APIResult.SOCKERR_READING;
                        }

                        _log.info("Connection closed (EOF).");
                        throw new MFException("Connection closed (EOF).");
                    }

                    // The buffer is flipped to read mode for decoding. compact() then moves any
                    // trailing partial message to the front so the next read appends to it.
                    _inbuffer.flip();
                    decodeMessages();
                    _inbuffer.compact();

                    receivedData = true;
                }

                //
                // Next, deliver any deferred messages
                //
                IMessage msg = this._deferred.poll();
                // Messages queued on _deferred are delivered on the dispatch thread after the
                // socket data of the same pass.
                while (msg != null) {
                    protocolDispatchMessage(msg);
                    msg = this._deferred.poll();
                }

                if (receivedData) {
                    // The silence clock moves only when bytes arrived, so ping traffic sent from
                    // this side does not hold off the timeout.
                    this._timeLastReceivedData.value = MFUtil.now();
                }
            } while (loop && !stopRequested && !isStopRequested());
        } catch (MFException exc) {
            _log.severe("MFException in dispatch: " + exc.getMessage());
            tryToUpdateExitStatus(APIResult.SOCKERR_CLOSED);
        } catch (RuntimeException rtExc) {
            tryToUpdateExitStatus(APIResult.EXCEPTION_THROWN);
            log(rtExc);
        } // end try/catch

        finally {
            // Allow another dispatch to start
            _dispatchThreadID = -1;

            if (options.isDevLogDebugMessages()) {
                _log.info("Stopping dispatch. status:" + _exitStatus);
            }

            // Any non-OK status closes the socket here, before run() decides whether to reconnect.
            // It also marks the client disconnected, so setUseHeartbeat and connect are allowed
            // again.
            if (_exitStatus != APIResult.OK) {
                setConnected(false);
                closeSockets();
            }
        }
    }

    /**
     * Queues the given message for the handler; dispatch() delivers it after the socket data of
     * its pass.
     *
     * @param msg the message to deliver.
     */
    void callHandler(IMessage msg) {
        _deferred.add(msg);
    }

    /**
     * Decode buffered messages into application callback structures.
     *
     * <br>FIXME Add a maximum decode limit here?
     */
    void decodeMessages() {
        while (this._inbuffer.readMessageHeader()) {
            IMessage msg = _protocol.recycleZeroGCInstance(this._inbuffer.msgType, this._inbuffer);
            if (msg != null) {
                // pings and ping replies are not logged
                if (options.isDevLogDebugMessages()
                        && msg.getMsgType() != RuThereMessage.ID
                        && msg.getMsgType() != ImHereMessage.ID)
                    _log.info("recv: " + msg);

                try {
                    protocolDispatchMessage(msg);
                } catch (RuntimeException rtExc) {
                    String logMessage = String.format("Unhandled client callback exception thrown during message dispatch. [msg=%s]", msg);
                    // A handler exception ends dispatch with EXCEPTION_THROWN, which run() treats
                    // as fatal. The wrapping adds the message being processed to the logged stack
                    // trace.
                    throw new RuntimeException(logMessage, rtExc);
                }
            } else {
                // The decode failure records PROTOCOL_ERROR before throwing. The EXCEPTION_THROWN
                // update in dispatch() is then ignored, and run() does not reconnect.
                handleDecodeFailure();
                break;
            }
        }
    }

    /**
     * Logs the stack trace of an unexpected runtime exception.
     *
     * @param unCheckedException the exception to log.
     */
    private void log(RuntimeException unCheckedException) {
        final StringWriter stackTrace = new StringWriter(500);
        unCheckedException.printStackTrace(new PrintWriter(stackTrace));
        _log.severe(String.format("Runtime exception occurred. Shutting down.\n%s", stackTrace.toString()));
    }

    /**
     * Sets the exit status unless an error status is already set.
     *
     * @param newExitStatus the status to set.
     */
    private void tryToUpdateExitStatus(APIResult newExitStatus) {
        // The first error wins. Later failures in the same session never overwrite the status that
        // caused the shutdown.
        if (_exitStatus == APIResult.OK) {
            _exitStatus = newExitStatus;
        }
    }

    /**
     * Marks a protocol error and throws.
     */
    private void handleDecodeFailure() {
        String message = String.format("Could not decode message. [msgLen=%d, msgType=%d]",
            this._inbuffer.msgLen,
            this._inbuffer.msgType);
        tryToUpdateExitStatus(APIResult.PROTOCOL_ERROR);
        throw new RuntimeException(message);
    }

    /**
     * send()
     *
     * <p>The outgoing message is serialized into the outgoing buffer.
     * A flush operation is called.
     * <ul>
     * <li> OK -- Send completed
     * <li> BUFFER_FULL -- The client attemtped to serialize a message into
     * the output buffer, but the resulting message did not fit and the
     * buffer remained unchanged.
     * <li> IS_STOPPING -- The connection was terminated, stop() called.
     * <li> SOCKERR_WRITING -- The connection experienced an IO exception
     * during a write operation and stop() has been called or else
     * the dispatch is having an exception.
     * </ul>
     * @param  msg   the message to send.
     */
    private APIResult send(IMessage msg) {
        final int msgType = msg.getMsgType();

        // only a disconnect message may be sent while stopping
        if (isStopRequested() && (msgType != ClientDisconnectMessage.ID)) {
            return APIResult.IS_STOPPING;
        }

        // message types that may be sent before the connection is established
        if (!isConnected()
                && msgType != VersionMessage.ID
                && msgType != ClientConnectMessage.ID
                && msgType != RuThereMessage.ID) {
            return APIResult.NOT_CONNECTED;
        }

        synchronized (this._sendlock) {
            if (options.isDevLogDebugMessages() && msg.getMsgType() != RuThereMessage.ID && msg.getMsgType() != ImHereMessage.ID) {
                _log.info("send: " + msg);
            }

            // If buffer got leftovers, flush them first
            if (_outbuffer.position() > 0) {
                flushOutBuffer();
            }

            if (_outbuffer.position() > 0) {
                // With this option the unsent bytes stay queued and only this message is refused.
                // Otherwise the queued bytes are discarded and the run loop is asked to stop.
                if (options.isStayConnectedAfterBufferFull()) {
                    return APIResult.BUFFER_FULL;
                } else {
                    _log.severe("Buffer full; stopping.");

                    // shouldnt really happen, bring the dispatch loop down
                    _outbuffer.clear();

                    if (_exitStatus == APIResult.OK) {
                        _exitStatus = APIResult.BUFFER_FULL;
                    }

                    // the dispatch thread is not aware when dispatch triggers
                    // exception, so this only works if run(looping) is on
                    synchronized (_runlock) {
                        _stopRequested = true;
                    }

                    return _exitStatus;
                }
            }

            // Serialising and flushing under _sendlock keeps the bytes of messages from different
            // threads from interleaving in _outbuffer.
            _protocol.serialize(msg, _outbuffer);

            return flushOutBuffer();
        } // end synchronized
    }

    /**
     * Flushes whatever messages are stored in the outbuffer to _channel.
     *
     * @return The result of the flush attempt.
     */
    private APIResult flushOutBuffer() {
        // flip() switches the buffer to draining mode. compact() below keeps any unwritten tail at
        // the front and switches back, so the next serialize appends after it.
        _outbuffer.flip();

        try {
            _channel.write(_outbuffer.byteBuffer);
        } catch (IOException e) {
            _log.severe("Could not write to the socket.");
            // shouldnt really happen, bring down the dispatch loop
            _outbuffer.clear();

            if (_exitStatus == APIResult.OK) {
                // A write failure caused by the watchdog's close is reported as TIMEOUT, which
                // matches what dispatch() reports for the same event.
                if (_watchdog != null && _watchdog.timedOut) {
                    _exitStatus = APIResult.TIMEOUT;
                } else {
                    _exitStatus = APIResult.SOCKERR_WRITING;
                }
            }

            // the dispatch thread is not aware when dispatch triggers
            // exception, so this only works if run(looping) is on
            synchronized (_runlock) {
                _stopRequested = true;
            }

            return _exitStatus;
        }

        _outbuffer.compact();

        return APIResult.OK;
    }

    /* *****************************************
     * non lifecycle API:
     */

    /**
     * getSignature()
     *
     * <p>Get the precalculated Protocol class signature.
     *
     * @return The signature of the messaging protocol.
     */
    public MFString getSignature() {
        return Protocol.getSignature();
    }

    /**
     * @return The sequence ID of the last message from the given feed.
     */
    public int getSequenceID(int feedID) {
        // The feed ID is used directly as the array index. Values outside 0..1023 throw
        // ArrayIndexOutOfBoundsException, and a feed with no recorded message returns -2.
        return _feedSeqIDMap[feedID];
    }

    /**
     * getFeeds():
     *
     * @return The feeds for the current client session.
     */
    public APIFeed[] getFeeds() {
        synchronized (this._cfglock) {
            if (this._feeds.isEmpty()) {
                _log.severe("Client is not ready for getting configuration.");
            }
            // The array is a snapshot. It is empty until a configuration message has arrived on
            // the current connection.
            return this._feeds.toArray(new APIFeed[_feeds.size()]);
        }
    }

    private final MFString recycleableName = new MFString();

    /**
     * getFeedByName()
     *
     * @param name the feed name to search for.
     * @return the feed or null if it could not be found.
     */

    public APIFeed getFeedByName(CharSequence name) {
        synchronized (this._cfglock) {
            if (this._feedNameMap.isEmpty()) {
                _log.severe("Client is not ready for getting configuration.");
            }
            // One shared MFString serves as the lookup key to avoid allocating per call. It is
            // only mutated under _cfglock. The match depends on MFString comparing by content,
            // since the stored key is a different instance.
            recycleableName.reset();
            recycleableName.append(name);

            return _feedNameMap.get(recycleableName);
        }
    }

    /**
     * getFeedByID()
     *
     * @param id The Feed ID of the desired feed.
     * @return the feed, or null if it could not be found or has not yet been loaded.
     */
    public APIFeed getFeedByID(int id) {
        synchronized (this._cfglock) {
            if (this._feedIDMap.isEmpty()) {
                _log.severe("Client is not ready for getting configuration.");
            }

            return this._feedIDMap.get(id);
        }
    }

    private final MFString recycleableMarketName = new MFString();

    /**
     * getMarketByName()
     *
     * @param feed The feed to look for the market in.
     * @param name The market name to look for in the given feed.
     * @return The APIMarket for that feed, or null if it could not be found
     * or has not been loaded yet.
     */
    public APIMarket getMarketByName(APIFeed feed, CharSequence name) {
        if (feed != null) {
            synchronized (_cfglock) {
                // Like getFeedByName, the reused key is only touched under _cfglock. A null feed
                // returns null without locking.
                recycleableMarketName.reset();
                recycleableMarketName.append(name);

                for (APIMarket m : feed.marketList) {
                    if (m.name.equals(recycleableMarketName)) {
                        return m;
                    }
                }
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * getMarketByID
     *
     * @param feed the feed to look for the market in.
     * @param marketID the market ID to look for.
     * @return the market, or null if it could not be found.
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

    /**
     * getHostname()
     *
     * @return The hostname this client is currently connected to, or null if not connected (or connecting).
     */
    public MFString getHostname() {
        return _currentHostname;
    }

    /**
     * getPort()
     *
     * @return The port on the currently-connected hostname.
     */
    public int getPort() {
        return _currentPort;
    }

    /**
     * handle(ConfigMessage)
     *
     * <p>Save the Whisperer configuration message in this instance.
     *
     * <p>Building the caches of the _sortedFeedIDs, _feedIDMap, and
     * _feedNameMap data fields.
     *
     * <p>TODO: remove the data fields and replace queries to
     * those fields with queries to the internal storage of
     * the arrays flat data structure.
     *
     * @param msg The Whisperer configuration message.
     */
    public void handle(ConfigMessage msg) {
        _log.fine("handle(ConfigMessage): \n");

        synchronized (this._cfglock) {
            for (APIFeed feed : msg.feedsList) {
                int feedID = feed.feedID;
                // Each stored market is a fresh copy, so the stored configuration does not share
                // market objects with the decoded message instance.
                APIMarket[] newList = new APIMarket[feed.marketList.length];
                for (int i = 0; i < feed.marketList.length; i++) {
                    newList[i] = new APIMarket();
                    newList[i].name = new MFString();
                    newList[i].bigIncrement = new MFFloat();
                    newList[i].minIncrement = new MFFloat();
                    newList[i].deepCopy(feed.marketList[i]);
                }
                APIFeed newFeed = new APIFeed(new MFString(feed.name),
                    new MFString(feed.exchangeName),
                    feed.feedID,
                    feed.flags,
                    newList);

                // The first config for a feed ID registers it in every index. A later config for
                // the same ID appends its markets to the stored list instead.
                if (!this._feedIDMap.containsKey(feedID)) {
                    this._feeds.add(newFeed);
                    this._feedIDMap.put(feedID, newFeed);
                    MFString strName = new MFString(newFeed.name);
                    this._feedNameMap.put(strName, newFeed);
                    this._sortedFeedIDs.add(feedID);
                } else {
                    List<APIMarket> markets = new ArrayList<APIMarket>(Arrays.asList(this._feedIDMap.get(feedID).marketList));
                    markets.addAll(Arrays.asList(newList));
                    this._feedIDMap.get(feedID).marketList = markets.toArray(new APIMarket[markets.size()]);
                }
            }
            // The sort order sets the heartbeat bit positions. If feeds are added, the index each
            // feed ID maps to in handle(HeartbeatMessage) moves.
            Collections.sort(this._sortedFeedIDs);
        }
    }

    /**
     * handle(ConnectResponseMessage)
     *
     * <p>Save the Whisperer connect response message in this instance.
     *
     * @param msg The Whisperer connection response message.
     */
    public void handle(ConnectResponseMessage msg) {
        _log.fine("handle(ConnectResponseMessage): \n" + msg);

        if (msg.connectionResponse == ConnectionResponse.SUCCESS) {
            // The session ID must be set before the order ID allocator is created.
            this._sessionID = msg.sessionID;
            synchronized (_sendlock) {
                // lock out send while id allocation is happening
                this._orderIDs = new IdAllocator(this._sessionID, Long.SIZE - NBITS_SESSION);
            }

        } else {
            // store the connection response
            switch (msg.connectionResponse) {
                case FAILED_INVALID_USER:
                    this._exitStatus = APIResult.INVALID_USER;
                    break;
                case FAILED_INVALID_PASSWORD:
                    this._exitStatus = APIResult.INVALID_PASSWORD;
                    break;
                case FAILED_USER_ALREADY_CONNECTED:
                    this._exitStatus = APIResult.USER_ALREADY_CONNECTED;
                    break;
                case FAILED_OTHER:
                    this._exitStatus = APIResult.COULD_NOT_LOGIN;
                    break;
                case FAILED_INCOMPATIBLE_PROTOCOL:
                    this._exitStatus = APIResult.INCOMPATIBLE_PROTOCOL;
                    break;
                case FAILED_USER_LOCKED:
                    this._exitStatus = APIResult.USER_LOCKED;
                    break;
                case FAILED_SYSTEM_LOCKED:
                    this._exitStatus = APIResult.SYSTEM_LOCKED;
                    break;
                case SUCCESS:
                    this._exitStatus = APIResult.OK;
                    break;
            }
            synchronized (_runlock) {
                this._stopRequested = true;
            }
        }

        /**
         * Also want dispatch to break out of loop, therefore
         * must use another boolean flag.
         *
         * Only care about ConnectionResponse when not connected.
         */
        if (!this.isConnected()) {
            // This flag is what ends the handshake loop in dispatch(). That loop only reads it
            // while not connected, so it is set only then.
            this._receivedConnectResponse = true;
        }
    }

    /**
     * handle(ClientDisconnectMessage)
     *
     * @param msg The Disconnect message.
     */
    public void handle(ClientDisconnectMessage msg) {
        handleDisallowed(msg);
    }

    /**
     * handle(TestMessage)
     *
     * @param msg The Test message.
     */
    public void handle(TestMessage msg) {
        handleDisallowed(msg);
    }

    /**
     * handle(ImHereMessage)
     *
     * <p>Update the ping handler with the ping response and the current times.
     *
     * @param msg The Ping response message.
     */
    public void handle(ImHereMessage msg) {
        pingHandler.updateWith(msg, MFUtil.TIME_SOURCE.getTimeRelativeNs(), MFUtil.TIME_SOURCE.getTimeNs());
    }

    private Heartbeat heartbeat = new Heartbeat();

    /**
     * handle(HeartbeatMessage)
     *
     * <p>Every Heartbeat message should contain an array of the feeds that are
     * active.  A feed is active if the feed sent an outgoing message in the
     * last Heartbeat's time period.
     *
     * <p>For the case, when the heartbeat interval is set to the default value,
     * the assumption is that the max number of feeds in the system will not
     * exceed 32 feeds.
     *
     * <p>To save on memory allocation, I am using a pre-allocated array, and
     * reusing it for each instance of message.
     *
     * @param msg The incoming Heartbeat message.
     */
    public void handle(HeartbeatMessage msg) {
        // Heartbeats that arrive before run() has installed a handler, for example during the
        // connect handshake, are dropped.
        if (!isRunning()) {
            return;
        }

        // The active-feed list is rebuilt from the bitmask only when the message carries no list
        // of its own; a list sent by the server is passed on as it came.
        if (msg.contents.activeFeeds.length == 0) {
            this.heartbeat.timeApiServer = msg.contents.timeApiServer;
            final int numberOfFeeds = this._sortedFeedIDs.size();
            // Each preallocated array has a length equal to its index (see init), so a lookup by
            // feed count gives a correctly sized array with no allocation. More than 255 known
            // feeds would index past the table. The same array is reused for every heartbeat with
            // that feed count.
            this.heartbeat.activeFeeds = this._activeFeeds[numberOfFeeds];
            int i = 0;
            int mask = 1;
            while (i < _sortedFeedIDs.size()) {
                // Bit i of feedSeqID marks the feed at index i of _sortedFeedIDs as active. For
                // example, with sorted IDs [3, 7, 9] and feedSeqID 0b101, slot 0 gets 3 and slot 2
                // gets 9, and slot 1 gets 0. The int mask becomes zero after 32 shifts, so
                // feeds past index 31 are never marked.
                if ((msg.feedSeqID & mask) != 0) {
                    this.heartbeat.activeFeeds[i] = _sortedFeedIDs.get(i);
                } else {
                    this.heartbeat.activeFeeds[i] = 0;
                }
                i++;
                mask <<= 1;
            }
        }

        _handler.onHeartbeat(msg.contents.activeFeeds.length == 0 ? this.heartbeat : msg.contents, this);
    }

    /**
     * getLastPingTimes
     *
     * @return List of timestamps related to the most recent ping & pong messages
     */
    public List<PingTime> getLastPingTimes() {
        return this.pingHandler.getLastPingTimes();
    }

    /**
     * replay()
     *
     * <p>Send a message to Whisperer.
     *
     * @param  feedID The numeric identifier of this Whisperer-connected feed.
     *         fromSequenceID The (inclusive) lowest value sequence id.
     *         toSequenceID The (inclusive) highest value sequence id.
     * @return
     * <ul>
     * <li>OK -- Send message successful
     * <li>BUFFER_FULL -- Outgoing buffer unavailable
     * <li>NOT_CONNECTED -- Session not established
     * <li>SOCKER_WRITING -- Outgoing message write exception
     * </ul>
     */
    public APIResult replay(int feedID, int fromSequenceID, int toSequenceID) {
        ReplayMessage m = new ReplayMessage();
        m.feedID = feedID;
        m.first = fromSequenceID;
        m.last = toSequenceID;
        m.userID = 0;

        return send(m);
    }

    /* *****************************************
     * message sends:
     */

    /**
     * subscribeMD()
     *
     * @param  feedID the feed to which to subscribe a market ID
     * @param  marketID the market to which to subscribe
     * @param  clSubID a client-set identifier used for subscription
     * @return
     * <ul>
     * <li>OK -- Send message successful
     * <li>BUFFER_FULL -- Outgoing buffer unavailable
     * <li>SOCKET_WRITING -- Outgoing message write exception
     * <li>INVALID_FEED -- The feed id is invalid
     * <li>INVALID_MARKET -- The market id is invalid
     * <li>INVALID_MARKETDATA_FEED -- The feed id is not a Market Data feed
     * <li>NOT_CONNECTED -- The client is not connected.
     * </ul>
     */
    public APIResult subscribeMD(int feedID, int marketID, MFString clSubID) {
        return subscribe(APIType.MARKETDATA, feedID, marketID, clSubID);
    }

    /**
     * subscribeMD()
     *
     * @see MFClient::subscribeMD(int, int, MFString) subscribeMD(int, int, MFString)
     *
     * @param feedID the feed to which to subscribe a market ID
     * @param marketID the market to which to subscribe
     */
    public APIResult subscribeMD(int feedID, int marketID) {
        return subscribe(APIType.MARKETDATA, feedID, marketID, new MFString(""));
    }

    /**
     * subscribeOF()
     *
     * @param feedID the feed to which to subscribe
     * @return If subscribe() with the subscription information filled in succeeds.
     * @see MFClient::subscribe(APIType, int, int, MFString) subscribe(APIType, int, int, MFString)
     */
    public APIResult subscribeOF(int feedID, MFString clSubID) {
        return subscribe(APIType.TRADING, feedID, 0, clSubID);
    }

    /**
     * subscribeOF()
     *
     * @param feedID The feed to subscribe to.
     * @return If subscribe() with the subscription information filled in succeeds.
     * @see MFClient::subscribe(APIType, int, int, MFString) subscribe(APIType, int, int, MFString)
     */
    public APIResult subscribeOF(int feedID) {
        return subscribe(APIType.TRADING, feedID, 0, new MFString(""));
    }

    /**
     * subscribeAllMD()
     *
     * Subscribe the client to all the MarketData markets.
     *
     * @return OK on success, otherwise the first failing subscribe result.
     */
    public APIResult subscribeAllMD() {
        APIResult r;

        for (APIFeed feed : this.getFeeds()) {
            //skip non market data feeds
            if ((feed.flags & (1 << FeedFlag.MARKET_DATA.val) ) == 0) {
                continue;
            }

            for (APIMarket market : feed.marketList) {
                r = this.subscribeMD(market.feedID, market.marketID, new MFString(""));
                if (r != APIResult.OK) {
                    return r;
                }
            }
        }

        return APIResult.OK;
    }

    /**
     * unsubscribeMD()
     *
     * @param feedID the feed to which to subscribe a market ID
     * @param marketID the market to which to subscribe
     * @param clSubID a client-set identifier used for subscription
     * @return
     * <ul>
     * <li>OK -- Unsubscribe accepted
     * <li>INVALID_FEED -- The feed id is invalid
     * <li>INVALID_MARKET -- The market id is invalid
     * <li>INVALID_MARKETDATA_FEED -- The feed id is not a Market Data feed
     * </ul>
     */
    public APIResult unsubscribeMD(int feedID, int marketID, MFString clSubID) {
        return unsubscribe(APIType.MARKETDATA, feedID, marketID, clSubID);
    }

    /**
     * unsubscribeMD()
     *
     * @see MFClient::unsubscribeMD(int, int, MFString) unsubscribeMD(int, int, MFString)
     *
     * @param feedID the feed to which to subscribe a market ID
     * @param marketID the market to which to subscribe
     *
     * default clSubID is "".
     */
    public APIResult unsubscribeMD(int feedID, int marketID) {
        return unsubscribe(APIType.MARKETDATA, feedID, marketID, Constants.EMPTY_STRING);
    }

    /**
     * unsubscribeOF()
     *
     * @param feedID the feed to which to subscribe
     * @return If unsubscribe() with the subscription information filled in succeeds.
     * @see MFClient::unsubscribe(APIType, int, int)
     */
    public APIResult unsubscribeOF(int feedID, MFString clSubID) {
        return unsubscribe(APIType.TRADING, feedID, 0, clSubID);
    }

    /**
     * unsubscribeOF()
     *
     * @param feedID the feed to which to subscribe
     * @return If unsubscribe() with the subscription information filled in succeeds.
     * @see MFClient::unsubscribeOf(int, MFString)
     *
     * default clSubID is "".
     */
    public APIResult unsubscribeOF(int feedID) {
        return unsubscribe(APIType.TRADING, feedID, 0, Constants.EMPTY_STRING);
    }

    /**
     * subscribe()
     *
     * Create a subscription and cache it.
     *
     * @param apiType The APIType for this subscription (MARKETDATA or TRADING).
     * @param feedID The Feed ID for this subscription.
     * @param marketID The Market ID for this subscription (should be 0 if apiType==TRADING).
     * @param clSubID The client-assigned subscription ID.
     */
    private APIResult subscribe(APIType apiType, int feedID, int marketID, MFString clSubID) {
        APIFeed feed = getFeedByID(feedID);

        if (feed == null) {
            return APIResult.INVALID_FEED;
        }

        if (apiType == APIType.MARKETDATA) {
            APIMarket market = getMarketByID(feed, marketID);
            if (market == null) {
                return APIResult.INVALID_MARKET;
            }
        }
        // Feed flags are a bitset indexed by the FeedFlag value. A flag value of 2, for example,
        // tests mask 4.
        if (apiType == APIType.MARKETDATA && (feed.flags & (1 << FeedFlag.MARKET_DATA.val) ) == 0) {
            return APIResult.INVALID_MARKETDATA_FEED;
        }

        // TODO: should also check for FeedFlagSpreadBook
        if (apiType == APIType.TRADING && (feed.flags & (1 << FeedFlag.TRADING.val) ) == 0) {
            return APIResult.INVALID_TRADING_FEED;
        }

        SubscribeMessage m = new SubscribeMessage();
        m.clSubID = clSubID;
        m.sub = new Subscription();
        m.sub.apiType = apiType;
        m.sub.feedID = feedID;
        m.sub.marketID = marketID;
        // Stickiness is captured per message when subscribing. Changing setStickySubscriptions
        // later does not affect subscriptions already stored.
        m.sticky = this._stickySubscriptions;

        m.sessionID = 0;
        m.timestamp = 0;

        /**
         * If send wasnt successful, we should not store
         * the failed subscription.
         */
        FeedMarketID fmID = new FeedMarketID();
        fmID.marketID = marketID;
        fmID.feedID = feedID;

        APIResult result = send(m);
        // Only subscriptions that were actually sent are stored. A non-sticky subscribe for the
        // same feed and market removes a stored sticky one, so it is not replayed on reconnect.
        if (result == APIResult.OK) {
            synchronized (_sendlock) {

                // The sticky subscription map is guarded by _sendlock.
                if (m.sticky) {
                    this._stickySubscriptionsMap.put(fmID, m);
                } else {
                    this._stickySubscriptionsMap.remove(fmID);
                }
            }
        }
        return result;
    }

    /**
     * unsubscribe()
     *
     * Remove a subscription from the cache.
     *
     * @param apiType The APIType for this subscription (MARKETDATA or TRADING).
     * @param feedID The Feed ID being unsubscribed.
     * @param marketID The Market ID being unsubscribed (should be 0 if apiType==TRADING).
     * @param clSubID The client-assigned subscription ID.
     */
    private APIResult unsubscribe(APIType apiType, int feedID, int marketID, MFString clSubID) {
        APIFeed feed = getFeedByID(feedID);

        if (feed == null) {
            return APIResult.INVALID_FEED;
        }

        if (apiType == APIType.MARKETDATA) {
            APIMarket market = getMarketByID(feed, marketID);
            if (market == null) {
                return APIResult.INVALID_MARKET;
            }
        }

        if (apiType == APIType.MARKETDATA && (feed.flags & (1 << FeedFlag.MARKET_DATA.val) ) == 0) {
            return APIResult.INVALID_MARKETDATA_FEED;
        }

        if (apiType == APIType.TRADING && (feed.flags & (1 << FeedFlag.TRADING.val) ) == 0) {
            return APIResult.INVALID_TRADING_FEED;
        }

        FeedMarketID fmID = new FeedMarketID();
        fmID.marketID = marketID;
        fmID.feedID = feedID;

        UnsubscribeMessage m = new UnsubscribeMessage();
        m.clSubID = clSubID;
        m.sub = new Subscription();
        m.sub.apiType = apiType;
        m.sub.feedID = feedID;
        m.sub.marketID = marketID;

        m.sessionID = 0;
        m.timestamp = 0;

        APIResult result = send(m);
        // The send result is ignored; the subscription is dropped locally regardless.
        result = APIResult.OK;

        if (result == APIResult.OK) {
            synchronized (_sendlock) {
                // The stored sticky entry is dropped whatever the send returned, so a failed
                // unsubscribe is also not replayed on reconnect.
                this._stickySubscriptionsMap.remove(fmID);
            }
        }

        return result;
    }

    /**
     * unsubscribeAll()
     *
     * @return OK; the stored sticky subscriptions are cleared.
     */
    public APIResult unsubscribeAll() {
        UnsubscribeAllMessage m = new UnsubscribeAllMessage();
        m.clSubID = Constants.EMPTY_STRING;

        m.sessionID = 0;
        m.timestamp = 0;

        APIResult result = send(m);
        // The send result is ignored; the subscriptions are dropped locally regardless.
        result = APIResult.OK;

        if (result == APIResult.OK) {
            synchronized (this._sendlock) {
                // All stored sticky subscriptions are dropped even if the message could not be
                // sent.
                this._stickySubscriptionsMap.clear();
            }
        }

        return result;
    }

    /**
     * handle(SubscriptionEventMessage)
     *
     * @param msg The incoming subscription event message.
     */
    public void handle(SubscriptionEventMessage msg)
    {
        _handler.onSubscriptionEvent(msg.contents, this);
    }

    /**
     * registerMarketComb()
     *
     * <p>Get new batch id that will correspond to the feedID, marketIDList combination.
     *
     * <p>Mostly API parameter validation.
     *
     * @param feedID
     * @param marketIds
     *
     * @return new batchDefID assigned to the feedID,marketIDList combination
     *
     * <ul>
     * <li>OK: The new batch id is successfully ordered.
     * <li>INVALID_BATCHID: The batch id request failed.
     * <li>INVALID_PARAMETER: The request has an invalid parameter.
     * </ul>
     */
    public Pair<APIResult, Integer> registerMarketComb(int feedID, int[] marketIds) {
        APIResult result;

        // If _batchDefID is at Integer.MAX_VALUE, adding 1 wraps negative, so no more batch IDs
        // are handed out. An empty market list is refused as well.
        if (this._batchDefID + 1 < 0 || marketIds.length == 0) {
            return new Pair<APIResult, Integer>(APIResult.INVALID_BATCHID, -1);
        }

        APIFeed feed = getFeedByID(feedID);
        int cnt = marketIds.length;

        if (feed == null) {
            return new Pair<APIResult, Integer>(APIResult.INVALID_PARAMETER, -1);
        }

        // Each requested ID that matches a market of the feed decrements cnt. Any remainder means
        // an unknown ID. For example, requesting {1, 2, 99} on a feed with markets 1 and 2 leaves
        // cnt at 1.
        for (APIMarket market : feed.marketList) {
            for (int id : marketIds) {
                if (id == market.marketID) {
                    cnt--;
                }
            }
        }

        if (cnt > 0) {
            return new Pair<APIResult, Integer>(APIResult.INVALID_PARAMETER, -1);
        }

        // The batch ID is consumed before sending. A failed send still uses it up, and the pair
        // returns the ID together with the failing result.
        this._batchDefID++;
        BatchRegisterMessage m = new BatchRegisterMessage();
        m.feedID = feedID;
        m.marketIDList = marketIds;
        m.batchDefID = _batchDefID;

        result = send(m);
        return new Pair<APIResult, Integer>(result, this._batchDefID);
    }

    /**
     * unregisterMarketComb()
     *
     * <p>Removes a combination from the list of registered batches.
     *
     * @return Result code from sending the Whisperer message.
     */
    public APIResult unregisterMarketComb(int batchDefID) {
        BatchUnregisterMessage m = new BatchUnregisterMessage();
        m.batchDefID = batchDefID;

        return send(m);
    }

    /**
     * getCurrentBatchID()
     *
     * <p>Enquires on the id of the batch the most recent market data update belongs to.
     *
     * @return The batch id of the current batch being processed, or -1 if none was received yet.
     */
    public long getCurrentBatchID() {
        if (this._currentMktBatch == null) {
            return -1;
        } else {
            return this._currentMktBatch.batchID;
        }
    }

    /**
     * getCurrentBatchMarkets()
     *
     * @return The feed/market IDs of the current batch, or null if none was received yet.
     */
    public FeedMarketID[] getCurrentBatchMarkets() {
        if (this._currentMktBatch == null) {
            return null;
        } else {
            return this._currentMktBatch.fmIDsInBatch;
        }
    }

    /**
     * handle(MktDataMessage)
     *
     * <p>Saves the message as the current batch, stamps the client time and
     * passes the market data to the handler.
     *
     * @param msg The current Market Data message.
     */
    public void handle(MktDataMessage msg) {
        // Save this message as current.
        _currentMktBatch = msg;

        // The client receive time is stamped on the message just before the handler sees it.
        msg.mvd.timeApiClient = MFUtil.now();

        // Pass the market data to the handler.
        _handler.onMarketData(msg.mvd, this);
    }

    /**
     * requestSnapshot()
     *
     * <p>The marketID parameter is not validated here; validation is left
     * to the Whisperer.
     *
     * @param feedID The feedID on which to request the snapshot.
     * @param marketID The marketID for which to request the snapshot.
     *
     * @return the result of sending the snapshot request.
     */
    public APIResult requestSnapshot(int feedID, int marketID) {
        RequestSnapshotMessage m = new RequestSnapshotMessage();
        m.feedID = feedID;
        m.markets = new int[1];
        m.markets[0] = marketID;

        return send(m);
    }

    /**
     * handle(RequestSnapshotMessage)
     *
     * @param msg The incoming snapshot request message.
     */
    public void handle(RequestSnapshotMessage msg) {
        handleDisallowed(msg);
    }

    /**
     * handle(BatchesCompletedMessage)
     *
     * <p>Receives a notification on the server that one or more batches have finished sending.
     *
     * @param msg The incoming batches completed message.
     */
    public void handle(BatchesCompletedMessage msg) {
        // _handler is null outside run() and processEvents(), and completions arriving then are
        // dropped.
        if (this._handler != null) {
            for (int batchDefID : msg.batchesCompleted) {
                this._handler.onBatchComplete(batchDefID, this);
            }
        }
    }

    /**
     * handle(LastSequenceIDMessage)
     *
     * <p>Handled message with last sequence index.
     *
     * @param msg The incoming last sequence ID message.
     */
    public void handle(LastSequenceIDMessage msg) {
        // This applies the same bounds as updateLastSequenceID, so a bad feed ID is logged instead
        // of throwing.
        if (msg.feedID < 0 || msg.feedID >= this._feedSeqIDMap.length) {
            _log.severe("LastSequenceIDMessage with out of range feed id: " + msg.feedID);
            return;
        }
        // This path writes the value unconditionally, so unlike updateLastSequenceID it can move a
        // feed's sequence ID backwards.
        this._feedSeqIDMap[msg.feedID] = msg.sequenceID;
    }

    public void submitOrder(
        MFString clOrdID,
        int feedID,
        int marketID,
        Side side,
        MFFloat amount,
        MFFloat price,
        OrderType ordType,
        TimeInForce tif,
        OrderIdPair result
    ) {
        SubmitOrder so = _soPool.borrow();
        so.clOrdID = clOrdID;
        so.feedID = feedID;
        so.marketID = marketID;
        so.side = side;
        so.amount = amount == null ? MFFloat.NA : amount;
        so.price = price == null ? MFFloat.NA: price;

        // A pooled SubmitOrder can hold values from its previous use, so optional fields this
        // overload does not take are reset to NA. A null amount or price also becomes NA.
        so.stopPrice = MFFloat.NA;
        so.maxShow = MFFloat.NA;
        so.minAmount = MFFloat.NA;

        so.ordType = ordType;
        so.timeInForce = tif;

        submitOrder(so, null, result);
    }

    public void submitOrder(MFString clOrdID,
                            int feedID,
                            int marketID,
                            Side side,
                            MFFloat amount,
                            MFFloat price,
                            OrderType ordType,
                            TimeInForce tif,
                            ArrayList<KeyValue> parameters,
                            OrderIdPair result
    ) {
        SubmitOrder so = _soPool.borrow();
        so.clOrdID = clOrdID;
        so.feedID = feedID;
        so.marketID = marketID;
        so.side = side;
        so.amount = amount == null ? MFFloat.NA : amount;
        so.price = price == null ? MFFloat.NA: price;
        so.stopPrice = MFFloat.NA;
        so.maxShow = MFFloat.NA;
        so.minAmount = MFFloat.NA;
        so.ordType = ordType;
        so.timeInForce = tif;
        submitOrder(so, parameters, result);
    }

    public void submitOrder(MFString clOrdID,
                            int feedID,
                            int marketID,
                            Side side,
                            MFFloat amount,
                            MFFloat price,
                            MFFloat stopPrice,
                            MFFloat maxShowAmt,
                            MFFloat minFillAmt,
                            OrderType ordType,
                            TimeInForce tif,
                            OrderIdPair result
    ) {
        SubmitOrder so = _soPool.borrow();
        so.clOrdID = clOrdID;
        so.feedID = feedID;
        so.marketID = marketID;
        so.side = side;
        so.amount = amount == null ? MFFloat.NA : amount;
        so.price = price == null ? MFFloat.NA: price;
        so.stopPrice = stopPrice == null ? MFFloat.NA: stopPrice;
        so.maxShow = maxShowAmt == null ? MFFloat.NA : maxShowAmt;
        so.minAmount = minFillAmt == null ? MFFloat.NA : minFillAmt;
        so.ordType = ordType;
        so.timeInForce = tif;
        submitOrder(so, null, result);
    }

    public void submitOrder(MFString clOrdID,
                            int feedID,
                            int marketID,
                            Side side,
                            MFFloat amount,
                            MFFloat price,
                            MFFloat stopPrice,
                            MFFloat maxShowAmt,
                            OrderType ordType,
                            TimeInForce tif,
                            ArrayList<KeyValue> parameters,
                            OrderIdPair result
    ) {
        SubmitOrder so = _soPool.borrow();
        so.clOrdID = clOrdID;
        so.feedID = feedID;
        so.marketID = marketID;
        so.side = side;
        so.amount = amount == null ? MFFloat.NA : amount;
        so.price = price == null ? MFFloat.NA: price;
        so.stopPrice = stopPrice == null ? MFFloat.NA: stopPrice;
        so.maxShow = maxShowAmt == null ? MFFloat.NA : maxShowAmt;
        so.minAmount = MFFloat.NA;
        so.ordType = ordType;
        so.timeInForce = tif;
        submitOrder(so, parameters, result);
    }

    /**
     * SubmitOrder
     *
     * <p>Validates the client order id, allocates an order id and sends the order.
     * The status and the allocated order id are written to result.
     */
    private void submitOrder(SubmitOrder order, ArrayList<KeyValue> parameters, OrderIdPair result) {
        long orderID;
        APIResult status = APIResult.OK;
        RejectReason reason = RejectReason._INVALID;

        result.first = APIResult.OK;
        result.second = 0;

        synchronized (this._sendlock) {
            // The empty check and the duplicate check run under _sendlock together with the insert
            // below. Two concurrent submits with the same clOrdID cannot both pass.
            if (order.clOrdID == null || order.clOrdID.isEmpty()) {
                status = APIResult.INVALID_CLIENT_ORDERID;
                reason = RejectReason.INVALID_CLORDID;
            }
            // client-side verification against duplicating the client order id
            else if (this._clOrdIDs.containsKey(order.clOrdID)) {
                status = APIResult.DUPLICATE_CLIENT_ORDERID;
                reason = RejectReason.DUPLICATE_ORDER;
            }

            if (status != APIResult.OK) {
                OrderRejectedMessage m = new OrderRejectedMessage();
                m.contents = new OrderRejected();
                m.contents.orderID = -1;
                m.contents.clOrdID = order.clOrdID;
                m.contents.sequenceID = -1;
                m.contents.timeApiClient = MFUtil.now();
                m.contents.feedID = -1;
                m.contents.marketID = -1;
                m.contents.reason = reason;

                // callHandler() queues the reject for the handler's onOrderRejected; result gets
                // the status and keeps order id 0.
                callHandler(m);
                result.first = status;
                return;
            }

            // The order ID is allocated and the clOrdID mapping recorded before the send. The
            // reject, cancel and done handlers remove both again under _sendlock.
            orderID = this._orderIDs.allocate();
            this._clOrdIDs.put(order.clOrdID, orderID);
        }

        SubmitOrderMessage m = _somPool.borrow();

        m.contents = order;
        m.contents.orderID = orderID;
        m.contents.timeApiClient = MFUtil.now();
        m.userID = 0;

        // Clear any quoteID left over from a reused message
        if ( m.quoteID != null ) {
            m.quoteID.reset();
        }

        // Encode the parameters as a JSON object in quoteID
        if (parameters != null && parameters.size() > 0) {
            if (m.quoteID == null) {
                m.quoteID = new MFString();
            }

            m.quoteID.reset();
            m.quoteID.append("{");

            Iterator<KeyValue> iterator = parameters.iterator();
            while (iterator.hasNext()) {
                KeyValue kv = iterator.next();

                m.quoteID.append("\"");
                m.quoteID.append(kv.key);
                m.quoteID.append("\":\"");
                m.quoteID.append(kv.value);
                m.quoteID.append("\"");

                if (iterator.hasNext()) {
                    m.quoteID.append(",");
                }
            }

            m.quoteID.append("}");
        }

        // Both pooled objects go back only after send() has serialised them, and finally returns
        // them even if send() throws. Returning them earlier could let another thread reuse them
        // mid-send.
        try {
            status = send(m);
            if (status != APIResult.OK) {
                // Nothing went out, so the ids are free again.
                synchronized (this._sendlock) {
                    this._orderIDs.remove(orderID);
                    this._clOrdIDs.remove(order.clOrdID);
                }
            }
        } finally {
            this._soPool.giveBack(order);
            this._somPool.giveBack(m);
        }

        if (status != APIResult.OK) {
            result.first = status;
            return;
        }

        result.first = APIResult.OK;
        result.second = orderID;
    }

    /**
     * modifyOrder()
     *
     * <p>Modify an order on this session.
     *
     * <p>The order id is looked up from the client order id; the status and
     * the order id are written to result.
     */
    public void modifyOrder(MFString clOrdID, MFString clNewID, MFFloat amount, MFFloat price, OrderIdPair result) {
        ModifyOrder order = _moPool.borrow();
        order.clOrdID = clOrdID;
        order.clNewID = clNewID;
        order.amount = amount;
        order.price = price;

        // Placeholder values
        order.feedID = -1;
        order.marketID = -1;
        order.side = Side.BID;
        order.ordType = OrderType.MARKET;
        order.timeInForce = TimeInForce.GTC;

        modifyOrder(order, result);
    }

    private void modifyOrder(ModifyOrder order, OrderIdPair result) {
        long orderID;

        result.first = APIResult.OK;
        result.second = 0;

        synchronized (_sendlock) {
            // The modify targets the order ID already mapped to clOrdID. A non-empty clNewID is
            // mapped to the same order ID and linked to the old one. handle(OrderSubmittedMessage)
            // later drops the old entry, and handle(OrderCancelRejectedMessage) drops a rejected
            // modification entry.
            orderID = this._clOrdIDs.get(order.clOrdID);
            if (order.clNewID != null && order.clNewID.length() > 0) {
                this._clOrdIDs.putWithReferenceToPrevious(order.clNewID, order.clOrdID, orderID);
            }
        }

        ModifyOrderMessage m = _momPool.borrow();
        m.contents = order;
        m.contents.orderID = orderID;
        m.contents.timeApiClient = MFUtil.now();
        m.userID = 0;

        APIResult status = send(m);

        // Both pooled objects are returned only after send() has completed.
        this._moPool.giveBack(order);
        this._momPool.giveBack(m);

        if (status != APIResult.OK) {
            result.first = status;
            return;
        }

        result.first = APIResult.OK;
        result.second = orderID;
    }

    private OrderCancelRejectedMessage recycleableOrderCancelRejectedMessage = new OrderCancelRejectedMessage();
    private OrderCancelRejected recycleableOrderCancelRejected = new OrderCancelRejected();

    /**
     * cancelOrder()
     *
     * <p>Cancel an order by the passed cancelID; the order id is looked up from the ClOrdID.
     *
     * @param  cxlID is a unique identifier of the cancel request.
     */
    public APIResult cancelOrder(MFString cxlID, MFString clOrdID)
    {
        long orderID;
        synchronized (this._sendlock) {
            orderID = this._clOrdIDs.get(clOrdID);
        }
        // The ID lookup takes _sendlock, while the cancel itself is sent through send(), which
        // takes it again.
        return cancelOrder(cxlID, orderID, clOrdID);
    }

    /**
     * cancelOrder()
     *
     * @param orderID the order id to cancel; no client order id is sent.
     */
    public APIResult cancelOrder(MFString cxlID, long orderID)
    {
        return cancelOrder(cxlID, orderID, Constants.EMPTY_STRING);
    }

    public APIResult cancelOrder(MFString cxlID, long orderID, MFString clOrdID)
    {
        // The pooled message and contents are returned after send(). Cancel by order ID alone
        // sends Constants.EMPTY_STRING as clOrdID.
        CancelOrderMessage m = _comPool.borrow();

        m.contents = _coPool.borrow();
        m.contents.orderID = orderID;
        m.contents.clOrdID = clOrdID;
        m.contents.cxlID = cxlID;
        m.contents.timeApiClient = MFUtil.now();

        APIResult r = send(m);

        _coPool.giveBack(m.contents);
        _comPool.giveBack(m);

        return r;
    }

    /**
     * cancelAll()
     */
    public APIResult cancelAll(int feedID, MFString cxlID) {
        CancelAllOrderMessage m = new CancelAllOrderMessage();
        m.contents = new CancelAllOrder();
        m.contents.feedID = feedID;
        m.contents.cxlID = cxlID;
        m.userID = 0;
        m.contents.timeApiClient = MFUtil.now();

        return send(m);
    }

    /**
     * cancelAll()
     *
     * <p>Loop over all known feeds.
     *
     * @return OK, or the first failing result.
     */
    public APIResult cancelAll(MFString cxlID) {
        // copy the list of the feeds
        List<Integer> feeds;
        synchronized (_cfglock) {
            // The feed IDs are copied so no _cfglock is held while writing to the socket. The
            // first failure stops the loop, and feeds already handled keep their cancel-all.
            feeds = new ArrayList<Integer>(_sortedFeedIDs);
        }

        APIResult status = APIResult.OK;
        for (int feedID : feeds) {
            status = cancelAll(feedID, cxlID);
            if (status != APIResult.OK) {
                return status;
            }
        }

        return APIResult.OK;
    }

    /**
     * allowClientsToConnect -- wrapper for lockUser(clRequestID==SYSTEM_UNLOCK, locked==false, target==*Whisperer*)
     */
    public APIResult allowClientsToConnect()
    {
        LockUserMessage m = new LockUserMessage();
        m.contents = new LockUser(new MFString("SYSTEM_UNLOCK"),
                                                 false,
                                                 new MFString("*Whisperer*"));
        return send(m);
    }

    /**
     * lockUser()
     *
     * Admin function
     */
    public APIResult lockUser(MFString clRequestID, MFString username, boolean locked) {
        LockUserMessage m = new LockUserMessage();
        m.contents = new LockUser(clRequestID, locked, username);

        return send(m);
    }

    /**
     * handle(RiskResponseMessage)
     *
     * @param msg The incoming risk response message.
     */
    public void handle(RiskResponseMessage msg) {
        // Only admin handlers receive this callback
        if (_handler instanceof AdminClientHandler) {
            ((AdminClientHandler) _handler).onRiskResponse(msg.contents, this);
        } else {
            _log.severe("RiskResponseMessage not supported by MFClient.");
        }
    }

    /**
     * handle(LockResponseMessage)
     *
     * @param msg The incoming lock response message.
     */
    public void handle(LockResponseMessage msg) {
        // Only admin handlers receive this callback
        if (_handler instanceof AdminClientHandler) {
            ((AdminClientHandler) _handler).onLockResponse(msg.contents, this);
        } else {
            _log.severe("LockResponseMessage not supported by MFClient.");
        }
    }

    /**
     * handle(OrderReceivedMessage)
     *
     * @param msg The incoming order received message.
     */
    public void handle(OrderReceivedMessage msg)
    {
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
        _handler.onOrderReceived(msg.contents, this);
    }

    /**
     * handle(OrderSubmittedMessage)
     *
     * @param msg The incoming order submitted message.
     */
    public void handle(OrderSubmittedMessage msg)
    {
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);

        synchronized (this._sendlock) {
            this._clOrdIDs.removePreviousEntry(msg.contents.clOrdID);
        }

        _handler.onOrderSubmitted(msg.contents, this);
    }

    /**
     * handle(OrderRejectedMessage)
     *
     * @param msg The incoming order rejected message.
     */
    public void handle(OrderRejectedMessage msg)
    {
        synchronized (this._sendlock) {
            this._orderIDs.remove(msg.contents.orderID);
            // A local reject (order id -1) leaves the id of a live order mapped.
            if (this._clOrdIDs.get(msg.contents.clOrdID) == msg.contents.orderID) {
                this._clOrdIDs.remove(msg.contents.clOrdID);
            }
        }
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
        _handler.onOrderRejected(msg.contents, this);
    }

    /**
     * handle(OrderCanceledMessage)
     *
     * @param msg The incoming order canceled message.
     */
    public void handle(OrderCanceledMessage msg)
    {
        synchronized (this._sendlock) {
            this._orderIDs.remove(msg.contents.orderID);
            this._clOrdIDs.remove(msg.contents.clOrdID);
        }
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
        _handler.onOrderCanceled(msg.contents, this);
    }

    /**
     * handle(OrderCancelRejectedMessage)
     *
     * @param msg The incoming order cancel rejected message.
     */
    public void handle(OrderCancelRejectedMessage msg)
    {
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);

        synchronized (this._sendlock) {
            this._clOrdIDs.removeOnlyIfIsModificationEntry(msg.contents.cxlID);
        }

        _handler.onOrderCancelRejected(msg.contents, this);
    }

    /**
     * handle(DropCopyMessage)
     *
     * @param msg The incoming drop copy message.
     */
    public void handle(DropCopyMessage msg)
    {
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
        _handler.onDropCopy(msg.contents, this);
    }

    /**
     * handle(TradeCaptureMessage)
     *
     * @param msg The incoming trade capture message.
     */
    public void handle(TradeCaptureMessage msg)
    {
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
        _handler.onTradeCapture(msg.contents, this);
    }

    /**
     * handle(OrderDoneMessage)
     *
     * @param msg The incoming order done message.
     */
    public void handle(OrderDoneMessage msg)
    {
        synchronized (this._sendlock) {
            this._orderIDs.remove(msg.contents.orderID);
            this._clOrdIDs.remove(msg.contents.clOrdID);
        }
        msg.contents.timeApiClient = MFUtil.now();
        updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
        _handler.onOrderDone(msg.contents, this);
    }

    /**
     * handle(QuoteRequestMessage)
     *
     * @param msg The injoming quote request message.
     */
    public void handle(QuoteRequestMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(RejectQuoteRequestMessage)
     *
     * @param msg The incoming quote request rejected message.
     */
    public void handle(RejectQuoteRequestMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(CancelQuoteMessage)
     *
     * @param msg The incoming cancel quote message.
     */
    public void handle(CancelQuoteMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(MassQuoteMessage)
     *
     * @param msg The incoming mass quote message.
     */
    public void handle(MassQuoteMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(MassQuoteAckMessage)
     *
     * @param msg The incoming mass quote ack message.
     */
    public void handle(MassQuoteAckMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(NewOrderMessage)
     *
     * @param msg The incoming new order message.
     */
    public void handle(NewOrderMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(RejectOrderMessage)
     *
     * @param msg The incoming order rejected order message.
     */
    public void handle(RejectOrderMessage msg) {
        handleDisallowed(msg);
    }

    /**
     * handle(AcceptOrderMessage)
     *
     * @param msg The incoming accept order message.
     */
    public void handle(AcceptOrderMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(ModifyOrderMessage)
     *
     * @param msg The incoming modify order message.
     */
    public void handle(ModifyOrderMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(OrderTimeoutMessage)
     *
     * @param msg The incoming order timeout message.
     */
    public void handle(OrderTimeoutMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(TradeCaptureAckMessage)
     *
     * @param msg The incoming trade capture ack message.
     */
    public void handle(TradeCaptureAckMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(EventReportMessage)
     *
     * @param msg The incoming event report message.
     */
    public void handle(EventReportMessage msg)
    {
        _log.fine("handle(EventReportMessage): \n" + msg);

        _handler.onEventReport(msg.contents, this);
    }

    /**
     * handle(ReplayDoneMessage)
     *
     * <p>Passes the ReplayDoneMessage contents to the handler.
     *
     * @param msg the ReplayDoneMessage received from the Whisperer.
     */
    public void handle(ReplayDoneMessage msg)
    {
        _log.fine("handle(ReplayDoneMessage): \n" + msg);

        _handler.onReplayDone(msg.contents, this);
    }

    /**
     * handle(DateRolloverMessage)
     *
     * @param msg The incoming date rollover message.
     */
    public void handle(DateRolloverMessage msg)
    {
        _log.fine("handle(DateRolloverMessage): \n" + msg);
        _handler.onDateRollover(msg.contents, this);
    }

    /**
     * handle(JsonFromServer)
     *
     * @param msg The incoming message containing the JSON from the server.
     */
    public void handle(JsonFromServer msg)
    {
        _log.fine("handle(JsonFromServer): \n" + msg);
    }

    /**
     * handle(RuThereMessage)
     *
     * @param msg The ping message.
     */
    public void handle(RuThereMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(VersionMessage)
     *
     * @param msg The version message contaning the build linfo.
     */
    public void handle(VersionMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(InsertLogMessage)
     *
     * @param msg The message containing the log data
     */
    public void handle(InsertLogMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(ClientConnectMessage)
     *
     * @param msg The client connect message.
     */
    public void handle(ClientConnectMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(ReplayMessage)
     *
     * @param msg The replay message.
     */

    public void handle(ReplayMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(BatchRegisterMessage)
     *
     * @param msg The incoming batch register message.
     */
    public void handle(BatchRegisterMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(BatchUnregisterMessage)
     *
     * @param msg The incoming batch unregister message.
     */
    public void handle(BatchUnregisterMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(SubscribeMessage)
     *
     * @param msg The incoming subscribe message.
     */
    public void handle(SubscribeMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(UnsubscribeMessage)
     *
     * @param msg The incoming unsubscribe message.
     */
    public void handle(UnsubscribeMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(UnsubscribeAllMessage)
     *
     * @param msg The incoming unsubscribe all message.
     */
    public void handle(UnsubscribeAllMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(SubmitOrderMessage)
     *
     * @param msg The incoming submit order message.
     */
    public void handle(SubmitOrderMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(CancelOrderMessage)
     *
     * @param msg The incoming cancel order message.
     */
    public void handle(CancelOrderMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(CancelAllOrderMessage)
     *
     * @param msg The incoming cancel all message.
     */
    public void handle(CancelAllOrderMessage msg)
    {
        handleDisallowed(msg);
    }

    /**
     * handle(LockUserMessage)
     *
     * @param msg The incoming lock user message.
     */
    public void handle(LockUserMessage msg)
    {
        handleDisallowed(msg);
    }

    public void handle(TradeLimitDataMessage msg) {
        // This should never be the case
        _log.severe("Unexpected message: " + msg.getMsgType());
    }

    public void handle(JsonFromClient jsonFromClient) {
        _log.severe("Unexpected message: " + jsonFromClient.getMsgType());
    }

    private void handleDisallowed(IMessage msg) {
        _log.severe("Unexpected message: " + msg);
    }

    /**
     * open()
     *
     * <p>Opens a connection to the specified server using the specified
     * login credentials using only a primary host. Heartbeats are enabled.
     *
     * @param user the username to use for login.
     * @param pass the password to use for login.
     * @param host the primary host to connect to.
     * @param port the primary port on the specified host to connect to.
     *
     * @return The connected client object.
     *
     * @exception IOException when the connection could not be established
     * or when it could not be authenticated.
     */
    public static MFClient open(MFString user, MFString pass, MFString host, int port) throws IOException {
        // No second host is given. connectMany skips the failover attempt when hostname2 is null.
        return open(user, pass, host, port, null, 0, true);
    }

    /**
     * open()
     *
     * <p>Opens a connection to the specified server using the specified
     * login credentials using only a primary host.
     *
     * @param user the username to use for login.
     * @param pass the password to use for login.
     * @param host the primary host to connect to.
     * @param port the primary port on the specified host to connect to.
     * @param useHeartbeat whether heartbeat pings should be used for the connection.
     *
     * @return The connected client object.
     *
     * @exception IOException when the connection could not be established
     * or when it could not be authenticated.
     */
    public static MFClient open(MFString user, MFString pass, MFString host, int port, boolean useHeartbeat) throws IOException {
        return open(user, pass, host, port, null, 0, useHeartbeat);
    }

    /**
     * open()
     *
     * <p>Opens a connection to the specified server using the specified
     * login credentials. Heartbeats are enabled.
     *
     * @param user the username to use for login.
     * @param pass the password to use for login.
     * @param hostname1 The first host to attempt to connect to.
     * @param port1 The port on the first host to attempt to connect to.
     * @param hostname2 The second host to attempt to connect to.
     * @param port2 The port on the second host to attempt to connect to.
     *
     * @return The connected client object.
     *
     * @exception IOException when the connection could not be established
     * or when it could not be authenticated.
     */
    public static MFClient open(MFString user,
                                MFString pass,
                                MFString hostname1,
                                int port1,
                                MFString hostname2,
                                int port2
    ) throws IOException {
        return open(user, pass, hostname1, port1, hostname2, port2, true);
    }

    /**
     * open()
     *
     * <p>Opens a connection to the specified server using the specified
     * login credentials.
     *
     * @param user the username to use for login.
     * @param pass the password to use for login.
     * @param hostname1 The first host to attempt to connect to.
     * @param port1 The port on the first host to attempt to connect to.
     * @param hostname2 The second host to attempt to connect to.
     * @param port2 The port on the second host to attempt to connect to.
     *
     * @return The connected client object.
     *
     * @exception IOException when the connection could not be established
     * or when it could not be authenticated.
     */
    public static MFClient open(MFString user,
                                MFString pass,
                                MFString hostname1,
                                int port1,
                                MFString hostname2,
                                int port2,
                                boolean useHeartbeat
    ) throws IOException {
        MFClient client = new MFClient(user, pass, hostname1, port1, hostname2, port2);

        client.setUseHeartbeat(useHeartbeat);

        APIResult r = client.connect();

        if (r == APIResult.OK) {
            return client;
        } else {
            // On failure connect() has already closed the socket, and the client is not returned.
            throw new IOException("Could not connect: '" + r + "'");
        }
    }

    /**
     * Update the stored sequence ID for the given feedID.
     *
     * @param feedID The feedID to update the sequence ID for.
     * @param sequenceID The new sequence ID.
     */
    private void updateLastSequenceID(int feedID, int sequenceID) {
        if (feedID == -1) { // not tied to a feed
            return;
        }

        // IDs outside the array are logged and ignored, not stored, so a bad feed ID cannot throw
        // here.
        if (feedID < 0 || feedID >= this._feedSeqIDMap.length) {
            _log.severe("Message with out of range feed id: " + feedID);
            return;
        }

        final int lastID = this._feedSeqIDMap[feedID];
        // -2 means nothing has been stored yet, so the first sequence ID for a feed is always
        // taken. After that the value only moves forward. For example, with 10 stored, 8 is
        // ignored and 12 replaces it.
        if (lastID == -2 || sequenceID > lastID) {
            this._feedSeqIDMap[feedID] = sequenceID;
        }
    }

    /**
     * protocolDispatchMessage:
     *   Call dispatch on the given message
     *
     * @param msg The message to be dispatched.
     * */
    private void protocolDispatchMessage(IMessage msg) {
        _protocol.dispatch(msg, this);
    }

    /**
     * Checked and used only inside dispatch() to unwind to its cleanup. dispatch() maps it to
     * SOCKERR_CLOSED unless an earlier status was already set.
     */
    class MFException extends Exception {
        public MFException() {
            super();
        }

        public MFException(final String message) {
            super(message);
        }

        public MFException(final Throwable cause) {
            super(cause);
        }
    }

    private class LastMsgTimestamp {
        public volatile long value;
    }

    private LastMsgTimestamp _timeLastReceivedData = new LastMsgTimestamp();
    private Watchdog _watchdog;

    /**
     * One watchdog exists per connection attempt. It is started after the socket connects and
     * stopped by closeSockets through interrupt and join.
     */
    private class Watchdog extends Thread {
        private LastMsgTimestamp timestamp;
        private Socket watchedSocket;
        public volatile boolean timedOut = false;

        public Watchdog(LastMsgTimestamp ts, Socket socket) {
            this.timestamp = ts;
            this.watchedSocket = socket;
        }

        public void halt() {
            // Interrupting the one-second sleep makes run() return, so no separate stop flag is
            // needed.
            this.interrupt();
        }

        public void run() {
            do {
                // The timeout is re-read on every pass, so a value set by setUseHeartbeat is
                // picked up. The default 5,000,000,000 ns becomes 5000 ms here.
                long timeoutMillis = _timeoutTime / MS_TO_NANO_MULTIPLIER;
                try {
                    // No need to check an explicit stop flag, an interrupt
                    // will stop the sleep and end the thread.
                    // Sleep one second.
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    // Abort silently
                    return;
                }

                long now = MFUtil.now();
                // Silence is measured in whole milliseconds. With last data 6.2 s ago and a 5000
                // ms limit, 6200 > 5000 and the socket is closed. Because the check runs once a
                // second, closing can come up to a second after the deadline.
                long millisSinceLastData = (now - this.timestamp.value) / MS_TO_NANO_MULTIPLIER;

                if (millisSinceLastData <= timeoutMillis) {
                    // Everything is fine, we haven't timed out yet.
                    continue;
                }

                // Close socket to wake up timed-out blocking read
                try {
                    // The flag is set before the close so that the read failure this close causes
                    // in dispatch() is recognised as a watchdog timeout, not a socket error.
                    // flushOutBuffer() also reports TIMEOUT instead of SOCKERR_WRITING when it
                    // sees this flag.
                    this.timedOut = true;
                    // Closing is the only way to release dispatch() from a blocking read on the
                    // channel. The thread then exits, so each watchdog fires at most once.
                    this.watchedSocket.close();
                } catch (IOException ioe) {
                    // Ignore this
                }

                // Stop the watchdog thread
                return;
            } while (true);
        }
    }
}
