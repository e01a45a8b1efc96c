/*
 * Adapts a Log4j Logger to the UserLog interface: every method passes its message and optional
 * Throwable unchanged to the same-named Logger method, so levels and appenders are those
 * configured for the wrapped logger.
 */
package com.peltero.pkutils;

import org.apache.log4j.Logger;

/**
 * Provides an implementation of UserLog using Log4j.
 */
public class Log4jBridge implements UserLog
{
    /**
     * Must be non-null, since every method calls it directly.
     */
    private Logger log;

    /** Construct a UserLog implementation that logs by calling into Log4j. */
    public Log4jBridge(Logger log)
    {
        this.log = log;
    }

    public boolean isDebugEnabled()
    {
        return log.isDebugEnabled();
    }

    public void debug(Object message)
    {
        log.debug(message);
    }

    public void debug(Object message, Throwable t)
    {
        log.debug(message, t);
    }

    public void info(Object message)
    {
        log.info(message);
    }

    public void info(Object message, Throwable t)
    {
        log.info(message, t);
    }

    public void error(Object message)
    {
        log.error(message);
    }

    public void error(Object message, Throwable t)
    {
        log.error(message, t);
    }
}
