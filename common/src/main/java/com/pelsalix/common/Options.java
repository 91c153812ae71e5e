package com.pelsalix.common;

/**
 * Settings shared by both API flavours, read once per client from Java system properties:
 * MFDevLogDebugMessages (log every message sent and received), MFStayConnectedAfterBufferFull
 * (keep the connection when a message does not fit the out buffer), MFSocketSendBufferSize and
 * MFSocketReceiveBufferSize (socket buffer sizes in bytes; 0 or unset leaves the system default).
 */
public class Options {

    private final boolean devLogDebugMessages;
    private final boolean stayConnectedAfterBufferFull;
    private final int socketSendBufferSize;
    private final int socketReceiveBufferSize;

    private Options() {
        devLogDebugMessages = Boolean.parseBoolean(System.getProperty("MFDevLogDebugMessages"));
        stayConnectedAfterBufferFull = Boolean.parseBoolean(System.getProperty("MFStayConnectedAfterBufferFull"));
        socketSendBufferSize = Integer.getInteger("MFSocketSendBufferSize", 0);
        socketReceiveBufferSize = Integer.getInteger("MFSocketReceiveBufferSize", 0);
    }

    public static Options create() {
        return new Options();
    }

    public boolean isDevLogDebugMessages() {
        return devLogDebugMessages;
    }

    public boolean isStayConnectedAfterBufferFull() {
        return stayConnectedAfterBufferFull;
    }

    public int getSocketSendBufferSize() {
        return socketSendBufferSize;
    }

    public int getSocketReceiveBufferSize() {
        return socketReceiveBufferSize;
    }
}
