/*
 * Runs forever, and every two seconds sends quotes for each stored quote request whose market has
 * a price in priceMap, which is seeded only with USD/JPY. For each request it builds a ladder with
 * one quote per amount level per side, shifting prices by values derived from the market's
 * minIncrement, and submits it through the client. A non-OK submit result or an interrupted sleep
 * ends the thread with a RuntimeException.
 */
package com.pelsalix.sample;

import com.pelsalix.api.APIFeed;
import com.pelsalix.api.APIMarket;
import com.pelsalix.api.APIResult;
import com.pelsalix.api.MFFloat;
import com.pelsalix.api.MFMarketMaker;
import com.pelsalix.api.MFQuote;
import com.pelsalix.api.QuoteRequest;
import com.pelsalix.api.Side;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

class PricingThread extends Thread
{
	private MFMarketMaker client;
	private ConcurrentHashMap<String,QuoteRequest> quoteRequests;
	private final HashMap<String, MFFloat> priceMap = new HashMap<String, MFFloat>();
	/**
	 * Each level yields one quote per side, so the quote array is sized at twice this length.
	 */
	private String[] amountLevels = {"1000000", "3000000"};
	public PricingThread(MFMarketMaker client, ConcurrentHashMap<String,QuoteRequest> qrs)
	{
		this.client = client;
		this.quoteRequests = qrs;
		priceMap.put("USD/JPY", new MFFloat("105.891"));

		System.out.println("Pricing " + priceMap.toString());
	}
	public void run()
	{
		int count = 0;
		while (true)
		{
			count++;
			for(QuoteRequest quoteRequest : quoteRequests.values())
			{
				// Response to quoteRequests
				APIFeed feed = client.getFeedByID(quoteRequest.feedID);
				APIMarket market = client.getMarketByID(feed, quoteRequest.marketID);
				// Requests for unknown markets, or for markets without a price, are skipped but
				// stay in the map, so they are checked again on every pass.
				if (market == null || priceMap.containsKey(market.name) == false)
					continue;

				MFFloat marketPrice = priceMap.get(market.name);
				MFQuote[] quotes = new MFQuote[amountLevels.length*2];
				int idx = 0;
				// count % 2 makes the spread alternate: it is zero on even passes and built from
				// minIncrement on odd passes.
				MFFloat spread = new MFFloat(market.minIncrement.toLong() * (count % 2));
				// Bids are built whenever the requested side is not BID, and offers whenever it is
				// not OFR; when one side is skipped, its slots in the array stay null.
				if (quoteRequest.side != Side.BID) // If not bid only
				for(int i=0; i<amountLevels.length; i++)
				{
					MFFloat delta = new MFFloat(i*market.minIncrement.toLong());
					// IDs are the side digit followed by count + i; for example, count 3 gives
					// bids 13 and 14 and offers 23 and 24.
					String bidQuoteID = "1" + String.valueOf(count + i);

					MFQuote bid = new MFQuote();
					quotes[idx++] = bid;
					bid.quoteID = bidQuoteID;
					// Level i raises the bid by i increments above price minus spread, while the
					// offer below drops by the same delta from price plus spread.
					bid.price = marketPrice.sub(spread).add(delta);
					bid.amount = new MFFloat(amountLevels[i]);
					bid.side = Side.BID;
				}
				if (quoteRequest.side != Side.OFR) // If not offer only
				for(int i=0; i<amountLevels.length; i++)
				{
					MFFloat delta = new MFFloat(i*market.minIncrement.toLong());
					String ofrQuoteID = "2" + String.valueOf(count + i);

					MFQuote ofr = new MFQuote();
					quotes[idx++] = ofr;
					ofr.quoteID = ofrQuoteID;
					ofr.price = marketPrice.add(spread).sub(delta);
					ofr.amount = new MFFloat(amountLevels[i]);
					ofr.side = Side.OFR;
				}
				APIResult r = client.submitQuotes(quoteRequest, quotes);
				if (r != APIResult.OK)
					throw new RuntimeException("ERROR: " + r);
			}
			try
			{
				Thread.sleep(2000);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}
}
