package com.pelsalix.api;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Byte buffer with the wire codec. A frame is an int body length, an int message type, then the
 * body; all values are big-endian. A put past the capacity throws BufferOverflowException.
 */
public class ProtoByteBuffer {
    public ByteBuffer byteBuffer;
    /** Set by readMessageHeader. */
    public int msgType, msgLen;
    private int msgStart;

    public ProtoByteBuffer(int size, boolean direct) {
        byteBuffer = direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
    }

    public int position() { return byteBuffer.position(); }
    public int limit() { return byteBuffer.limit(); }
    public int remaining() { return byteBuffer.remaining(); }
    public void flip() { byteBuffer.flip(); }
    public void compact() { byteBuffer.compact(); }
    public void clear() { byteBuffer.clear(); }

    /** Writes the header with a zero length; finalizeMessage fills the length in. */
    public void initializeMessage(int type) {
        msgStart = byteBuffer.position();
        byteBuffer.putInt(0);
        byteBuffer.putInt(type);
    }

    public void finalizeMessage() {
        byteBuffer.putInt(msgStart, byteBuffer.position() - msgStart - 8);
    }

    /**
     * True, with msgLen and msgType set and the position at the body, only when the whole frame
     * is in the buffer; otherwise nothing is consumed.
     */
    public boolean readMessageHeader() {
        int pos = byteBuffer.position();
        if (byteBuffer.remaining() < 8 || byteBuffer.remaining() - 8 < byteBuffer.getInt(pos)) {
            return false;
        }
        msgLen = byteBuffer.getInt();
        msgType = byteBuffer.getInt();
        return true;
    }

    public int getInt() { return byteBuffer.getInt(); }
    public void putInt(int v) { byteBuffer.putInt(v); }
    public long getLong() { return byteBuffer.getLong(); }
    public void putLong(long v) { byteBuffer.putLong(v); }
    public short getShort() { return byteBuffer.getShort(); }
    public void putShort(short v) { byteBuffer.putShort(v); }
    public byte getByte() { return byteBuffer.get(); }
    public void putByte(byte v) { byteBuffer.put(v); }
    public boolean getBoolean() { return byteBuffer.get() != 0; }
    public void putBoolean(boolean v) { byteBuffer.put((byte)(v ? 1 : 0)); }
    public int getLength() { return byteBuffer.getInt(); }
    public void putLength(int n) { byteBuffer.putInt(n); }

    /** UTF-8 bytes after an int count; null goes out as count 0 and reads back as "". */
    public String getString() {
        byte[] b = new byte[byteBuffer.getInt()];
        byteBuffer.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public void putString(String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        byteBuffer.putInt(b.length);
        byteBuffer.put(b);
    }

    /** The raw fixed-point long; NA reads back as the MFFloat.NA instance, null goes out as NA. */
    public MFFloat getMFFloat() {
        long raw = byteBuffer.getLong();
        return raw == MFFloat.NA.toLong() ? MFFloat.NA : new MFFloat(raw);
    }

    public void putMFFloat(MFFloat f) {
        byteBuffer.putLong((f == null ? MFFloat.NA : f).toLong());
    }
}
