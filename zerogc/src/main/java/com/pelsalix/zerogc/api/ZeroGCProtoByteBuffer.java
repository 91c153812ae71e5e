package com.pelsalix.zerogc.api;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A ByteBuffer with the message framing: an int body length, an int type code, then the body.
 * Big-endian. An MFString goes as an int count of UTF-8 bytes and the bytes, an MFFloat as its
 * raw long; ASCII text and numbers are read and written without allocating.
 */
public final class ZeroGCProtoByteBuffer {
    public final ByteBuffer byteBuffer;
    public int msgType, msgLen;
    /** Where the frame opened by initializeMessage starts. */
    private int start;

    public ZeroGCProtoByteBuffer(int size, boolean direct) {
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
        start = byteBuffer.position();
        byteBuffer.putInt(0).putInt(type);
    }

    public void finalizeMessage() {
        byteBuffer.putInt(start, byteBuffer.position() - start - 8);
    }

    /**
     * True, with msgLen and msgType set and the position at the first body byte, only when the
     * whole frame is in the buffer; otherwise nothing is consumed.
     */
    public boolean readMessageHeader() {
        final int p = byteBuffer.position();
        if (byteBuffer.remaining() < 8 || byteBuffer.remaining() - 8 < byteBuffer.getInt(p)) {
            return false;
        }
        msgLen = byteBuffer.getInt(p);
        msgType = byteBuffer.getInt(p + 4);
        byteBuffer.position(p + 8);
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
    public void putBoolean(boolean v) { byteBuffer.put((byte) (v ? 1 : 0)); }
    public int getLength() { return byteBuffer.getInt(); }
    public void putLength(int n) { byteBuffer.putInt(n); }

    public void getMFFloat(MFFloat target) { target.value = byteBuffer.getLong(); }

    /** A null goes out as NA. */
    public void putMFFloat(MFFloat v) { byteBuffer.putLong(v == null ? MFFloat.NA.value : v.value); }

    /** Refills target in place; the ASCII head is copied byte by byte, any rest is decoded. */
    public void getMFString(MFString target) {
        final int n = byteBuffer.getInt();
        final int p = byteBuffer.position();
        target.reset();
        int i = 0;
        while (i < n && byteBuffer.get(p + i) >= 0) {
            target.chars.append((char) byteBuffer.get(p + i++));
        }
        byteBuffer.position(p + i);
        if (i < n) {
            final byte[] rest = new byte[n - i];
            byteBuffer.get(rest);
            target.chars.append(new String(rest, StandardCharsets.UTF_8));
        }
    }

    /** A null goes out as count 0. */
    public void putMFString(MFString s) {
        if (s == null) {
            byteBuffer.putInt(0);
            return;
        }
        final StringBuilder c = s.chars;
        final int n = c.length();
        int i = 0;
        while (i < n && c.charAt(i) < 0x80) {
            i++;
        }
        if (i < n) {
            final byte[] b = c.toString().getBytes(StandardCharsets.UTF_8);
            byteBuffer.putInt(b.length).put(b);
            return;
        }
        byteBuffer.putInt(n);
        for (i = 0; i < n; i++) {
            byteBuffer.put((byte) c.charAt(i));
        }
    }
}
