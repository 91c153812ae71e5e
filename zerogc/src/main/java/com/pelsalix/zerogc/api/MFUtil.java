package com.pelsalix.zerogc.api;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Various static utility methods
 *
 */
public class MFUtil {
   /** Whether a certain MDElement represents a pure element. */
   public static boolean isPure(final MDElement el) {
      // Only LEVEL counts as pure.
      return el==MDElement.LEVEL;
   }
   static final ITimeSource TIME_SOURCE = new RealTimeSource();
   /** Wall-clock time in nanoseconds, with millisecond resolution */
   public static long now() {
      // Scales milliseconds to nanoseconds, so 1500 ms becomes 1500000000 and the last six digits
      // are always zero.
      return System.currentTimeMillis() * 1000000L;
   }
   
   /** Monotonic nanosecond counter, only meaningful for measuring intervals */
   public static long nowRelativeNs() {
      // The origin is arbitrary, so only the difference between two readings means anything; never
      // compare it with now().
      return System.nanoTime();
   }
   
   /** Whether a certain MDElement represents a struct. */
   public static boolean isStruct(final MDElement el) {
      return el==MDElement.AMOUNT_CONS || el==MDElement.SPREAD_CONS || el==MDElement.LOCAL_BEST || el==MDElement.EXCHANGE_BEST;
   }
   /** Whether a certain MDElement represents a trade. */
   public static boolean isTrade(final MDElement el) {
      return el==MDElement.LAST_TRADE || el==MDElement.LAST_TRADE_NO_SIDE || el == MDElement.WORST_TRADE;
   }
   
   static Logger getLogger(final String name) {
      final Logger logger = Logger.getLogger(name);
      // A handler is attached only when the logger has none, so repeated calls for one name do not
      // stack console handlers. Parent handlers are turned off so records are not printed twice.
      if (logger.getHandlers().length < 1) {
         logger.setUseParentHandlers(false);
   
         final Formatter fmtr = new LogFormatter();
         final Handler loghandler = new ConsoleHandler();
         loghandler.setFormatter(fmtr);
         loghandler.setLevel(Level.ALL);
         logger.addHandler(loghandler);
      }
      return logger;
   }
}
