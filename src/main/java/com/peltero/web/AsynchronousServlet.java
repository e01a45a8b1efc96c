package com.peltero.web;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.ThreadPool;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs at most one execute per lock at a time. Extra requests are rejected, not queued.
 */
public abstract class AsynchronousServlet extends HttpServlet {

    protected abstract Mutex getLock(HttpServletRequest request);

    private void performTask(HttpServletRequest request, HttpServletResponse response) throws IOException, PelteRoException {

        try {
            // acquire lock
            final Mutex lock = getLock(request);
            // A zero timeout never waits: if the task is still running, the request is rejected at
            // once.
            if (lock.attempt(0)) {
                boolean submitted = false;
                try {
                // get params
                final Map params = new HashMap();
                // Parameters are copied because the background task runs after the request has
                // been answered.
                params.putAll(request.getParameterMap());

                // respond no matter what
                respond(request, response);

                // run; pass in lock so it can release
                ThreadPool pool = Mobilizer.getInstance().getLowThreadPool();
                pool.executeRunnable(new Runnable() {
                    public void run() {
                        try {
                            execute(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failures are printed and rethrown on the pool thread, not sent to
                            // the client.
                            throw new RuntimeException("Error executing servlet: " + e.getMessage());
                        } finally {
                            // Only the background task releases the lock, whether execute succeeds
                            // or fails.
                            lock.release();
                        }
                    }
                }, null);
                submitted = true;
                } finally {
                    // The lock is handed to the background task only once it has been submitted.
                    if (!submitted) {
                        lock.release();
                    }
                }
            } else {
                reject(request, response);
            }
        } catch (Exception e) {
            throw new PelteRoException(e);
        }
    }

    /**
     * Override to change the message sent back to the client when the request is being processed.
     */
    protected void respond(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // respond
        response.setContentType("text/html");
        Writer out = response.getWriter();
        out.write("SUCCESS: command has been received and is currently processing.");
        out.flush();
    }

    /**
     * Override to change the message sent back to the client when the request is rejected because it is currently being processed.
     */
    protected void reject(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // respond
        response.setContentType("text/xml");
        Writer out = response.getWriter();
        out.write("WARNING: this command is currently running.  try again later.");
        out.flush();
    }

    /**
     * Override to do actual processing work when this servlet is engaged. This is a background task; you will not be able to write to
     * the response.
     */
    protected abstract void execute(Map parameters) throws IOException, ServletException, PelteRoException;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            performTask(request, response);
        } catch (PelteRoException e) {
            throw new ServletException(e);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            performTask(request, response);
        } catch (PelteRoException e) {
            throw new ServletException(e);
        }
    }

}
