package com.pelsalix.zerogc.api;

import java.io.IOException;

/** The socket and its buffers. */
interface SocketManager {
    void connect(MFString host, int port) throws IOException;

    void disconnect() throws IOException;

    void send(IMessage message) throws MFException;

    /**
     * The next decoded message of this pass, or null when the pass is over. messagesRead is the
     * count read so far in the pass; at 0 the socket is read first.
     */
    IMessage readNextMessage(int messagesRead) throws MFException;
}
