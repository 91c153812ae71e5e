package com.pelsalix.zerogc.api;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** One line per record: time, level, logger, message. */
public class LogFormatter extends Formatter {
    @Override
    public String format(LogRecord r) {
        return String.format("%1$tF %1$tT.%1$tL %2$s %3$s: %4$s%n",
                r.getMillis(), r.getLevel(), r.getLoggerName(), formatMessage(r));
    }
}
