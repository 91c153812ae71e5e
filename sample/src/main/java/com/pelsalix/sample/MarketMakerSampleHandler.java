/*
 * Reacts to market-maker API callbacks. On start it subscribes every feed to pricing and then
 * trading, stores each incoming quote request in the caller's map, and answers new orders by
 * alternately accepting and rejecting them. Trading messages (new orders, order timeouts, trade
 * capture acks) record their sequence id per feed in lastReceivedIDs. When a trading subscription
 * becomes enabled again, that record is compared with the client's sequence id to request a replay
 * of the gap. Subscriptions that report an error are resubscribed, and a failed subscribe or an
 * event whose reason is "Application error" throws a RuntimeException.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIResult;
import com.pelsalix.api.APIType;
import com.pelsalix.api.DropCopy;
import com.pelsalix.api.EventReport;
import com.pelsalix.api.Heartbeat;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.MFMarketMakerHandler;
import com.pelsalix.api.MassQuoteAck;
import com.pelsalix.api.NewOrder;
import com.pelsalix.api.OrderTimeout;
import com.pelsalix.api.QuoteRequest;
import com.pelsalix.api.ReplayDone;
import com.pelsalix.api.SubscriptionEvent;
import com.pelsalix.api.SubscriptionStatus;
import com.pelsalix.api.TradeCaptureAck;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

class MarketMakerSampleHandler implements MFMarketMakerHandler
{
	/**
	 * Counts handled orders; onNewOrder reduces it modulo 2 before use, so 0 means accept and 1
	 * means reject, starting with accept on the first order.
	 */
	private int orderAction = 0;
	/**
	 * Filled by onQuoteRequest keyed by quoteReqID, and a repeated ID replaces the earlier
	 * request; the map comes from the caller, so other code holding it sees the requests.
	 */
	private ConcurrentMap<String,QuoteRequest> quoteRequests;
	// The last trading sequence id received per feed.
	private ConcurrentMap<Integer,Integer> lastReceivedIDs = new ConcurrentHashMap<Integer,Integer>();
	private Logger log;
	MarketMakerSampleHandler(ConcurrentMap<String,QuoteRequest> qrs, Logger log)
	{
		quoteRequests = qrs;
		this.log = log;
	}
	/**
	 * For each feed, pricing is subscribed before trading, and any non-OK result throws out of the
	 * loop, so feeds after a failing one are not subscribed here.
	 */
	public void onStart(MFMarketMaker client) 
	{
		log.info("===== onStart");
		for(APIFeed feed: client.getFeeds())
		{
			APIResult rp = client.subscribePricing(feed.feedID, "");
			if (rp != APIResult.OK)
				throw new RuntimeException("Subscription error: " + rp);
			log.info("subscribePricing(" + feed.name + ") = " + rp); 
			APIResult rt = client.subscribeTrading(feed.feedID, "");
			if (rt != APIResult.OK)
				throw new RuntimeException("Subscription error: " + rt);
			log.info("subscribeTrading(" + feed.name + ") = " + rt); 
		}
	}
	public void onStop(MFMarketMaker client){log.info("===== onStop");}
	public void onDisconnect(MFMarketMaker client){log.info("===== onDisconnect");}
	public void onConnect(MFMarketMaker client){log.info("===== onConnect");}
	public void onHeartbeat(Heartbeat heartbeat, MFMarketMaker client)
	{
	}
	public void onEventReport(EventReport eventReport, MFMarketMaker client)
	{
		log.info("===== onEventReport: " + eventReport);
	}
	public void onSubscriptionEvent(SubscriptionEvent event, MFMarketMaker client) 
	{
		log.info("===== onSubscriptionEvent: " + event);
		if ( event.reason.equals("Application error") )
			throw new RuntimeException("Program error.");
		if (event.status == SubscriptionStatus.ENABLED && event.sub.apiType == APIType.MARKET_MAKER_TRADING)
		{
			// On connection or re-subscription - always check if a replay is needed
			int lastSeqID = client.getSequenceID(event.sub.feedID);
			// -1 marks a feed from which no trading message has been recorded yet; such feeds
			// request no replay.
			Integer lastReceivedID = lastReceivedIDs.getOrDefault(event.sub.feedID, -1);
			// Example: a last recorded id of 41 and a client sequence id of 45 asks for a replay
			// starting at 42, while equal ids mean nothing was missed.
			if (lastReceivedID >= 0 && lastReceivedID < lastSeqID)
			{
				log.info("Missed messages. Requesting replay..");
				client.replay(event.sub.feedID, lastReceivedID + 1, -1);
			}
		}
		// Only trading and pricing subscriptions are renewed; an error on any other API type is
		// only logged above.
		if (event.status == SubscriptionStatus.ERROR)
		{
			if (event.sub.apiType == APIType.MARKET_MAKER_TRADING)
			{
				APIResult rt = client.subscribeTrading(event.sub.feedID, "");
				if (rt != APIResult.OK)
					throw new RuntimeException("Subscription error: " + rt);
			}
			else if (event.sub.apiType == APIType.MARKET_MAKER_PRICING)
			{
				APIResult rp = client.subscribePricing(event.sub.feedID, "");
				if (rp != APIResult.OK)
					throw new RuntimeException("Subscription error: " + rp);
			}
		}
	}
	public void onQuoteRequest(QuoteRequest msg, MFMarketMaker client)
	{
		log.info("===== onQuoteRequest: " + msg);
		quoteRequests.put(msg.quoteReqID, msg);
	}
	public void onMassQuoteAck(MassQuoteAck msg, MFMarketMaker client)
	{
		log.info("===== onMassQuoteAck: " + msg);
	}
	public void onNewOrder(NewOrder msg, MFMarketMaker client)
	{
		log.info("===== onNewOrder: " + msg);
		// Recorded before the accept or reject decision, so a later re-enabled trading
		// subscription can work out the replay start.
		lastReceivedIDs.put(msg.feedID, msg.sequenceID);
		
		// The modulo keeps the counter at 0 or 1, so orders go accept, reject, accept and so on.
		orderAction = orderAction % 2;
		// Empty order and execution IDs are filled with the client timestamp as a string before
		// the message is handed back to acceptOrder or rejectOrder.
		if (msg.orderID.isEmpty() == true)
			msg.orderID = "" + msg.timeApiClient;
		if (msg.execID.isEmpty() == true)
			msg.execID = "" + msg.timeApiClient;
		if (orderAction == 0) // Accepting
		{
			log.info("===== onNewOrder(Accepting): " + msg);
			client.acceptOrder(msg);
		}
		else if (orderAction == 1) // Rejecting
		{
			String text = "Expired Quote";
			log.info("===== onNewOrder(Rejecting): " + text + " --- " + msg);
			client.rejectOrder(msg, text);
		}
		else
		{
			System.out.println("===== How did this happen");
			throw new RuntimeException("Invalid order action.");
		}
		orderAction++;
	}
	public void onOrderTimeout(OrderTimeout msg, MFMarketMaker client)
	{
		log.info("===== onOrderTimeout: " + msg);
		// Timeouts and trade capture acks also advance the per-feed sequence record used by the
		// replay check in onSubscriptionEvent.
		lastReceivedIDs.put(msg.feedID, msg.sequenceID);
	}
	public void onTradeCaptureAck(TradeCaptureAck msg, MFMarketMaker client)
	{
		log.info("===== onTradeCaptureAck: " + msg);
		lastReceivedIDs.put(msg.feedID, msg.sequenceID);
	}
    public void onDropCopy(DropCopy dropCopy, MFMarketMaker client)
	{
		log.info("===== onDropCopy: " + dropCopy);
	}
    public void onReplayDone(ReplayDone replayDone, MFMarketMaker client)
    {
		log.info("===== onReplayDone: " + replayDone);
    }
}
