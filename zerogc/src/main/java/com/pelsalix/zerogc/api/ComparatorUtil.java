/*
 * Static helpers that order fields for the message compareTo methods.
 */
package com.pelsalix.zerogc.api;

/** Field comparisons for compareTo; a null sorts before any value. */
class ComparatorUtil {
    static int compareTo(long a, long b) { return Long.compare(a, b); }
    static int compareTo(boolean a, boolean b) { return Boolean.compare(a, b); }

    static int compareTo(MFFloat a, MFFloat b) {
        // If either side is null, null sorts first: compareTo(null, x) is Boolean.compare(false,
        // true), which is -1.
        return a == null || b == null ? Boolean.compare(a != null, b != null) : Long.compare(a.value, b.value);
    }

    static int compareTo(MFString a, MFString b) {
        return a == null || b == null ? Boolean.compare(a != null, b != null) : a.compareTo(b);
    }
}
