/*
 * Times work in two separate ways. start and stop, or add, build up a total and a count for
 * averaging, while punch records the first and latest punch times for elapsed.
 */
package com.peltero.utils;

/**
 * Simple little stopwatch.
 */
public class StopWatch {
    private long total = 0L;
    private long startTime = 0L;
    private long endTime = 0L;

    private int ntimes;

    private String name;

    public StopWatch(String name)
    {
        this.name = name;
    }
    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        total += (System.currentTimeMillis() - startTime);
        ntimes++;
    }

    public void add(long duration) {
        total += duration;
        ntimes++;
    }

    public long total() {
        return total;
    }

    public long times() {
        return ntimes;
    }

    public long avg() {
        // This is an integer average in milliseconds, truncated: a total of 10 over 3 timings
        // gives 3, and -1 means nothing has been timed yet.
        if(ntimes > 0)
            return total()/times();
        return -1;
    }

    public String toString() {
        return "StopWatch " + name + "\ttotal:" + total + "\ttimes:" + ntimes + "\taverage:" + avg();
    }

    public synchronized void punch()
    {
        long now = System.currentTimeMillis();
        // A zero start time marks the first punch, and this field is shared with start().
        if (startTime == 0)
            startTime = now;
        endTime = now;
    }

    public synchronized long elapsed() {
        return (endTime - startTime);
    }
}
