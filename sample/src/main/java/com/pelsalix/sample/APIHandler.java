/*
 * Logs each client lifecycle and market-data callback to the logger it is given. In onStart it
 * also asks for all market data and logs the result of that request. Because the request is made
 * in onStart, it is sent again each time a run of the client starts.
 */
package com.pelsalix.sample;

import com.pelsalix.api.AbstractMFHandler;
import com.pelsalix.api.DateRollover;
import com.pelsalix.api.EventReport;
import com.pelsalix.api.MFClient;
import com.pelsalix.api.MarketView;
import com.pelsalix.api.SubscriptionEvent;

import java.util.logging.Logger;

/**
 * BasicSample's handler: subscribes to all market data each time a run starts and logs the events.
 */
class APIHandler extends AbstractMFHandler {
    /**
     * Given by the caller, so the sample program and the tests decide where the lines go.
     */
    private final Logger log;

    APIHandler(Logger log) {
        this.log = log;
    }

    public void onStart(MFClient client) {
        // The subscription result is only logged; a failed request does not stop the run.
        log.info("===== onStart, subscribeAllMD: " + client.subscribeAllMD());
    }

    public void onStop(MFClient client) {
        log.info("===== onStop");
    }

    public void onConnect(MFClient client) {
        log.info("===== onConnect");
    }

    public void onDisconnect(MFClient client) {
        log.info("===== onDisconnect");
    }

    public void onSubscriptionEvent(SubscriptionEvent subscriptionEvent, MFClient client) {
        log.info("===== onSubscriptionEvent: " + subscriptionEvent);
    }

    public void onMarketData(MarketView mvd, MFClient client) {
        log.info("===== onMarketData: " + mvd);
    }

    public void onEventReport(EventReport eventReport, MFClient client) {
        log.info("===== onEventReport: " + eventReport);
    }

    public void onDateRollover(DateRollover dateRollover, MFClient client) {
        log.info("===== onDateRollover: " + dateRollover);
    }
}
