package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.ThreadPool;
import com.peltero.central.ThreadWaiter;
import com.peltero.central.Threadable;
import com.peltero.monaco.jbr.JbrDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

/**
 * Base class for handlers that run callbacks in Hibernate sessions.
 */
public abstract class MonacoHandler
{
    protected BackendSession bsess;
    protected Log log;
    protected SessionFactory hsessFactory;

    public MonacoHandler(BackendSession bsess)
    {
        // Defaults to the Jbr database; MrnMappingHandler passes the WL2 factory instead.
        this(bsess, JbrDatabase.getSessionFactory());
    }

    public MonacoHandler(BackendSession bsess, SessionFactory hsessFactory)
    {
        this.bsess = bsess;
        this.hsessFactory = hsessFactory;
        this.log = bsess.getLog();
    }

    // Runs the callback in a new session, which is always closed afterwards
    public final void exec(MonoExec callback, SemanticStack ss) throws PelteRoException
    {
        Session hsess = null;
        try {
            try {
                hsess = hsessFactory.openSession();
                callback.execCallBack(hsess, ss);
            }
            finally {
                if (hsess != null) hsess.close();
                hsess = null;
            }
        }
        catch (HibernateException ex) {
            // Wraps Hibernate failures, including one from close, as PelteRoException.
            throw new PelteRoException(ex);
        }
    }

    // Chunking execution method. Primarily useful for concurrent processing of
    // hibernate queries.
    // Splits the items into up to 'concurrency' lists of 'chunkSize' items; once
    // all lists are full, further items are spread over them in turn.
    // Each list is run in its own session on the low thread pool.
    public final void exec(ChunkExec callback, Iterator iter, int chunkSize, int concurrency, SemanticStack ss) throws PelteRoException
    {
        // Build buckets
        ArrayList[] buckets = new ArrayList[concurrency];
        // Example: 7 items, chunkSize 2, concurrency 3 give [1,2,7] [3,4] [5,6].
        int bucketIndex = 0;
        // concurrency must be at least 1; the first bucket always exists, so an empty iterator
        // still runs one empty bucket.
        ArrayList bucket = buckets[bucketIndex] = new ArrayList();
        while (iter.hasNext()) {
            // Put an item in a bucket
            Object obj = iter.next();
            
			// Move on to the next bucket if the current is full
            if (bucket.size() >= chunkSize) {
                if (++bucketIndex < buckets.length) {
                    bucket = buckets[bucketIndex];
                    if (bucket == null) {
                        buckets[bucketIndex] = bucket = new ArrayList();
                    }
                }
                else {
                    // Wrap around to the first bucket
                    bucketIndex = 0;
                    bucket = buckets[bucketIndex];
                }
            }

            bucket.add(obj);
        }

		// Do the work of handling the buckets in separate threads
        ThreadWaiter waiter = new ThreadWaiter(this.getClass().getName());
        for (bucketIndex=0; bucketIndex<buckets.length; bucketIndex++) {
            bucket = buckets[bucketIndex];

            // Buckets never reached stay null and get no task.
            if (bucket != null)
                doBucket(waiter, bucket, callback, ss);
        }
        // Blocks until every bucket's task has finished.
        waiter.waitAll();
    }

    private void doBucket(ThreadWaiter waiter, final ArrayList bucket, final ChunkExec callback, final SemanticStack ss) throws PelteRoException
    {
        ThreadPool pool = Mobilizer.getInstance().getLowThreadPool();
        // Each task opens and closes its own session, so no session is shared between threads.
        pool.execute(waiter, new Threadable() {
            public void run() throws Exception
            {
                Session hsess = null;
                try {
                    hsess = hsessFactory.openSession();
                    callback.execCallBack(hsess, bucket, ss);
                }
                finally {
                    if (hsess != null) hsess.close();
                    hsess = null;
                }
            }
        }, null);
    }
}
