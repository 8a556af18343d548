/* Stand-in for KNIME Analytics Platform's NodeLogger: formats the message and hands it to java.util.logging. */
package org.knime.core.node;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class NodeLogger {

    private final Logger logger;

    private NodeLogger(final Logger logger) {
        this.logger = logger;
    }

    public static NodeLogger getLogger(final Class<?> c) {
        return new NodeLogger(Logger.getLogger(c.getName()));
    }

    public void debugWithFormat(final String format, final Object... args) {
        log(Level.FINE, format, args);
    }

    public void infoWithFormat(final String format, final Object... args) {
        log(Level.INFO, format, args);
    }

    public void warnWithFormat(final String format, final Object... args) {
        log(Level.WARNING, format, args);
    }

    private void log(final Level level, final String format, final Object... args) {
        if (logger.isLoggable(level)) {
            logger.log(level, String.format(format, args));
        }
    }

}
