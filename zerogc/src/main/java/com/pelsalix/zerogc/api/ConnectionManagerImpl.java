/*
 * Manages one client session over a SocketManager: connecting tries the primary host and, if that
 * fails and a second host is configured, the backup, then sends a version message and the
 * credentials and dispatches incoming messages until a login response arrives. After login, the
 * caller runs dispatch; each pass checks the receive timeout, sends a ping if the PingHandler asks
 * for one, reads and dispatches all available messages, then drains the deferred queue. Incoming
 * messages pass through an inner handler that records the login response and gives ping replies to
 * the PingHandler before forwarding the rest to the caller's handler. A daemon watchdog thread,
 * started only when pinging, disconnects once too long passes without the receive timestamp being
 * refreshed. State shared between threads is held in atomic flags: connected, stop requested and
 * the last-receive time.
 */
package com.pelsalix.zerogc.api;

import com.pelsalix.common.Options;

import java.io.IOException;
import java.util.AbstractQueue;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class ConnectionManagerImpl implements ConnectionManager {
	
	private static final Logger LOGGER = MFUtil.getLogger( "com.pelsalix.api" );

	/**
	 * Receive timeouts in nanoseconds: 5 s normally, 20 s for hosts whose name contains demo; the
	 * trailing long literal widens the product before it can overflow int (5*1000*1000 = 5,000,000
	 * fits, then times 1000L gives 5,000,000,000).
	 */
	private static final long TIMEOUT_TIME_DEFAULT_NS = 5 * 1000 * 1000 * 1000L;
	private static final long TIMEOUT_TIME_DEMO_NS = 20 * 1000 * 1000 * 1000L;
	/**
	 * Active timeout for the current session; 0 disables the check in checkForTimeout, which is
	 * what connecting without pings sets.
	 */
	private long _timeoutTime = TIMEOUT_TIME_DEFAULT_NS;
	
	private final AtomicBoolean connected = new AtomicBoolean(false);
	private final ReentrantLock sendLock = new ReentrantLock();
	/**
	 * When true, RuThere and ImHere ping traffic is logged along with other messages, provided dev
	 * debug logging is on.
	 */
	private boolean _debugDPD = false;

	private final ProtocolMessageDispatcher protocolMessageDispatcher; 
	private final SocketManager socketManager; 
	/**
	 * Drained and dispatched at the end of each dispatch pass, after the socket reads; the
	 * concurrent queue lets other threads add entries while the dispatch thread polls.
	 */
	private final AbstractQueue<IMessage> _deferred = new ConcurrentLinkedQueue<>();
	/**
	 * Set by the intercepting handler when a ConnectResponseMessage arrives; login waits for it to
	 * become non-null.
	 */
	private ConnectionResponse serverLoginResponse = null;
	private Watchdog _watchdog;
	
	private final PingHandler pingHandler;
	private final Options options;
	private final MFString hostname1;
	private final int port1;
	private final MFString hostname2;
	private final int port2;
	private final MFString username;
	private final MFString password;
	
	private IMessageHandler messageHandlerDelegate;
	private MyInterceptingMessageHandler myInterceptingMessageHandler = new MyInterceptingMessageHandler();
	/**
	 * Nanosecond time of the last dispatch pass, read by both checkForTimeout and the watchdog
	 * thread, hence atomic.
	 */
	private AtomicLong timeLastReceivedData = new AtomicLong();

	ConnectionManagerImpl(
			MFString hostname1, 
			int port1, 
			MFString hostname2, 
			int port2, 
			MFString username, 
			MFString password, 
			IMessageHandler messageHandlerDelegate, 
			ProtocolMessageDispatcher protocolMessageDispatcher, 
			SocketManager socketManager,
			PingHandler pingHandler,
			Options options) {
		this.hostname1 = hostname1;
		this.port1 = port1;
		this.hostname2 = hostname2;
		this.port2 = port2;
		this.username = username;
		this.password = password;
		this.messageHandlerDelegate = messageHandlerDelegate;
		this.protocolMessageDispatcher = protocolMessageDispatcher;
		this.socketManager = socketManager; 
		this.pingHandler = pingHandler; 
		this.options = options; 
	}
	
	public APIResult connectWithPinging() {		
		return connect(true);
	}

	public APIResult connectWithoutPinging() {		
		return connect(false);
	}


	public boolean isConnected() {
		return connected.get();
	}

	/**
	 * Stops the watchdog before closing the socket, and clears the connected flag in finally so a
	 * failed close still leaves the manager marked disconnected; the IOException is logged, not
	 * thrown.
	 */
	public void disconnect() {
		if (_watchdog != null) {
			_watchdog.stopNow();
		}

		try {
			socketManager.disconnect();
			
		} catch (IOException ex) {
			LOGGER.severe("Could not close socket.");

		} finally {
			recordDisconnected();
		}	
	}

	/**
	 * Checked by the dispatch loop, send and the ping step; set by stopDispatching and reset only
	 * when a new server connection attempt begins.
	 */
	private AtomicBoolean stopDispatchRequested = new AtomicBoolean(false);


	public void stopDispatching() {
		stopDispatchRequested.set(true);
	}

	public boolean isStopRequested() {
		return stopDispatchRequested.get();
	}

	
    public List<PingTime> getLastPingTimes() {
        return pingHandler.getLastPingTimes();
    }

	/**
	 * Set on every attempt that gets past the socket connect, whether the handshake sends succeed
	 * or not.
	 */
	private MFString currentlyConnectedHost;
	private int currentlyConnectedPort;

    public MFString getCurrentlyConnectedHost() {
        return currentlyConnectedHost;
    }

    public int getCurrentlyConnectedPort() {
        return currentlyConnectedPort;
    }

	
	public void dispatch() throws MFException {
		dispatch(false);
	}
	
	

	/**
	 * Order matters: the socket connect and handshake sends come first, login then dispatches
	 * until the server answers, and only an OK login sets the connected flag; any other login
	 * result closes the connection. A connection failure is returned without a login attempt.
	 */
	private APIResult connect(boolean usePings) {
		if (isConnected()) {
			LOGGER.info("Attempt to connect already connected client.");
			return APIResult.IS_CONNECTED;
		}

		APIResult connectionResult = this.tryToGetServerConnection(usePings);
		
		if (APIResult.OK != connectionResult) {
			return connectionResult; 
		}

		APIResult loginResult = this.login();
		
		if (APIResult.OK == loginResult) {
			this.recordConnected();
		}
		else {
			this.disconnect();
		}

		return loginResult;
	}
	
	
	/**
	 * Maps the server's ConnectionResponse to an APIResult; an MFException during dispatch, such
	 * as a timeout, returns its exit code instead.
	 */
	private APIResult login() {
		this.serverLoginResponse = null;
		
		try {
			this.dispatch(true);
			// A stop requested by another thread ends dispatch before any response came.
			if (this.serverLoginResponse == null) {
				return APIResult.IS_STOPPING;
			}
			
			switch(this.serverLoginResponse) {
			case SUCCESS:
				return APIResult.OK;
			case FAILED_INVALID_USER:
				return APIResult.INVALID_USER;
			case FAILED_INVALID_PASSWORD:
				return APIResult.INVALID_PASSWORD;
			case FAILED_USER_ALREADY_CONNECTED:
				return APIResult.USER_ALREADY_CONNECTED;
			case FAILED_INCOMPATIBLE_PROTOCOL:
				return APIResult.INCOMPATIBLE_PROTOCOL;
			case FAILED_USER_LOCKED:
				return APIResult.USER_LOCKED;
			case FAILED_SYSTEM_LOCKED:
				return APIResult.SYSTEM_LOCKED;
			default:
				return APIResult.COULD_NOT_LOGIN;
			}
		}
		catch (MFException e) {
			return e.getExitCode();
		}
		finally {
			// Cleared on every exit path, exceptions included, matching the reset at the start of
			// login.
			this.serverLoginResponse = null; 
		}
	}


	/**
	 * The second host is tried only if the first attempt fails and secondHostConfigurationExists;
	 * the result of the last attempt made is returned.
	 */
	private APIResult tryToGetServerConnection(boolean usePings) {
		APIResult connectionResult = this.tryToConnectToFirstServer(usePings);
		
		if (APIResult.OK != connectionResult && this.secondHostConfigurationExists()) {
			connectionResult = this.tryToConnectToSecondServer(usePings);
		}
		
		return connectionResult;
	}
	

	private APIResult tryToConnectToFirstServer(boolean usePings) {
		return this.connect(this.hostname1, this.port1, this.username, this.password, usePings);
	}


	private APIResult tryToConnectToSecondServer(boolean usePings) {
		return this.connect(this.hostname2, this.port2, this.username, this.password, usePings);
	}


	private boolean secondHostConfigurationExists() {
		// Port 0 counts as configured; a null or empty hostname2 or a negative port2 disables
		// failover.
		return this.hostname2 != null && !this.hostname2.isEmpty() && this.port2 >= 0; 
	}	



	/**
	 * With haltOnServerLoginResponseMessage true the loop also ends once serverLoginResponse is
	 * set; otherwise only a stop request or an exception ends it. The timestamp is refreshed
	 * before the loop and after every pass, so the timeout measures the time since the previous
	 * pass finished.
	 */
	private void dispatch(boolean haltOnServerLoginResponseMessage) throws MFException {
        this.updateLastDataReceivedTimestampToNow();
				
		while ((!haltOnServerLoginResponseMessage || serverLoginResponse == null)
				&& !isStopRequested()) {
			      
		    this.checkForTimeout(); 
		    this.sendPingIfNecessary();
			this.readAndDispatch();
            this.dispatchDeferredMessages();
            this.updateLastDataReceivedTimestampToNow();
		}
	}


    private void updateLastDataReceivedTimestampToNow() {
        timeLastReceivedData.set(MFUtil.TIME_SOURCE.getTimeNs());
    }
	

	private void checkForTimeout() throws MFException {
		long now = MFUtil.TIME_SOURCE.getTimeNs();

		// With the 5 s default, a gap of 6,000,000,000 ns since the last refresh exceeds
		// 5,000,000,000 and times out; a _timeoutTime of 0 short-circuits to false.
		boolean timedOut = (_timeoutTime > 0) && ((now - timeLastReceivedData.get()) > _timeoutTime);
		
		if (timedOut) {
			// Tears the session down before the TIMEOUT result reaches login or the dispatch
			// caller.
			disconnect();
			throw new MFException("Timeout on heartbeats, stopping dispatch.", APIResult.TIMEOUT);
		}
	}
	

	/**
	 * Reads until the socket manager returns null, passing it the number of messages already read
	 * in this pass.
	 */
	private void readAndDispatch() throws MFException {
		int messagesRead = 0;
		
		IMessage message;
		while ((message = socketManager.readNextMessage(messagesRead)) != null) {
			// RuThere and ImHere messages are logged only when _debugDPD is set.
			if(options.isDevLogDebugMessages() && (_debugDPD || (message.getMsgType() != RuThereMessage.ID && message.getMsgType() != ImHereMessage.ID))) {
				LOGGER.info("recv: " + message);
			}
			
			messagesRead++;
			try {
				this.dispatchMessage(message);
			} catch (RuntimeException rtExc) {
				// A callback exception is rethrown wrapped, with the offending message in its
				// text, which ends the current dispatch call.
				String logMessage = String.format("Unhandled client callback exception thrown during message dispatch. [msg=%s]", message);
				throw new RuntimeException(logMessage, rtExc);
			}
		}
	}


	/**
	 * Checks run in order: a stop request blocks everything but ClientDisconnectMessage, then
	 * before login completes only the handshake and ping types (Version, ClientConnect, RuThere)
	 * may go out, since connected is set only after a successful login.
	 */
	public APIResult send(IMessage message) {
		int msgType = message.getMsgType(); 

		// Once stop is requested, only a ClientDisconnectMessage may still be sent.
		if(this.isStopRequested() && msgType != ClientDisconnectMessage.ID) {
			return APIResult.IS_STOPPING;
		}

		if(!this.isConnected() 
				&& msgType != VersionMessage.ID
				&& msgType != ClientConnectMessage.ID
				&& msgType != RuThereMessage.ID) { 
			return APIResult.NOT_CONNECTED;
		}

		if(this.options.isDevLogDebugMessages() 
				&& (_debugDPD || (message.getMsgType() != RuThereMessage.ID && message.getMsgType() != ImHereMessage.ID))) {
			LOGGER.info("send: " + message);
		}
		
		// Sends from the dispatch thread (pings) and from caller threads are serialized on this
		// object's monitor.
		synchronized(this.sendLock) {
			try {
				this.socketManager.send(message);
			} catch (MFException e) {
				// A BUFFER_FULL error keeps the connection open only when the
				// stayConnectedAfterBufferFull option is set; any other send error disconnects.
				// Either way the error code is returned.
				if (e.getExitCode() != APIResult.BUFFER_FULL || !this.options.isStayConnectedAfterBufferFull()) {
					LOGGER.severe("Error sending message. Disconnecting [message: " + e.getMessage() + "]");
					disconnect();
				}
				return e.getExitCode();
			}
		}
		
		return APIResult.OK;			
	}



	/**
	 * Opens the socket to one host and sends the handshake; returns SOCKERR_CONNECT if the socket
	 * cannot be opened, otherwise the result of the version or ClientConnect send.
	 */
	private APIResult connect(MFString host, int port, MFString username, MFString password, boolean usePings) {
		if(this.options.isDevLogDebugMessages()) {
			LOGGER.info("Attempting to connect to " + host + ":" + port);
		}
		
		// Reset so an earlier stopDispatching does not end the new session's dispatch at once.
		stopDispatchRequested.set(false);	
		
		if (usePings) {
			_timeoutTime = TIMEOUT_TIME_DEFAULT_NS;
			if(this.hostNameIsForDemoSystem(host)) {
				_timeoutTime = TIMEOUT_TIME_DEMO_NS;
			}
		} else {
			_timeoutTime = 0;
		}
		
		// Ping state is resynchronized before every attempt, with or without pinging.
		pingHandler.resynchronize();		
		
		try {
			socketManager.connect(host, port); 
			if (usePings) {
				pingHandler.enable();
				// A fresh watchdog for each successful socket connect; disconnect stops it through
				// the _watchdog field.
				_watchdog = new Watchdog();
				_watchdog.start();
			} else {
				pingHandler.disable();
				_watchdog = null;
			}
		} catch (Exception e) {
			LOGGER.severe("Could not create channel and selector: " + e);
			disconnect();
			if(this.options.isDevLogDebugMessages()) {
				LOGGER.info("Failed to connect to " + host + ":" + port);
			}
			return APIResult.SOCKERR_CONNECT;
		}

		VersionMessage versionMessage = new BuildInfo().getVersionMessage();
		// The version message goes first; the credentials are sent only if it was accepted, so a
		// failed version send ends the attempt without them.
		APIResult apiResult = send(versionMessage);
		
		if (apiResult == APIResult.OK) {
			ClientConnectMessage clientConnectMessage = new ClientConnectMessage();
			clientConnectMessage.user = username;
			clientConnectMessage.password = password;
			apiResult = send(clientConnectMessage);
		} else {
			disconnect();
			if(this.options.isDevLogDebugMessages()) {
				LOGGER.info("Failed to connect to " + host + ":" + port);
			}
		}
		
		this.currentlyConnectedHost = host;
		this.currentlyConnectedPort = port;
		
		return apiResult;
	}
	
	

	private boolean hostNameIsForDemoSystem(MFString host) {
		// Case-insensitive substring test, so a name such as Sim-Demo-2 also gets the 20 s
		// timeout.
		return host != null && host.toString().toLowerCase().contains("demo");
	}


	private void recordConnected() {
		this.connected.set(true);
	}


	private void recordDisconnected() {
		this.connected.set(false);
	}


	private void dispatchMessage(IMessage msg) {
		this.protocolMessageDispatcher.dispatch(msg, this.myInterceptingMessageHandler);
	}



	/**
	 * Polls until the queue is empty, so messages added while draining are dispatched in the same
	 * pass.
	 */
	private void dispatchDeferredMessages() {
		IMessage msg = _deferred.poll();
		
		while (msg != null) {
			dispatchMessage(msg);
			msg = _deferred.poll();
		}
	}	



	/**
	 * No ping is sent once a stop is requested; send's result is ignored here, and a send error
	 * other than a tolerated BUFFER_FULL disconnects inside send.
	 */
	private void sendPingIfNecessary() {
		if (!this.isStopRequested()) {
			RuThereMessage msg = pingHandler.createPingMessageIfNeeded();
			if (msg != null) {
				send(msg);
			}
		}
	}


	
	/**
	 * Runs as a daemon, so it does not keep the JVM alive; it wakes about once a second and
	 * disconnects when the time since timeLastReceivedData exceeds the current _timeoutTime, then
	 * exits.
	 */
	private class Watchdog extends Thread {
		
		volatile boolean timedOut = false;
		AtomicBoolean stopNow = new AtomicBoolean(false);
		
		Watchdog() {
			this.setDaemon(true);
		}
		
		void stopNow() {
			stopNow.set(true);
			// Interrupts the thread held in _watchdog to cut its one-second sleep short.
			_watchdog.interrupt();
		}
		
		@Override
		public void run() {
			while(!stopNow.get()) {
				// Reread each pass; 5,000,000,000 ns becomes 5000 ms.
				long timeoutMillis = _timeoutTime / 1000000;
				try {
					// An interrupt only ends the sleep early; the loop condition then checks
					// stopNow.
					Thread.sleep(1000);
				} catch(InterruptedException ie) {
				}
				long now = MFUtil.now();
				long millisSinceLastData = (now - timeLastReceivedData.get()) / 1000000;
				if(millisSinceLastData > timeoutMillis) {
					timedOut = true;
					disconnect();
					break;
				}
			}
		}
	}



	/**
	 * Forwards every message to the caller's handler except in two cases: ImHere replies go only
	 * to the PingHandler, and ConnectResponse is recorded for login before being forwarded.
	 */
	private class MyInterceptingMessageHandler implements IMessageHandler {

		@Override
		public void handle(VersionMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(RuThereMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ImHereMessage msg) {
			// Ping replies are not passed to the caller; the PingHandler gets each reply with
			// relative and absolute arrival times from the shared time source.
			pingHandler.updateWith(msg, MFUtil.TIME_SOURCE.getTimeRelativeNs(),  MFUtil.TIME_SOURCE.getTimeNs());
		}

		@Override
		public void handle(HeartbeatMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ReplayMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ReplayDoneMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(LastSequenceIDMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(BatchRegisterMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(BatchUnregisterMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(BatchesCompletedMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(MktDataMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(SubmitOrderMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(CancelOrderMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(CancelAllOrderMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ModifyOrderMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(OrderReceivedMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(OrderSubmittedMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(OrderRejectedMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(OrderCanceledMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(OrderDoneMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(OrderCancelRejectedMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(TradeCaptureMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(DropCopyMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(EventReportMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(DateRolloverMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ClientConnectMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ClientDisconnectMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ConnectResponseMessage msg) {
			LOGGER.fine("handle(ConnectResponseMessage): \n" + msg);
			// Setting this ends dispatch(true) in login once the current pass finishes.
			serverLoginResponse = msg.connectionResponse;
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(TradeLimitDataMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(RiskResponseMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(LockResponseMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(LockUserMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(ConfigMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(SubscribeMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(UnsubscribeMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(UnsubscribeAllMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(SubscriptionEventMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(InsertLogMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(TestMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(RequestSnapshotMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(QuoteRequestMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(RejectQuoteRequestMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(CancelQuoteMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(MassQuoteMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(MassQuoteAckMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(NewOrderMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(RejectOrderMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(AcceptOrderMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(TradeCaptureAckMessage msg) {
			messageHandlerDelegate.handle(msg);
		}

		@Override
		public void handle(OrderTimeoutMessage msg) {
			messageHandlerDelegate.handle(msg);
		}
		
		@Override
		public void handle(JsonFromServer msg) {
			messageHandlerDelegate.handle(msg);
		}
		
		@Override
		public void handle(JsonFromClient msg) {
			messageHandlerDelegate.handle(msg);
		}
	}

}
