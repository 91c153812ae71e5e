/*
 * Gives compareTo helpers for longs, booleans, MFFloats and Strings, each returning a negative,
 * zero or positive result in the usual Comparator sense.
 */
package com.pelsalix.api;

/** Field comparisons for compareTo; a null sorts before any value. */
class ComparatorUtil {
    static int compareTo(long a, long b) { return Long.compare(a, b); }
    static int compareTo(boolean a, boolean b) { return Boolean.compare(a, b); }

    static int compareTo(MFFloat a, MFFloat b) {
        // Two nulls give Boolean.compare(false, false) = 0, and a null a against a non-null b
        // gives -1. Two non-null MFFloats are ordered by their toLong values.
        return a == null || b == null ? Boolean.compare(a != null, b != null) : Long.compare(a.toLong(), b.toLong());
    }

    static int compareTo(String a, String b) {
        return a == null || b == null ? Boolean.compare(a != null, b != null) : a.compareTo(b);
    }
}
