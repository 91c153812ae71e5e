package com.pelsalix.zerogc.api;

/**
 * Mutable text that decoding refills in place. Equality, hash and order go by content, so a
 * reused instance can look up a key stored as another instance.
 */
public final class MFString {
    final StringBuilder chars = new StringBuilder();

    public MFString() {
    }

    public MFString(String s) {
        chars.append(s);
    }

    public MFString(MFString src) {
        chars.append(src.chars);
    }

    public void reset() {
        chars.setLength(0);
    }

    public void append(CharSequence s) {
        chars.append(s);
    }

    public int length() {
        return chars.length();
    }

    public boolean isEmpty() {
        return chars.length() == 0;
    }

    /** Overwrites this text with src's, keeping this instance. */
    public void deepCopy(MFString src) {
        chars.setLength(0);
        chars.append(src.chars);
    }

    public int compareTo(MFString rhs) {
        return chars.compareTo(rhs.chars);
    }

    @Override
    public boolean equals(Object rhs) {
        return rhs instanceof MFString && chars.compareTo(((MFString) rhs).chars) == 0;
    }

    /** The same value String.hashCode gives for this text. */
    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < chars.length(); i++) {
            h = 31 * h + chars.charAt(i);
        }
        return h;
    }

    @Override
    public String toString() {
        return chars.toString();
    }
}
