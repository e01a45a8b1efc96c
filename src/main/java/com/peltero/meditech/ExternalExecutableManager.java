package com.peltero.meditech;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StopWatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * This class runs an external executable through the ExternalProcessPool
 * and exchanges a request and a response with it. You give it a path name
 * and a port number; the launched process connects back on that port.
 * <p>
 * The request is sent either over the socket or as command line arguments,
 * and after the response has been read the process is either waited for
 * or killed.
 *   
 * @see com.peltero.meditech.ExternalProcessPool.ProcessPool
 */
public class ExternalExecutableManager {
	/**
	 * The individual socket connected to the process we're running.
	 */
	protected Socket socket;

	/**
	 * Should we send the request via commandline or via the socket?
	 */
	static class RequestType {
		/**
		 * Instances are compared by reference with the static constants, so this string is only a
		 * label.
		 */
		public String type;

		public RequestType(String type) {
			this.type = type;
		}
	}

	/**
	 * What should we do when the request has finished, and the message has been
	 * received?
	 */
	static class EndType {
		public String type;

		public EndType(String type) {
			this.type = type;
		}
	}

	protected boolean debug = true;
	
	/**
	 * Sends the request via the additional command line arguments.
	 */
	public static RequestType SEND_REQUEST_VIA_COMMANDLINE = new RequestType("Command Line");
	/**
	 * Sends the request via the socket connection.
	 */
	public static RequestType SEND_REQUEST_VIA_SOCKET = new RequestType("Socket");
	
	/**
	 * Waits for the process to end before moving forward.
	 */
	public static EndType WAIT_FOR_END = new EndType("Wait for End");
	/**
	 * Kills the process immediately after the message is received.
	 */
	public static EndType KILL_AFTER_MESSAGE = new EndType("Kill After Message");

	protected String pathToExecutable;
	protected int portNumber;
	protected RequestType requestType = SEND_REQUEST_VIA_SOCKET;
	protected EndType killAfterMessage = WAIT_FOR_END;
	
	/**
	 * Create an instance of an external executable manager that will run
	 * against the exe found at the specified path.
	 * @param path the path to the executable 
	 */
	protected ExternalExecutableManager(String path, int port,
			RequestType rt, EndType killAfterMessage) {
		this.pathToExecutable = path;
		this.portNumber = port;
		this.requestType = rt;
		this.killAfterMessage = killAfterMessage;
	}

	/**
	 * Handles a request without extra command line options.
	 */
	synchronized String handleRequest(String request, Log log,
			String logPrefix, StopWatch ld, StopWatch sd) throws PelteRoException {
		return this.handleRequest(request, null, log, logPrefix, ld, sd);
	}

	/**
	 * Synchronized per manager, so one request at a time uses the socket field, which holds
	 * per-call state.
	 */
	public synchronized String handleRequest(String request, String options, Log log,
			String logPrefix, StopWatch ld, StopWatch sd) throws PelteRoException {
		String raw = null;
		String response = null;
		String commandline = null;
		try {
			// Obtain a process from the pool; it is released again below.
			if (requestType == SEND_REQUEST_VIA_SOCKET)
				commandline = null;
			else
				commandline = request;
			this.socket = ExternalProcessPool.getInstance(
					this.pathToExecutable, this.portNumber, options, commandline, ld, sd);

			// If we're to send the request via socket, do so
			if (requestType == SEND_REQUEST_VIA_SOCKET) {
				// Only socket mode writes to the process; command line mode only reads the reply.
				this.sendRequest(MeditechTransport.formatRequestString(request));
				if (this.debug)
					System.out.println("Request sent.");
			}
			// Receive the response from the procedure.
			if (this.debug)
				System.out.println("Waiting for response.");

			// Reads are bounded by the REPLY_WAIT_TIMEOUT set on the socket when it was accepted.
			raw = waitForResponse();
			if (this.debug)
				System.out
						.println("Response received: "
								+ raw.substring(0, raw.length() > 150 ? 150 : raw
										.length()) + "...");
			// Clean up the xml we received.
			response = MeditechUtils.cleanupXML(raw, log, logPrefix);
			// Depending upon what is set, wait for the process to end or to
			// kill it
			if (this.killAfterMessage == WAIT_FOR_END) {
				if (this.debug)
					System.out.println("Waiting for shutdown.");
				ExternalProcessPool.waitForProcess(this.socket);
				// Cleared so the finally block does not release the same process a second time.
				this.socket = null;
			} else {
				// Kill the child process, so that it doesn't hang around until
				// it times out
				if (this.debug)
					System.out.println("Killing after the message.");
				ExternalProcessPool.destroyProcess(this.socket, false);
				// Cleared for the same reason; the false flag only changes the log text.
				this.socket = null;
			}
			if (this.debug)
				System.out.println("Done.");
		} catch (Exception exc) {
			// Every failure, including a PelteRoException, is rewrapped with the request and
			// any cleaned response.
			throw this.createErr(exc, request, response);
		} finally {
			// A socket still set here means a failure after allocation, so the process is killed
			// and its pool slot freed.
			try {
				// close stuff
				if (this.socket != null)
					ExternalProcessPool.destroyProcess(this.socket, true);
			} catch (Exception exc) {
				// An exception here replaces the one already thrown from the catch block.
				throw this.createErr(exc, request, response);
			}
		}

		// If we are to send the request via command line, it should be
		// all done by now.

		return response;
	}

	private PelteRoException createErr(Exception exc, String request, String response) {
		exc.printStackTrace();
		return new PelteRoException("Trouble handling request\nsocket: " + this.socket
				+ "\nresponse: " + response, exc);
	}

	private void sendRequest(String request) throws IOException,
			PelteRoException {
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream()));
		bw.write(request);
		// The writer is flushed but not closed, since closing it would close the socket's stream
		// before the reply is read.
		bw.flush();
	}

	private String waitForResponse() throws IOException, PelteRoException {
		BufferedReader br = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
		return PKUtils.readerToString(br, 0);
	}
}
