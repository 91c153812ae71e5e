package com.pelsalix.zerogc.api;

import com.pelsalix.common.InternalUtils;
import com.pelsalix.common.Options;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.logging.Logger;

/**
 * One TCP connection with a 1 MiB inbound and a 1 MiB outbound buffer. The buffers are reused
 * across connects.
 */
public class SocketManagerImpl implements SocketManager {

    private static final Logger LOGGER = MFUtil.getLogger("com.pelsalix.zerogc.api");
    static final String SEND_BUFFER_FULL_CANNOT_SEND_MESSAGE = "Send buffer full. Cannot send message.";
    /**
     * 1024 * 1024 = 1,048,576 bytes per buffer.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final ProtocolCodec protocolCodec;
    private final Options options;

    private SocketChannel channel;

    private final ZeroGCProtoByteBuffer inBuffer;
    private final ZeroGCProtoByteBuffer outBuffer;

    SocketManagerImpl(ProtocolCodec protocolCodec, Options options) {
        this.protocolCodec = protocolCodec;
        this.options = options;

        inBuffer = new ZeroGCProtoByteBuffer(BUFFER_SIZE, true);
        outBuffer = new ZeroGCProtoByteBuffer(BUFFER_SIZE, true);
    }

    @Override
    public void connect(MFString host, int port) throws IOException {
        // Both buffers are reset so bytes left from a previous connection are neither read nor
        // resent.
        clearBuffers();

        InetSocketAddress address =
                new InetSocketAddress(host.toString(), port);
        channel = SocketChannel.open();
        // Disables Nagle so small messages go out at once rather than being held for coalescing.
        channel.socket().setTcpNoDelay(true);
        InternalUtils.setSocketBufferSizes(channel.socket(), options);
        channel.connect(address);
    }

    @Override
    public void disconnect() throws IOException {
        if (null != channel) {
            try {
                channel.socket().close();
            } finally {
                // The channel is dropped even if close throws, so a later connect starts fresh.
                channel = null;
            }
        }
    }

    @Override
    public void send(IMessage message) throws MFException {
        // first flush the outbuffer to try and get some space
        if (outBuffer.position() > 0) {
            flushOutBuffer();
        }
        // if the buffer is still too full then throw exception to say no can do
        if (outBuffer.position() > 0) {
            // At most one message is pending at a time. If earlier bytes are still unsent, the new
            // message is refused rather than appended.
            throw new MFException(SEND_BUFFER_FULL_CANNOT_SEND_MESSAGE, APIResult.BUFFER_FULL);
        }
        this.protocolCodec.serialize(message, outBuffer);
        // then flush the new msg to try and get the client API to send it out
        flushOutBuffer();
    }

    @Override
    public IMessage readNextMessage(int messagesRead) throws MFException {
        if (0 == messagesRead) {
            fillBuffer();
            // flip inbuffer for reading only on the first read of a batch
            inBuffer.flip();
        }
        IMessage iMessage = decodeMessage();
        if (null == iMessage) {
            // A partial message is moved to the front of the buffer and completed by the next
            // read.
            inBuffer.compact();
        }
        return iMessage;
    }

    private void fillBuffer() throws MFException {
        int numBytesRead;
        try {
            numBytesRead = channel.read(inBuffer.byteBuffer);
        } catch (Exception e) {
            throw new MFException(e);
        }

        // check for anomalous conditions
        if ((0 == numBytesRead) && (0 == inBuffer.remaining())) {
            throw new MFException("Receive buffer full.", APIResult.BUFFER_FULL);

        } else if (-1 == numBytesRead) {
            throw new MFException("Connection closed (EOF).", APIResult.SOCKERR_READING);
        }
    }

    private void clearBuffers() {
        inBuffer.byteBuffer.clear();
        outBuffer.byteBuffer.clear();
    }

    private IMessage decodeMessage() throws MFException {
        // if the entire message header isn't received yet we just return
        if (!inBuffer.readMessageHeader()) return null;

        IMessage msg = protocolCodec.recycleZeroGCInstance(inBuffer.msgType, inBuffer);
        if (null != msg) {
            return msg;
        }

        // decoding failed, discard everything received so far
        inBuffer.clear();
        throw new MFException("Could not decode message! MsgLen=" + inBuffer.msgLen + ", MsgType=" + inBuffer.msgType, APIResult.PROTOCOL_ERROR);
    }

    private void flushOutBuffer() throws MFException {
        // flip this outBuffer to read mode
        outBuffer.flip();
        // write this to our socket so client API picks it up
        try {
            // A single write may send only part of the buffer. compact keeps the rest at the
            // front, and the next send sees a nonzero position.
            channel.write(outBuffer.byteBuffer);
        } catch (IOException e) {
            outBuffer.clear();  // if the write failed the msg is lost, so bin the buffer
            throw new MFException("Could not write to the socket.", APIResult.SOCKERR_WRITING);
        }
        outBuffer.compact();
    }
}
