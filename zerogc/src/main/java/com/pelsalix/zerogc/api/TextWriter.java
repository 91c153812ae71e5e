package com.pelsalix.zerogc.api;

/**
 * Builds the text of toString: push opens a level, newfield puts ", " before every field but
 * the first of its level, pop closes the level.
 */
public class TextWriter {
    /** What pop restores: whether the enclosing level had no field yet. */
    public static class State {
        final boolean first;

        State(boolean first) {
            this.first = first;
        }
    }

    private final StringBuffer target;
    private boolean first = true;

    public TextWriter(StringBuffer target, boolean indent, int margin) {
        this.target = target;
    }

    public State push(String open, boolean flat) {
        target.append(open);
        final State s = new State(first);
        first = true;
        return s;
    }

    public void pop(String close, State s) {
        target.append(close);
        first = s.first;
    }

    public void newfield() {
        if (!first) target.append(", ");
        first = false;
    }

    public void write_raw(String s) { target.append(s); }
    /** A null prints "null". */
    public void write(MFString s) { target.append(s); }
    public void write(long v) { target.append(v); }
    public void write(boolean v) { target.append(v); }
}
