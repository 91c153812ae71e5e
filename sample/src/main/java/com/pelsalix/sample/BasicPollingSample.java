/*
 * Connects to the gateway with a non-blocking connect and drives the client from a single polling
 * loop run by a small state machine. Each round polls pending events into the handler and stores
 * the result in lastApiResult. The current state then picks the next state from that result, and
 * the loop pauses briefly. The states go from disconnected, to waiting for the connect reply, to
 * running once subscriptions are sent, and to exit on a failing result, after which the client is
 * closed. Connection settings are read from the arguments into static fields before the instance
 * is built.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;
import com.pelsalix.api.APIResult;
import com.pelsalix.api.AbstractMFHandler;
import com.pelsalix.api.DropCopy;
import com.pelsalix.api.EventReport;
import com.pelsalix.api.Heartbeat;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MFHandler;
import com.pelsalix.api.MarketView;
import com.pelsalix.api.OrderCancelRejected;
import com.pelsalix.api.OrderCanceled;
import com.pelsalix.api.OrderDone;
import com.pelsalix.api.OrderReceived;
import com.pelsalix.api.OrderRejected;
import com.pelsalix.api.OrderSubmitted;
import com.pelsalix.api.SubscriptionEvent;
import com.pelsalix.api.TradeCapture;

import java.util.logging.Logger;

public class BasicPollingSample {
    private static final String DEFAULT_HOSTNAME = "api-gateway.example";
    private static final int DEFAULT_PORT = 10033;
    private static final Logger LOG = Logger.getLogger("example");
    private static final String USAGE_PARAMETERS = "username password [hostname] [port]";
    private MFClient client;
    private MFHandler handler;
    /**
     * Result of the latest client call; states read it to decide whether to go on, and the connect
     * step overwrites it.
     */
    private APIResult lastApiResult;
    /**
     * Starts as DisconnectedState; only ExitState reports false from shouldContinue and so stops
     * the loop.
     */
    private State currentState;

    /**
     * Username and password are required; hostname and port fall back to the defaults when the
     * third or fourth argument is absent, and a non-numeric port makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static void main(final String[] args) {
        if (args.length < 2) {
            throw new RuntimeException("Not enough parameters provided. Parameters: " + USAGE_PARAMETERS);
        }
        username = args[0];
        password = args[1];
        hostname = args.length >= 3 ? args[2] : DEFAULT_HOSTNAME;
        port = args.length >= 4 ? Integer.valueOf(args[3]) : DEFAULT_PORT;

        new BasicPollingSample().start();
    }

    private void start() {
        initializeClient();
        // Events are processed before transition, so each state judges the result of this round's
        // poll.
        while (currentState.shouldContinue()) {
            processEvents();
            currentState = currentState.transition();
            otherClientActivities();
        }
        shutdownClient();
        LOG.info("Exit. ApiResult: " + lastApiResult);
    }

    /**
     * Must run before the loop: it builds the client from the static settings and starts
     * disconnected with an OK result, so the first transition attempts to connect.
     */
    private void initializeClient() {
        client = new MFClient(username, password, hostname, port);
        handler = new APIHandler();
        currentState = new DisconnectedState();
        lastApiResult = APIResult.OK;
    }

    private void shutdownClient() {
        client.close();
    }

    private void processEvents() {
        lastApiResult = client.processEvents(handler);
    }

    private void otherClientActivities() {
        // Sleeps 1 ms between rounds so the loop does not spin.
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
        }
    }

    private static String username;
    private static String password;
    private static String hostname;
    private static int port;

    /**
     * Logs every callback it receives; heartbeats are counted and logged only now and then.
     */
    private static class APIHandler extends AbstractMFHandler {
        private int numHeartbeats = 0;

        public void onHeartbeat(Heartbeat heartbeat, MFClient client) {
            // Post-increment tests the count before adding one: the first heartbeat (0 % 1000 ==
            // 0) logs 1, and the next log comes at the 1001st heartbeat.
            if ((numHeartbeats++ % 1000) == 0) {
                LOG.info("===== NumHeartbeats: " + numHeartbeats);
            }
        }

        public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client) {
            LOG.info("===== onSubscriptionEvent: " + subscriptionEvent);
        }

        public void onMarketData(MarketView mvd, MFClient client) {
            LOG.info("===== onMarketData: " + mvd);
        }

        public void onBatchComplete(int batchDefID, MFClient client) {
            LOG.info("===== onBatchComplete: ");
        }

        public void onEventReport(EventReport eventReport, MFClient client) {
            LOG.info("===== EventReport: ");
        }

        public void onOrderReceived(OrderReceived orderReceived, MFClient client) {
            LOG.info("===== onOrderReceived: " + orderReceived);
        }

        public void onOrderRejected(OrderRejected orderRejected, MFClient client) {
            LOG.info("===== onOrderRejected: " + orderRejected);
        }

        public void onOrderSubmitted(OrderSubmitted orderSub, MFClient client) {
            LOG.info("===== onOrderSubmitted: " + orderSub);
        }

        public void onOrderCanceled(OrderCanceled orderCanceled, MFClient client) {
            LOG.info("===== onOrderCanceled: " + orderCanceled);
        }

        public void onOrderCancelRejected(OrderCancelRejected orderCancelRejected, MFClient client) {
            LOG.info("===== onOrderCancelRejected: " + orderCancelRejected);
        }

        public void onDropCopy(DropCopy drop, MFClient client) {
            LOG.info("===== onDropCopy:" + drop);
        }

        public void onTradeCapture(TradeCapture capture, MFClient client) {
            LOG.info("===== onTradeCapture: " + capture);
        }

        public void onOrderDone(OrderDone done, MFClient client) {
            LOG.info("===== onOrderDone: " + done);
        }
    }

    /**
     * States share the outer instance's client and lastApiResult; transition is called once per
     * polling round.
     */
    private interface State {
        boolean shouldContinue();

        State transition();
    }

    /**
     * Terminal state: shouldContinue returning false ends the loop in start, which then closes the
     * client.
     */
    private class ExitState implements State {
        public boolean shouldContinue() {
            return false;
        }

        public State transition() {
            return this;
        }
    }

    /**
     * Keeps running until a poll returns anything but OK.
     */
    private class RunningState implements State {
        public boolean shouldContinue() {
            return true;
        }

        public State transition() {
            if (lastApiResult != APIResult.OK) {
                return new ExitState();
            }
            return this;
        }
    }

    /**
     * Inherits shouldContinue returning true, so polling goes on while the connect reply is
     * pending.
     */
    private class WaitForConnectionResponseState extends RunningState implements State {
        public State transition() {
            if (lastApiResult != APIResult.OK) {
                return new ExitState();
            }
            // Once connected, subscribes to market data for each market of the feed looked up by
            // its fixed name, calls subscribeOF with that feed's id, and moves to running.
            if (client.isConnected()) {
                final APIFeed feed = client.getFeedByName("HOTSPOT");
                for (APIMarket mkt : feed.marketList) {
                    client.subscribeMD(mkt.feedID, mkt.marketID);
                }
                client.subscribeOF(feed.feedID);
                return new RunningState();
            }
            return this;
        }
    }

    private class DisconnectedState extends RunningState {
        public State transition() {
            // Accepts NOT_IMPLEMENTED as well as OK from the preceding poll; any other result
            // exits without trying to connect.
            if (lastApiResult != APIResult.OK && lastApiResult != APIResult.NOT_IMPLEMENTED) {
                return new ExitState();
            }
            // The request is non-blocking; the connection itself is checked later through
            // isConnected in WaitForConnectionResponseState.
            lastApiResult = client.connectNonBlocking();
            LOG.info("Sending non blocking connection request");
            if (lastApiResult == APIResult.OK) {
                return new WaitForConnectionResponseState();
            }
            LOG.severe("Could not connect. [result: " + lastApiResult + "]");
            return new ExitState();
        }
    }
}
