/*
 * Runs the client end of a message protocol over one non-blocking TCP socket: connectOne opens it
 * and sends a version greeting and a login, and connect then pumps the dispatch loop until the
 * server's connect response sets the connected flag or a failure status. run installs a handler,
 * resends sticky subscriptions and keeps calling the loop, reconnecting and resubscribing after
 * any status other than OK, BUFFER_FULL, PROTOCOL_ERROR or EXCEPTION_THROWN. Each dispatch pass
 * waits on the selector, sends heartbeats and timing stats, reads into the receive buffer, decodes
 * whole messages and passes them through Protocol.dispatch to the handle overloads. Those
 * overloads stamp times, track sequence and order ids and call the overridable on callbacks.
 * Requests such as subscriptions, orders, cancels and risk data all end in send, which serializes
 * into one output buffer under _sendlock and writes what the socket takes, leaving the rest for a
 * later writable event.
 */
package com.pelsalix.api;

import com.pelsalix.common.InternalUtils;
import com.pelsalix.common.Options;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base client: connects to the server, dispatches incoming messages to the callbacks
 * and sends subscriptions, orders and risk settings.
 */
public abstract class MFClientBase extends IMessageHandler
{

	/**
	 * The Convenience class for basic order parameters.
	 */
	public static class OrderArgs {
		/**
		 * Each optional field starts at MFFloat.NA and modelID at an empty string, so an OrderArgs
		 * whose setters are never called yields the same SubmitOrder as the shorter overloads; the
		 * OrderArgs overload of submitOrder also maps a null field back to NA and a null modelID
		 * to an empty string.
		 */
		public MFFloat stopPrice = MFFloat.NA;
		public MFFloat maxShowAmt = MFFloat.NA;
		public MFFloat minAmount = MFFloat.NA;
		public String modelID = "";

		/**
		 * Builder style helper to set the stopPrice
		 */
		public OrderArgs setStopPrice(MFFloat stopPrice) {
			// Returning this lets calls chain, for example new
			// OrderArgs().setStopPrice(p).setMinAmount(q), before the object is passed to
			// submitOrder.
			this.stopPrice = stopPrice;
			return this;
		}

		/**
		 * Builder style helper to set the maxShowAmt
		 */
		public OrderArgs setMaxShowAmt(MFFloat maxShowAmt) {
			this.maxShowAmt = maxShowAmt;
			return this;
		}

		/**
		 * Builder style helper to set the minAmount
		 */
		public OrderArgs setMinAmount(MFFloat minAmount) {
			this.minAmount = minAmount;
			return this;
		}

		/**
		 * Builder style helper to set the modelID
		 */
		public OrderArgs setModelID(String modelID) {
			this.modelID = modelID;
			return this;
		}
	}
	
	/**
	 * Id of the thread running dispatch, or -1 once a dispatch loop has ended; connect stores the
	 * calling thread after its login loop returns, and join compares against it so the dispatch
	 * thread is turned away instead of waiting on itself.
	 */
	long _dispatchThreadID  = -1;
	String _username;
	String _password;
	/**
	 * Primary and secondary endpoints given to init; connectMany tries the first pair and falls
	 * back to the second only when the first fails and _hostname2 is not null.
	 */
	String _hostname1;
	int _port1;
	String _hostname2;
	int _port2;
	/**
	 * Endpoint of the latest connection attempt, set by connectOne before the socket is opened;
	 * setUseHeartbeat reads the host to choose the timeout, and getHostname and getPort report it.
	 */
	String _currentHostname;
	int _currentPort;
	boolean _useHeartbeat = true;

	/**
	 * Last batch id handed out by registerMarketComb; it is raised only after all checks pass, and
	 * the test that _batchDefID + 1 is not negative refuses new batches once the next increment
	 * would wrap past Integer.MAX_VALUE.
	 */
	private int _batchDefID = 0;


	/**
	 * Stays MONITORED until a successful ConnectResponseMessage replaces it; run uses it to decide
	 * which handler class is acceptable.
	 */
	private UserType _userType = UserType.MONITORED;
	private int _sessionID = -1;
	/**
	 * Latest sequence id per feed: LastSequenceIDMessage overwrites the entry, while order and
	 * trade messages only raise it through updateLastSequenceID; getSequenceID reads it.
	 */
	private Map<Integer, Integer> _feedSeqIDMap = new HashMap<Integer, Integer>();

	/**
	 * The order id allocator is built with Long.SIZE - NBITS_SESSION, that is 64 - 24 = 40, as its
	 * second argument next to the session id.
	 */
	private static final int NBITS_SESSION = 24;
    /**
     * Stays null until a successful connect response creates it; submitOrder calls allocate on it,
     * so order submission relies on login having completed.
     */
    private IdAllocator _orderIDs = null;
	/**
	 * Maps each client order id to the order id sent for it. submitOrder refuses an id already
	 * present, modifyOrder adds a new client id under the same order id, and reject, cancel and
	 * done messages remove entries; every access happens under _sendlock.
	 */
	private Map<String, Long> _clOrdIDs = new HashMap<String, Long>();
	private Logger _log  = Logger.getLogger("com.pelsalix.api");
	
	InetSocketAddress _address;
	SocketChannel _channel;
	ProtoByteBuffer _outbuffer;
	ProtoByteBuffer _inbuffer;
	/**
	 * Capacity of both the receive and the send buffer, 1024 * 1024 = 1,048,576 bytes; both are
	 * allocated once in init and reused across reconnects after clearBuffers.
	 */
	int _bufferSize = 1024*1024;

	/**
	 * Headroom in receive buffer.
	 */
	int _bufferMargin = 8192;

	/**
	 * Messages raised outside the socket read, such as local order rejects from submitOrder;
	 * callHandler may add from any thread, and dispatch drains the queue after its read loop, on
	 * the dispatch thread.
	 */
	AbstractQueue<IMessage> _deferred = new ConcurrentLinkedQueue<IMessage>();
	boolean _connected = false;
	boolean _stopRequested = false;
	/**
	 * Outcome of the connection; it starts as NOT_IMPLEMENTED, connect resets it to OK, and most
	 * failure paths write a new value only while it is still OK, so usually the first failure is
	 * the one reported by run, connect and processEvents.
	 */
	APIResult _exitStatus = APIResult.NOT_IMPLEMENTED;

	/**
	 * Selector and key for the one channel; closeSockets sets both to null, which dispatch treats
	 * as a closed connection and notifySelector skips.
	 */
	Selector _selector;
	SelectionKey _selKey;


	/**
	 * Feed configuration written under _cfglock by handle(ConfigMessage) and cleared by connectOne
	 * before each attempt; _sortedFeedIDs is kept ascending because handle(HeartbeatMessage) maps
	 * bit i of the heartbeat mask to the i-th id in that order.
	 */
	ArrayList<APIFeed> _feeds = new ArrayList<APIFeed>();
	ArrayList<Integer> _sortedFeedIDs = new ArrayList<Integer>();
	Map<Integer, APIFeed> _feedIDMap = new HashMap<Integer, APIFeed>();
	Map<String, APIFeed> _feedNameMap = new HashMap<String, APIFeed>();
	/**
	 * When true, protocolDispatchMessage times each callback per message type and dispatch sends
	 * the gathered figures to the server every _msgStatTime; enableDebugMetrics switches it.
	 */
	boolean _computeCallbackAvgTime = true;
	boolean _debugDPD = false;
	/**
	 * _stickySubscriptions is copied into each new SubscribeMessage, and _clearSubscriptionsOnStop
	 * decides whether run's finally block empties the resubscribe map when run ends.
	 */
	boolean _stickySubscriptions = false;
	boolean _clearSubscriptionsOnStop = true;

	/*
	*  Keep map of subscriptions for sticky resubscribe
	*/
	Map<FeedMarketID,SubscribeMessage> _stickySubscriptionsMap = new HashMap<FeedMarketID,SubscribeMessage>();

	/**
	 * Set false after a reconnect so the next heartbeat sequence mismatch passes without a
	 * warning; that mismatch sets it back to true, so later mismatches are logged again.
	 */
	boolean _logHeartbeatSeqMismatch = true;
	
	/**
	 * Non-null while run or processEvents is active; isRunning reports exactly that, and
	 * HeartbeatMessage and BatchesCompletedMessage are dropped while it is null. volatile lets
	 * other threads read it outside _runlock.
	 */
	volatile Object _handler;

	private final Options options;
	/**
	 * These timestamps come from MFUtil.now and are compared against the nanosecond constants
	 * below.
	 */
	private long timeLastSentHeartbeat = 0;
	private long timeLastSentMsgStats = 0;
	private long timeLastReceivedData = MFUtil.now();
	/**
	 * _sleepTime is both the longest select wait and the heartbeat interval; setUseHeartbeat sets
	 * it to 0 when heartbeats are off, and select(0) then waits with no time limit.
	 */
	final long _sleepTimeDefault = 400000000; // 400ms in nanoseconds
	long _sleepTime = _sleepTimeDefault;
	/**
	 * If no bytes arrive for longer than _timeoutTime, dispatch ends with TIMEOUT; the demo value
	 * applies to hosts whose name contains demo in any case, and 0 turns the check off.
	 */
	final long _timeoutTimeDefault = 5000000000L; // 5s in nanoseconds
	final long _timeoutTimeDemo = 20000000000L; // 20s in nanoseconds
	long _timeoutTime = _timeoutTimeDefault;
	final long _msgStatTime = 10000000000L; // 10s in nanoseconds
	/**
	 * Heartbeat counters: _lastSentSeqNo numbers each RuThereMessage and wraps to 0 on reaching
	 * Integer.MAX_VALUE, while _lastReceivedSeqNo holds the last number seen in an ImHereMessage.
	 */
	int _lastReceivedSeqNo = 0;
	int _lastSentSeqNo = 0;

	/**
	 * Name looked up as an environment variable and then as a system property; a non-empty value
	 * makes handle(NewOrderMessage) print each new order to standard output.
	 */
	final String _logNewOrderProp = "LOG_NEW_ORDER";
	boolean _logNewOrder = false;


	/**
	 * One heartbeat round trip: sent is the client's relative clock echoed back by the server,
	 * atServer the server's time, received the client's relative clock on arrival and
	 * receivedAtClientEpochNs its epoch clock then; received - sent gives the round trip on one
	 * clock.
	 */
	public class PingTime {
		public long sent;
		public long atServer;
		public long received;
		public long receivedAtClientEpochNs;

		public PingTime(long sentFromClientNs, long atServerRealNs, long receivedAtClientNs,
						long receivedAtClientEpochNs) {
			this.sent = sentFromClientNs;
			this.atServer = atServerRealNs;
			this.received = receivedAtClientNs;
			this.receivedAtClientEpochNs = receivedAtClientEpochNs;
		}

		@Override
		public String toString() {
			return "PingTime [sentFromClientRelativeNs=" + sent
					+ ", receivedAtServerEpochNs=" + atServer
					+ ", receivedAtClientRelativeNs=" + received
					+ ", receivedAtClientEpochNs=" + receivedAtClientEpochNs + "]";
		}
	}
	/**
	 * handle(ImHereMessage) drops the oldest entry before adding once 64 are held, so the queue
	 * keeps the latest 64 round trips.
	 */
	final int _maxPingTimes = 64;
	Queue<PingTime> _pingTimeQueue = new LinkedList<PingTime>(); // bound to _maxPingTimes

	/**
	 * Per message type callback timings in nanoseconds. Example: three calls taking 100, 200 and
	 * 600 ns give count 3, sum 900 and max 600, which dispatch reports as 3,300,600 since the
	 * middle figure is sum / count.
	 */
	public class TimeStats {
		public int count;
		public long sum;
		public long max;
		
		public TimeStats(int c, long s, long m) {
			this.count = c;
			this.sum = s;
			this.max = m;
		}
	}

	/**
	 * Keyed by message type; filled by protocolDispatchMessage and cleared each time dispatch
	 * sends the figures, so each report covers one interval.
	 */
	private Map<Integer, TimeStats> _callbackTimeMap = new HashMap<Integer, TimeStats>();
	
	/**
	 * Used as monitors through synchronized blocks: _cfglock is taken around the feed
	 * configuration, _connectlock around the connected flag, _runlock around the handler and stop
	 * flag, and _sendlock around the output buffer, the order id maps and the sticky
	 * subscriptions.
	 */
	final ReentrantLock _cfglock = new ReentrantLock();
	final ReentrantLock _connectlock = new ReentrantLock();
	final ReentrantLock _runlock = new ReentrantLock();
	final ReentrantLock _sendlock = new ReentrantLock();
	
	/**
	 * Checked exception thrown only inside dispatch to unwind from socket failures to its single
	 * catch, which turns any of them into SOCKERR_CLOSED unless a failure status is already set.
	 */
	class MFException extends Exception {
		public MFException() {
		}

		public MFException(String message) {
			super(message);
		}

		public MFException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Loads the Options read later for debug logging, socket buffer sizes and the buffer full
	 * policy; init must still run before connecting because it allocates the buffers.
	 */
	MFClientBase() {
		options = Options.create();
	}

	/**
	 * Stores both endpoints and credentials and creates the two buffers. setUseHeartbeat(true)
	 * here sets the default wait and timeout; _currentHostname is still null, so the demo timeout
	 * can only be chosen later by connectOne.
	 */
	protected void init(String _username, String _password,
						String _hostname1, int _port1, String _hostname2, int _port2) {
		this._username = _username;
		this._password = _password;
		this._hostname1 = _hostname1;
		this._port1 = _port1;
		this._hostname2 = _hostname2;
		this._port2 = _port2;
		setUseHeartbeat(true);
		_outbuffer = new ProtoByteBuffer(_bufferSize, true);
		_inbuffer = new ProtoByteBuffer(_bufferSize, true);
		// The logger is looked up by name, so every client in the process shares it; a console
		// handler is added only when it has none yet, which keeps a second client from printing
		// each record twice.
		if (_log.getHandlers().length < 1) {
			_log.setUseParentHandlers(false);
			Formatter fmtr = new LogFormatter();
			Handler loghandler = new ConsoleHandler();
			loghandler.setFormatter(fmtr);
			loghandler.setLevel(Level.ALL);
			_log.addHandler(loghandler);
		}
		// Check for env or property defs
		// if defined, log any new order received from server to stdout.
		String logVal = System.getenv(_logNewOrderProp);
		// An environment value wins; the system property is consulted only when the variable is
		// unset or empty.
		if ( logVal == null || logVal.isEmpty() ) {
			logVal = System.getProperty(_logNewOrderProp);
		}
		if ( logVal != null && ! logVal.isEmpty() ) {
			System.out.println(_logNewOrderProp + ": " + logVal);
			System.out.println("Will log NewOrder Events");
			_logNewOrder = true;
		}
	} // init

	/**
	 * Toggle enforcing/checking for possible loss of connectivity via Heartbeat Messages.
	 * @param use Use Heartbeat, if true.
	 */
	public void setUseHeartbeat(boolean use) {
		// Heartbeat settings cannot change while connected, because dispatch reads _sleepTime and
		// _timeoutTime on every pass.
		if (this.isConnected()) {
			throw new RuntimeException("Must call useHeartbeat before you call connect.");
		}
		this._useHeartbeat = use;
		if (this._useHeartbeat) {
			_sleepTime = _sleepTimeDefault;
			_timeoutTime = _timeoutTimeDefault;
			// A host name containing demo in any case raises the timeout from 5 s to 20 s;
			// connectOne calls this again after storing the host so the choice matches the
			// endpoint being tried.
			if ((_currentHostname != null) && (_currentHostname.toLowerCase().contains("demo"))) {
				_timeoutTime = _timeoutTimeDemo;
			}
		} else {
			_sleepTime = 0;
			_timeoutTime = 0;
		}
	}
	
	public void setDebug(boolean debug) {
	}
	
	/**
	 * With this off, protocolDispatchMessage calls doDispatch without timing and dispatch sends no
	 * stats messages.
	 */
	public void enableDebugMetrics(boolean flag) {
		_computeCallbackAvgTime = flag;
	}
	
	/**
	 * Affects only subscriptions made afterwards, because the flag is copied into each
	 * SubscribeMessage when it is built.
	 */
	public void setStickySubscriptions( boolean sticky ) {
		_stickySubscriptions = sticky;
	}

	public void setStickySubscriptions(boolean sticky, boolean clearSubscriptionsOnStop) {
		_stickySubscriptions = sticky;
		_clearSubscriptionsOnStop = clearSubscriptionsOnStop;
	}
	
	public boolean isConnected() {
		synchronized(_connectlock) {return _connected;}
	}
	private void setConnected(boolean c) {
		synchronized(_connectlock) {_connected = c;}
	}
	
	/**
	 * Blocking form: opens the connection and then runs the dispatch loop on the calling thread
	 * until login succeeds or fails.
	 */
	public APIResult connect() {
		return connect(true);
	} // connect

	/**
	 * Opens the socket and sends the greeting and login, records the result in _exitStatus, but
	 * handles none of the server's replies; the connected flag is set only when a later dispatch,
	 * for example through processEvents, handles the connect response.
	 */
	public APIResult connectNonBlocking() {
		APIResult result;
		if (isRunning()) {
			_log.info("Attempt to connect a running client.");
			return APIResult.IS_RUNNING;
		}
		if (isConnected()) {
			_log.info("Attempt to connect already connected client.");
			return APIResult.IS_CONNECTED;
		}

		result = connectMany();
		synchronized(_runlock) {
			_exitStatus = result;
		}
		return result;
	}
	
	/**
	 * checkRunning is false only for the reconnect inside run, where this thread itself holds
	 * _handler and the running check would refuse the attempt.
	 */
	private APIResult connect(boolean checkRunning) {
		APIResult r;
		if (checkRunning && isRunning()) {
			_log.info("Attempt to connect a running client.");
			return APIResult.IS_RUNNING;
		}
		if (isConnected()) {
			_log.info("Attempt to connect already connected client.");
			return APIResult.IS_CONNECTED;
		}
		r = connectMany();
		if (r != APIResult.OK) {
			return r;
		}
		// Resetting to OK is required because dispatchContinuously returns at once while the
		// status differs from OK, and the initial status is NOT_IMPLEMENTED.
		synchronized(_runlock) {
			_exitStatus = APIResult.OK;
		}
		
		// Pumps dispatch until the connect response sets the connected flag, or until a failure
		// status or stop request ends the loop; a rejected login sets both a failure status and
		// the stop flag.
		dispatchContinuously(true);
		_dispatchThreadID = Thread.currentThread().getId();

		// On failure the half open connection is torn down here, so a failed connect leaves no
		// socket behind.
		if (_exitStatus == APIResult.OK)
		{
			setConnected(true);
		} else
		{
			setConnected(false);
			closeSockets();
		} // if

		return _exitStatus;
	} // connect

	/**
	 * Returns OK as soon as one endpoint accepts the greeting and login sends; otherwise it
	 * returns the result of the last attempt, which is the second endpoint's when one is
	 * configured.
	 */
	APIResult connectMany() {
		APIResult r;
		if (options.isDevLogDebugMessages()) {
			_log.info("Attempting to connect to " + _hostname1 + ":" + Integer.toString(_port1));
		}
		r = connectOne(_hostname1, _port1);
		if (r  == APIResult.OK) {
			return APIResult.OK;
		} else {
			if (options.isDevLogDebugMessages()) {
				_log.info("Failed to connect to " + _hostname1 + ":" + Integer.toString(_port1));
			}
		}
		
		if (_hostname2 != null) {
			if (options.isDevLogDebugMessages()) {
				_log.info("Attempting to connect to " + _hostname2 + ":" + Integer.toString(_port2));
			} // if
	
			r = connectOne(_hostname2, _port2);
			if (r == APIResult.OK) {
				return APIResult.OK;
			} else {
				if (options.isDevLogDebugMessages()) {
					_log.info("Failed to connect to " + _hostname2 + ":" + Integer.toString(_port2));
				}
			}
		}
		return r;
	} // connectMany

	/**
	 * Drops leftover bytes of a previous connection so a partial message is not decoded against
	 * the new stream; the send side takes _sendlock because send may use that buffer from another
	 * thread.
	 */
	private void clearBuffers() {
		_inbuffer.byteBuffer.clear();
		synchronized(_sendlock) {
			_outbuffer.byteBuffer.clear();
		}
	} // clearBuffers

	protected APIResult connectOne(String host, int port) {

		if (options.isDevLogDebugMessages()) {
			_log.info("connect(" + host + ", " + Integer.toString(port) + ")");
		}

		// remember so we can report later
		_currentHostname = host;
		_currentPort = port;

		// Called again now that _currentHostname is set, so the timeout matches this host.
		setUseHeartbeat(_useHeartbeat); // recompute for demo latency

		// A stop flag left from an earlier connection would make send refuse the greeting with
		// IS_STOPPING.
		synchronized(_runlock) {_stopRequested = false;}

		// clear configuration
		synchronized(_cfglock) {
			_feeds.clear();
			_sortedFeedIDs.clear();
			_feedIDMap.clear();
			_feedNameMap.clear();
		}

		// fresh buffers
		clearBuffers();
		// the silence clock starts with the new connection
		timeLastReceivedData = MFUtil.now();

		// lookup address
		_address = new InetSocketAddress(host, port);


		// create socket and selector
		try {
			// The channel is still blocking when connect is called, so the TCP connect completes
			// or throws here; only afterwards is it switched to non-blocking and registered for
			// reads, since register requires non-blocking mode.
			_channel = SocketChannel.open();
			_channel.socket().setTcpNoDelay(true);

			// Set send and receive buffer sizes.
			// The socket buffers are set before any connect is attempted.
			InternalUtils.setSocketBufferSizes(_channel.socket(), options);

			_channel.connect(_address);

			_selector = Selector.open();
			_channel.configureBlocking(false);
			_selKey = _channel.register(_selector, SelectionKey.OP_READ);

		} catch (Exception e ) {
			_log.severe("Could not create channel and selector: " + e);
			// clean up
			closeSockets();
			return APIResult.SOCKERR_CONNECT;
		}

		APIResult sr;	// _status-result

		// try first greeting
		VersionMessage msgver = new BuildInfo().getVersionMessage();
		// send accepts VersionMessage and ClientConnectMessage before the connected flag is set;
		// the server's answer is handled later as a ConnectResponseMessage.
		sr = send( msgver );

		if (sr == APIResult.OK) {
			// protocol greeting is fine
			// now authenticate
			ClientConnectMessage msgconnect = new ClientConnectMessage();
			// The login is built only when the greeting went out; otherwise the result below
			// carries the greeting's status.
			msgconnect.user = _username;
			msgconnect.password = _password;
			
			sr = send( msgconnect );
		} // if

		// check if the first method succeeded
		if (sr != APIResult.OK) {
			// close down the socket
			closeSockets();
			// OK here means both messages were written, not that the login was accepted.
			return sr;
		} // if

		// we're connected now

		return sr;
	} // connectOne

	/**
	 * Refused while a handler is running, since the dispatch loop owns the socket; otherwise a
	 * disconnect message is sent and the socket closed whatever the send returns.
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
		// Send the message
		send(msg);
		synchronized(this) {
			setConnected(false);
			closeSockets();
		}
		return APIResult.OK;
	}
	/**
	 * Cancels the key, closes the selector and then the socket; each field is set to null in a
	 * finally block, so a second call does nothing and later dispatch passes see the closed state.
	 */
	private void closeSockets() {
		if (_selector != null) {
			if (_selKey != null) {
				_selKey.cancel();
			}
			try {
				_selector.close();
			} catch (IOException ex) {
				_log.info("Could not close the _selector.");
			} finally {
				_selector = null;
				_selKey = null;
			}
		} // if
		if (_channel != null) {
			try {
				_channel.socket().close();
			} catch (IOException ex) {
				_log.severe("Could not close old _channel.");
			} finally {
				_channel = null;
			}	
		} // if
	} // closeSockets
	

	public boolean isRunning() {
		synchronized(_runlock) {return _handler != null;}
	}


	/**
	 * The stop flag is read by the dispatch loop, and the selector wakeup makes a waiting select
	 * return at once instead of after up to _sleepTime.
	 */
	public APIResult stop() {
		synchronized(_runlock) {
			if (_handler == null) {
				return APIResult.NOT_RUNNING;
			}
			_stopRequested = true;
			notifySelector();
		} // sync
		return APIResult.OK;
	} // stop

	public boolean isStopRequested() {
		synchronized(_runlock) {return _stopRequested;}
	}


	/**
	 * Waits on this object's monitor until no handler is installed; run clears _handler and calls
	 * notifyAll in its finally block. On the dispatch thread it returns NOT_IMPLEMENTED, because
	 * that thread would wait for itself. Interrupts are ignored and the condition is checked
	 * again.
	 */
	public synchronized APIResult join() {

		// deadlock check
		if (Thread.currentThread().getId() == _dispatchThreadID) {
			return APIResult.NOT_IMPLEMENTED;
		}

		// now wait for the related thread to stop
		while (isRunning() == true) {
			try	// guarded block
			{
				wait();
			} catch (InterruptedException e) // we don't care if we are interrupted
			{

			}
		}

		return APIResult.OK;
	} // join

	/**
	 * One non-blocking pass: the handler is installed, dispatch(false) uses selectNow, and the
	 * handler is removed again even when dispatch throws; callers poll by calling this repeatedly.
	 */
	public APIResult processEvents(MFHandler handler) {
		if (handler == null) {
			return APIResult.INVALID_PARAMETER;
		}

		try  {
			_handler = handler;
			dispatch(false);
		}
		finally {
			_handler = null;
		}
		return _exitStatus;
	} // processEvents


	/**
	 * Synchronized on this for its whole run, which is why join waits on the same monitor. The
	 * handler class must match the user type from login: MFAdminHandler for ADMIN, MFHandler for
	 * REGULAR or MONITORED, MFMarketMakerHandler for MARKET_MAKER.
	 */
	protected synchronized APIResult run(Object handler) {
		if (!isConnected()){
			return APIResult.NOT_CONNECTED;
		}
		if ((_userType == UserType.ADMIN && !(handler instanceof MFAdminHandler))
				|| ((_userType == UserType.REGULAR  || _userType == UserType.MONITORED)  && !(handler instanceof MFHandler))
				||  (_userType == UserType.MARKET_MAKER && !(handler instanceof MFMarketMakerHandler)))
		{
			_log.severe("Invalid handler type: " + handler.getClass().getSimpleName() + " & " + _userType);
			// A handler whose simple class name is SubTool is logged but let through despite the
			// mismatch.
			if (! handler.getClass().getSimpleName().equals("SubTool") ) {
				return APIResult.ADMIN_HANDLER_FAULT;
			}
		}
		// Claiming the handler under _runlock makes a second concurrent run return IS_RUNNING
		// instead of sharing the dispatch loop.
		synchronized(_runlock) {
			if (this._handler != null){
				return APIResult.IS_RUNNING;
			}
			this._handler = handler;
			_stopRequested = false;
		}

		try {
			// callback
			onStart(this);
			Map<FeedMarketID, SubscribeMessage> subMap;
			synchronized(_sendlock) {
				// The map is copied under _sendlock and sent outside it, since send takes
				// _sendlock itself and subscribe and unsubscribe update the map under the same
				// lock.
				subMap = new HashMap<FeedMarketID, SubscribeMessage>(_stickySubscriptionsMap);
			}
			if ( ! subMap.isEmpty() ) {
				_log.info("Sticky resubscribe: " + subMap.size());
			}
			for (SubscribeMessage sub : subMap.values()) {
				send( sub );
			}		
			// dispatchContinuously(false) returns only on a stop request or a status other than
			// OK.
			while (!isStopRequested()) {
				// wait for status
				dispatchContinuously(false);
				_log.info("exitStatus = " + _exitStatus);
				// OK here means the loop ended on a stop request; buffer full, protocol error and
				// callback exceptions also end run. Any other status, such as TIMEOUT or a socket
				// error, leads to the reconnect below.
				if (_exitStatus == APIResult.OK
						|| _exitStatus == APIResult.BUFFER_FULL
						|| _exitStatus == APIResult.PROTOCOL_ERROR
						|| _exitStatus == APIResult.EXCEPTION_THROWN
						) {
					break;
				}
				// Clears a stop flag raised by the failure, for example by flushOutBuffer, so the
				// reconnect and its sends are not refused.
				synchronized(_runlock) {_stopRequested = false;}
				// try resume
				try{
					// One second pause before reconnecting; an interrupt only shortens it.
					Thread.sleep(1000);
				} catch (InterruptedException ex){}
				onDisconnect(this);
				setConnected(false);
				closeSockets();
				// Sticky subscriptions are kept for the resubscribe below.
				// false skips the running check, because this thread is the one holding _handler.
				_exitStatus = connect(false);
				if (_exitStatus != APIResult.OK){
					break;
				}
				// Client callback for reconnection complete
				_logHeartbeatSeqMismatch = false;
				onConnect(this);
				synchronized(_sendlock) {
					subMap = new HashMap<FeedMarketID, SubscribeMessage>(_stickySubscriptionsMap);
				}
				if ( ! subMap.isEmpty() ) {
					_log.info("Sticky resubscribe: " + subMap.size());
				}
				for (SubscribeMessage sub : subMap.values()) {
					send(sub);
				}
			}
			// onStop runs only when the loop exits normally; when an exception leaves run, onStop
			// is skipped but the finally block still clears the handler.
			onStop(this);
			return _exitStatus;
		} finally {
			synchronized(_runlock) {
				this._handler = null;
			}
			// With the default _clearSubscriptionsOnStop of true, sticky subscriptions do not
			// survive into the next run; setStickySubscriptions(true, false) keeps them for the
			// next run's first resubscribe.
			if (_clearSubscriptionsOnStop)
			synchronized(_sendlock) {
				_stickySubscriptionsMap.clear();
			}
			// Wakes threads blocked in join; notifyAll needs this object's monitor, which run
			// holds as a synchronized method.
			notifyAll();
		} // try
	} // run

	// **************************************
	//		RUN SELECT DISPATCH
	//
	//   workhorse
	// **************************************

	private synchronized void dispatchContinuously(boolean exitLoopWhenConnected)
	{
		// With exitLoopWhenConnected true the loop also ends once the connected flag is set, which
		// connect uses for login; with false it runs until a stop request or a failure status.
		try{
			do {

				if (isStopRequested() || _exitStatus != APIResult.OK) {
					return;
				}

				dispatch(true);
			} while (!(exitLoopWhenConnected && isConnected()));


		} finally {
			// On any non-OK status the socket is closed here, so after a failure callers find the
			// connection down.
			_dispatchThreadID = -1;
			if (options.isDevLogDebugMessages()) {	
				_log.info("Stopping dispatch. status:" + _exitStatus);
			}
			if (_exitStatus != APIResult.OK) {
				setConnected(false);
				closeSockets();
			}
		}
	}

	private synchronized void dispatch(boolean blocking)
	{
		// Recorded so that join, called from a callback, can detect it is on this thread.
		_dispatchThreadID = Thread.currentThread().getId();
		try { // MFException

			SelectionKey wkey = null;
			boolean needsWrite;
			int outpos;
			// The send position is read under _sendlock because other threads may be serializing
			// into the buffer; a non-zero position means bytes from a partial write are still
			// waiting.
			synchronized(_sendlock) {
				outpos = _outbuffer.position();
				needsWrite = outpos > 0;
			}
			if (needsWrite) {
				// do we want to get a write signal?
				try {
					// Registering an already registered channel returns its existing key with the
					// interest set replaced by OP_WRITE, so wkey is _selKey and, until the buffer
					// drains, this pass waits for writability rather than reads.
					wkey = _channel.register(_selector, SelectionKey.OP_WRITE);
				} catch (ClosedChannelException e) {
					throw new MFException(e);
				} // try
			} // if

			long now;
			boolean dataReady, timedout;
			boolean stopRequested = isStopRequested();

			// wait for events w/ timeout
			if (_selector == null) {
				if (_exitStatus == APIResult.OK) {
					_exitStatus = APIResult.SOCKERR_CLOSED;
				}
				return;
			}
			try {
				// select takes milliseconds: the default 400,000,000 ns becomes 400 ms. A wakeup
				// from stop, callHandler or a partial send ends the wait early.
				if (blocking)
					_selector.select(_sleepTime / 1000000); // Time is ms for select, ns elsewhere
				else
					_selector.selectNow();
			} catch (IOException e) {
				throw new MFException(e);
			} catch (ClosedSelectorException e) {
				throw new MFException(e);
			}

			// did we wake up because new data arrived?
			dataReady = ! _selector.selectedKeys().isEmpty();
			// Stop requests made during the select are picked up here; if one is pending and
			// nothing is ready, the pass returns before any timeout, stats or heartbeat handling.
			now = MFUtil.now();
			stopRequested |= isStopRequested(); //refresh stop request

			// see if we have to exit
			if (stopRequested && dataReady == false)
				return;

			// A timeout needs an idle pass and a silence longer than _timeoutTime: with the 5 s
			// default and the last data at 10.0 s, a pass at 15.5 s finds 5.5 s and times out,
			// while one at 14.9 s does not.
			timedout = !dataReady && (_timeoutTime > 0 && (now - timeLastReceivedData) > _timeoutTime);
			// send callback timing stats every 10s or on timeout
			if (_computeCallbackAvgTime && ! stopRequested &&
					( ((now - timeLastSentMsgStats) > _msgStatTime)
					|| timedout)
			) {
				// The text lists type:count,average,max| per message type, for example
				// type:3,300,600|, and goes to the server as an INFO log message every 10 s, or on
				// a timeout before the socket is closed.
				StringBuilder stats = new StringBuilder("Client msg stats:");
				for (Map.Entry<Integer, TimeStats> entry : _callbackTimeMap.entrySet()) {
					stats.append(entry.getKey().toString()).append(":");
					TimeStats s = entry.getValue();
					stats.append(Integer.toString(s.count)).append(",");
					stats.append(Long.toString(s.sum / s.count)).append(",");
					stats.append(Long.toString(s.max)).append("|");
				}
				InsertLogMessage m = new InsertLogMessage();
				m.description = stats.toString();
				m.level = LogLevel.LOGINFO;
				send(m);

				// Cleared after sending, so each report covers only the interval since the last
				// one and no entry is averaged with a count of 0.
				_callbackTimeMap.clear();
				timeLastSentMsgStats = now;
			}
			// A timeout closes the socket here; in run the TIMEOUT status then leads to a
			// reconnect.
			if (timedout) {
				_log.severe("Timeout on heartbeats, stopping dispatch.");
				if (_exitStatus == APIResult.OK) {
					_exitStatus = APIResult.TIMEOUT;
				}
				setConnected(false);
				closeSockets();
				return;
			}

			// are we supposed to send a heartbeat?
			if (_useHeartbeat && (!stopRequested) && (now - timeLastSentHeartbeat) > _sleepTime) {

				// send a heartbeat
				RuThereMessage msg = new RuThereMessage();
				// Example of the wrap: after 2147483646 the next increment reaches
				// Integer.MAX_VALUE, which is replaced by 0, so the numbers sent go 2147483646, 0,
				// 1.
				_lastSentSeqNo++;
				if (_lastSentSeqNo == Integer.MAX_VALUE) {
					_lastSentSeqNo = 0;
				}
				msg.dpdSeqNo = _lastSentSeqNo;
				// The server echoes this value back in ImHereMessage, where it becomes
				// PingTime.sent.
				msg.timeApiClient = MFUtil.nowRelativeNs(); // echo in response
				send( msg );

				// remember when the last heartbeat was sent
				timeLastSentHeartbeat = now;

			} // if

			if (!dataReady) {
				return;
			}

			// process events
			
			boolean receivedData = false;
			SocketChannel channel;
			// Keys are removed from the selected set as they are handled; the selector does not
			// clear it, so a kept key would look ready again on the next pass.
			Set readyKeys = _selector.selectedKeys();
			Iterator iterator = readyKeys.iterator();

			// receive/send to socket
			while (iterator.hasNext()) {
				SelectionKey key = (SelectionKey) iterator.next();
				iterator.remove();
				if (key.isReadable()) {
					channel = (SocketChannel) key.channel();
					int nbytes;
					try {
						// read appends after any incomplete message that the previous compact left
						// at the start of the buffer.
						nbytes = channel.read(_inbuffer.byteBuffer);
					} catch (IOException e) {
						throw new MFException(e);
					}
					// Warns while fewer than 32000 bytes remain free in the receive buffer.
					if (_inbuffer.limit()-_inbuffer.position() < 32000) {
						_log.severe("In buffer getting near full: "
										+ " position = " + _inbuffer.position()
										+ "  limit = " + _inbuffer.limit())
								;
					}

					// A read of 0 with no space left means one incomplete message fills the buffer
					// and can never finish, so the connection ends with BUFFER_FULL; a read of 0
					// with space left is skipped.
					if (nbytes == 0) {
						// no room left to read into
						if (_inbuffer.remaining() == 0) {
							_log.info("Receive buffer full.");
							if (_exitStatus == APIResult.OK) {
								_exitStatus = APIResult.BUFFER_FULL;
							}
							throw new MFException("Receive buffer full.");
						}
						continue;
					} else if (nbytes == -1) {
						// A read of -1 is end of stream: the server closed the connection.
						if (_exitStatus == APIResult.OK) {
							_exitStatus = APIResult.SOCKERR_READING;
						}
						_log.info("Connection closed (EOF).");
						throw new MFException("Connection closed (EOF).");
					} else {
						// flip exposes the bytes read so far, decodeMessages consumes whole
						// messages, and compact moves a trailing partial message to the front so
						// the next read continues it.
						_inbuffer.flip();

						// now do messagehandling
						decodeMessages();

						// we copy remaining bytes to the start.
						_inbuffer.compact();
						receivedData = true;
					}
				} else if (key == wkey) {
					// The socket is writable, so the pending bytes are written; outpos is
					// refreshed to decide below whether write interest can be dropped.
					synchronized(_sendlock) {
						flushOutBuffer();
						outpos = _outbuffer.position();
					}
				}
			} // while


			// dispatch messages deferred by callHandler
			for (IMessage msg = _deferred.poll(); msg != null; msg = _deferred.poll()) {
				// Deferred messages are handled after the inbound ones of this pass, on this
				// thread, so their callbacks never run on the thread that queued them.
				protocolDispatchMessage(msg);
			}

			// get rid of any write flags
			if (wkey != null && outpos == 0) {
				// Once the send buffer is empty the key goes back to reading; if bytes remain it
				// keeps OP_WRITE and the next pass registers it again.
				wkey.interestOps(SelectionKey.OP_READ);
			}

			// Only bytes actually read reset the silence clock; an idle wakeup or a write does
			// not.
			if (receivedData) {
				timeLastReceivedData  = MFUtil.now();	
			}

		} catch (MFException e) {
			// Socket and buffer failures end the pass here; a status set before the throw, such as
			// BUFFER_FULL or SOCKERR_READING, is kept.
			_log.severe("MFException in dispatch: " + e.getMessage());
			tryToUpdateExitStatus(APIResult.SOCKERR_CLOSED);
		} catch (RuntimeException uncheckedException) {
			// Runtime exceptions, including those rethrown from callbacks by doDispatch, are
			// logged with their stack trace and set EXCEPTION_THROWN, which run treats as final
			// rather than reconnecting.
			log(uncheckedException);
			tryToUpdateExitStatus(APIResult.EXCEPTION_THROWN);
		}
	}

	private void log(RuntimeException unCheckedException) {
		StringWriter stackTrace = new StringWriter(500);
		unCheckedException.printStackTrace(new PrintWriter(stackTrace));
		_log.severe(String.format("Runtime exception occurred. Shutting down.\n%s", stackTrace.toString()));
	}

	/**
	 * A later error never replaces a status that is already not OK.
	 */
	private void tryToUpdateExitStatus(APIResult newExitStatus) {
		if (_exitStatus == APIResult.OK) {
			_exitStatus = newExitStatus;
		}
	}

	// **************************************
	//  		COMMUNICATION
	// **************************************
	void notifySelector() {
		// protect against notifySelector being called before dispatch, or after last dispatch
		if (_selector != null)
			_selector.wakeup();
	}

	/**
	 * The message is only queued and the selector woken, so its callback runs at the end of the
	 * next dispatch pass on the dispatch thread, not inside this call.
	 */
	void callHandler(IMessage msg) {
		// Dispatched at the end of the current dispatch cycle
		_deferred.add(msg);
		notifySelector();
	}
	
	private void decodeMessages() {
		// Loops while readMessageHeader reports another message in the buffer; Protocol.create
		// reads the body from the same buffer, and bytes left after the loop stay for the compact
		// in dispatch.
		while (_inbuffer.readMessageHeader()) {
			// unpack message
			IMessage msg = Protocol.create( _inbuffer.msgType, _inbuffer );

			if (msg != null) {
				// heartbeat messages (RuThere, ImHere) are only logged when _debugDPD is set
				if ( options.isDevLogDebugMessages() && (_debugDPD ||
						( (msg.getMsgType() != RuThereMessage.ID ) &&
								(msg.getMsgType() != ImHereMessage.ID ) 
						) ) 
				) {
					_log.info("recv: " + msg);
				}
				protocolDispatchMessage(msg);
			} else {
				// A message that cannot be decoded leaves the stream position unknown, so the
				// buffer is discarded, the status becomes PROTOCOL_ERROR and a stop is requested;
				// run does not reconnect after that status.
				_log.severe(
						"Could not decode message! MsgLen="+_inbuffer.msgLen+
						", MsgType="+_inbuffer.msgType
				);
				_inbuffer.clear();
				if (_exitStatus == APIResult.OK) {
					_exitStatus = APIResult.PROTOCOL_ERROR;
				}
				synchronized(_runlock){_stopRequested = true;}
				break;
			} // if
		} // while
	} // decodeMessages

	
	protected APIResult send(IMessage msg) {
		int msgType = msg.getMsgType();
		// While stopping, a ClientDisconnectMessage is the only type still accepted; any other
		// send returns IS_STOPPING without touching the buffer.
		if (isStopRequested()) {
			// only the disconnect message may still be sent while stopping
			if (msgType != ClientDisconnectMessage.ID) {
				return APIResult.IS_STOPPING;
			}
		}
		// Before the connect response only the greeting, the login and heartbeats may go out;
		// anything else returns NOT_CONNECTED.
		if (!isConnected()) {
			// only greeting, connect and heartbeat types may be sent before connected
			if ( msgType != VersionMessage.ID
					&& msgType != ClientConnectMessage.ID
					&& msgType != RuThereMessage.ID
					) {
				return APIResult.NOT_CONNECTED;
			}
		}

		// Checking, serializing and writing all happen in one hold of _sendlock, so messages from
		// different threads do not mix in the buffer.
		synchronized(_sendlock) {
			if ( options.isDevLogDebugMessages() && (_debugDPD ||
					( (msg.getMsgType() != RuThereMessage.ID ) && 
							(msg.getMsgType() != ImHereMessage.ID ) 
					) )
			) {
				_log.info("send: " + msg);
			} // if
	
			// Leftover data means the previous write did not complete.
			if (_outbuffer.position() > 0) {
				if (options.isStayConnectedAfterBufferFull()) {
					return APIResult.BUFFER_FULL;
				} else {
					// Stop the client, regardless of _status
					_log.severe("Buffer full; stopping.");
					_outbuffer.clear();
					if (_exitStatus == APIResult.OK) {
						_exitStatus = APIResult.BUFFER_FULL;
					}
					synchronized(_runlock){_stopRequested = true;}
					return _exitStatus;
				}
			}
	
			// now the buffer is empty
			APIResult status;
			// A message that does not fit is refused with BUFFER_FULL without ending the
			// connection.
			if (Protocol.serialize(msg, _outbuffer)) {
				status = flushOutBuffer();
				// Flush operation does a compact() which moves any residue to position 0.
				// So if there is residue, wake the selector so dispatch requests a write event.
				if (_outbuffer.position() > 0) {
					// A partial write leaves bytes at the buffer's start; waking the selector lets
					// the next dispatch pass ask for a write event and send the rest.
					notifySelector();
				}
			} else {
				status = APIResult.BUFFER_FULL;
			}
			return status;
		}
	}
	
	/**
	 * Caller must hold _sendlock. The buffer is flipped for reading, the non-blocking socket takes
	 * what it can, and compact moves the rest to the front: writing 60 of 100 bytes leaves
	 * position 40.
	 */
	private APIResult flushOutBuffer() {

		_outbuffer.flip();

		try {
			_channel.write(_outbuffer.byteBuffer);
		} catch (IOException e) {
			_log.severe("Could not write to the socket.");
			_outbuffer.clear();
			if (_exitStatus == APIResult.OK) {
				_exitStatus = APIResult.SOCKERR_WRITING;
			}
			// A write error discards the unsent bytes and requests a stop; run then reconnects,
			// since SOCKERR_WRITING is not one of its final statuses.
			synchronized(_runlock){_stopRequested = true;}
			return _exitStatus;
		} // try

		_outbuffer.compact();

		return APIResult.OK;
	} // flushOutBuffer

	public String getSignature() {
		return Protocol.getSignature();
	} // getSignature
	
	/**
	 * -2 means no sequence id is known for the feed yet.
	 */
	public int getSequenceID(int feedID) {
		Integer seqID = _feedSeqIDMap.get(feedID);
		if (seqID == null) {
			return -2;
		} else {
			return seqID.intValue();
		}
	} // getSequenceID
	
	// **************************************
	//   		CONFIGURATION 
	// **************************************
	
	public APIFeed[] getFeeds() {
		// Returns a copy the caller can keep while configuration changes; an empty list is logged
		// as not ready, since configuration is filled from ConfigMessage.
		synchronized(_cfglock) {
			if (_feeds.isEmpty()) {
				_log.severe("Client is not ready for getting configuration.");
			}
			return _feeds.toArray(new APIFeed[_feeds.size()]);
		}
	} // getFeeds

	/**
	 * A later feed with a new id but an existing name replaces that name's entry.
	 */
	public APIFeed getFeedByName(String name) {
		synchronized(_cfglock) {
			if (_feedNameMap.isEmpty()) {
				_log.severe("Client is not ready for getting configuration.");
			}
			return _feedNameMap.get(name);
		}
	}

	public APIFeed getFeedByID(int id) {
		synchronized(_cfglock) {
			if (_feedIDMap.isEmpty()) {
				_log.severe("Client is not ready for getting configuration.");
			}
			return _feedIDMap.get(id);
		}
	}

	/**
	 * Linear scan of the feed's market list under _cfglock, since handle(ConfigMessage) may
	 * replace that array; a null feed gives null.
	 */
	public APIMarket getMarketByName(APIFeed feed, String name) {
		if (feed != null) {
			synchronized(_cfglock) {
				for (APIMarket m : feed.marketList) {
					if (m.name.equals(name)) {
						return m;
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Same scan by id; the first market with a matching id wins.
	 */
	public APIMarket getMarketByID(APIFeed feed, int marketID) {
		synchronized(_cfglock) {
			for (APIMarket m : feed.marketList) {
				if (m.marketID == marketID) {
					return m;
				}
			}
			return null;
		}
	} // getMarketByID

	public String getHostname() { return _currentHostname; }
	public int getPort() { return _currentPort; }

	// **************************************
	//   	  EVENTS & HANDLERS		
	// **************************************

	@Override
	protected void handle(ConfigMessage msg) {
		// A feed id seen for the first time is registered in all four structures; a repeated id
		// appends its markets to the existing feed's array, without checking for markets already
		// listed.
		_log.fine("handle(ConfigMessage): \n");
		synchronized(_cfglock) {
			for (APIFeed feed : msg.feedsList) {
				int feedID = feed.feedID;
				if (!_feedIDMap.containsKey(feedID)){
					_feeds.add(feed);
					_feedIDMap.put(feedID, feed);
					_feedNameMap.put(feed.name, feed);
					_sortedFeedIDs.add(feedID);
				}
				else{
					/* merge the markets of a feed that was already configured */
					List<APIMarket> markets = new ArrayList<APIMarket>(Arrays.asList(_feedIDMap.get(feedID).marketList));
					markets.addAll(Arrays.asList(feed.marketList));
					_feedIDMap.get(feedID).marketList = markets.toArray(new APIMarket[markets.size()]);
				}
			}
			// Sorting fixes bit positions: feeds received as 7, 3, 9 give [3, 7, 9], so heartbeat
			// bit 0 stands for feed 3.
			Collections.sort(_sortedFeedIDs);
		}
	} // handle




	@Override
	protected void handle(ConnectResponseMessage msg) {
		// On success the session id seeds a new order id allocator; on failure the reason is
		// mapped to an APIResult and a stop is requested, which ends the login loop in connect.
		_log.fine("handle(ConnectResponseMessage): \n" + msg);
		if (msg.connectionResponse == ConnectionResponse.SUCCESS) {
			_userType = msg.userType;
			_sessionID = msg.sessionID;
			// Created under _sendlock because submitOrder and the order handlers use the allocator
			// under that lock.
			synchronized(_sendlock) { _orderIDs = new IdAllocator(_sessionID, Long.SIZE - NBITS_SESSION); }
		} else {
			switch(msg.connectionResponse) {
			case FAILED_INVALID_USER: _exitStatus = APIResult.INVALID_USER; break;
			case FAILED_INVALID_PASSWORD: _exitStatus = APIResult.INVALID_PASSWORD; break;
			case FAILED_USER_ALREADY_CONNECTED: _exitStatus = APIResult.USER_ALREADY_CONNECTED; break;
			case FAILED_OTHER: _exitStatus = APIResult.COULD_NOT_LOGIN; break;
			case FAILED_INCOMPATIBLE_PROTOCOL: _exitStatus = APIResult.INCOMPATIBLE_PROTOCOL; break;
			case FAILED_USER_LOCKED: _exitStatus = APIResult.USER_LOCKED; break;
			case FAILED_SYSTEM_LOCKED: _exitStatus = APIResult.SYSTEM_LOCKED; break;
			case SUCCESS: _exitStatus = APIResult.OK; break;
			default: break;
			}
			synchronized(_runlock) {_stopRequested = true;}
		}
		// The flag is set only while the status is OK, so a failed login keeps the client
		// disconnected.
		if ((!isConnected()) && (_exitStatus == APIResult.OK)) {
			setConnected(true);
		}
	} // handle

	@Override
	protected void handle(ClientDisconnectMessage msg) {
		handleDisallowed(msg);
	}

	@Override
	protected void handle(TestMessage msg) {
		handleDisallowed(msg);
	} // handle

	@Override
	protected void handle(ImHereMessage msg) {
		if (_pingTimeQueue.size() >= _maxPingTimes) {
			_pingTimeQueue.remove();
		}
		_pingTimeQueue.add(new PingTime(msg.timeApiClient, msg.timeApiServer, MFUtil.nowRelativeNs(), MFUtil.now()));

		// Each echo should carry the previous number plus one. Example: after 4, a reply of 7 logs
		// Expected(5) - Received(7) and resyncs to 7, so 8 is expected next.
		if (msg.dpdSeqNo != ++_lastReceivedSeqNo) {
			if (_logHeartbeatSeqMismatch) {
				_log.warning("Sequence number mismatch.  Expected(" + _lastReceivedSeqNo + ") - Received(" + msg.dpdSeqNo + ")");
			} else {
				_logHeartbeatSeqMismatch = true;
			}
			_lastReceivedSeqNo = msg.dpdSeqNo;
		}
	} // handle

	@Override
	protected void handle(HeartbeatMessage msg) {
		if (!isRunning()) {
			return;
		}
		Heartbeat heartbeat = msg.contents;
		// When the server sends no explicit list, bit i of feedSeqID marks the i-th id of
		// _sortedFeedIDs active: with [3, 7, 9] and a mask of 5, binary 101, the active feeds are
		// 3 and 9.
		if (heartbeat.activeFeeds.length == 0) {
			ArrayList<Integer> activeFeeds = new ArrayList<Integer>();
			int i = 0;
			int mask = 1;
			while (i < _sortedFeedIDs.size()) {
				if ((msg.feedSeqID & mask) != 0) {
					activeFeeds.add(_sortedFeedIDs.get(i));
				}
				i++;
				mask = mask << 1;
			}
			heartbeat.activeFeeds = new int[activeFeeds.size()];
			for(int j = 0; j < activeFeeds.size(); j++) {
				heartbeat.activeFeeds[j] = activeFeeds.get(j);
			}
		}
		onHeartbeat(heartbeat, this);
	} // handle
	
	/**
	 * Returns the queue itself, not a copy; the dispatch thread adds to it as ImHere messages
	 * arrive.
	 */
	public Queue<PingTime> getLastPingTimes() {
		return _pingTimeQueue;
	}
	
	// **************************************
	//   			REPLAY	
	// **************************************
	
	public APIResult replay(int feedID, int fromSequenceID, int toSequenceID) {
		ReplayMessage m = new ReplayMessage();
		m.feedID = feedID;
		m.first = fromSequenceID;
		m.last = toSequenceID;
		m.userID = 0;
		return send(m);
	} // replay
	
	// **************************************
	//   			SUBSCRIPTION	 
	// **************************************

	protected APIResult subscribeMD(int feedID, int marketID, String clSubID) {
		// Market data subscriptions name a market; the trading forms below use market 0.
		return subscribe(APIType.MARKETDATA, feedID, marketID, clSubID);
	}

	protected APIResult subscribeMD(int feedID, int marketID) {
		return subscribe(APIType.MARKETDATA, feedID, marketID, "");
	}

	protected APIResult subscribeOF(int feedID, String clSubID) {
		return subscribe(APIType.TRADING, feedID, 0, clSubID);
	}

	protected APIResult subscribeOF(int feedID) {
		return subscribe(APIType.TRADING, feedID, 0, "");
	}

	/**
	 * Subscribes to every market of each market data feed in configuration order and stops at the
	 * first failure, leaving earlier subscriptions in place.
	 */
	protected APIResult subscribeAllMD() {
		APIResult r;
		for (APIFeed feed : getFeeds()) {
			// Tests bit FeedFlag.MARKET_DATA.val of the feed's flags; feeds without it are skipped
			// instead of failing.
			if ((feed.flags & 1<<FeedFlag.MARKET_DATA.val) != 0) {
				for (APIMarket market : feed.marketList) {
					r = subscribeMD(market.feedID, market.marketID, "");
					if (r != APIResult.OK) {
						return r;
					}
				}
			}
		}
		return APIResult.OK;
	} // subscribeAllMD

	protected APIResult unsubscribeMD(int feedID, int marketID, String clSubID) {
		return unsubscribe(APIType.MARKETDATA, feedID, marketID, clSubID);
	}
	
	protected APIResult unsubscribeMD(int feedID, int marketID) {
		return unsubscribe(APIType.MARKETDATA, feedID, marketID, "");
	}

	protected APIResult unsubscribeOF(int feedID, String clSubID) {
		return unsubscribe(APIType.TRADING, feedID, 0, clSubID);
	}

	protected APIResult unsubscribeOF(int feedID) {
		return unsubscribe(APIType.TRADING, feedID, 0, "");
	}
	
	/**
	 * Checks in order: unknown feed; for market data an unknown market, then a feed without the
	 * market data flag; for trading a feed without the trading flag. Market maker types need only
	 * a known feed.
	 */
	private APIResult subscribe(APIType apiType, int feedID, int marketID, String clSubID) {

		APIFeed feed;

		feed = getFeedByID(feedID);
		if (feed == null) {
			return APIResult.INVALID_FEED;
		}
		if (apiType == APIType.MARKETDATA) {
			if (getMarketByID(feed, marketID) == null) {
				return APIResult.INVALID_MARKET;
			}
			if ((feed.flags & 1<<FeedFlag.MARKET_DATA.val) == 0) {
				return APIResult.INVALID_MARKETDATA_FEED;
			}
		}
		if (apiType == APIType.TRADING && (feed.flags & 1<<FeedFlag.TRADING.val) == 0) {
			return APIResult.INVALID_TRADING_FEED;
		}
		
		SubscribeMessage sub = new SubscribeMessage();
		sub.clSubID = clSubID;
		sub.sub = new Subscription();
		sub.sub.apiType = apiType;
		sub.sub.feedID = feedID; 
		sub.sub.marketID = marketID;
		sub.sticky = _stickySubscriptions;
		sub.sessionID = 0;    // server will fill this in
		sub.timestamp = 0;    // server will fill this in
		
		FeedMarketID fmID = new FeedMarketID();
		fmID.marketID = marketID;
		fmID.feedID = feedID;

		APIResult result = send( sub );
		
		// The sticky map changes only after a successful send: a sticky subscribe adds or replaces
		// the entry for this feed and market, a non-sticky one removes any earlier entry, and run
		// resends every entry at start and after a reconnect.
		if ( result == APIResult.OK) {
			synchronized(_sendlock) {
				if ( sub.sticky ) {
					_stickySubscriptionsMap.put( fmID, sub ); // or replace existing
				} else {
					_stickySubscriptionsMap.remove( fmID );
				}
			}
		}
		return result;
	}
	
	/**
	 * Same checks as subscribe; on success any sticky entry for the feed and market is dropped so
	 * a reconnect does not restore it.
	 */
	private APIResult unsubscribe(APIType apiType, int feedID, int marketID, String clSubID) {
		
		APIFeed feed;
		
		feed = getFeedByID(feedID);
		if (feed == null) {
			return APIResult.INVALID_FEED;
		}
		if (apiType == APIType.MARKETDATA) {
			if (getMarketByID(feed, marketID) == null) {
				return APIResult.INVALID_MARKET;
			}
			if ((feed.flags & 1<<FeedFlag.MARKET_DATA.val) == 0) {
				return APIResult.INVALID_MARKETDATA_FEED;
			}
		}
		if (apiType == APIType.TRADING && (feed.flags & 1<<FeedFlag.TRADING.val) == 0) {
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
		m.sessionID = 0; //  server fills it in;
		m.timestamp = 0;
		
		APIResult result = send(m);
		if (result == APIResult.OK) {
			synchronized(_sendlock) {
				_stickySubscriptionsMap.remove( fmID); // will not remove if not present
			}
		}
		return result;
	}

	/**
	 * Every sticky entry is removed once the request is sent.
	 */
	protected APIResult unsubscribeAll() {
		
		UnsubscribeAllMessage m = new UnsubscribeAllMessage();
		m.clSubID = "";
		m.sessionID = 0; //  server fills it in;
		m.timestamp = 0;

		APIResult result = send(m);
		if (result == APIResult.OK) {
			synchronized(_sendlock) {
				_stickySubscriptionsMap.clear();
			}
		}

		return result;
	}

	@Override
	protected void handle(SubscriptionEventMessage msg) {
		onSubscriptionEvent(msg.contents, this);
	} // handle


	// **************************************
	//   			BATCHES	
	// **************************************
	
	protected Pair<APIResult, Integer> registerMarketComb(int feedID, int[] marketIds) { 
		// Refuses an empty id list, and refuses once _batchDefID + 1 would overflow.
		if (_batchDefID + 1 < 0 || marketIds.length == 0) {
			return new Pair<APIResult, Integer>(APIResult.INVALID_BATCHID, -1);
		}
		
		// sanity check
		APIFeed feed = getFeedByID(feedID);
		int cnt = marketIds.length;
		if (feed == null) {
			return new Pair<APIResult, Integer>(APIResult.INVALID_PARAMETER, -1);
		}
		// Counts the requested ids found in the feed: markets [1, 2] and ids [2, 5] leave cnt at
		// 1, so the call fails; a repeated id matches once per copy, so ids [2, 2] pass.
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
		
		// The id is consumed even when the send fails, so batch ids are not reused; the pair
		// carries both the send result and the id.
		_batchDefID++;
		BatchRegisterMessage m = new BatchRegisterMessage();
		m.feedID = feedID;
		m.marketIDList = marketIds;
		m.batchDefID = _batchDefID;
		APIResult result = send(m);
		return new Pair<APIResult, Integer>(result, _batchDefID);
	} // registerMarketComb

	protected APIResult unregisterMarketComb(int batchDefID) {
		BatchUnregisterMessage m = new BatchUnregisterMessage();
		m.batchDefID = batchDefID;
		return send(m);
	} // unregisterMarketComb

	@Override
	protected void handle(MktDataMessage msg){
		// Stamps the local receive time on the market view before the callback sees it.
		msg.mvd.timeApiClient = MFUtil.now();
		onMarketData(msg.mvd, this);
	} // handle


	protected APIResult requestSnapshot(int feedID, int marketID) {
		RequestSnapshotMessage m = new RequestSnapshotMessage();
		m.feedID = feedID;
		m.markets = new int[1];
		m.markets[0] = marketID;
		return send( m );
	} // requestSnapshot

	@Override
	protected void handle(RequestSnapshotMessage msg) {
		handleDisallowed(msg);
	}

	@Override
	protected void handle(BatchesCompletedMessage msg) {
		// Completions are dropped when no handler is installed; otherwise each completed batch id
		// gets its own callback.
		if (_handler == null) {
			return;
		}
		for (int batchDefID : msg.batchesCompleted ) {
			onBatchComplete(batchDefID, this);
		}
	} // handle


	// **************************************
	//   			 SEQUENCE IDS 	
	// **************************************
	
	@Override
	protected void handle( LastSequenceIDMessage msg ) {
		// Unlike updateLastSequenceID, this overwrites the entry even with a lower value.
		_feedSeqIDMap.put(msg.feedID, msg.sequenceID);
	}


	// **************************************
	//   			 ORDER MANAGEMENT		
	// **************************************

	protected Pair<APIResult, Long> submitOrder(
  		  String clOrdID, 
  		  int feedID, 
  		  int marketID, 
  		  Side side, 
  		  MFFloat amount,  
  		  MFFloat price,
  		  OrderType ordType,
  		  TimeInForce tif 
   ){
    	// Shortest form: stop price, max show and minimum amount are NA, the model id is empty and
    	// no parameters are sent; a null amount or price becomes NA.
    	SubmitOrder so = new SubmitOrder();
		so.clOrdID = clOrdID;
		so.feedID = feedID;
		so.marketID = marketID;
		so.side = side;
		so.amount = amount == null ? MFFloat.NA : amount;
		so.price = price == null ? MFFloat.NA : price;
		so.stopPrice = MFFloat.NA;
		so.maxShow = MFFloat.NA;
		so.minAmount = MFFloat.NA;
		so.ordType = ordType;
		so.timeInForce = tif;
		return submitOrder(so, "", null);
	} // submitOrder
		
    protected Pair<APIResult, Long> submitOrder(
  		  String clOrdID, 
  		  int feedID, 
  		  int marketID, 
  		  Side side, 
  		  MFFloat amount,  
  		  MFFloat price,
  		  MFFloat stopPrice,
  		  MFFloat maxShowAmt,
  		  OrderType ordType,
  		  TimeInForce tif 
   ) {
    	// Forwards with the minimum amount set to NA.
    	return submitOrder(clOrdID, feedID, marketID, side, amount, price, stopPrice, maxShowAmt, MFFloat.NA, ordType, tif);
	} // submitOrder

    protected Pair<APIResult, Long> submitOrder(
    		  String clOrdID, 
    		  int feedID, 
    		  int marketID, 
    		  Side side, 
    		  MFFloat amount,  
    		  MFFloat price,
    		  MFFloat stopPrice,
    		  MFFloat maxShowAmt,
    		  MFFloat minAmount,
    		  OrderType ordType,
    		  TimeInForce tif 
    ) {
    	SubmitOrder so = new SubmitOrder();
		so.clOrdID = clOrdID;
		so.feedID = feedID;
		so.marketID = marketID;
		so.side = side;
		so.amount = amount == null ? MFFloat.NA : amount;
		so.price = price == null ? MFFloat.NA : price;
		so.stopPrice = stopPrice == null ? MFFloat.NA : stopPrice;
		so.maxShow = maxShowAmt == null ? MFFloat.NA : maxShowAmt;
		so.minAmount = minAmount == null ? MFFloat.NA : minAmount;
		so.ordType = ordType;
		so.timeInForce = tif;
		return submitOrder(so, "", null);
	} // submitOrder

    protected Pair<APIResult, Long> submitOrder(
    		  String clOrdID, 
    		  int feedID, 
    		  int marketID, 
    		  Side side, 
    		  MFFloat amount,  
    		  MFFloat price,
    		  OrderType ordType,
    		  TimeInForce tif,
    		  OrderArgs args
    ) {
    	// args must not be null, since its fields are read directly.
    	SubmitOrder so = new SubmitOrder();
		so.clOrdID = clOrdID;
		so.feedID = feedID;
		so.marketID = marketID;
		so.side = side;
		so.amount = amount == null ? MFFloat.NA : amount;
		so.price = price == null ? MFFloat.NA : price;
		so.stopPrice = args.stopPrice == null ? MFFloat.NA : args.stopPrice;
		so.maxShow = args.maxShowAmt == null ? MFFloat.NA : args.maxShowAmt;
		so.minAmount = args.minAmount == null ? MFFloat.NA : args.minAmount;
		so.ordType = ordType;
		so.timeInForce = tif;

		String modelID = args.modelID == null ? "" : args.modelID;

		return submitOrder( so, modelID, null );
    }
    
    /**
     * Full public form: adds a model id and key value parameters, which the private submitOrder
     * encodes as JSON.
     */
    public Pair<APIResult, Long> submitOrder(
    		  String clOrdID, 
    		  int feedID, 
    		  int marketID, 
    		  Side side, 
    		  MFFloat amount,  
    		  MFFloat price,
    		  MFFloat stopPrice,
    		  MFFloat maxShowAmt,
    		  MFFloat minAmount,
    		  OrderType ordType,
    		  TimeInForce tif,
    		  String modelID,
    		  ArrayList<KeyValue> parameters
    ) {
    	SubmitOrder so = new SubmitOrder();
		so.clOrdID = clOrdID;
		so.feedID = feedID;
		so.marketID = marketID;
		so.side = side;
		so.amount = amount == null ? MFFloat.NA : amount;
		so.price = price == null ? MFFloat.NA : price;
		so.stopPrice = stopPrice == null ? MFFloat.NA : stopPrice;
		so.maxShow = maxShowAmt == null ? MFFloat.NA : maxShowAmt;
		so.minAmount = minAmount == null ? MFFloat.NA : minAmount;
		so.ordType = ordType;
		so.timeInForce = tif;

		return submitOrder( so, modelID, parameters );
    }

    /**
     * Validates the client order id under _sendlock, allocates an order id and records the
     * mapping, builds and sends the message, and frees both ids if the send fails. The pair holds
     * the status and, only on success, the order id; otherwise second stays 0.
     */
    private Pair<APIResult, Long> submitOrder( SubmitOrder order, String modelID, ArrayList<KeyValue> parameters ) {

		Pair<APIResult, Long> result = new Pair<APIResult, Long>(APIResult.OK, (long)0);
		
		long orderID = -1;
		APIResult status = APIResult.OK;
		RejectReason reason = RejectReason._INVALID;
		
		// special treatment for ClOrdID
		synchronized(_sendlock) {
			// A null, empty or already mapped client id is rejected locally without contacting the
			// server.
			if (order.clOrdID == null || order.clOrdID.isEmpty()) {
				status = APIResult.INVALID_CLIENT_ORDERID;
				reason = RejectReason.INVALID_CLORDID;
			} else if (_clOrdIDs.containsKey(order.clOrdID)) { 
				status = APIResult.DUPLICATE_CLIENT_ORDERID;
				reason = RejectReason.DUPLICATE_ORDER;
			}

			// quick-and-dirty rejection
			if (status != APIResult.OK) {
				// The local reject uses -1 for order id, sequence id, feed and market and goes
				// through callHandler, so onOrderRejected runs later on the dispatch thread; its
				// -1 order id leaves the mapping of a live order with the same client id in place.
				OrderRejectedMessage m = new OrderRejectedMessage();
				m.contents = new OrderRejected();
				m.contents.orderID = -1;
				m.contents.clOrdID = order.clOrdID;
				m.contents.sequenceID = -1;
				m.contents.timeApiClient = MFUtil.now(); // might as well send it along
				m.contents.feedID = -1;
				m.contents.marketID = -1;
				m.contents.reason = reason;
				callHandler(m);
				result.first = status;
				return result;
			}

			// Check, allocation and recording share one hold of the lock, so two threads cannot
			// both pass the duplicate check for the same client id.
			orderID = _orderIDs.allocate();
			_clOrdIDs.put(order.clOrdID, orderID);
		} // sync

		SubmitOrderMessage m = new SubmitOrderMessage();
		m.contents = order;
		m.contents.orderID = orderID;
		m.contents.timeApiClient = MFUtil.now();
		m.modelID = modelID;
		m.userID = 0;  // The server will fill in the proper user.
		
		// Encode the parameters as a flat JSON object of strings.
		if (parameters != null && parameters.size() > 0) {
			StringBuffer buf = new StringBuffer();
			boolean gotone = false;
			buf.append("{");
			for (KeyValue kv : parameters) {
				if (gotone) {
					buf.append(",");
				} else {
					gotone = true;
				}
				buf.append("\"").append(escapeJson(String.valueOf(kv.key))).append("\":\"")
						.append(escapeJson(String.valueOf(kv.value))).append("\"");
			}
			buf.append("}");
			m.quoteID = buf.toString();
		}
			
		status = send(m);
		if (status != APIResult.OK) {
			// Nothing went out, so the ids are free again.
			synchronized(_sendlock) {_orderIDs.remove(orderID);
				_clOrdIDs.remove(order.clOrdID);
			}
			result.first = status;
			return result;
		} 
		result.first = APIResult.OK;
		result.second = orderID;
		return result;
} // sub-level submit

	// Escapes backslashes and quotes for use inside a JSON string.
	private static String escapeJson(String s) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: a"b\c becomes a\"b\\c.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}


    /**
     * Public form without a minimum amount, which is sent as NA.
     */
    public Pair<APIResult, Long> modifyOrder(String clOrdID, String clNewID, MFFloat amount, MFFloat price) {
    	return modifyOrder(clOrdID, clNewID, amount, MFFloat.NA, price);
	} // modifyOrder


    /**
     * amount and price pass through as given, while a null minAmount becomes NA.
     */
    protected Pair<APIResult, Long> modifyOrder(String clOrdID, String clNewID, MFFloat amount, MFFloat minAmount, MFFloat price) {
    	ModifyOrder order = new ModifyOrder();
		order.clOrdID = clOrdID;
		order.clNewID = clNewID;
		order.amount = amount;
		order.minAmount = minAmount == null ? MFFloat.NA : minAmount;
		order.price = price;

		//Pad with Bogus values for now
		order.feedID = -1;
		order.marketID = -1;
		order.side = Side.BID;
		order.ordType = OrderType.MARKET;
		order.timeInForce = TimeInForce.GTC;

		return modifyOrder( order );
	} // modifyOrder


    /**
     * The order id is looked up by client id, 0 when unknown. A non-empty clNewID is mapped to the
     * same order id before sending, and the old client id stays mapped as well. The pair holds the
     * status and, on success, the order id used.
     */
    private Pair<APIResult, Long> modifyOrder( ModifyOrder order ) {

		Pair<APIResult, Long> result = new Pair<APIResult, Long>(APIResult.OK, (long)0);
		
		// special treatment for ClOrdID
		Long orderID;
		synchronized(_sendlock) {
			orderID = _clOrdIDs.get(order.clOrdID); // If it's not present, we'll have to send it out and find out.
			if (orderID == null) orderID = (long)0;
			if (order.clNewID != null && order.clNewID.length() > 0) {
				_clOrdIDs.put(order.clNewID, orderID);
			}
		} // sync
		
		ModifyOrderMessage m = new ModifyOrderMessage();
		m.contents = order;
		m.contents.orderID = orderID;
		m.contents.timeApiClient = MFUtil.now();
		m.userID = 0; // server will fill in as appropriate
		APIResult status = send(m);
		if (status != APIResult.OK) {
			result.first = status;
			return result;
		} 
		result.first = APIResult.OK;
		result.second = orderID;
		return result;
	} // sub-level modify


	/**
	 * Resolves the client id to an order id, 0 when unknown, and sends both.
	 */
	protected APIResult cancelOrder(String cxlID, String clOrdID) {
		// special treatment for ClOrdID
		Long orderID;
		synchronized(_sendlock) {
			orderID = _clOrdIDs.get(clOrdID); // If it's not present, we'll have to send it out and find out.
			if (orderID == null) orderID = (long)0;
		} // sync
		return cancelOrder(cxlID, orderID, clOrdID);
	} // cancelOrder

	protected APIResult cancelOrder(String cxlID, long orderID) {
		return cancelOrder(cxlID, orderID, "");
	}
	
	/**
	 * Feed and market go out as 0 and the server timing fields as 0; the message carries the order
	 * id, cancel id and client id.
	 */
	protected APIResult cancelOrder(String cxlID, long orderID, String clOrdID) {
		
		CancelOrderMessage m = new CancelOrderMessage();
		m.contents = new CancelOrder();
		m.contents.orderID = orderID;
		m.contents.cxlID = cxlID;
		m.contents.feedID = 0;
		m.contents.marketID = 0;
		m.contents.clOrdID = clOrdID;
		m.contents.timeApiClient = MFUtil.now();
		m.contents.timeApiServer = 0;
		m.contents.timeHandler = 0;
		return send(m);
	} // cancelOrder

	protected APIResult cancelAll(int feedID, String cxlID) {
			
		CancelAllOrderMessage m = new CancelAllOrderMessage();
		m.contents = new CancelAllOrder();
		m.contents.feedID = feedID;
		m.contents.cxlID = cxlID;
		m.userID = 0; // server will fill this in.
		m.contents.timeApiClient = MFUtil.now();
		return send(m);
	} // cancelAll

	/**
	 * Copies the sorted feed ids under _cfglock, then sends one request per feed in ascending id
	 * order and stops at the first failure, so later feeds get no request.
	 */
	protected APIResult cancelAll(String cxlID) {
		List<Integer> feeds;
		synchronized(_cfglock) {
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
	} // cancelAll

	// **************************************
	//   					CALLBACKS
	// **************************************
	
	// Subclass(es) should override the following methods as appropriate.
	
	protected void onStart(MFClientBase client) {}
	/**
	 * Every callback has an empty default body. Message callbacks run inside Protocol.dispatch on
	 * the dispatch thread, so a runtime exception from one ends the pass with EXCEPTION_THROWN;
	 * onStart, onStop, onDisconnect and onConnect are called from run.
	 */
	protected void onStop(MFClientBase client) {}
	protected void onDisconnect(MFClientBase client) {}
	protected void onConnect(MFClientBase client) {}
	protected void onHeartbeat(Heartbeat heartbeat, MFClientBase client) {}
	protected void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClientBase client) {}
	protected void onMarketData(MarketView marketData, MFClientBase client) {}
	protected void onEventReport(EventReport eventReport, MFClientBase client) {}
	protected void onDateRollover(DateRollover dateRollover, MFClientBase client) {}
	protected void onBatchComplete(int batchDefID, MFClientBase client) {}
	protected void onOrderReceived(OrderReceived orderReceived, MFClientBase client) {}
	protected void onOrderRejected(OrderRejected orderRejected, MFClientBase client) {}
	protected void onOrderSubmitted(OrderSubmitted orderSubmitted, MFClientBase client) {}
	protected void onOrderCanceled(OrderCanceled orderCanceled, MFClientBase client) {}
	protected void onOrderCancelRejected(OrderCancelRejected orderCancelRejected, MFClientBase client) {}
	protected void onDropCopy(DropCopy dropCopy, MFClientBase client) {}
	protected void onTradeCapture(TradeCapture tradeCapture, MFClientBase client) {}
	protected void onOrderDone(OrderDone orderDone, MFClientBase client) {}
	protected void onReplayDone(ReplayDone replayDone, MFClientBase client) {}
	protected void onLockResponse(LockResponse lockResponse, MFClientBase client) {}
	protected void onRiskResponse(RiskResponse riskResponse, MFClientBase client) {}

	protected void onQuoteRequest(QuoteRequest msg, MFClientBase client) {}
	protected void onMassQuoteAck(MassQuoteAck msg, MFClientBase client) {}
	protected void onNewOrder(NewOrder msg, MFClientBase client) {}
	protected void onOrderTimeout(OrderTimeout msg, MFClientBase client) {}
	protected void onTradeCaptureAck(TradeCaptureAck msg, MFClientBase client) {}
	protected void onJsonFromServer(JsonFromServer msg, MFClientBase client) {}

	@Override
	protected void handle(RiskResponseMessage msg) {
		// Removes the marker that setRisk prefixed to the request id, so the callback sees the id
		// the caller passed.
		msg.contents.clRequestID = delUpdateType(msg.contents.clRequestID);
		onRiskResponse(msg.contents, this);
	}

	@Override
	protected void handle(LockResponseMessage msg) {
		onLockResponse(msg.contents, this);
	}

	@Override
	protected void handle(OrderReceivedMessage msg) {
		// Order and trade handlers follow one pattern: stamp the local receive time, raise the
		// feed's last sequence id, then call the callback.
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onOrderReceived(msg.contents, this);
	} // handle

	@Override
	protected void handle(OrderSubmittedMessage msg) {
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onOrderSubmitted(msg.contents, this);
	} // handle

	@Override
	protected void handle(OrderRejectedMessage msg) {
		// A final order state frees both the allocated order id and the client id, so the client
		// id can be reused. A local reject (order id -1) leaves the id of a live order mapped.
		synchronized(_sendlock) {_orderIDs.remove(msg.contents.orderID);
				_clOrdIDs.remove(msg.contents.clOrdID, msg.contents.orderID);
		}
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onOrderRejected(msg.contents, this);
	} // handle

	@Override
	protected void handle(OrderCanceledMessage msg) {
		// Cancel and done remove the client id whatever order id it maps to, unlike the reject
		// handler.
		synchronized(_sendlock) {_orderIDs.remove(msg.contents.orderID);
				_clOrdIDs.remove(msg.contents.clOrdID);
		}
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onOrderCanceled(msg.contents, this);
	} 

	@Override
	protected void handle(OrderCancelRejectedMessage msg) {
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onOrderCancelRejected(msg.contents, this);
	} // handle

	@Override
	protected void handle(DropCopyMessage msg){
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onDropCopy(msg.contents, this);
	} 

	@Override
	protected void handle(TradeCaptureMessage msg){
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onTradeCapture(msg.contents, this);
	} 

	@Override
	protected void handle(OrderDoneMessage msg) {
		synchronized(_sendlock) {_orderIDs.remove(msg.contents.orderID);
				_clOrdIDs.remove(msg.contents.clOrdID);
		}
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onOrderDone(msg.contents, this);
	} // handle
	

	@Override
	protected void handle(QuoteRequestMessage msg) {
		msg.contents.timeApiClient = MFUtil.now();
		onQuoteRequest(msg.contents, this);
	} // handle
	
	@Override
	protected void handle(MassQuoteAckMessage msg) {
		msg.contents.timeApiClient = MFUtil.now();
		onMassQuoteAck(msg.contents, this);
	} // handle

	@Override
	protected void handle(NewOrderMessage msg) {
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		// Enabled by LOG_NEW_ORDER in init; the order is printed before the callback runs.
		if ( _logNewOrder ) {
			System.out.println("MFClient received new order: \n" + msg);
		}
		onNewOrder(msg.contents, this);
	} // handle

	@Override
	protected void handle(OrderTimeoutMessage msg) {
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onOrderTimeout(msg.contents, this);
	} 

	@Override
	protected void handle(TradeCaptureAckMessage msg) {
		msg.contents.timeApiClient = MFUtil.now();
		updateLastSequenceID(msg.contents.feedID, msg.contents.sequenceID);
		onTradeCaptureAck(msg.contents, this);
	} 
	
	@Override
	protected void handle(EventReportMessage msg) {
		_log.fine("handle(EventReportMessage): \n" + msg);
		onEventReport(msg.contents, this);
	} // handle

	@Override
	protected void handle(ReplayDoneMessage msg) {
		_log.fine("handle(ReplayDoneMessage): \n" + msg);
		onReplayDone(msg.contents, this);
	} // handle

	@Override
	protected void handle(DateRolloverMessage msg) {
		_log.fine("handle(DateRolloverMessage): \n" + msg);
		onDateRollover(msg.contents, this);
	} // handle

	@Override
	protected void handle(JsonFromServer msg) {
		_log.fine("handle(JsonFromServer): \n" + msg);
		onJsonFromServer(msg, this);
	} // handle

	// **************************************
	//   					LOG
	// **************************************

	public void log(String message) {
		log(message, LogLevel.LOGINFO);
	}
	
	public void log(String message, LogLevel level) {
		_log.info(message);
		if (message.length() > 16384) {
			message = message.substring(0, 16384);
		}
		
		InsertLogMessage m = new InsertLogMessage();
		m.description = message;
		m.level = level;
		send(m);
	}

	// **************************************
	//   					TEST
	// **************************************
	
	public void test(APITest test) {
		if (test == APITest.INVOKE_EVENT_REPORT) {
			// nothing to do
		} else if (test == APITest.FORCE_LOCAL_DISCONNECT) {
			closeSockets();
		} else {
			TestMessage m = new TestMessage();
			m.test = test;
			send(m);
		}
	} // test


	// **************************************
	//     	Private Handling Methods   
	// **************************************

	private void updateLastSequenceID(int feedID, int sequenceID) {
		Integer lastID = _feedSeqIDMap.get(feedID);
		if ((lastID == null) || (sequenceID > lastID.intValue())) {
			_feedSeqIDMap.put(feedID, sequenceID); // increase if
		}
	}
	
	/**
	 * With timing on, the callback's duration in nanoseconds goes into the type's TimeStats: a
	 * first call creates count 1 with sum and max equal to that duration; later calls add to count
	 * and sum and raise max when exceeded.
	 */
	private void protocolDispatchMessage(IMessage msg) {

		if (_computeCallbackAvgTime) {
			long startTime = System.nanoTime();
			
			doDispatch(msg);
			
			long elapsedTime = System.nanoTime() - startTime;
				
			Integer msgType = msg.getMsgType();
			TimeStats s = _callbackTimeMap.get(msgType);
			if (s != null) {
				s.count += 1;
				s.sum += elapsedTime;
				if (elapsedTime > s.max) {
					s.max = elapsedTime;
				}
			} else {
				TimeStats newStats = new TimeStats(1, elapsedTime, elapsedTime);
				_callbackTimeMap.put(msgType, newStats);
			}
		} else {
			doDispatch(msg);
		}
	} // protocolDispatchMessage
	
	private void doDispatch(IMessage msg){
		// Wraps callback exceptions with the message text, so the stack trace logged by dispatch
		// names the message being handled.
		try {
			Protocol.dispatch(msg, this);
		} catch (RuntimeException rtExc) {
			String logMessage = String.format("Unhandled client callback exception thrown during message dispatch. [msg=%s]", msg);
			throw new RuntimeException(logMessage, rtExc);
		}
	}


	// **************************************
	//     	Catch unsent server to client message   
	// **************************************
	@Override
	protected void handle(RuThereMessage msg) {
		// These types travel from client to server; receiving one is logged and otherwise ignored.
		handleDisallowed(msg);
	}
	@Override
	protected void handle(VersionMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(InsertLogMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(ClientConnectMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(ReplayMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(BatchRegisterMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(BatchUnregisterMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(SubscribeMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(UnsubscribeMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(UnsubscribeAllMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(SubmitOrderMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(CancelOrderMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(CancelAllOrderMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(ModifyOrderMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(LockUserMessage msg) {
		// Logged by type number, unlike the other unexpected messages, which log their full text.
		_log.severe("Unexpected message: " + msg.getMsgType());
	}
	
	// ***************************************************************
	//     	Catch unsent market maker server to client message   
	// ***************************************************************
	@Override
	protected void handle(RejectQuoteRequestMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(CancelQuoteMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(MassQuoteMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(RejectOrderMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(AcceptOrderMessage msg) {
		handleDisallowed(msg);
	}
	@Override
	protected void handle(JsonFromClient msg) {
		handleDisallowed(msg);
	}


	private void handleDisallowed(IMessage msg) {
		_log.severe("Unexpected message: " + msg);
	}

	// ***************************************************************
	//     	Admin Message Methods   
	// ***************************************************************
	//
	// Admin state: user group chains, risk limits and risk usages as
	// received from the server.
	protected Map<String, String[]> _userGroupChains = new HashMap<>();
	/**
	 * Replaced by consumeTradeLimitDataQueue and cleared by resetAdminMembers; the getters return
	 * these arrays and the map directly.
	 */
	protected RiskLimit[] _riskLimits = new RiskLimit[0];
	protected RiskUsage[] _riskUsages = new RiskUsage[0];
	protected long _riskTimestamp;
	
	protected List<TradeLimitDataMessage> _tradeLimitDataQueue = new ArrayList<TradeLimitDataMessage>();

	/**
	 * FEED_ALL and MARKET_ALL are the RiskLimit defaults; the two settlement constants are marker
	 * settlDate values, SETTL_DATE_CASH the RiskUsage default and SETTL_DATE_SUM the value
	 * getRiskMarketPositions filters on.
	 */
	public static final int FEED_NULL = 0;
	public static final int FEED_ALL = -1;
	public static final int MARKET_ALL = -1;
	public static final long SETTL_DATE_SUM = -86400000000000L;
	public static final long SETTL_DATE_CASH = -172800000000000L;

	/**
	 * Joins the four parts with underscores: user u1, group g, feed 5 and market -1 give
	 * u1_g_5_-1.
	 */
	private static String getLimitID(String mfUser, String group, int feedID, int marketID) {
		return mfUser + "_" + group + "_" + feedID + "_" + marketID;
	}

	/**
	 * Prefixes __replace__ or __doDelta__: id r1 with doReplace true gives __replace__r1, and a
	 * null id becomes __replace__null through string concatenation.
	 */
	private static String addUpdateType(String id, boolean doReplace) {
		return (doReplace ? "__replace__" : "__doDelta__") + id;
	}

	/**
	 * replace removes every occurrence of the marker, not only the prefix, so __doDelta__r1
	 * becomes r1.
	 */
	private static String delUpdateType(String id) {
		if (id.startsWith("__replace__")) {
			return id.replace("__replace__","");
		} else {
			return id.replace("__doDelta__","");
		}
	}

	/**
	 * Empties all admin state, including TradeLimitData messages still queued for an unfinished
	 * set.
	 */
	protected void resetAdminMembers() {

		_userGroupChains.clear();
		_riskLimits = new RiskLimit[0];
		_riskUsages = new RiskUsage[0];
		_riskTimestamp = 0;

		_tradeLimitDataQueue.clear();
	}

	/**
	 * Applies the queued messages in arrival order. A snapshot message replaces limits and usages
	 * and clears the group chains; other messages merge, with incoming entries first and stored
	 * ones kept unless an incoming entry matches them.
	 */
	private void consumeTradeLimitDataQueue() {
		for (TradeLimitDataMessage msg: _tradeLimitDataQueue) {
			if (msg.contents.isSnapshot) {
				_userGroupChains.clear();
			}
			for (int i = 0 ; i < msg.contents.userHierarchy.length ; ++i) {
				TradeHierarchy th = msg.contents.userHierarchy[i];
				_userGroupChains.put(th.userName, th.groupNames);
			}
			
			List<RiskLimit> limits = new ArrayList<RiskLimit>();
			for (int i = 0 ; i < msg.contents.groupLimits.length ; ++i) {
				TradeLimit tl = msg.contents.groupLimits[i];
				RiskLimit limit = new RiskLimit(tl.groupName, tl.feedID, tl.marketID,
						tl.nopAmount, tl.dslAmount, tl.positionAmount, tl.pendingAmount, tl.singleAmount, tl.throttleCap);
				limit.id = tl.limitID;
				limits.add(limit);
			}
			if (!msg.contents.isSnapshot) {
				// Limits match by id; an incoming limit replaces a stored one with the same id,
				// and stored limits with no match are appended after the incoming ones.
				for (RiskLimit current: _riskLimits) {
					boolean keep = true;
					for (RiskLimit update: limits) {
						if (current.id.equals(update.id)) {
							keep = false;
							break;
						}
					}
					if (keep) {
						limits.add(current);
					}
				}
			}
			_riskLimits = limits.toArray(new RiskLimit[0]);
			
			List<RiskUsage> usages = new ArrayList<RiskUsage>();
			for (int i = 0 ; i < msg.contents.groupStates.length ; i++) {
				TradeState ts = msg.contents.groupStates[i];
				// Truncate the settlTime to the start of its day (GMT)
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// Truncates to midnight GMT through milliseconds: 129,600,000,000,000 ns becomes
				// 129,600,000 ms, then 86,400,000 ms at midnight, then 86,400,000,000,000 ns. Both
				// settlement constants are exact multiples of 86,400,000 ms and come through
				// unchanged.
				c.setTimeInMillis(ts.settlTime/1000000);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				long settlDate = c.getTimeInMillis() * 1000000;
				RiskUsage ru = new RiskUsage(ts.groupName, ts.marketID, ts.boughtBase, ts.soldBase,
		    			ts.boughtCounter, ts.soldCounter, ts.pendingBoughtBase, ts.pendingSoldBase,
		    			settlDate, ts.syncTime, ts.feedID);
				usages.add(ru);
			}
			if (!msg.contents.isSnapshot) {
				for (RiskUsage current: _riskUsages) {
					boolean keep = true;
					// Usages match on group, market, feed and truncated settlement date together,
					// so one group can hold separate usages per day.
					for (RiskUsage update: usages) {
						if (	current.group.equals(update.group) &&
								current.marketID == update.marketID &&
								current.feedID == update.feedID &&
								current.settlDate == update.settlDate) {
							keep = false;
							break;
						}
					}
					if (keep) {
						usages.add(current);
					}
				}
			}
			_riskUsages = usages.toArray(new RiskUsage[0]);
		}
		// Stamped after each completed set of messages, snapshot or not.
		_riskTimestamp = MFUtil.now();
	}

	@Override
	protected void handle(TradeLimitDataMessage msg) {
		// The data may span multiple messages, so queue them and consume
		// them all at once when the last message arrives.
		_tradeLimitDataQueue.add(msg);
		// numRemainingMessages counts down to 0 on the last message of a set, as setRisk numbers
		// them; only then is the whole set applied, after which the queue is emptied.
		if (msg.contents.numRemainingMessages == 0) {
			consumeTradeLimitDataQueue();
			_tradeLimitDataQueue.clear();
		}
	} // handle


	// -----------------------------------------------------------------------
	// attempt to allow clients to connect
	protected APIResult allowClientsToConnect() {
		LockUserMessage m = new LockUserMessage();
		// Sends an unlock with the fixed request id SYSTEM_UNLOCK and the user name given.
		m.contents = new LockUser("SYSTEM_UNLOCK", false, "*Whisperer*");
		return send(m);
	}

	// ---------------------------------------------------------------------------------
	// lock or unlock a single user
	protected APIResult lockUser(String clRequestID, String username, boolean locked) {
		LockUserMessage m = new LockUserMessage();
		// locked true locks the named user, false unlocks it.
		m.contents = new LockUser(clRequestID, locked, username);
		return send(m);
	}


	// -----------------------------------------------------------------------
	// risk limit for a group
	public static class RiskLimit {
		/**
		 * id is filled only when a limit is built from server data; limits built by callers leave
		 * it null, and setRisk computes its own id with getLimitID.
		 */
		protected String id;
		public String group;
		public int feedID = FEED_ALL;
		public int marketID = MARKET_ALL;
		public MFDecimal nop = MFDecimal.NA;
		public MFDecimal dsl = MFDecimal.NA;
		public MFDecimal position = MFDecimal.NA;
		public MFDecimal pending = MFDecimal.NA;
		public MFDecimal orderQty = MFDecimal.NA;
		public MFDecimal throttle = MFDecimal.NA;
		
		public RiskLimit setFeedID(int feedID) {
			this.feedID = feedID;
			return this;
		}

		public RiskLimit setMarketID(int marketID) {
			this.marketID = marketID;
			return this;
		}

		public RiskLimit setNop(MFDecimal nop) {
			this.nop = nop;
			return this;
		}

		public RiskLimit setDsl(MFDecimal dsl) {
			this.dsl = dsl;
			return this;
		}

		public RiskLimit setPosition(MFDecimal position) {
			this.position = position;
			return this;
		}

		public RiskLimit setPending(MFDecimal pending) {
			this.pending = pending;
			return this;
		}

		public RiskLimit setOrderQty(MFDecimal orderQty) {
			this.orderQty = orderQty;
			return this;
		}

		public RiskLimit setThrottle(MFDecimal throttle) {
			this.throttle = throttle;
			return this;
		}

		public RiskLimit(String group) {
			this.group = group;
		}

		public RiskLimit(String group, int marketID, MFDecimal nop, MFDecimal dsl, MFDecimal position,
		                 MFDecimal pending, MFDecimal orderQty, MFDecimal throttle) {
			this.group = group;
			this.marketID = marketID;
			this.nop = nop;
			this.dsl = dsl;
			this.position = position;
			this.pending = pending;
			this.orderQty = orderQty;
			this.throttle = throttle;
		}

		public RiskLimit(String group, int feedID, int marketID, MFDecimal nop, MFDecimal dsl,
		                 MFDecimal position, MFDecimal pending, MFDecimal orderQty, MFDecimal throttle) {
			this.group = group;
			this.feedID = feedID;
			this.marketID = marketID;
			this.nop = nop;
			this.dsl = dsl;
			this.position = position;
			this.pending = pending;
			this.orderQty = orderQty;
			this.throttle = throttle;
		}

		@Override
		public String toString() {
			return toString(false);
		}

		/**
		 * The abridged form omits fields still at their defaults, comparing by reference with
		 * MFDecimal.NA: a limit with only group and nop set prints just those two.
		 */
		public String toString(boolean abridge) {
			StringBuffer buf = new StringBuffer();
			buf.append("<RiskLimit (");
			buf.append(" group=").append(group);
			if (!abridge || feedID != FEED_ALL) {
				buf.append(" feedID=").append(feedID);
			}
			if (!abridge || marketID != MARKET_ALL) {
				buf.append(" marketID=").append(marketID);
			}
			if (!abridge || nop != MFDecimal.NA) {
				buf.append(" nop=").append(nop);
			}
			if (!abridge || dsl != MFDecimal.NA) {
				buf.append(" dsl=").append(dsl);
			}
			if (!abridge || position != MFDecimal.NA) {
				buf.append(" position=").append(position);
			}
			if (!abridge || pending != MFDecimal.NA) {
				buf.append(" pending=").append(pending);
			}
			if (!abridge || orderQty != MFDecimal.NA) {
				buf.append(" orderQty=").append(orderQty);
			}
			if (!abridge || throttle != MFDecimal.NA) {
				buf.append(" throttle=").append(throttle);
			}
			buf.append(" )>");
			return buf.toString();
		}
	} // class RiskLimit

	// -----------------------------------------------------------------------
	// risk usage for a group on a market
	public static class RiskUsage {
		/**
		 * Defaults for the short constructor: pending amounts NA, settlDate SETTL_DATE_CASH, feed
		 * FEED_NULL and syncTime the creation time from MFUtil.now.
		 */
		public String group;
		public int marketID;
		public MFDecimal boughtBase;
		public MFDecimal soldBase;
		public MFDecimal boughtCounter;
		public MFDecimal soldCounter;
		public MFDecimal pendingBoughtBase = MFDecimal.NA;
		public MFDecimal pendingSoldBase = MFDecimal.NA;

		public long settlDate = MFClientBase.SETTL_DATE_CASH;
		public long syncTime = MFUtil.now();
		public int feedID = MFClientBase.FEED_NULL;

		public RiskUsage setSettlDate(long settlDate) {
			this.settlDate = settlDate;
			return this;
		}

		public RiskUsage setSyncTime(long syncTime) {
			this.syncTime = syncTime;
			return this;
		}

		public RiskUsage setFeedID(int feedID) {
			this.feedID = feedID;
			return this;
		}

		public RiskUsage(String group, int marketID, MFDecimal boughtBase, MFDecimal soldBase, MFDecimal boughtCounter, MFDecimal soldCounter) {
			this.group = group;
			this.marketID = marketID;
			this.boughtBase = boughtBase;
			this.soldBase = soldBase;
			this.boughtCounter = boughtCounter;
			this.soldCounter = soldCounter;
		}

		public RiskUsage(String group, int marketID, MFDecimal boughtBase, MFDecimal soldBase, MFDecimal boughtCounter,
		                 MFDecimal soldCounter, MFDecimal pendingBoughtBase, MFDecimal pendingSoldBase,
		                 long settlDate, long syncTime, int feedID) {
			this.group = group;
			this.marketID = marketID;
			this.boughtBase = boughtBase;
			this.soldBase = soldBase;
			this.boughtCounter = boughtCounter;
			this.soldCounter = soldCounter;
			this.pendingBoughtBase = pendingBoughtBase;
			this.pendingSoldBase = pendingSoldBase;
			this.settlDate = settlDate;
			this.syncTime = syncTime;
			this.feedID = feedID;
		}

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("<RiskUsage (");
			buf.append(" group=").append(group);
			buf.append(" marketID=").append(marketID);
			buf.append(" boughtBase=").append(boughtBase);
			buf.append(" soldBase=").append(soldBase);
			buf.append(" boughtCounter=").append(boughtCounter);
			buf.append(" soldCounter=").append(soldCounter);
			buf.append(" pendingBoughtBase=").append(pendingBoughtBase);
			buf.append(" pendingSoldBase=").append(pendingSoldBase);
			buf.append(" settlDate=").append(settlDate);
			buf.append(" syncTime=").append(syncTime);
			buf.append(" feedID=").append(feedID);
			buf.append(" )>");
			return buf.toString();
		}
	} // class RiskUsage

	/**
	 * Net position view of a usage; the public constructor stores it with settlDate SETTL_DATE_SUM
	 * and FEED_ALL, and getRiskMarketPositions builds these from usages with that settlDate.
	 */
	public static class RiskMarketPosition extends RiskUsage {
		protected RiskMarketPosition(String group, int marketID, MFDecimal boughtBase, MFDecimal soldBase) {
			super(group, marketID, boughtBase, soldBase, MFDecimal.NA, MFDecimal.NA);
		}
		// A positive position is stored as bought, a negative one as sold.
		// syncTime must be UTC nanoseconds, otherwise it is logged and ignored.
		public RiskMarketPosition(String group, int marketID, MFDecimal position, long syncTime) {
			// Valid positions split by sign: 5 gives bought 5 and sold 0, -5 gives bought 0 and
			// sold 5; an invalid value that is not at least zero is copied to both sides
			// unchanged.
			super(group, marketID,
					( position.gte(MFDecimal.ZERO) ? position : ( MFDecimal.isValid(position) ? MFDecimal.ZERO : position ) ),
					( position.gte(MFDecimal.ZERO) ? MFDecimal.ZERO : ( MFDecimal.isValid(position) ? position.abs() : position ) ),
					MFDecimal.NA, // boughtCounter
					MFDecimal.NA  // soldCounter
					);
			this.setSettlDate(MFClientBase.SETTL_DATE_SUM);
			this.setFeedID(MFClientBase.FEED_ALL);
			// Values below 1E18 are logged and ignored, and syncTime keeps the creation time set
			// by the field initializer.
			if (syncTime < 1E18) {
				Logger log  = Logger.getLogger("com.pelsalix.api");
				log.severe("Invalid syncTime, expected UTC nanoseconds: " + syncTime);
			} else {
				this.setSyncTime(syncTime);
			}
		}

		public MFDecimal getPositionRealized() {
			// Computed through double: bought 10 and sold 4 give 6.
			return MFDecimal.valueOf( boughtBase.toDouble() - soldBase.toDouble() );
		}
		public MFDecimal getPositionPotential() {
			// Computed as follow:
			// 1- boughtBase - soldBase - pendingSoldBase.
			// 2- boughtBase - soldBase + pendingBoughtBase.
			// Return the side with the highest magnitude.
			double pendingBought = MFDecimal.isValid(pendingBoughtBase) ? pendingBoughtBase.toDouble() : 0.0;
			// Example: bought 10, sold 4, pending bought 3 and pending sold 8 give 9 on the buy
			// side and -2 on the sell side, so 9 is returned; NA pending amounts count as 0.
			double pendingSold = MFDecimal.isValid(pendingSoldBase) ? pendingSoldBase.toDouble() : 0.0;
			double bought = boughtBase.toDouble() - soldBase.toDouble() + pendingBought;
			double sold = boughtBase.toDouble() - soldBase.toDouble() - pendingSold;
			return MFDecimal.valueOf( Math.abs(bought) > Math.abs(sold) ? bought : sold);
		}
		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("<RiskMarketPosition (");
			buf.append(" group=").append(group);
			buf.append(" marketID=").append(marketID);
			buf.append(" positionRealized=").append(this.getPositionRealized());
			buf.append(" positionPotential=").append(this.getPositionPotential());
			buf.append(" syncTime=").append(syncTime);
			buf.append(" feedID=").append(feedID);
			buf.append(" )>");
			return buf.toString();
		}
	} // class RiskMarketPosition

	/**
	 * Shorthand with doReplace true.
	 */
	protected APIResult setRisk(
			String   clRequestID,  // nullable
			RiskLimit[] riskLimits,
			RiskUsage[] riskUsages,
			boolean     isSnapshot) {
		return setRisk( clRequestID, riskLimits, riskUsages, isSnapshot, true);
	}
	
	protected APIResult setRisk(
			String   clRequestID,  // nullable
			RiskLimit[] riskLimits,
			RiskUsage[] riskUsages,
			boolean     isSnapshot,
			boolean doReplace) {
		
		// Every message of this call carries the same marked id, and handle(RiskResponseMessage)
		// strips the marker from replies.
		String clDataID = addUpdateType(clRequestID, doReplace);
		List<TradeLimit> groupLimits = new ArrayList<TradeLimit>();
		List<TradeState> groupStates = new ArrayList<TradeState>();
		for (int ii = 0 ; ii < (riskLimits != null ? riskLimits.length : 0) ; ++ii) {
			TradeLimit tradeLimit = new TradeLimit();
			// Built from the admin's own user name with group, feed and market, so resending the
			// same group, feed and market reuses its id.
			tradeLimit.limitID = getLimitID(this._username, riskLimits[ii].group, riskLimits[ii].feedID, riskLimits[ii].marketID);
			tradeLimit.groupName = riskLimits[ii].group;
			tradeLimit.feedID = riskLimits[ii].feedID;
			tradeLimit.marketID = riskLimits[ii].marketID;
			tradeLimit.nopAmount = riskLimits[ii].nop;
			tradeLimit.dslAmount = riskLimits[ii].dsl;
			tradeLimit.positionAmount = riskLimits[ii].position;
			tradeLimit.pendingAmount = riskLimits[ii].pending;
			tradeLimit.singleAmount = riskLimits[ii].orderQty;
			tradeLimit.throttleCap = riskLimits[ii].throttle;
			tradeLimit.adminName = this._username;
			groupLimits.add(tradeLimit);
		}
		for (int ii = 0 ; ii < (riskUsages != null ? riskUsages.length : 0) ; ++ii) {
			TradeState tradeState = new TradeState();
			tradeState.groupName = riskUsages[ii].group;
			tradeState.marketID = riskUsages[ii].marketID;
			tradeState.boughtBase = riskUsages[ii].boughtBase;
			tradeState.soldBase = riskUsages[ii].soldBase;
			tradeState.boughtCounter = riskUsages[ii].boughtCounter;
			tradeState.soldCounter = riskUsages[ii].soldCounter;
			tradeState.pendingBoughtBase = riskUsages[ii].pendingBoughtBase;
			tradeState.pendingSoldBase = riskUsages[ii].pendingSoldBase;
			tradeState.settlTime = riskUsages[ii].settlDate;
			tradeState.syncTime = riskUsages[ii].syncTime;
			tradeState.feedID = riskUsages[ii].feedID;
			groupStates.add(tradeState);
		}
		
		// estimated size per entry, used to split the data over messages of at most 32768 bytes
		int entryBytes = 512;
		// Each entry counts as 512 bytes toward 32768 per message, so 64 fit: 100 limits and 10
		// usages give one message with 64 limits and a second with 36 limits and the 10 usages,
		// since the count carries over from limits into usages.
		int bytesConsumed = 0;

		List<TradeLimitDataMessage> msgs = new ArrayList<TradeLimitDataMessage>();
		TradeLimitDataMessage msg = new TradeLimitDataMessage();
        msg.contents = new TradeLimitData();
		msgs.add(msg);
        
        List<TradeLimit> gl = new ArrayList<TradeLimit>();
        for (int i = 0 ; i < groupLimits.size() ; ++i) {
        	// When another entry would pass 32768, the entries gathered so far are stored in the
        	// last message and a fresh message starts with the count reset.
        	if (msgs.isEmpty() || bytesConsumed + entryBytes > 32768) {
        		if (!msgs.isEmpty()) {
        			msgs.get(msgs.size()-1).contents.groupLimits = gl.toArray(new TradeLimit[0]);
        		}
        		gl = new ArrayList<TradeLimit>();
        		TradeLimitDataMessage msg1 = new TradeLimitDataMessage();
                msg1.contents = new TradeLimitData();
                msgs.add(msg1);
                bytesConsumed = 0;
        	}
        	gl.add(groupLimits.get(i));
        	bytesConsumed += entryBytes;
        }
        // What remains goes into the last message; with no entries at all, one message with empty
        // arrays is still sent.
        msgs.get(msgs.size()-1).contents.groupLimits = gl.toArray(new TradeLimit[0]);

        List<TradeState> gs = new ArrayList<TradeState>();
        for (int i = 0 ; i < groupStates.size() ; ++i) {
        	if (msgs.isEmpty() || bytesConsumed + entryBytes > 32768) {
        		if (!msgs.isEmpty()) {
        			msgs.get(msgs.size()-1).contents.groupStates = gs.toArray(new TradeState[0]);
        		}
        		gs = new ArrayList<TradeState>();
        		TradeLimitDataMessage msg1 = new TradeLimitDataMessage();
                msg1.contents = new TradeLimitData();
                msgs.add(msg1);
                bytesConsumed = 0;
        	}
        	gs.add(groupStates.get(i));
        	bytesConsumed += entryBytes;
        }
        msgs.get(msgs.size()-1).contents.groupStates = gs.toArray(new TradeState[0]);
        
        for (int i = 0 ; i < msgs.size() ; ++i) {
        	TradeLimitDataMessage msg1 = msgs.get(i);
        	msg1.contents.clDataID = clDataID;
        	// Only the first message carries the snapshot flag, so a snapshot spread over several
        	// messages is flagged once; numRemainingMessages counts down to 0 on the last.
        	msg1.contents.isSnapshot = isSnapshot && (i == 0);
        	msg1.contents.numRemainingMessages = msgs.size()-i-1;
    		msg1.contents.userHierarchy = new TradeHierarchy[0];
    		msg1.contents.marketRates = new MarketRate[0];
        }

        APIResult result = APIResult.OK;
        // Messages go out in order and the loop stops at the first failure; earlier ones are
        // already sent.
        for (int i = 0 ; i < msgs.size() ; ++i) {
        	result = send(msgs.get(i));
        	if (result != APIResult.OK) {
        		break;
        	}
        }
        
		return result;
	}
	

	/**
	 * Limits only, not a snapshot; doReplace is true through the shorter overload.
	 */
	protected APIResult setRisk(
			String   clRequestID, // nullable
			RiskLimit... riskLimits) {
		return setRisk(clRequestID, riskLimits, null, false);
	}
	

	protected APIResult setRisk(
			String   clRequestID, // nullable
			RiskUsage... riskUsages) {
		return setRisk(clRequestID, null, riskUsages, false);
	}
	

	/**
	 * Usages only, not a snapshot, with the caller choosing doReplace.
	 */
	protected APIResult setRisk(
			String   clRequestID, // nullable
			boolean doReplace,
			RiskUsage... riskUsages) {
		return setRisk(clRequestID, null, riskUsages, false, doReplace);
	}

	// ---------------------------------------------------------------------------------

	protected RiskLimit[] getRiskLimits() { return _riskLimits; }

	/**
	 * Returns the stored array itself; consumeTradeLimitDataQueue and resetAdminMembers replace
	 * these arrays rather than editing them.
	 */
	protected RiskUsage[] getRiskUsage() { return _riskUsages; }
	
	/**
	 * Keeps usages whose settlDate is SETTL_DATE_SUM and turns each into a position with the same
	 * bought, sold, pending, feed and settlement values.
	 */
	protected RiskMarketPosition [] getRiskMarketPositions() {
		ArrayList<RiskMarketPosition> positions = new ArrayList<RiskMarketPosition>();
		for (RiskUsage ru : _riskUsages) {
			if (ru.settlDate == MFClientBase.SETTL_DATE_SUM) {
				MFDecimal.valueOf(ru.boughtBase.toDouble() - ru.soldBase.toDouble());
				
				// syncTime is not copied from the usage, so each position holds the MFUtil.now
				// value from its field initializer.
				RiskMarketPosition pos = new RiskMarketPosition(ru.group, ru.marketID, ru.boughtBase, ru.soldBase);

				pos.pendingBoughtBase = ru.pendingBoughtBase;
				pos.pendingSoldBase = ru.pendingSoldBase;
				pos.feedID = ru.feedID;
				pos.settlDate = ru.settlDate;
				positions.add(pos);
			}
		}
		return positions.toArray(new RiskMarketPosition[positions.size()]);
	} // getRiskMarketPositions

	protected long getRiskTimestamp() { return _riskTimestamp; }
	
	protected Map<String, String[]> getUserGroupChains() { return _userGroupChains; }

	/**
	 * Market maker subscriptions pass through subscribe with market 0; for these types only the
	 * feed's existence is checked.
	 */
	protected APIResult subscribePricing(int feedID, String clSubID) {
		return subscribe(APIType.MARKET_MAKER_PRICING, feedID, 0, clSubID);
	}

	protected APIResult subscribeTrading(int feedID, String clSubID) {
		return subscribe(APIType.MARKET_MAKER_TRADING, feedID, 0, clSubID);
	}

	protected APIResult unsubscribePricing(int feedID, String clSubID) {
		return unsubscribe(APIType.MARKET_MAKER_PRICING, feedID, 0, clSubID);
	}

	protected APIResult unsubscribeTrading(int feedID, String clSubID) {
		return unsubscribe(APIType.MARKET_MAKER_TRADING, feedID, 0, clSubID);
	}

}
