package com.pelsalix.common;

import java.io.IOException;
import java.net.Socket;

public class InternalUtils {

    /** Applies the socket buffer sizes of the options; a size of 0 keeps the system default. */
    public static void setSocketBufferSizes(Socket socket, Options options) throws IOException {
        if (options.getSocketSendBufferSize() > 0) {
            socket.setSendBufferSize(options.getSocketSendBufferSize());
        }
        if (options.getSocketReceiveBufferSize() > 0) {
            socket.setReceiveBufferSize(options.getSocketReceiveBufferSize());
        }
    }
}
