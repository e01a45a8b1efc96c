package com.peltero.pkutils;

/**
 * The logging calls the utilities make, whatever logger stands behind them.
 */
public interface UserLog
{
    boolean isDebugEnabled();

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);
}
