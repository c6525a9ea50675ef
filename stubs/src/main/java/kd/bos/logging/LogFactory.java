// Stand-in for the host platform's log factory (kd.bos): logs through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg) {
            logger.info(msg);
        }

        @Override
        public void info(String format, Object... args) {
            if (logger.isLoggable(Level.INFO)) {
                logger.info(format(format, args));
            }
        }

        @Override
        public void error(String msg) {
            logger.severe(msg);
        }

        static String format(String format, Object[] args) {
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int argIdx = 0;
            int at;
            while (args != null && argIdx < args.length && (at = format.indexOf("{}", from)) >= 0) {
                sb.append(format, from, at).append(args[argIdx++]);
                from = at + 2;
            }
            return sb.append(format.substring(from)).toString();
        }
    }
}
