/*
 * Checks that Protocol.dispatch hands incoming messages to the right callbacks on a client and on
 * an admin connection object. Each handler is swapped for a dynamic proxy that logs every invoked
 * method's name into a list. Each test then compares that list with the expected callback
 * sequence.
 */
package com.pelsalix.api;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class HandlerForwardingTest {
    private final List<String> calls = new ArrayList<String>();

    /**
     * Builds a proxy implementing handlerType that appends each called method's name to calls and
     * returns null. JUnit makes a fresh test instance per test, so calls holds only that test's
     * callbacks.
     */
    private Object recorder(Class<?> handlerType) {
        return Proxy.newProxyInstance(handlerType.getClassLoader(), new Class<?>[] {handlerType},
                (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                });
    }

    @Test
    public void clientForwardsLockAndRiskResponses() {
        MFClient client = new MFClient("u", "p", "localhost", 1);
        client._handler = recorder(MFHandler.class);
        LockResponseMessage lock = new LockResponseMessage();
        lock.contents = new LockResponse();
        RiskResponseMessage risk = new RiskResponseMessage();
        risk.contents = new RiskResponse();
        // The test expects dispatch to strip the leading marker from this request ID, which the
        // second assertion checks by finding r1 afterwards.
        risk.contents.clRequestID = "__doDelta__r1";
        Protocol.dispatch(lock, client);
        Protocol.dispatch(risk, client);
        assertEquals(Arrays.asList("onLockResponse", "onRiskResponse"), calls);
        assertEquals("r1", risk.contents.clRequestID);
    }

    @Test
    public void adminForwardsOrderEvents() {
        MFAdmin admin = new MFAdmin("u", "p", "localhost", 1);
        // The ADMIN login response is dispatched before the recorder is installed, so any callback
        // it causes cannot land in calls. Only the seven order events that follow are counted.
        ConnectResponseMessage login = new ConnectResponseMessage();
        login.userType = UserType.ADMIN;
        Protocol.dispatch(login, admin);
        admin._handler = recorder(MFAdminHandler.class);
        OrderReceivedMessage m1 = new OrderReceivedMessage();
        m1.contents = new OrderReceived();
        OrderRejectedMessage m2 = new OrderRejectedMessage();
        m2.contents = new OrderRejected();
        OrderSubmittedMessage m3 = new OrderSubmittedMessage();
        m3.contents = new OrderSubmitted();
        OrderCanceledMessage m4 = new OrderCanceledMessage();
        m4.contents = new OrderCanceled();
        OrderCancelRejectedMessage m5 = new OrderCancelRejectedMessage();
        m5.contents = new OrderCancelRejected();
        TradeCaptureMessage m6 = new TradeCaptureMessage();
        m6.contents = new TradeCapture();
        OrderDoneMessage m7 = new OrderDoneMessage();
        m7.contents = new OrderDone();
        for (IMessage m : new IMessage[] {m1, m2, m3, m4, m5, m6, m7}) Protocol.dispatch(m, admin);
        assertEquals(Arrays.asList("onOrderReceived", "onOrderRejected", "onOrderSubmitted", "onOrderCanceled",
                "onOrderCancelRejected", "onTradeCapture", "onOrderDone"), calls);
    }
}
