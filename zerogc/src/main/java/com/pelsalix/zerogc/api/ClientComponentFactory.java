package com.pelsalix.zerogc.api;

import com.pelsalix.common.Options;

/** Wires the connection stack MFMarketMaker runs on. */
class ClientComponentFactory {
    /** One Protocol serves as the socket's codec and as the dispatcher. */
    static ConnectionManager buildConnectionManager(IMessageHandler handler, MFString hostname1, int port1,
            MFString hostname2, int port2, MFString username, MFString password, Options options) {
        final Protocol protocol = new Protocol();
        return new ConnectionManagerImpl(hostname1, port1, hostname2, port2, username, password, handler,
                protocol, new SocketManagerImpl(protocol, options), new PingHandlerImpl(), options);
    }

    static SubscriptionHelper buildSubscriptionHelper() {
        return new SubscriptionHelper();
    }
}
