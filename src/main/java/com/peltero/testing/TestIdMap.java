/*
 * Load test for the unique id generator and its id map, run alone or as several coordinated
 * processes. main strips the -i, -nproc and -testsize options into static fields and builds the
 * ProcessSynchronizer, then hands the remaining arguments to MobilizerRunner so testIdMapping can
 * read them. testIdMapping runs a fixed series of phases. Each phase starts with a barrier call
 * under its own name and runs a TimedTest that records the ids returned for a set of test objects.
 * After each phase, showStats prints the change in the global generator's counters and returns the
 * new snapshot as the next baseline.
 */
package com.peltero.testing;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.utils.IdMapEngine;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.text.DecimalFormat;
import java.util.Random;

/*
 * TestIdMap
 *
 * Exercises the unique id generator and its id map.  Several instances of the
 * test can run together (-i <procno> -nproc <count>); the individual instances
 * are coordinated using the ProcessSynchronizer class.
 */
public class TestIdMap extends MobilizerTestCase
{
    /**
     * Process number from -i; only the values 1 to 3 change the access stride in testIdMapping.
     */
    private static int instanceNum = 0;
    /**
     * Process count from -nproc; main turns 0 into 1 only when -i is also absent, otherwise it
     * exits with the usage message.
     */
    private static int instanceTotal = 0;
    /**
     * Number of objects in each test set and the size of every TimedTest result array; also the
     * modulus that keeps each phase's index in range.
     */
    private static int maxTestSize = 5000;
    /**
     * Assigned only in main, before the runner starts; testIdMapping calls barrier on it at the
     * start of each phase.
     */
    private static ProcessSynchronizer syncer;

    public TestIdMap(String name)
    {
        super(name);
    }

    public void testIdMapping() throws Exception
    {
        // Baseline for the first showStats delta; each later call replaces it with the snapshot
        // just printed.
        UniqueIdGenerator.Stats prevStats = new UniqueIdGenerator.Stats();
        // Captured before this test requests any id; the first purge below receives it.
        PKTimestamp startTime = new PKTimestamp();
        try
        {
            User user = new User("dummy", "pass", "nodomain");
            user.setSyncId(new PPKPersonnelClient().getUniqueId());

            Log log = new Log(user);
            log.setUser(user);

            Session session = Mobilizer.getInstance().createSession(log, user);
            IdMapEngine idmapper = UniqueIdGenerator.getGlobalIdMapper();

            idmapper.setPageoutInterval(1000);
            idmapper.setPageinInterval(5000);

            // ggen is the global instance and ugen the one obtained for this session; the first
            // two phases use ugen and every later phase uses ggen.
            final UniqueIdGenerator ggen = UniqueIdGenerator.getGlobalInstance();
            final UniqueIdGenerator ugen = UniqueIdGenerator.getUserInstance(session);

            System.out.println("Stats for startup:");
            prevStats = showStats(prevStats, ggen.getStats());

            // testobjs is refilled twice below, while multitestobjs holds the values maxTestSize
            // to 2*maxTestSize-1, so the multi-process phase asks for ids of objects whose values
            // differ from every earlier phase.
            final Object[] testobjs = new Object[maxTestSize];
            final Object[] multitestobjs = new Object[maxTestSize];

            for(int i=0; i < maxTestSize; i++) {
                testobjs[i] = new TestObjA(i);
                multitestobjs[i] = new TestObjA(i + maxTestSize);
            }
            //
            // prime skip values give each instance a different interleaved multi-object access
            //
            int multiskip = 1;
            // Instance 1 strides by 79, instance 2 by 23, instance 3 by 37 and any other instance
            // by 1. Each stride is coprime with the default size of 5000, so maxTestSize
            // iterations visit every index once. With stride 23, i = 1 gives index 23 and i = 218
            // gives 5014 % 5000 = 14. A size that shares a factor with the stride would revisit
            // some indices and skip others.
            switch (instanceNum) {
                case 1: multiskip = 79; break;
                case 2: multiskip = 23; break;
                case 3: multiskip = 37; break;
            }

            // Each phase begins with a barrier call under its own name, which coordinates the
            // processes through ProcessSynchronizer before the timed work starts.
            syncer.barrier("uidcreate");
            // a maxiter of -1 runs a TimedTest without an iteration limit, bounded only by its time limit.

            // the "testobjs" referred to in the loops below are used to make sure that identical
            // objects generate identical ids.
            TimedTest t_uid0 = new TimedTest("uid create", maxTestSize, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ugen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            // Stops after maxTestSize calls or 5 seconds, whichever comes first; if time runs out,
            // the later result slots stay 0, and only the first niter slots take part in the
            // comparison.
            t_uid0.run();
            prevStats = showStats(prevStats, ggen.getStats());

            syncer.barrier("uidretest");
            // Runs for the full 5 seconds with no iteration limit, wrapping over the same objects;
            // each pass overwrites slot a, so results hold the ids from the last pass over each
            // object.
            TimedTest t_uid1 = new TimedTest("uid retest", -1, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ugen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            t_uid1.run();
            // Compares only the slots that both runs filled and reports just the first index where
            // the ids differ.
            t_uid1.compareResults(t_uid0);
            prevStats = showStats(prevStats, ggen.getStats());

            final int skipval = multiskip;
            syncer.barrier("multi");
            // Uses the shared global generator with this process's stride, so concurrent processes
            // request the same objects in different orders. The 100 ms sleep on every 20th call
            // gives 250 sleeps for 5000 iterations, which is 25 seconds of pause within the 30
            // second limit.
            TimedTest t_multi = new TimedTest("gid multiproc", maxTestSize, 30000) {
                public void iteration(int i) throws Exception{
                    int a = (i*skipval) % maxTestSize;
                    results[a] = ggen.getUniqueId(session.getLog(), multitestobjs[a]);
                    if (i % 20 == 0) {
                        checkedSleep(100);
                    }
                }
            };
            t_multi.run();
            prevStats = showStats(prevStats, ggen.getStats());

            syncer.barrier("gidprev");
            // Requests global ids for the first object set, which until now had ids only from the
            // user generator.
            TimedTest t_gidPrev = new TimedTest("gid from previous", -1, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ggen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            t_gidPrev.run();
            prevStats = showStats(prevStats, ggen.getStats());

            syncer.barrier("gidpurge");
            // The first purge takes the time recorded before any id was requested here; the second
            // purge below uses the current time.
            idmapper.purge(startTime);
            TimedTest t_gidOldPurge = new TimedTest("gid after purge old", -1, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ggen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            t_gidOldPurge.run();
            prevStats = showStats(prevStats, ggen.getStats());

            syncer.barrier("gidpurge2");
            idmapper.purge(new PKTimestamp());
            TimedTest t_gidNewPurge = new TimedTest("gid after purge new", -1, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ggen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            t_gidNewPurge.run();
            prevStats = showStats(prevStats, ggen.getStats());

            // cycle with objects of random values.
            Random random = new Random(System.currentTimeMillis());
            // Replaces the first set with objects carrying clock-seeded random values, so each run
            // draws new values and two slots can hold equal values.
            for(int i=0; i < maxTestSize; i++) {
                testobjs[i] = new TestObjA(random.nextInt());
            }

            syncer.barrier("gidran0");
            TimedTest t_gidRan0 = new TimedTest("gid create", maxTestSize, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ggen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            t_gidRan0.run();
            prevStats = showStats(prevStats, ggen.getStats());

            syncer.barrier("gidran1");
            TimedTest t_gidRan1 = new TimedTest("gid retest", -1, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ggen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            t_gidRan1.run();
            // The same check as the earlier retest, now for the random-valued objects.
            t_gidRan1.compareResults(t_gidRan0);
            prevStats = showStats(prevStats, ggen.getStats());

            for(int i=0; i < maxTestSize; i++) {
                // Refilled in reverse, so slot 0 gets maxTestSize-1 and the last slot gets 0.
                // TestObjB has the same fields as TestObjA, so this phase requests ids for a
                // different class carrying the same values.
                testobjs[i] = new TestObjB(maxTestSize-i-1);
            }

            syncer.barrier("gidb");
            TimedTest t_gidB = new TimedTest("gid retest, class B", -1, 5000) {
                public void iteration(int i) throws Exception{
                    int a = i % maxTestSize;
                    results[a] = ggen.getUniqueId(session.getLog(), testobjs[a]);
                }
            };
            t_gidB.run();
            prevStats = showStats(prevStats, ggen.getStats());

            // A ten second pause before the last snapshot, so the final counters include writes
            // done after the phases end.
            checkedSleep(10000);
            System.out.println("Stats after final pause for writebehind:");
            prevStats = showStats(prevStats, ggen.getStats());
        }
        catch (Exception e)
        {
            // Printed here and rethrown so the test runner still records the failure.
            System.err.println("TestIdMap exception: " + e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Prints the change in accesses, cache hits, client reads and client writes between two
     * snapshots, and returns after, which callers store as the next baseline.
     */
    public UniqueIdGenerator.Stats showStats(UniqueIdGenerator.Stats before, UniqueIdGenerator.Stats after)
    {
        System.out.println("  accesses:       " + (after.naccess - before.naccess));
        System.out.println("  cache hits:     " + (after.ncachehit - before.ncachehit));
        System.out.println("  client reads:   " + (after.nclientread - before.nclientread));
        System.out.println("  client writes:  " + (after.nclientwrite - before.nclientwrite));
        System.out.println("");

        return after;
    }

    static private void usageAndExit()
    {
        System.err.println("Usage:  TestIdMap -i <procno> -nproc <count> -testsize <size>");
        System.exit(1);
    }

    static Class testIdMapClass;

    //
    // Interpose a preprocessing stage to extract certain params from the
    // arguments:
    //
    public static void main(String[] args)
    {
        // Consumes only leading option-value pairs. The first unrecognised option, or fewer than
        // two remaining arguments, stops the scan, and the rest go to MobilizerRunner. For -i 2
        // -nproc 3 -v, instanceNum becomes 2, instanceTotal becomes 3 and args becomes {-v}.
        while (args.length >= 2) {
            if (args[0].equals("-testsize")) {
                maxTestSize = Integer.parseInt(args[1]);
            } else if (args[0].equals("-i")) {
                instanceNum = Integer.parseInt(args[1]);
            } else if (args[0].equals("-nproc")) {
                instanceTotal = Integer.parseInt(args[1]);
            } else {
                break;
            }

            // shorten arglist to process
            String[] newargs = new String[args.length - 2];
            System.arraycopy(args, 2, newargs, 0, args.length - 2);
            args = newargs;
        }
        // With neither -i nor -nproc the test runs as a single instance; -i alone leaves the count
        // at 0 and ends in the usage message.
        if (instanceTotal == 0 && instanceNum == 0) {
            instanceTotal = 1;
        }
        if (instanceTotal == 0) {
            usageAndExit();
        }
        try {
            // Built before the runner starts so the barrier calls in the test can use it; a
            // failure ends the process with status 1.
            syncer = new ProcessSynchronizer(instanceNum, instanceTotal);
        } catch (Exception e) {
            System.out.println("Could not synchronize: " + e);
            System.exit(1);
        }
        // The class object is looked up once and cached in testIdMapClass.
        MobilizerRunner.run(args,
                            testIdMapClass == null
                            ? (testIdMapClass = classForName("com.peltero.testing.TestIdMap"))
                            : testIdMapClass);
    }

    /**
     * Base for one timed phase, where subclasses implement iteration and store ids into results at
     * their own index. run calls iteration with 0, 1, 2 and so on until maxiter calls or maxmillis
     * milliseconds. A maxiter of -1 becomes Integer.MAX_VALUE with an array of maxTestSize, so
     * only time limits the phase and iterations must index modulo maxTestSize.
     */
    abstract static class TimedTest {
        String name;
        int maxiter;
        long maxmillis;
        long[] results;
        /**
         * Count of iterations started in the last run; compareResults uses it to bound the
         * comparison.
         */
        int niter = 0;
        public TimedTest(String name, int maxiter, long maxmillis) {
            this.name = name;
            this.maxiter = maxiter;
            this.maxmillis = maxmillis;
            if (maxiter == -1) {
                this.maxiter = Integer.MAX_VALUE;
                this.results = new long[maxTestSize];
            } else {
                this.results = new long[maxiter];
            }
        }

        public abstract void iteration(int i) throws Exception;
        public long[] getResultsArray() { return results; }

        public void run() {
            System.out.println("===================\n" + name);
            long starttime = System.currentTimeMillis();
            long endtime = starttime + maxmillis;
            // Reset so that a second run counts from 0 again.
            niter = 0;
            // An exception from iteration ends the loop early, but the timing and summary are
            // still printed; niter includes the call that threw, since it is incremented before
            // the call.
            try {
                while (System.currentTimeMillis() < endtime &&
                       niter < maxiter) {
                    iteration(niter++);
                }
            } catch (Exception e) {
                System.out.println(name + ": terminated, exception: " + e);
                e.printStackTrace();
            }
            long actual = System.currentTimeMillis() - starttime;
            float avg = 0.0f;
            if (niter != 0) {
                // Milliseconds divided by iterations, then by 1000, gives seconds per iteration:
                // 5000 ms over 2500 iterations prints 0.0020.
                avg = actual / (float) niter / 1000.0f;    // avg sec/iteration
            }
            DecimalFormat format = new DecimalFormat ("######0.0000");
            System.out.println("  " + format.format(avg) + "s/iter ("  + niter + " iter)");
            // niter can exceed the array length when maxiter was -1; summarizeResults clamps it.
            summarizeResults(results, niter);
            System.out.println("");
        }

        /**
         * Counts how the ids fall into runs in which each value is the previous one plus one. prev
         * starts at Integer.MIN_VALUE, so the first element opens a run. For 10, 11, 12, 20, 21
         * there are 2 runs and 3 in-sequence steps out of 5, which gives 60% and the ranges (10 -
         * 12) and (20 - 21).
         */
        static void summarizeResults(long[] results, int total) {
            long prev = Integer.MIN_VALUE;
            int nSequences = 0;
            int inSequence = 0;
            if (results.length < total) {
                total = results.length;
            }
            for (int i = 0; i < total; i++) {
                if (results[i] == prev + 1) {
                    inSequence++;
                } else {
                    nSequences++;
                }
                prev = results[i];
            }
            int pct = (inSequence * 100) / total;
            // A single run covering all values has only total-1 in-sequence steps, which the
            // integer formula would show below 100, so it is forced to 100.
            if (inSequence + 1 == total) {
                pct = 100;
            }
            String msg = "  resulting numbers start at "+results[0]+", "+pct+"% organization ";
            if (pct == 100) {
                msg += "("+results[0]+" - "+results[total-1]+")";
            } else {
                msg += "("+inSequence + "/" + total + " in sequence)";
                // Ranges are listed only when there are at most 10 runs; each break closes the
                // previous range with results[i-1] and opens the next with results[i].
                if (nSequences <= 10) {
                    msg += ":\n    ("+results[0]+" - ";
                    prev = Integer.MIN_VALUE;
                    for (int i = 0; i < total; i++) {
                        if (results[i] != prev + 1 && i != 0) {
                            msg += ""+results[i-1]+")\n    ("+results[i]+" - ";
                        }
                        prev = results[i];
                    }
                    msg += ""+results[total-1]+")";
                }
            }
            System.out.println(msg);
        }

        /**
         * Checks the first min(this.niter, that.niter) slots and prints a FAIL line at the first
         * mismatch only; it prints rather than throws.
         */
        public void compareResults(TimedTest that) {
            int count = this.niter;
            if (that.niter < count) {
                count = that.niter;
            }
            for (int i = 0; i < count; i++) {
                if (this.results[i] != that.results[i]) {
                    System.out.println("*** FAIL: unexpected difference at element "+i);
                    break;
                }
            }
        }
    }

    /**
     * An interrupt ends the whole process with status 1 instead of returning early.
     */
    private static void checkedSleep(int millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
            System.out.println("Thread.sleep interrupted");
            System.exit(1);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so that callers need
     * not declare it.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
