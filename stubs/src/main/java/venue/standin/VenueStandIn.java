// A stand-in for the venue's API server, not the real server: it serves the users, feeds and markets of its data file on loopback.
package venue.standin;

import com.pelsalix.api.*;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The venue stand-in: one selector thread serves every session, all state is in memory. Run it with
 * {@code java -jar stubs-1.0-SNAPSHOT-all.jar [port] [datafile]} or in-process with {@link #start(int)}.
 * Timers may be shortened with -Dvenue.tickMs, -Dvenue.quoteExpiryMs and -Dvenue.makerTimeoutMs.
 */
public class VenueStandIn {
    static final long DAY_NS = 86400000000000L;

    static final class User { String name, password; UserType type; String[] groups; boolean locked; Session session; final List<Ev> log = new ArrayList<>(); }
    record Ev(int feed, int seq, IMessage msg) {}
    static final class Feed { int id, seq; String name; long flags; final List<Market> markets = new ArrayList<>(); }
    static final class Market { int id, feed; String name; MFFloat inc, big; long rate; }
    static final class Order { User user; int feed, mkt; long id, tac; String clOrdID; Side side; MFFloat amount, price; OrderType type; TimeInForce tif; }
    static final class QReq { QuoteRequest qr; User maker; long expires; boolean quoted; final List<MFQuote> quotes = new ArrayList<>(); }
    static final class Pending { Order o; QReq r; MFQuote q; long deadline; }

    final Map<String, User> users = new LinkedHashMap<>();
    final TreeMap<Integer, Feed> feeds = new TreeMap<>();
    final List<Session> sessions = new ArrayList<>();
    final List<Order> resting = new ArrayList<>();
    final List<QReq> reqs = new ArrayList<>();
    final List<Pending> pending = new ArrayList<>();
    final List<TradeLimit> limits = new ArrayList<>();
    final List<TradeState> states = new ArrayList<>();
    final long tickMs = Long.getLong("venue.tickMs", 1000), expiryMs = Long.getLong("venue.quoteExpiryMs", 60000),
            makerMs = Long.getLong("venue.makerTimeoutMs", 10000);
    long amount, tradeDate, nextTick;
    int rollSec, nextSession, nextReq, nextExec, ticks;
    boolean systemLocked;
    private final Selector selector = Selector.open();
    private final ServerSocketChannel server = ServerSocketChannel.open();
    private final Thread thread = new Thread(this::loop, "venue-stand-in");
    private volatile boolean running = true;

    private VenueStandIn(BufferedReader in, int port) throws IOException {
        Feed f = null;
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "user":
                    User u = new User();
                    u.name = w[1];
                    u.password = w[2];
                    u.type = UserType.valueOf(w[3]);
                    u.groups = w.length > 4 ? w[4].split(",") : new String[0];
                    users.put(u.name, u);
                    break;
                case "feed":
                    f = new Feed();
                    f.id = Integer.parseInt(w[1]);
                    f.name = w[2];
                    for (String x : w[3].split(",")) f.flags |= 1L << FeedFlag.valueOf(x).val;
                    feeds.put(f.id, f);
                    break;
                case "market":
                    Market m = new Market();
                    m.id = Integer.parseInt(w[1]);
                    m.feed = f.id;
                    m.name = w[2];
                    m.inc = new MFFloat(w[3]);
                    m.big = new MFFloat(w[4]);
                    m.rate = new MFFloat(w[5]).toLong();
                    f.markets.add(m);
                    break;
                case "amount": amount = new MFFloat(w[1]).toLong(); break;
                case "roll": rollSec = LocalTime.parse(w[1]).toSecondOfDay(); break;
                default:
            }
        }
        tradeDate = tradeDate(System.currentTimeMillis());
        server.bind(new InetSocketAddress("127.0.0.1", port));
        server.configureBlocking(false);
        server.register(selector, SelectionKey.OP_ACCEPT);
        thread.setDaemon(true);
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: a free port) with its bundled data. */
    public static VenueStandIn start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(int), with the data read from the given file (null: the bundled venue.txt). */
    public static VenueStandIn start(int port, String dataFile) throws IOException {
        VenueStandIn v;
        try (Reader r = dataFile != null ? new FileReader(dataFile, StandardCharsets.UTF_8)
                : new InputStreamReader(VenueStandIn.class.getResourceAsStream("/venue.txt"), StandardCharsets.UTF_8)) {
            v = new VenueStandIn(new BufferedReader(r), port);
        }
        v.thread.start();
        return v;
    }

    public int port() {
        return server.socket().getLocalPort();
    }

    public void close() {
        running = false;
        selector.wakeup();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        VenueStandIn v = start(args.length > 0 ? Integer.parseInt(args[0]) : 10033, args.length > 1 ? args[1] : null);
        System.out.println("Venue stand-in (not the real venue server) listening on 127.0.0.1:" + v.port());
        v.thread.join();
    }

    private void loop() {
        while (running) {
            try {
                selector.select(20);
                for (Iterator<SelectionKey> it = selector.selectedKeys().iterator(); it.hasNext(); ) {
                    SelectionKey k = it.next();
                    it.remove();
                    if (k.isValid() && k.isAcceptable()) {
                        SocketChannel ch = server.accept();
                        if (ch == null) continue;
                        ch.configureBlocking(false);
                        ch.socket().setTcpNoDelay(true);
                        Session s = new Session(this, ch);
                        ch.register(selector, SelectionKey.OP_READ, s);
                        sessions.add(s);
                    } else if (k.isValid() && k.isReadable()) {
                        Session s = (Session) k.attachment();
                        try {
                            s.read();
                        } catch (Exception e) {
                            System.out.println("session " + s.id + " closed: " + e);
                            s.close();
                        }
                    }
                }
                timers();
                for (Session s : List.copyOf(sessions)) s.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Session s : List.copyOf(sessions)) s.close();
        try {
            server.close();
            selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void timers() {
        long now = System.currentTimeMillis();
        if (now >= nextTick) {
            nextTick = now + tickMs;
            tick();
        }
        for (QReq r : List.copyOf(reqs)) {
            if (!r.quoted && now >= r.expires) {
                reqs.remove(r);
                ack(r.maker, r.qr.feedID, r.qr.marketID, r.qr.quoteReqID, QuoteStatus.EXPIRED, "not quoted in time");
            }
        }
        for (Pending p : List.copyOf(pending)) {
            if (now >= p.deadline) {
                pending.remove(p);
                OrderTimeoutMessage m = new OrderTimeoutMessage();
                OrderTimeout c = m.contents = new OrderTimeout();
                c.feedID = p.o.feed;
                c.marketID = p.o.mkt;
                c.sequenceID = seq(c.feedID);
                c.clOrdID = p.o.clOrdID;
                c.quoteReqID = p.r.qr.quoteReqID;
                ev(p.r.maker, c.feedID, c.sequenceID, m);
                rejected(p.o, RejectReason.TIMEOUT, "no answer from the market maker");
            }
        }
        long td = tradeDate(now);
        if (td != tradeDate) {
            tradeDate = td;
            DateRolloverMessage m = new DateRolloverMessage();
            m.contents = new DateRollover();
            m.contents.fmID = new FeedMarketID();
            m.contents.tradeDate = td;
            m.contents.settleDate = td + 2 * DAY_NS;
            m.dispatchToAll = true;
            for (Session s : List.copyOf(sessions)) if (s.user != null) s.send(m);
        }
    }

    /** The trade date (UTC midnight in ns) moves to the next day at the roll time. */
    long tradeDate(long ms) {
        long day = 86400000L;
        return Math.floorDiv(ms + day - rollSec * 1000L, day) * day * 1000000L;
    }

    /** Every tick each rate moves one minIncrement (up, then down) and each session gets its heartbeat and updates. */
    private void tick() {
        ticks++;
        for (Feed f : feeds.values()) for (Market m : f.markets) m.rate += ticks % 2 == 1 ? m.inc.toLong() : -m.inc.toLong();
        HeartbeatMessage hb = new HeartbeatMessage();
        hb.contents = new Heartbeat();
        hb.contents.activeFeeds = new int[0];
        hb.contents.timeApiServer = MFUtil.now();
        hb.feedSeqID = (1 << feeds.size()) - 1;
        for (Session s : List.copyOf(sessions)) if (s.user != null) s.tick(hb);
    }

    Market market(int feed, int mkt) {
        Feed f = feeds.get(feed);
        if (f != null) for (Market m : f.markets) if (m.id == mkt) return m;
        return null;
    }

    APIFeed[] config() {
        List<APIFeed> list = new ArrayList<>();
        for (Feed f : feeds.values()) {
            APIFeed a = new APIFeed();
            a.name = a.exchangeName = f.name;
            a.feedID = f.id;
            a.flags = f.flags;
            a.marketList = new APIMarket[f.markets.size()];
            for (int i = 0; i < a.marketList.length; i++) {
                Market m = f.markets.get(i);
                APIMarket x = a.marketList[i] = new APIMarket();
                x.marketID = m.id;
                x.name = m.name;
                x.feedID = m.feed;
                x.bigIncrement = m.big;
                x.minIncrement = m.inc;
            }
            list.add(a);
        }
        return list.toArray(new APIFeed[0]);
    }

    /** A bid one minIncrement below the rate and an offer one above it. */
    MktDataMessage md(Market m, boolean snap) {
        MktDataMessage x = new MktDataMessage();
        MarketView mv = x.mvd = new MarketView();
        mv.fmID = new FeedMarketID();
        mv.fmID.feedID = m.feed;
        mv.fmID.marketID = m.id;
        mv.timeExchange = mv.timeArrival = mv.timeHandler = mv.timeEnhanced = mv.timeApiServer = MFUtil.now();
        mv.isSnapshot = snap;
        MDUpdateAction a = snap ? MDUpdateAction.NEW : MDUpdateAction.CHANGE;
        mv.mdEntryList = new MDEntry[] {
                new MDEntry(new MFFloat(m.rate - m.inc.toLong()), new MFFloat(amount), MFFloat.NA, a, MDElement.LEVEL, Side.BID, (byte) 0, (short) 1, ""),
                new MDEntry(new MFFloat(m.rate + m.inc.toLong()), new MFFloat(amount), MFFloat.NA, a, MDElement.LEVEL, Side.OFR, (byte) 0, (short) 1, "")};
        x.fmIDsInBatch = new FeedMarketID[0];
        return x;
    }

    // ---- orders

    int seq(int feed) {
        Feed f = feeds.get(feed);
        return f == null ? 0 : ++f.seq;
    }

    /** Sends an order event to the user's session, if any, and keeps it for replay. */
    void ev(User u, int feed, int seq, IMessage m) {
        u.log.add(new Ev(feed, seq, m));
        if (u.session != null) u.session.send(m);
    }

    Order find(User u, long orderID, String clOrdID) {
        for (Order o : resting) if (o.user == u && (orderID != 0 ? o.id == orderID : o.clOrdID.equals(clOrdID))) return o;
        return null;
    }

    void submit(Order o) {
        received(o);
        Feed f = feeds.get(o.feed);
        RejectReason r = f == null || (f.flags & 1 << FeedFlag.TRADING.val) == 0 ? RejectReason.UNKNOWN_FEED
                : market(o.feed, o.mkt) == null ? RejectReason.UNKNOWN_MARKET
                : !MFFloat.isValid(o.amount) || o.amount.toLong() <= 0 ? RejectReason.INVALID_AMOUNT
                : o.type == OrderType.LIMIT && !MFFloat.isValid(o.price) ? RejectReason.INVALID_PRICE : null;
        if (r != null) {
            rejected(o, r, r.name());
            return;
        }
        submitted(o);
        execute(o);
    }

    /** Against the best acceptable live quote of a market maker if any, else against the stand-in's own rate. */
    void execute(Order o) {
        resting.remove(o);
        Side other = o.side == Side.BID ? Side.OFR : Side.BID;
        QReq best = null;
        MFQuote bq = null;
        for (QReq r : reqs) {
            if (r.qr.feedID != o.feed || r.qr.marketID != o.mkt || r.maker.session == null
                    || !r.maker.session.has(APIType.MARKET_MAKER_TRADING, o.feed, 0)) continue;
            for (MFQuote q : r.quotes) {
                if (q.side == other && q.amount.toLong() >= o.amount.toLong() && crosses(o, q.price.toLong())
                        && (bq == null || (o.side == Side.BID ? q.price.toLong() < bq.price.toLong() : q.price.toLong() > bq.price.toLong()))) {
                    best = r;
                    bq = q;
                }
            }
        }
        if (bq != null) {
            best.quotes.remove(bq);
            Pending p = new Pending();
            p.o = o;
            p.r = best;
            p.q = bq;
            p.deadline = System.currentTimeMillis() + makerMs;
            pending.add(p);
            NewOrderMessage m = new NewOrderMessage();
            NewOrder n = m.contents = new NewOrder();
            n.sequenceID = seq(o.feed);
            n.feedID = o.feed;
            n.marketID = o.mkt;
            n.isBaseSpecified = best.qr.isBaseSpecified;
            n.side = o.side;
            n.price = bq.price;
            n.amount = o.amount;
            n.ordType = o.type;
            n.partyID = o.user.name;
            n.clOrdID = o.clOrdID;
            n.orderID = n.execID = "";
            n.quoteID = bq.quoteID;
            n.quoteReqID = best.qr.quoteReqID;
            n.tradeDate = tradeDate;
            n.settlDate = best.qr.settlDate;
            n.timeExchange = n.timeHandler = n.timeApiServer = MFUtil.now();
            ev(best.maker, o.feed, n.sequenceID, m);
            return;
        }
        Market m = market(o.feed, o.mkt);
        long px = o.side == Side.BID ? m.rate + m.inc.toLong() : m.rate - m.inc.toLong();
        if (crosses(o, px)) {
            fill(o, o.amount, new MFFloat(px), "E" + ++nextExec);
            done(o);
        } else if (o.tif == TimeInForce.IOC || o.tif == TimeInForce.FOK) {
            canceled(o, "");
        } else {
            resting.add(o);
        }
    }

    static boolean crosses(Order o, long px) {
        return o.type == OrderType.MARKET || !MFFloat.isValid(o.price) || (o.side == Side.BID ? px <= o.price.toLong() : px >= o.price.toLong());
    }

    void modify(User u, ModifyOrder c) {
        Order o = find(u, c.orderID, c.clOrdID);
        if (o == null) {
            cancelRejected(u, c.feedID, c.marketID, c.orderID, c.clOrdID, c.clNewID, "unknown order", c.timeApiClient);
            return;
        }
        if (c.clNewID != null && !c.clNewID.isEmpty()) o.clOrdID = c.clNewID;
        if (MFFloat.isValid(c.amount) && c.amount.toLong() > 0) o.amount = c.amount;
        if (MFFloat.isValid(c.price)) o.price = c.price;
        o.tac = c.timeApiClient;
        received(o);
        submitted(o);
        execute(o);
    }

    void cancel(User u, CancelOrder c) {
        Order o = find(u, c.orderID, c.clOrdID);
        if (o == null) {
            cancelRejected(u, c.feedID, c.marketID, c.orderID, c.clOrdID, c.cxlID, "unknown order", c.timeApiClient);
        } else {
            resting.remove(o);
            o.tac = c.timeApiClient;
            canceled(o, c.cxlID);
        }
    }

    void cancelAll(User u, CancelAllOrder c) {
        for (Order o : List.copyOf(resting)) {
            if (o.user == u && o.feed == c.feedID) {
                resting.remove(o);
                canceled(o, c.cxlID);
            }
        }
    }

    /** The maker's answer to the order it was sent; null when there is none pending. */
    Pending answered(User mk, String clOrdID, String quoteReqID) {
        for (Pending p : pending) {
            if (p.r.maker == mk && p.o.clOrdID.equals(clOrdID) && p.r.qr.quoteReqID.equals(quoteReqID)) {
                pending.remove(p);
                return p;
            }
        }
        return null;
    }

    void accept(User mk, AcceptOrder a) {
        Pending p = answered(mk, a.clOrdID, a.quoteReqID);
        if (p == null) return;
        Order o = p.o;
        MFFloat amt = MFFloat.isValid(a.amount) && a.amount.toLong() > 0 && a.amount.toLong() < o.amount.toLong() ? a.amount : o.amount;
        String exec = a.execID == null || a.execID.isEmpty() ? "E" + ++nextExec : a.execID;
        fill(o, amt, p.q.price, exec);
        done(o);
        TradeCaptureAckMessage m = new TradeCaptureAckMessage();
        TradeCaptureAck c = m.contents = new TradeCaptureAck();
        c.feedID = o.feed;
        c.marketID = o.mkt;
        c.sequenceID = seq(o.feed);
        c.clOrdID = o.clOrdID;
        c.execID = exec;
        c.quoteReqID = a.quoteReqID;
        c.side = o.side;
        c.amount = amt;
        c.price = p.q.price;
        c.timeApiClient = a.timeApiClient;
        ev(mk, o.feed, c.sequenceID, m);
    }

    void reject(User mk, RejectOrder a) {
        Pending p = answered(mk, a.clOrdID, a.quoteReqID);
        if (p != null) rejected(p.o, RejectReason.REJECTED_BY_MAKER, a.text);
    }

    void received(Order o) {
        OrderReceivedMessage m = new OrderReceivedMessage();
        OrderReceived c = m.contents = new OrderReceived();
        c.feedID = o.feed;
        c.marketID = o.mkt;
        c.sequenceID = seq(o.feed);
        c.orderID = o.id;
        c.clOrdID = o.clOrdID;
        c.side = o.side;
        c.amount = o.amount;
        c.price = o.price;
        c.timeApiClient = o.tac;
        ev(o.user, o.feed, c.sequenceID, m);
    }

    void submitted(Order o) {
        OrderSubmittedMessage m = new OrderSubmittedMessage();
        OrderSubmitted c = m.contents = new OrderSubmitted();
        c.feedID = o.feed;
        c.marketID = o.mkt;
        c.sequenceID = seq(o.feed);
        c.orderID = o.id;
        c.clOrdID = o.clOrdID;
        c.side = o.side;
        c.amount = o.amount;
        c.price = o.price;
        c.timeApiClient = o.tac;
        ev(o.user, o.feed, c.sequenceID, m);
    }

    void rejected(Order o, RejectReason r, String text) {
        OrderRejectedMessage m = new OrderRejectedMessage();
        OrderRejected c = m.contents = new OrderRejected();
        c.feedID = o.feed;
        c.marketID = o.mkt;
        c.sequenceID = seq(o.feed);
        c.orderID = o.id;
        c.clOrdID = o.clOrdID;
        c.reason = r;
        c.text = text;
        c.timeApiClient = o.tac;
        ev(o.user, o.feed, c.sequenceID, m);
    }

    void canceled(Order o, String cxlID) {
        OrderCanceledMessage m = new OrderCanceledMessage();
        OrderCanceled c = m.contents = new OrderCanceled();
        c.feedID = o.feed;
        c.marketID = o.mkt;
        c.sequenceID = seq(o.feed);
        c.orderID = o.id;
        c.clOrdID = o.clOrdID;
        c.cxlID = cxlID;
        c.timeApiClient = o.tac;
        ev(o.user, o.feed, c.sequenceID, m);
    }

    void done(Order o) {
        OrderDoneMessage m = new OrderDoneMessage();
        OrderDone c = m.contents = new OrderDone();
        c.feedID = o.feed;
        c.marketID = o.mkt;
        c.sequenceID = seq(o.feed);
        c.orderID = o.id;
        c.clOrdID = o.clOrdID;
        c.timeApiClient = o.tac;
        ev(o.user, o.feed, c.sequenceID, m);
    }

    void cancelRejected(User u, int feed, int mkt, long orderID, String clOrdID, String cxlID, String text, long tac) {
        OrderCancelRejectedMessage m = new OrderCancelRejectedMessage();
        OrderCancelRejected c = m.contents = new OrderCancelRejected();
        c.feedID = feed;
        c.marketID = mkt;
        c.sequenceID = seq(feed);
        c.orderID = orderID;
        c.clOrdID = clOrdID;
        c.cxlID = cxlID;
        c.text = text;
        c.timeApiClient = tac;
        ev(u, feed, c.sequenceID, m);
    }

    /** A TradeCapture to the order's owner and a DropCopy to every other session subscribed to TRADING on the feed. */
    void fill(Order o, MFFloat amt, MFFloat px, String execID) {
        TradeCaptureMessage m = new TradeCaptureMessage();
        TradeCapture c = m.contents = new TradeCapture();
        c.feedID = o.feed;
        c.marketID = o.mkt;
        c.sequenceID = seq(o.feed);
        c.orderID = o.id;
        c.clOrdID = o.clOrdID;
        c.execID = execID;
        c.side = o.side;
        c.amount = amt;
        c.price = px;
        c.timeApiClient = o.tac;
        ev(o.user, o.feed, c.sequenceID, m);
        for (Session s : List.copyOf(sessions)) {
            if (s.user == null || s.user == o.user || !s.has(APIType.TRADING, o.feed, 0)) continue;
            DropCopyMessage d = new DropCopyMessage();
            DropCopy x = d.contents = new DropCopy();
            x.feedID = o.feed;
            x.marketID = o.mkt;
            x.sequenceID = seq(o.feed);
            x.orderID = o.id;
            x.clOrdID = o.clOrdID;
            x.execID = execID;
            x.side = o.side;
            x.amount = amt;
            x.price = px;
            ev(s.user, o.feed, x.sequenceID, d);
        }
    }

    // ---- market makers

    void requestQuotes(User mk, Feed f) {
        for (Market m : f.markets) {
            QReq r = new QReq();
            r.maker = mk;
            r.expires = System.currentTimeMillis() + expiryMs;
            QuoteRequest q = r.qr = new QuoteRequest();
            q.feedID = f.id;
            q.marketID = m.id;
            q.isBaseSpecified = true;
            q.quoteReqID = "QR" + ++nextReq;
            q.amount = new MFFloat(amount);
            q.side = Side.BOTH;
            q.settlDate = tradeDate + 2 * DAY_NS;
            q.timeApiServer = q.timeHandler = MFUtil.now();
            reqs.add(r);
            QuoteRequestMessage x = new QuoteRequestMessage();
            x.contents = q;
            mk.session.send(x);
        }
    }

    QReq req(User mk, String quoteReqID) {
        for (QReq r : reqs) if (r.maker == mk && r.qr.quoteReqID.equals(quoteReqID)) return r;
        return null;
    }

    void ack(User mk, int feed, int mkt, String quoteReqID, QuoteStatus st, String text) {
        MassQuoteAckMessage m = new MassQuoteAckMessage();
        MassQuoteAck c = m.contents = new MassQuoteAck();
        c.feedID = feed;
        c.marketID = mkt;
        c.quoteReqID = quoteReqID;
        c.status = st;
        c.text = text;
        c.timeApiServer = c.timeHandler = MFUtil.now();
        if (mk.session != null) mk.session.send(m);
    }

    // ---- admin

    void toAdmins(IMessage m) {
        for (Session s : List.copyOf(sessions)) if (s.user != null && s.user.type == UserType.ADMIN) s.send(m);
    }

    /** Applies one setRisk batch: a snapshot replaces all, limits replace by limitID, usages by group, feed, market and settlTime (added to for __doDelta__). */
    RiskResponseMessage applyRisk(List<TradeLimitDataMessage> parts) {
        String id = parts.get(0).contents.clDataID;
        boolean delta = id.startsWith("__doDelta__");
        List<RiskLimitStatus> ls = new ArrayList<>();
        List<RiskUsageStatus> us = new ArrayList<>();
        for (TradeLimitDataMessage p : parts) {
            TradeLimitData d = p.contents;
            if (d.isSnapshot) {
                limits.clear();
                states.clear();
            }
            for (TradeLimit l : d.groupLimits) {
                limits.removeIf(x -> x.limitID.equals(l.limitID));
                limits.add(l);
                RiskLimitStatus s = new RiskLimitStatus();
                s.limitID = l.limitID;
                s.groupName = l.groupName;
                s.feedID = l.feedID;
                s.marketID = l.marketID;
                s.reason = "";
                ls.add(s);
            }
            for (TradeState t : d.groupStates) {
                for (TradeState o : List.copyOf(states)) {
                    if (!o.groupName.equals(t.groupName) || o.feedID != t.feedID || o.marketID != t.marketID || o.settlTime != t.settlTime) continue;
                    states.remove(o);
                    if (delta) {
                        t.boughtBase = add(o.boughtBase, t.boughtBase);
                        t.soldBase = add(o.soldBase, t.soldBase);
                        t.boughtCounter = add(o.boughtCounter, t.boughtCounter);
                        t.soldCounter = add(o.soldCounter, t.soldCounter);
                        t.pendingBoughtBase = add(o.pendingBoughtBase, t.pendingBoughtBase);
                        t.pendingSoldBase = add(o.pendingSoldBase, t.pendingSoldBase);
                    }
                }
                states.add(t);
                RiskUsageStatus s = new RiskUsageStatus();
                s.user = t.groupName;
                s.settlDate = t.settlTime;
                s.feedID = t.feedID;
                s.marketID = t.marketID;
                s.reason = "";
                us.add(s);
            }
        }
        RiskResponseMessage r = new RiskResponseMessage();
        r.contents = new RiskResponse();
        r.contents.clRequestID = id;
        r.contents.limitStatus = ls.toArray(new RiskLimitStatus[0]);
        r.contents.usageStatus = us.toArray(new RiskUsageStatus[0]);
        return r;
    }

    static MFDecimal add(MFDecimal a, MFDecimal b) {
        return !MFDecimal.isValid(b) ? a : !MFDecimal.isValid(a) ? b
                : MFDecimal.valueOf(new BigDecimal(a.toString()).add(new BigDecimal(b.toString())).toPlainString());
    }

    /** The whole risk state as one snapshot. */
    TradeLimitDataMessage riskState(String clDataID) {
        TradeLimitDataMessage m = new TradeLimitDataMessage();
        TradeLimitData d = m.contents = new TradeLimitData();
        d.clDataID = clDataID;
        d.isSnapshot = true;
        d.userHierarchy = users.values().stream().map(u -> {
            TradeHierarchy h = new TradeHierarchy();
            h.userName = u.name;
            h.groupNames = u.groups;
            return h;
        }).toArray(TradeHierarchy[]::new);
        d.groupLimits = limits.toArray(new TradeLimit[0]);
        d.groupStates = states.toArray(new TradeState[0]);
        List<MarketRate> rates = new ArrayList<>();
        for (Feed f : feeds.values()) {
            for (Market mk : f.markets) {
                MarketRate r = new MarketRate();
                r.marketID = mk.id;
                r.settlTime = tradeDate + 2 * DAY_NS;
                r.rate = new MFFloat(mk.rate).toString();
                rates.add(r);
            }
        }
        d.marketRates = rates.toArray(new MarketRate[0]);
        return m;
    }
}
