/*
 * Replaces the backend's configuration from a text file on the command line. main reads the
 * backend address from Configuration and, for -uploadconfig, calls uploadConfig. uploadConfig
 * sends a CLEARCONFIG request, then one SETCONFIG request per parsed line, then VALIDATECONFIG.
 * Each request goes through handleRequest, which splits the address into a path and a port and
 * passes the request to the VmagicManager for them, printing each response.
 */
package com.peltero.meditech;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;
import com.peltero.utils.StopWatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ClientServerUtils {
	private static final String FILEURL = "file://";

	public static void usage(String in) {
		String usage = "Usage: ClientServerUtils -configpath mobyconfig -uploadconfig configfile\n";
		System.err.println(usage);
		if (in != null) {
			System.err.println("What was entered was: " + in);
		}
		System.exit(1);
	}

	/**
	 * Command line entry point; with -uploadconfig it uploads the given
	 * configuration file to the backend.
	 * 
	 * @param args
	 *            the argument list
	 */
	public static void main(String[] args) throws Exception {
		int argBase = 0;
		// The -configpath flag and its value take two slots, so the command word is looked for at
		// index 2.
		if (args.length > 0 && args[0].equals("-configpath"))
			argBase = 2;

		if (args.length - argBase < 1) {
			String in = "";
			for (int i = 0; i < args.length; i++)
				in += args[i] + " ";
			usage(in);
		}

		// The full argument array, including any -configpath pair, is passed on unchanged.
		Mobilizer.getInstance().initialize(args, 1L);
		String urlString = Configuration.BackendServletSecurity.getValue();
		System.out.println("Backend URL: " + urlString);

		String req = args[argBase];
		if (req.equals("-uploadconfig")) {
			// usage exits the JVM, so the file name at argBase + 1 is read only when it is
			// present.
			if (args.length - argBase < 2)
				usage(req);
			String file = args[argBase + 1];
			uploadConfig(urlString, file);
			System.exit(0);
		}
	}

	public static String BEGIN = "";
	public static final String END = "";
	public static final String EOL = "";

	public static void uploadConfig(String urlString, String file) throws Exception {
		FileReader fr = new FileReader(new File(file));
		BufferedReader in = new BufferedReader(fr);
		try {
		String line, name, value;
		int space;
		// Turns off the pool's debug printing so that only the backend responses are printed.
		ExternalProcessPool.setDebug(false);

		// Delete old config
		clearConfig(urlString);

		// Skip header line
		line = in.readLine();

		// Set all of the configuration elements
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// The empty check must come first, or substring(0, 1) would throw on an empty line.
			if (line.equals("")
					|| line.substring(0, 1).equals(";"))
				continue;
			// The name ends at the first space and the value is the rest. For example, db.host
			// "|x|" gives the name db.host and the value "|x|".
			space = line.indexOf(" ");
			if (space == -1) {
				name = line;
				value = null;
			} else {
				name = line.substring(0, space);
				value = line.substring(space + 1, line.length());
				if (value.equals(""))
					value = null;
			}
				
			// Make sure the name starts with root
			if (!name.substring(0, 1).equals("."))
				name = "." + name;
				
			// Continuing the example, the quotes are stripped to leave |x|, then the outer pipes
			// to leave x, and the name becomes .db.host.
			if (value != null) {
				// Get rid of surrounding quotes
				if (value.length() > 1 && value.substring(0, 1).equals("\"")
						&& value.substring(value.length() - 1).equals("\""))
					value = value.substring(1, value.length() - 1);
				// Get rid of leading | and trailing |
				if (value.length() > 0 && value.substring(0, 1).equals("|"))
					value = value.substring(1);
				// This check comes after the leading pipe is removed, so a lone | becomes an empty
				// value, and setConfig then omits it.
				if (value.length() > 0 && value.substring(value.length() - 1).equals("|"))
					value = value.substring(0, value.length() - 1);
			}

			setConfig(urlString, name, value);
		}

		// Validate the configuration we have set
		validateConfig(urlString);
		} finally {
			// Closing here releases the reader even when a backend request throws.
			in.close();
		}
	}

	public static void setConfig(String urlString, String name, String value) throws Exception {
		String magicReq = BEGIN + "SETCONFIG|" + name;
		// A null value and an empty value both send only SETCONFIG|name.
		if (value != null && value.length() > 0)
			magicReq += "|" + value;
		magicReq += END + EOL;

		String response = handleRequest(urlString, magicReq);
		System.out.println(response);
	}

	public static void clearConfig(String urlString) throws Exception {
		String magicReq = BEGIN + "CLEARCONFIG" + END + EOL;

		String response = handleRequest(urlString, magicReq);
		System.out.println(response);
	}

	public static void validateConfig(String urlString) throws Exception {
		String magicReq = BEGIN + "VALIDATECONFIG" + END + EOL;

		String response = handleRequest(urlString, magicReq);
		System.out.println(response);
	}

	/**
	 * Extracts the executable path from a "file://path:port" string.
	 */
	static String parsePath(String in) throws PelteRoException {
		// Find vmagic path and port
		int start = in.indexOf(FILEURL);
		if (start < 0)
			throw new PelteRoException("Could not find '" + FILEURL
					+ "' at head of URL: " + in);
		start += FILEURL.length();

		return in.substring(start, in.lastIndexOf(':'));
	}

	/**
	 * Extracts the port from a "file://path:port" string.
	 */
	static int parsePort(String in) throws PelteRoException {
		String port = in.substring(in.lastIndexOf(':') + 1, in.length());
		// A non-numeric port throws NumberFormatException.
		return Integer.parseInt(port);
	}

	static String handleRequest(String urlString, String magicReq) throws Exception {
		StopWatch ld = new StopWatch("Lock Duration");
		StopWatch sd = new StopWatch("Startup Duration");

		// The prefix is added because parsePath requires it, so urlString itself must have the
		// form path:port.
		String path = parsePath(FILEURL + urlString);
		int port = parsePort(FILEURL + urlString);

		VmagicManager v = VmagicManager.getInstance(path, port);
		return v.handleRequest(magicReq, null, null, ld, sd);
	}
}
