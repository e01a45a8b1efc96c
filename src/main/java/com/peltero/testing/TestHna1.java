/*
 * Runs one background thread that logs into an XML-over-HTTP service, sends 1000 nomenclature
 * requests and logs out. Any failure prints the stack trace and exits with -1. main copies the
 * four arguments into static fields that run() reads. In the nested connection class, send()
 * passes each request to sendAux(), which writes a raw HTTP/1.0 POST over a socket. Cookies from
 * replies are kept in cookieHeader and sent with every later request, which ties the calls to one
 * session.
 */
package com.peltero.testing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class TestHna1 extends Thread {
	static final String CPT4 = "417";
	static final String ICD9 = "416";

	/**
	 * Shared with run(); main fills them before start(), and Thread.start() makes those writes
	 * visible to the new thread.
	 */
	static String username;
	static String password;
	static String domain;
	static String url;
	
	public void run() {
		try {
			CernerConnection cernerConnection = new CernerConnection(url);
			cernerConnection.securityLogin(username, password, domain);

			// Source identifiers 0 to 999 are requested one per call with the ICD9 code, and the
			// replies are discarded. Only a failure thrown by send() stops the loop early.
			for (int i = 0; i < 1000; i++) {
				cernerConnection.readNomenclaturesBySourceIdentifier(i, ICD9);
				System.out.print(".");
			}

			cernerConnection.securityLogout();
			System.out.println("\nDone\n");
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
	}

	static void printUsageAndExit() {
		System.err.println("Usage:\n" + "  java com.peltero.testing.TestHna1 <url> <username> <password> <domain>\n");
		System.exit(-1);
	}

	public static void main(String[] args) {
		if (args.length != 4)
			printUsageAndExit();
		url = args[0];
		username = args[1];
		password = args[2];
		domain = args[3];

		System.out.println("Starting with:\n" + "   url=" + url + "\n" + "   username=" + username + "\n" + "   password=****" + "\n" + "   domain="
				+ domain + "\n");

		// The counter is decremented inside the test, so starting at 1 runs the body once and
		// starts one thread. A start value of N would start N threads sharing the static settings.
		for (int i = 1; i-- > 0;) {
			(new TestHna1()).start();
		}
	}

	/**
	 * Subclassing IOException lets send() tell a server-reported failure apart from a transport
	 * failure by catch order.
	 */
	static class BadStatusException extends IOException {
		BadStatusException(String msg) {
			super(msg);
		}
	}

	static class CernerConnection {
		String url;
		/**
		 * Holds the full "Cookie: ..." header line, or null until a reply sets a cookie. It keeps
		 * its value across replies that carry no Set-Cookie header.
		 */
		String cookieHeader;

		CernerConnection(String url) {
			this.url = url;
		}

		/** Escapes XML markup characters in a value placed into a request. */
		static String escapeXml(String value) {
			if (value == null)
				return null;
			// & is replaced first so the entities added next are not escaped again; "<" becomes
			// "&lt;", not "&amp;lt;".
			return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		void securityLogin(String username, String password, String domain) throws IOException {
			// Cleared so the login request goes out without a previous session's cookie.
			cookieHeader = null;
			String request = "<?xml version='1.0'?><RequestMessage><TransactionName>SecurityLogin</TransactionName><Payload><Username>" + escapeXml(username)
					+ "</Username>" + "<Password>" + escapeXml(password) + "</Password>" + "<Domain>" + escapeXml(domain) + "</Domain>" + "</Payload></RequestMessage>";
			send(request);
		}

		String readNomenclaturesBySourceIdentifier(int sourceIdentifier, String vocab) throws IOException {
			String request = "<?xml version='1.0'?>"
					+ "<RequestMessage><TransactionName>ReadNomenclaturesByFilters</TransactionName>"
					+ "<Payload><SourceIdentifier>" + sourceIdentifier + "</SourceIdentifier>" + "<Vocabularies><Vocabulary>" + vocab
					+ "</Vocabulary></Vocabularies>" + "</Payload></RequestMessage>";
			return send(request);
		}

		void securityLogout() throws IOException {
			String request = "<?xml version='1.0'?><RequestMessage><TransactionName>SecurityLogout</TransactionName></RequestMessage>";
			send(request);
		}

		void checkStatus(String reply) throws IOException {
			if (reply == null)
				throw new IOException("no response");
			if (reply.indexOf("<Status>Success</Status>") < 0)
				throw new BadStatusException("Bad response: " + reply);
		}

		String send(String request) throws IOException {
			IOException error = null;
			// The loop runs once. A bad status is rethrown at once, while other IOExceptions are
			// kept in error and thrown after the loop.
			for (int i = 1; i-- > 0;) {
				try {
					String reply = sendAux(request);
					if (reply == null || reply.length() == 0)
						throw new IOException("no reply received");
					checkStatus(reply);
					return reply;
				} catch (BadStatusException ex) {
					throw ex;
				} catch (IOException ex) {
					error = ex;
				}
			}
			throw error;
		}

		String sendAux(String request) throws IOException {
			Socket socket = null;
			try {
				URL url = new URL(this.url);
				String path = url.getFile();
				String host = url.getHost();
				int port = url.getPort();
				// getPort() gives -1 when the URL names no port, so 80 is used, and it is also
				// written into the Host header.
				if (port == -1) {
					port = 80;
				}
				InetAddress address = InetAddress.getByName(host);
				socket = new Socket(address, port);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				writer.write("POST " + path + " HTTP/1.0\r\n");
				writer.write("Host: " + host + ":" + port + "\r\n");

				if (cookieHeader != null) {
					writer.write(cookieHeader + "\r\n");
				}

				writer.write("Content-Type: text/xml\r\n");
				// getBytes() and the OutputStreamWriter both use the platform default charset, so
				// this length matches the bytes written.
				writer.write("Content-Length: " + request.getBytes().length + "\r\n");
				writer.write("\r\n");
				writer.write(request);

				writer.flush();

				// Read reply.
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

				StringBuffer buf = new StringBuffer(1024);
				String line = reader.readLine();

				// Collect cookies from the response headers.
				StringBuffer cookies = new StringBuffer();
				while ((line != null) && (line.length() != 0)) {
					if (line.regionMatches(true, 0, "Set-Cookie:", 0, 11)) {
						// 11 is the length of "Set-Cookie:". Only the name=value part before the
						// first ';' is kept, and a line with no ';' gives its whole value. Example:
						// "Set-Cookie: A=1; Path=/" gives "A=1".
						final int start = 11;
						int end = line.indexOf(';', start);
						if (end < 0)
							end = line.length();
						String cookie = line.substring(start, end).trim();
						if (cookies.length() > 0)
							cookies.append("; ");
						cookies.append(cookie);
					}
					line = reader.readLine();
				}
				if (cookies.length() > 0) {
					cookieHeader = "Cookie: " + cookies.toString();
				}

				// The body is read until end of stream, which relies on the server closing the
				// connection after its HTTP/1.0 reply.
				while (true) {
					int ch = reader.read();
					if (ch < 0)
						break;
					buf.append((char) ch);
				}
				writer.close();
				reader.close();

				return buf.toString();
			} finally {
				if (socket != null)
					socket.close();
			}
		}
	}
}
