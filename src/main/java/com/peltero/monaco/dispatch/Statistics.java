/*
 * Counts message events in five windows: a week, a day, 12 hours, an hour and 15 minutes. inc
 * bumps the same counter in every window, and log writes each window's counts to a logger named
 * for it. roll zeroes any window whose boundary has passed. Counts are cleared only inside roll,
 * so they keep growing until roll runs after a boundary.
 */
package com.peltero.monaco.dispatch;

import org.apache.log4j.Logger;

public class Statistics {
    /**
     * Indexes into Period.stats, sized by MAX; any other value makes inc throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int DISPATCHED = 0;
    public static final int PROCESSED = 1;
    public static final int IGNORED = 2;
    public static final int REJECTED = 3;
    public static final int ERRORS = 4;
    public static final int INBOUND = 5;

    private static final int MAX = 6;

    static class Period {
        long [] stats = new long [MAX];
        String label;
        long interval, roll;
        private Logger log;

        public Period (int minutes, String label) {
            // The 1000L makes the product a long; a week is 10080 × 60 × 1000 = 604,800,000 ms.
            this.interval = minutes * 60 * 1000L;
            this.label = label;
            this.log = Logger.getLogger (Statistics.class.getName() + "#" + label);

            // roll starts at 0, so this first call always sets a boundary and clears the counters.
            roll ();
        }

        public synchronized void roll () {
            long now = System.currentTimeMillis ();
            if (roll < now) {
                // The next multiple of interval after now, counted from the epoch in UTC. For an
                // hour, now = 7,200,500 gives 7,200,000 + 3,600,000 = 10,800,000.
                roll = ((now / interval) * interval) + interval;
                for (int i = 0; i < stats.length; i++)
                    stats [i] = 0;
            }
        }

        public synchronized void inc (int type) {
            stats [type]++;
        }

        public synchronized void log () {
            log.info ("Dispatched " + stats [DISPATCHED]);
            log.info ("Processed  " + stats [PROCESSED]);
            log.info ("Ignored    " + stats [IGNORED]);
            log.info ("Rejected   " + stats [REJECTED]);
            log.info ("Errors     " + stats [ERRORS]);
            log.info ("Inbound    " + stats [INBOUND]);
        }
    }

    /**
     * Longest window first, which is also the order log reports them in.
     */
    private static Period [] periods = {
        new Period (60 * 24 * 7, "week"),
        new Period (60 * 24, "day"),
        new Period (60 * 12, "12-hours"),
        new Period (60 * 1, "hour"),
        new Period (15, "15-minutes"),
    };

    public static void inc (int type) {
        for (int i = 0; i < periods.length; i++) {
            Period period = periods [i];
            period.inc (type);
        }
    }

    public static void log () {
        for (int i = 0; i < periods.length; i++) {
            Period period = periods [i];
            period.log ();
        }
    }

    public static void roll () {
        for (int i = 0; i < periods.length; i++) {
            Period period = periods [i];
            period.roll ();
        }
    }
}
