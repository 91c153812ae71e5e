// A stand-in for the venue's API server, not the real server: one client connection and its answers.
package venue.standin;

import com.pelsalix.api.*;
import venue.standin.VenueStandIn.Feed;
import venue.standin.VenueStandIn.Market;
import venue.standin.VenueStandIn.Order;
import venue.standin.VenueStandIn.QReq;
import venue.standin.VenueStandIn.User;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One connection: its frames are decoded and dispatched to the handlers here, its answers buffered until the loop flushes them. */
final class Session extends IMessageHandler {
    final VenueStandIn v;
    final SocketChannel ch;
    final ProtoByteBuffer in = new ProtoByteBuffer(1 << 20, false), out = new ProtoByteBuffer(1 << 20, false);
    boolean open = true;
    User user;
    int id;
    final List<Subscription> subs = new ArrayList<>();
    final Map<Integer, BatchRegisterMessage> batches = new LinkedHashMap<>();
    final List<TradeLimitDataMessage> riskParts = new ArrayList<>();

    Session(VenueStandIn v, SocketChannel ch) {
        this.v = v;
        this.ch = ch;
    }

    /** Until login only ClientConnect and RuThere are answered. */
    void read() throws IOException {
        if (ch.read(in.byteBuffer) < 0) {
            close();
            return;
        }
        in.flip();
        while (open && in.readMessageHeader()) {
            int end = in.position() + in.msgLen;
            IMessage m = Protocol.create(in.msgType, in);
            in.byteBuffer.position(end);
            if (m != null && (user != null || m.getMsgType() == ClientConnectMessage.ID || m.getMsgType() == RuThereMessage.ID)) {
                Protocol.dispatch(m, this);
            }
        }
        in.compact();
    }

    void send(IMessage m) {
        if (open && !Protocol.serialize(m, out)) {
            System.out.println("session " + id + ": out buffer full, closing");
            close();
        }
    }

    void flush() {
        if (!open || out.position() == 0) return;
        out.flip();
        try {
            ch.write(out.byteBuffer);
        } catch (IOException e) {
            close();
            return;
        }
        out.compact();
    }

    void close() {
        if (!open) return;
        open = false;
        try {
            ch.close();
        } catch (IOException e) {
            // closing anyway
        }
        v.sessions.remove(this);
        if (user != null && user.session == this) {
            user.session = null;
            v.reqs.removeIf(r -> r.maker == user);
        }
    }

    boolean has(APIType t, int feed, int mkt) {
        for (Subscription s : subs) if (s.apiType == t && s.feedID == feed && s.marketID == mkt) return true;
        return false;
    }

    /** Heartbeat, an update per market data subscription and the batches whose markets were all updated. */
    void tick(HeartbeatMessage hb) {
        send(hb);
        for (Subscription s : subs) if (s.apiType == APIType.MARKETDATA) send(v.md(v.market(s.feedID, s.marketID), false));
        List<Integer> done = new ArrayList<>();
        for (BatchRegisterMessage b : batches.values()) {
            boolean all = true;
            for (int m : b.marketIDList) all &= has(APIType.MARKETDATA, b.feedID, m);
            if (all) done.add(b.batchDefID);
        }
        if (!done.isEmpty()) {
            BatchesCompletedMessage c = new BatchesCompletedMessage();
            c.batchesCompleted = done.stream().mapToInt(Integer::intValue).toArray();
            send(c);
        }
    }

    // ---- login and liveness

    @Override
    protected void handle(ClientConnectMessage m) {
        User u = v.users.get(m.user);
        ConnectionResponse r = u == null ? ConnectionResponse.FAILED_INVALID_USER
                : !u.password.equals(m.password) ? ConnectionResponse.FAILED_INVALID_PASSWORD
                : u.locked ? ConnectionResponse.FAILED_USER_LOCKED
                : v.systemLocked && u.type != UserType.ADMIN ? ConnectionResponse.FAILED_SYSTEM_LOCKED
                : u.session != null ? ConnectionResponse.FAILED_USER_ALREADY_CONNECTED : ConnectionResponse.SUCCESS;
        ConnectResponseMessage c = new ConnectResponseMessage();
        c.connectionResponse = r;
        c.text = r.name();
        if (r != ConnectionResponse.SUCCESS) {
            send(c);
            return;
        }
        user = u;
        u.session = this;
        c.sessionID = id = ++v.nextSession;
        c.userType = u.type;
        send(c);
        ConfigMessage cfg = new ConfigMessage();
        cfg.feedsList = v.config();
        send(cfg);
        for (Feed f : v.feeds.values()) {
            LastSequenceIDMessage l = new LastSequenceIDMessage();
            l.feedID = f.id;
            l.sequenceID = f.seq;
            send(l);
        }
        if (u.type == UserType.ADMIN) send(v.riskState(""));
    }

    @Override
    protected void handle(ClientDisconnectMessage m) {
        close();
    }

    @Override
    protected void handle(RuThereMessage m) {
        ImHereMessage r = new ImHereMessage();
        r.dpdSeqNo = m.dpdSeqNo;
        r.timeApiClient = m.timeApiClient;
        r.timeApiServer = MFUtil.now();
        send(r);
    }

    @Override
    protected void handle(InsertLogMessage m) {
        System.out.println("[" + user.name + "] " + m.level + ": " + m.description);
    }

    // ---- subscriptions and market data

    @Override
    protected void handle(SubscribeMessage m) {
        Subscription s = m.sub;
        Feed f = v.feeds.get(s.feedID);
        Market mk = v.market(s.feedID, s.marketID);
        String err = f == null ? "unknown feed " + s.feedID
                : s.apiType != APIType.MARKETDATA ? (s.apiType == APIType.TRADING && (f.flags & 1 << FeedFlag.TRADING.val) == 0 ? "no trading on feed " + f.name : null)
                : mk == null ? "unknown market " + s.marketID
                : (f.flags & 1 << FeedFlag.MARKET_DATA.val) == 0 ? "no market data on feed " + f.name : null;
        event(s, err == null ? SubscriptionStatus.ENABLED : SubscriptionStatus.ERROR, err == null ? "" : err);
        if (err != null) return;
        if (!has(s.apiType, s.feedID, s.marketID)) subs.add(s);
        if (s.apiType == APIType.MARKETDATA) send(v.md(mk, true));
        if (s.apiType == APIType.MARKET_MAKER_PRICING) v.requestQuotes(user, f);
    }

    @Override
    protected void handle(UnsubscribeMessage m) {
        unsubscribe(m.sub.apiType, m.sub.feedID, m.sub.marketID);
    }

    @Override
    protected void handle(UnsubscribeAllMessage m) {
        for (Subscription s : List.copyOf(subs)) unsubscribe(s.apiType, s.feedID, s.marketID);
    }

    private void unsubscribe(APIType t, int feed, int mkt) {
        for (Subscription s : List.copyOf(subs)) {
            if (s.apiType != t || s.feedID != feed || s.marketID != mkt) continue;
            subs.remove(s);
            event(s, SubscriptionStatus.DISABLED, "");
            if (t == APIType.MARKET_MAKER_PRICING) v.reqs.removeIf(r -> r.maker == user && r.qr.feedID == feed);
        }
    }

    private void event(Subscription s, SubscriptionStatus st, String reason) {
        SubscriptionEventMessage e = new SubscriptionEventMessage();
        e.contents = new SubscriptionEvent();
        e.contents.sub = s;
        e.contents.status = st;
        e.contents.reason = reason;
        send(e);
    }

    @Override
    protected void handle(RequestSnapshotMessage m) {
        for (int id : m.markets) {
            Market mk = v.market(m.feedID, id);
            if (mk != null) send(v.md(mk, true));
        }
    }

    @Override
    protected void handle(BatchRegisterMessage m) {
        batches.put(m.batchDefID, m);
    }

    @Override
    protected void handle(BatchUnregisterMessage m) {
        batches.remove(m.batchDefID);
    }

    // ---- orders

    @Override
    protected void handle(SubmitOrderMessage m) {
        SubmitOrder c = m.contents;
        Order o = new Order();
        o.user = user;
        o.feed = c.feedID;
        o.mkt = c.marketID;
        o.id = c.orderID;
        o.tac = c.timeApiClient;
        o.clOrdID = c.clOrdID;
        o.side = c.side;
        o.amount = c.amount;
        o.price = c.price;
        o.type = c.ordType;
        o.tif = c.timeInForce;
        v.submit(o);
    }

    @Override
    protected void handle(ModifyOrderMessage m) {
        v.modify(user, m.contents);
    }

    @Override
    protected void handle(CancelOrderMessage m) {
        v.cancel(user, m.contents);
    }

    @Override
    protected void handle(CancelAllOrderMessage m) {
        v.cancelAll(user, m.contents);
    }

    @Override
    protected void handle(ReplayMessage m) {
        for (VenueStandIn.Ev e : user.log) {
            if (e.feed() == m.feedID && e.seq() >= m.first && (m.last == -1 || e.seq() <= m.last)) send(e.msg());
        }
        ReplayDoneMessage d = new ReplayDoneMessage();
        d.contents = new ReplayDone();
        d.contents.feedID = m.feedID;
        send(d);
    }

    // ---- market maker

    @Override
    protected void handle(MassQuoteMessage m) {
        MFMassQuote c = m.contents;
        QReq r = v.req(user, c.quoteReqID);
        if (r == null) {
            v.ack(user, c.feedID, c.marketID, c.quoteReqID, QuoteStatus.REJECTED, "unknown quoteReqID");
            return;
        }
        r.quotes.clear();
        for (MFQuote q : c.quotes) {
            if (q.side != Side.BOTH && MFFloat.isValid(q.price) && MFFloat.isValid(q.amount) && q.amount.toLong() > 0) r.quotes.add(q);
        }
        r.quoted = true;
        v.ack(user, c.feedID, c.marketID, c.quoteReqID, QuoteStatus.ACCEPTED, r.quotes.size() + " quotes");
    }

    @Override
    protected void handle(CancelQuoteMessage m) {
        CancelQuote c = m.contents;
        for (QReq r : v.reqs) {
            if (r.maker != user || (c.type == QuoteCancelType.CANCEL_FOR_SYMBOL ? r.qr.feedID != c.feedID || r.qr.marketID != c.marketID
                    : c.type == QuoteCancelType.CANCEL_ALL_QUOTES && c.quoteReqID.isEmpty() ? r.qr.feedID != c.feedID
                    : !r.qr.quoteReqID.equals(c.quoteReqID))) continue;
            int n = r.quotes.size();
            r.quotes.removeIf(q -> c.type != QuoteCancelType.CANCEL_QUOTE_SPECIFIED_IN_QUOTE_ID || q.quoteID.equals(c.quoteID));
            v.ack(user, r.qr.feedID, r.qr.marketID, r.qr.quoteReqID, QuoteStatus.CANCELED, (n - r.quotes.size()) + " quotes canceled");
        }
    }

    @Override
    protected void handle(RejectQuoteRequestMessage m) {
        RejectQuoteRequest c = m.contents;
        QReq r = v.req(user, c.quoteReqID);
        if (r != null) v.reqs.remove(r);
        v.ack(user, c.feedID, c.marketID, c.quoteReqID, QuoteStatus.REJECTED, r == null ? "unknown quoteReqID" : c.reason + " " + c.text);
    }

    @Override
    protected void handle(AcceptOrderMessage m) {
        v.accept(user, m.contents);
    }

    @Override
    protected void handle(RejectOrderMessage m) {
        v.reject(user, m.contents);
    }

    // ---- admin

    @Override
    protected void handle(LockUserMessage m) {
        LockUser c = m.contents;
        User u = v.users.get(c.username);
        boolean system = "SYSTEM_UNLOCK".equals(c.clRequestID) && "*Whisperer*".equals(c.username);
        boolean ok = user.type == UserType.ADMIN && (system || u != null);
        String text = user.type != UserType.ADMIN ? "not an admin" : !ok ? "unknown user"
                : (system ? "system " : "user " + u.name + " ") + (c.locked ? "locked" : "unlocked") + " by " + user.name;
        if (ok) {
            if (system) v.systemLocked = c.locked;
            else u.locked = c.locked;
            EventReportMessage e = new EventReportMessage();
            e.contents = new EventReport();
            e.contents.text = text;
            e.contents.timeApiServer = MFUtil.now();
            v.toAdmins(e);
        }
        LockResponseMessage r = new LockResponseMessage();
        r.contents = new LockResponse();
        r.contents.clRequestID = c.clRequestID;
        r.contents.locked = c.locked;
        r.contents.username = c.username;
        r.contents.text = text;
        send(r);
    }

    /** A setRisk batch is applied once its last part (numRemainingMessages 0) is in. */
    @Override
    protected void handle(TradeLimitDataMessage m) {
        if (user.type != UserType.ADMIN) return;
        riskParts.add(m);
        if (m.contents.numRemainingMessages > 0) return;
        RiskResponseMessage r = v.applyRisk(riskParts);
        riskParts.clear();
        send(r);
        v.toAdmins(v.riskState(r.contents.clRequestID));
    }
}
