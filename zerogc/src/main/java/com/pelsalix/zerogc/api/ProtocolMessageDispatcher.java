package com.pelsalix.zerogc.api;

/** Routes a message to its handle overload; Protocol is the one implementation. */
interface ProtocolMessageDispatcher {
    void dispatch(IMessage imsg, IMessageHandler handler);
}
