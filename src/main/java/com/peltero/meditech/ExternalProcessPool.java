package com.peltero.meditech;

import com.peltero.utils.StopWatch;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class is responsible for handling pools of external processes, keyed
 * by executable path and port. Every launched process connects back to a
 * local listener on its port, and that socket is then used to talk to it.
 * <b>Note</b> that because we launch these processes, we are also
 * responsible for cleaning all of them up.
 * <p>
 * Each pool limits the number of processes that may run at one time for
 * its path and port.
 */
public class ExternalProcessPool {
	/**
	 * All three flags start on; setDebug switches them together.
	 */
	static boolean debug = true;
	static boolean netDebug = true;
	static boolean procDebug = true;

	public static void setDebug(boolean loud) {
		debug = loud;
		netDebug = loud;
		procDebug = loud;
	}

	static TimeZone local = TimeZone.getDefault();
	static SimpleDateFormat datetime = new SimpleDateFormat("MM/dd HH:mm");
	static SimpleDateFormat hourtime = new SimpleDateFormat("HH:mm:ss.SSS") {
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};
	static {
		datetime.setTimeZone(local);
		hourtime.setTimeZone(local);
	}

	/**
	 * The number of milliseconds to wait for a launched process to connect
	 * back to the listener.
	 */
	public static int EXEC_WAIT_TIMEOUT = 15 * 1000;
	/**
	 * The number of different times to try when setting up a process. To be
	 * specific, this number determines the number of tries to execute the
	 * process. If something has failed after this many tries, an exception is
	 * thrown.
	 */
	public static int EXEC_MAX_TRIES = 4;
	/**
	 * The number of milliseconds to wait for a reply from the child process
	 * before really giving up.
	 */
	public static int REPLY_WAIT_TIMEOUT = 300000; // 5 mins

	/**
	 * Only sockets accepted after this call get the new timeout.
	 */
	public static void setReplyTimeout(int timeout) {
		REPLY_WAIT_TIMEOUT = timeout;
	}

	/**
	 * A process allocated from a ProcessPool, together with the socket it
	 * connected back on.
	 */
	public static class Proc {
		ProcessPool pool;
		int port;
		int index;
		Process process;
		Socket socket;

		public Proc(ProcessPool pool, int port, int index) {
			this.pool = pool;
			this.port = port;
			this.index = index;
			this.process = null;
			this.socket = null;
		}

		public void print(String s) {
			System.out.println(hourtime.format(new Date()) + ": " + this.port
					+ "/" + this.index + ": " + s);
		}

	}

	public static class ProcessPool {
		int port;
		String basePath;
		/**
		 * Tickets only label log lines; numProcs counts the slots in use.
		 */
		int nextTicket = 0;
		int numProcs = 0;
		int maxProcs = 20;

		public ProcessPool(String basePath, int port, int maxProcs) {
			if (procDebug)
				System.out.println(hourtime.format(new Date()) + ": "
						+ "proc: initializing pool for " + basePath + " with "
						+ maxProcs + " slots");
			this.port = port;
			this.basePath = basePath;
			this.maxProcs = maxProcs;
			File f = new File(basePath);
			if (!f.exists())
				throw new IllegalArgumentException("can't find executable "
						+ basePath);
		}

		synchronized Proc allocate() throws InterruptedException,
				IllegalMonitorStateException {
			// The ticket is taken before waiting, so ticket order is not the order in which slots
			// are granted.
			int ticket = this.nextTicket++;
			if (debug)
				System.out.println(hourtime.format(new Date()) + ": "
						+ this.port + "/" + ticket + ": new ticket waiting");
			// A maxProcs of 0 means unlimited. The condition is rechecked after each wait, because
			// notifyAll wakes every waiter.
			while ((this.maxProcs != 0) && (this.numProcs >= this.maxProcs)) {
				if (debug)
					System.out.println(hourtime.format(new Date()) + ": "
							+ this.port + "/" + ticket
							+ ": no slot available; sleeping");
				try {
					this.wait();
				} catch (InterruptedException ie) {
					if (debug)
						System.out.println(hourtime.format(new Date()) + ": "
								+ this.port + "/" + ticket + ": ticket "
								+ "aborted by interrupt");
					throw ie;
				}
			}
			if (debug)
				System.out.println(hourtime.format(new Date()) + ": "
						+ this.port + "/" + ticket + ": looking");
			Proc proc = new Proc(this, this.port, ticket);
			// Each allocate must be matched by exactly one free: through a failure path in
			// getInstance, waitForProcess or destroyProcess.
			this.numProcs++;
			if (debug)
				proc.print("allocated; " + (this.maxProcs - this.numProcs)
						+ " slot" + (this.maxProcs - this.numProcs == 1 ? "" : "s")
						+ " available");
			return proc;
		}

		synchronized void free(Proc proc) {
			// Wakes all waiters; only as many proceed as there are free slots.
			this.numProcs--;
			this.notifyAll();
			if (debug)
				proc.print("freed; " + (this.maxProcs - this.numProcs) + " slot"
						+ (this.maxProcs - this.numProcs == 1 ? "" : "s")
						+ " available");
		}
	}

	public static class Listener {
		private int port;
		private ServerSocket listener;

		public Listener(int aPort) throws IOException, SocketException {
			this.port = aPort;
			try {
				// A backlog of 1 on loopback only, so launched processes must connect from this
				// host.
				this.listener = new ServerSocket(this.port, 1,
						InetAddress.getByName("127.0.0.1"));
				if (netDebug)
					System.out.println(hourtime.format(new Date()) + ": "
							+ "net: started listener on " + this.port);
			} catch (UnknownHostException uhe) {
			}
		}

		public void clear() throws IOException {
			// A 10 ms accept timeout drains leftover connections, such as one from a retried
			// process connecting late. The loop ends when accept times out, because
			// SocketTimeoutException is an InterruptedIOException.
			this.listener.setSoTimeout(10);
			try {
				while (true) {
					Socket test = this.listener.accept();
					if (netDebug)
						System.out.println(hourtime.format(new Date()) + ": "
								+ "net: listener discarded connection from "
								+ test.getInetAddress().getHostAddress() + "."
								+ test.getPort() + " on " + this.port);
					test.close();
				}
			} catch (InterruptedIOException ioe) {
				return;
			}
		}

		public Socket getSocket() throws IOException {
			// Waits up to EXEC_WAIT_TIMEOUT (15 s); the timeout surfaces as an IOException and
			// triggers a retry.
			this.listener.setSoTimeout(EXEC_WAIT_TIMEOUT);
			Socket socket = this.listener.accept();
			if (netDebug)
				System.out.println(hourtime.format(new Date()) + ": "
						+ "net: listener accepted connection from "
						+ socket.getInetAddress().getHostAddress() + "."
						+ socket.getPort() + " on " + this.port);
			socket.setSoTimeout(REPLY_WAIT_TIMEOUT);
			return socket;
		}
	}

	/**
	 * The hashtable key: path + ":" + port. The value of the hashtable:
	 * ProcessPool
	 */
	private static HashMap poolPool = new HashMap();
	// Socket -> Proc
	private static HashMap socketPool = new HashMap();
	// port -> Listener
	private static HashMap listenerPool = new HashMap();
	private static Runtime runtime = Runtime.getRuntime();

	/**
	 * Allocates a slot in the pool for the specified path name and port
	 * number, launches the executable and waits for it to connect back to
	 * the listener on that port.
	 * 
	 * @exception IOException
	 *                in case of any problems setting up a process or socket
	 * @exception IllegalArgumentException
	 *                if the executable can't be found
	 */
	public static Socket getInstance(String path, int port, String options, String arg,
			StopWatch ld, StopWatch sd) throws IOException,
			InterruptedException {

		// Pools are keyed by path and port, but listeners by port only, so different paths on one
		// port share a listener.
		String hashVal = path + ":" + port;
		ld.punch();

		// obtain lock on this port
		ProcessPool pool;
		if (procDebug)
			System.out.println(hourtime.format(new Date()) + ": "
					+ "proc: lookup up process pool (" + port + ")...");
		synchronized (poolPool) {
			pool = (ProcessPool) poolPool.get(hashVal);
			if (pool == null) {
				// The pool size is read only when the pool is created; later setting changes do
				// not resize it.
				pool = new ProcessPool(path, port, MeditechBackend.ServletPoolSize.getValue());
				poolPool.put(hashVal, pool);
			}
		}
		if (procDebug)
			System.out.println(hourtime.format(new Date()) + ": "
					+ "proc: allocating process (" + port + ")...");
		Proc proc = pool.allocate();

		ld.punch();
		sd.punch();

		// obtain socket listener for this port
		Listener listener;
		synchronized (listenerPool) {
			listener = (Listener) listenerPool.get(new Integer(port));
			if (listener == null) {
				try {
					listener = new Listener(port);
				} catch (IOException ioe) {
					pool.free(proc); // release the lock
					throw ioe;
				}
				listenerPool.put(new Integer(port), listener);
			}
		}

		// Try up to EXEC_MAX_TRIES times to run the command and have it
		// connect back; on failure the process is destroyed and launched
		// again.
		synchronized (listener) {
			// Post-decrement runs the body with tries 3, 2, 1, 0 for 4; only a failure at 0
			// throws. A failure to exec throws at once, without retry.
			for (int tries = ExternalProcessPool.EXEC_MAX_TRIES; tries-- != 0;) {
				if (netDebug)
					proc.print("hooking up socket");

				// discard stale connections
				listener.clear();
				String err;

				try {
					proc.process = runtime.exec(buildCommand(path, options, arg));
				} catch (IOException ioe) {
					err = "exception executing " + path + ": " + ioe;
					if (netDebug)
						proc.print(err);
					pool.free(proc); // release the lock on the ProcessPool
					throw ioe;
				}

				// and now just block until we get a connection or
				// the process dies
				try {
					proc.socket = listener.getSocket();
					sd.punch();
				} catch (IOException ioe) {
					err = "failure hooking up socket; destroying process and ";
					if (tries == 0) {
						err += "throwing up error: " + ioe;
						if (debug)
							proc.print(err);
						pool.free(proc); // release the lock on the ProcessPool
						// Every failing exit frees the slot so waiting callers are not blocked
						// forever.
						proc.process.destroy();
						throw ioe;
					} else {
						err += "retrying (" + tries + " to go)";
						if (debug)
							proc.print(err);
						proc.process.destroy();
					}

					continue;
				}

				// otherwise if no exception, then break this infernal retry
				// loop
				break;
			}
		}

		// Now that we have a process, add the socket->process index mapping
		synchronized (socketPool) {
			// Lets waitForProcess and destroyProcess find the process and pool from the socket
			// alone.
			socketPool.put(proc.socket, proc);
		}

		if (debug)
			proc.print("ready to go");
		return proc.socket;
	}

	/**
	 * Builds the command array: the executable, the whitespace separated
	 * options, and the request argument as a single element.
	 */
	private static String[] buildCommand(String path, String options, String arg) {
		List cmd = new ArrayList();
		cmd.add(path);
		if (options != null) {
			StringTokenizer st = new StringTokenizer(options);
			while (st.hasMoreTokens())
				cmd.add(st.nextToken());
		}
		// The request stays one element even with spaces; a blank request is omitted. Options are
		// split on whitespace, with no quoting.
		if (arg != null && arg.trim().length() > 0)
			cmd.add(arg);
		return (String[]) cmd.toArray(new String[cmd.size()]);
	}

	public static void waitForProcess(Socket socket)
			throws InterruptedException {
		InterruptedException interruption = null;

		Proc proc;
		synchronized (socketPool) {
			// Removed under the lock so a concurrent destroyProcess on the same socket finds
			// nothing and returns.
			proc = (Proc) socketPool.get(socket);
			// don't allow someone else to destroy the sucker
			socketPool.remove(socket);
		}

		if (debug)
			proc.print("shutting down socket (waitFor)");
		try {
			// An interrupt is held back until the socket is closed and the slot freed, so the slot
			// is not lost.
			proc.process.waitFor();
		} catch (InterruptedException exc) {
			if (debug)
				proc.print("exception from process waitFor, closing socket "
						+ "& throwing: " + exc);
			interruption = exc;
		}

		try {
			socket.close();
		} catch (IOException exc) {
			if (debug)
				proc.print("exception from socket close (nonfatal): " + exc);
			// suppress this since it is really unimportant and
			// should appear to the caller be success
		}

		proc.pool.free(proc);
		if (interruption != null)
			throw interruption;
	}

	public static void destroyProcess(Socket socket, boolean unhappy) {
		Proc proc;
		synchronized (socketPool) {
			proc = (Proc) socketPool.get(socket);
			// An unknown or already released socket is a no-op, which keeps the manager's cleanup
			// in its finally block harmless.
			if (proc == null)
				return;
			socketPool.remove(socket);
		}

		if (debug) {
			if (unhappy)
				proc.print("shutting down socket (destroy - unhappy)");
			else
				proc.print("shutting down socket (destroy)");
		}

		proc.process.destroy();

		try {
			socket.close();
		} catch (IOException exc) {
			if (debug)
				proc.print("exception from socket close: " + exc);
			// suppress this since it is really unimportant and
			// should appear to the caller be success
		}

		proc.pool.free(proc);
	}
}
