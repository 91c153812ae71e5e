package com.pelsalix.api;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** One line per record: time, level, logger, message; then the stack trace if any. */
public class LogFormatter extends Formatter {
    @Override
    public String format(LogRecord r) {
        StringWriter out = new StringWriter();
        out.write(String.format("%1$tF %1$tT.%1$tL %2$s %3$s: %4$s%n",
                r.getMillis(), r.getLevel(), r.getLoggerName(), formatMessage(r)));
        if (r.getThrown() != null) {
            r.getThrown().printStackTrace(new PrintWriter(out));
        }
        return out.toString();
    }
}
