/*
 * Runs as a command-line tool that reads, writes, lists, translates and searches files on the
 * backend server and uploads its configuration. Every operation builds one pipe-separated command
 * framed by BEGIN and END plus CRLF, and handleRequest sends it over a new socket and reads lines
 * until the server closes it. main first resolves the server URL, then asks for the protocol
 * version, which can blank BEGIN for all later commands, and then dispatches on the request flag.
 * Bulk reads and writes are driven by a local index file whose name matches the one the list
 * command writes.
 */
package com.peltero.meditech;

import com.peltero.central.Mobilizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

/*
 * Crude manipulations on files on the M3 server.
 */

public class MagicUtils {
    /**
     * Not final because main clears it when the server reports protocol MP0, changing the framing
     * of every command sent after that.
     */
    public static String BEGIN = "_PKB_|";
    public static final String END = "|_PKE_";
    public static final String EOL = "\r\n";
    public static final String DBCONFIG = "pk.databases.edit.txt";
    public static final String FILES = "files";

    public static String readFile(String file) throws FileNotFoundException, IOException {
	FileReader fr;
	fr = new FileReader( new File(file));
	BufferedReader in = new BufferedReader(fr);
	String s;
	StringBuffer all = new StringBuffer();
	// readLine drops each line ending, and the loop appends CRLF after every line, the last
	// included, so a file with LF endings comes back with CRLF.
	while ((s = in.readLine()) != null) {
	    all.append(s);
	    all.append(EOL);
	}
	in.close();
	return all.toString();
    }

    public static void writeStringToFile(String s, String file) throws FileNotFoundException, IOException {
	FileOutputStream out =
	    new FileOutputStream( new File( file) );
	PrintWriter pw = new PrintWriter( out);
	pw.print(s);
	pw.close();
	// PrintWriter does not throw on write errors, so the error flag is checked after close to turn
	// a failed write into an IOException.
	if (pw.checkError()) {
	    throw new IOException("error writing file");
	}
    }
    
    public static void dump(String s) {
	System.out.println(s);
	System.exit(0);
    }
    
   static Socket openUrl(String urlString) throws IOException
	{
		URL 		url = new URL(urlString);
		String 		file = url.getFile();
		String 		host = url.getHost();
		int 		port = url.getPort();
		InetAddress inetAddress;
		Socket		socket;

		if (port == -1)
		{
		    port = 80;
		}
		      
		inetAddress = InetAddress.getByName(host);
		// Unlike MagicTransport.openUrl, no read timeout is set, so a silent server blocks the
		// read until it closes the connection.
		socket = new Socket(inetAddress, port);

	    return socket;
	}

   public static String handleRequest(String url, String request) throws IOException
    {
		Socket			socket = null;
		BufferedWriter	writer = null;
		BufferedReader	reader = null;
		StringBuffer response = new StringBuffer();
		int		retries = 5;
		String ls = System.getProperty("line.separator");
		try {
		    socket = MagicUtils.openUrl(url);
		    reader = new BufferedReader(	new InputStreamReader (socket.getInputStream()));
		    writer = new BufferedWriter(new OutputStreamWriter (socket.getOutputStream()));
		    writer.write(request);
		    writer.flush();
		    String s;
		    // Reading ends only when the server closes its side; each line is stored with the
		    // platform line separator, not the one the server sent.
		    while ((s = reader.readLine()) != null) {
			response.append(s);
			response.append(ls);
		    }

		} finally
		{
			try {if (reader != null) reader.close();} catch (Exception e) {};
			try {if (writer != null) writer.close();} catch (Exception e) {};
			try {if (socket != null) socket.close();} catch (Exception e) {};;
		}
		return response.toString();
   }

    public static void usage() {
	
	String usage = 
			"Usage: MagicUtils -configpath mobyconfig - <request> <arg> ...\n" +
	        "       MagicUtils ip:port <request> <arg> ...\n\n" +
	        "         -read filename magicfilename [PROGRAM|MACROS]\n" + 
		"         -write filename magicfilename [PROGRAM|MACROS]\n" + 
		"         -readall dirname\n" +
		"         -writeall dirname\n" +
		"         -list dirname\n" + 
		"         -translate magicfilename [PROGRAM|MACROS|ALL]\n" +
		"         -buildconfig outputdir stddir msmdir raddir mocklabdir pcidir\n" +
		"         -searchdirs match1 match2\n" + 
		"         -uploadconfig filename\n" +
	    ""
	    ;
	System.err.println(usage);
	System.exit(1);
    }


    public static void main(String[] args) throws Exception {
	int argBase = 0;
	// "-configpath" takes one value, so skipping two arguments makes args[argBase] the URL or "-"
	// in both calling forms.
	if (args.length > 0 && args[0].equals("-configpath")) {
	    argBase += 2;
	}
	if (args.length - argBase < 2) {
	    usage();
	}
	String urlString;
	String req;

	// "-" initializes the application from the arguments and uses the URL configured for the
	// security-login transaction; otherwise the argument is taken as host:port.
	if (args[argBase+0].equals("-")) {
	    Mobilizer.getInstance().initialize(args, 1L);
	    TransactionMap transactionMap = MeditechBackend.transactionMap;	    
	    TransactionMap.Entry entry = transactionMap.lookupTransaction(TransactionMap.TRANSACTION_SECURITY_LOGIN);
	    urlString = entry.getUrl();
	} else {
	    urlString  = "http://" + args[argBase+0];
	}
	
	System.out.println("Backend URL: " + urlString);
	// The version query is sent with the initial BEGIN; the answer decides whether later commands
	// carry the prefix.
	String protocolVersion = protoVersion(urlString);
	System.out.println("Backend protocol version: " + protocolVersion);
	if (protocolVersion.equals("MP0")) {		
	    BEGIN = "";
	}

	System.out.println("Backend version tag: " + tag(urlString));

	req = args[argBase+1];
	if (req.equals("-readall") || req.equals("-writeall")) {
	    String dir = args[argBase+2];
	    doBulkStuff(urlString, req, dir);
	    System.exit(0);
	}
	    
	if (req.equals("-list")) {
	    String dir = args[argBase+2];
	    doList(urlString, dir);
	    System.exit(0);
	}

	if (req.equals("-translate")) {
	    String magicfile = args[argBase+2];
	    String type = args[argBase+3];
	    doTranslate(urlString, magicfile, type);
	    System.exit(0);
	}
	
	if (req.equals("-buildconfig")) {
	    String outdir = args[argBase+2];
	    String stddir = args[argBase+3];
	    String msmdir = args[argBase+4];
	    String raddir = args[argBase+5];
	    String mocklabdir = args[argBase+6];
	    String pcidir = args[argBase+7];
	    doConfig(urlString, outdir, stddir, msmdir, raddir, mocklabdir, pcidir);
	    System.exit(0);
	}
	if (req.equals("-uploadconfig")) {
	    String filename = args[argBase+2];
	    uploadConfig(urlString, filename);
	    System.exit(0);
	}
	if (req.equals("-searchdirs")) {
	    String a1 = args[argBase+2];
	    String a2 = args[argBase+3];
	    doSearch(urlString, a1, a2);
	    System.exit(0);
	}

	// Any other flag falls through unchanged to doReadOrWrite, which sends nothing for requests
	// other than READ and WRITE.
	if (req.equals("-read")) {
	    req = "READ";
	}
	if (req.equals("-write")) {
	    req = "WRITE";
	}
		
	// Reading and writing need three more arguments; fewer throws ArrayIndexOutOfBoundsException
	// rather than printing usage.
	String file = args[argBase+2];
	String magicfile = args[argBase+3];
	String type = args[argBase+4];
	doReadOrWrite(urlString, req, file, magicfile, type);
    }

    public static void doBulkStuff(String urlString, String req, String dir) throws Exception {
	FileReader fr = new FileReader(new File(dir, FILES));
	BufferedReader in = new BufferedReader(fr);
	

	if (req.equals("-readall")) {
	    req = "READ";
	} else if (req.equals("-writeall")) {
	    req = "WRITE";
	}
	String s;
	try {
	// Each index line must hold at least three space-separated tokens (local name, server name,
	// type); fewer throws NoSuchElementException. Local names are resolved inside dir.
	while ((s = in.readLine()) != null) {
	    StringTokenizer st = new StringTokenizer(s, " ");
	    String file = st.nextToken();
	    String magicfile = st.nextToken();
	    String type  = st.nextToken();
	    doReadOrWrite(urlString, req, dir + File.separator + file, magicfile, type);
	}
	} finally {
	    in.close();
	}
    }

    public static void uploadConfig(String urlString, String file) throws Exception {
	FileReader fr = new FileReader(new File(file));
	BufferedReader in = new BufferedReader(fr);
	String line;
	String name;
	String value;
	try {
	// The server configuration is cleared before any setting is sent, so the upload replaces it
	// instead of merging with it.
	clearConfig(urlString);
	// The file's first line is read and discarded before the loop, so it is never uploaded.
	line = in.readLine();
	while ((line = in.readLine()) != null) {
	    line = line.trim();
	    if (line.equals("") || line.substring(0,1).equals(";")) {
		continue;
	    }
	    // The line splits at its first space: "foo" gives name ".foo" and no value; "foo a b"
	    // gives name ".foo" and value "a b".
	    int space = line.indexOf(" ");
	    if (space == -1) {
		name = line;
		value = null;
	    } else {
		name = line.substring(0,space);
		value = line.substring(space+1, line.length());
		if (value.equals("")) {
		    value = null;
		}
	    }
	    if (!name.substring(0,1).equals(".")) {
		name = "." + name;
	    }
	    if (value != null) {
		// Quotes are removed first, then one leading and one trailing pipe, e.g. "|a|b|" in quotes
		// becomes a|b.
		if (value.length() > 1 && value.substring(0,1).equals("\"") && value.substring(value.length() - 1).equals("\"")) {
		    value = value.substring(1, value.length() - 1);
		}
		if (value.length() > 0 && value.substring(0,1).equals("|")) {
		    value = value.substring(1);
		}
		if (value.length() > 0 && value.substring(value.length() - 1).equals("|")) {
		    value = value.substring(0, value.length() - 1);
		}
	    }
	    setConfig(urlString, name, value);
	}
	// Validation runs once, after the last setting has been sent.
	validateConfig(urlString);
	} finally {
	    in.close();
	}
    }

    public static void setConfig(String urlString, String name, String value) throws Exception {
	String magicReq = BEGIN + "SETCONFIG|" + name;
	// A null or empty value omits the value field, e.g. name ".foo" alone gives
	// "_PKB_|SETCONFIG|.foo|_PKE_" plus CRLF.
	if (value != null && value.length() > 0) {
	    magicReq += "|" + value;
	}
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

    public static void doReadOrWrite(String urlString, String req, String file, String magicfile, String type) throws Exception {

	// E.g. READ of "prog" with type PROGRAM sends "_PKB_|READ|prog|PROGRAM|_PKE_" plus CRLF, or
	// the same without "_PKB_|" under MP0.
	String magicReq = BEGIN + req + "|" + magicfile + "|" + type + END + EOL;

	if (req.equals("READ")) {
	    String response = handleRequest(urlString, magicReq);
	    writeStringToFile(response, file);
	}
	// The file body follows the command line and ends with an END_OF_PROGRAM line; the full
	// request is also saved as "magicRequest" in the working directory.
	if (req.equals("WRITE")) {
	    magicReq += readFile(file);
	    magicReq += "END_OF_PROGRAM" + EOL;
	    writeStringToFile(magicReq, "magicRequest");
	    String response = handleRequest(urlString, magicReq);
	    System.out.println(response);
	}
    }

    public static void doTranslate(String urlString, String magicfile, String type) throws Exception {
	String magicReq = BEGIN + "TRANS|" + magicfile + "|" + type + END + EOL;
	String response = handleRequest(urlString, magicReq);
	System.out.println(response);
    }

    public static void doConfig(String urlString, String path, String stddir, String msmdir, String raddir, String mocklabdir, String pcidir) throws Exception {
        // The fixed 1 after SEARCH is followed by the five directories; the reply is written to
        // DBCONFIG inside the output directory.
        String magicReq = BEGIN + "SEARCH|1|" + stddir + "|" + msmdir + "|" + raddir + "|" + mocklabdir + "|" + pcidir + END + EOL;
	String response = handleRequest(urlString, magicReq);
	writeStringToFile(response, path + File.separator + DBCONFIG);
	System.out.println("Wrote config info to " + path + File.separator + DBCONFIG);
    }

    public static void doSearch(String urlString, String dir1, String dir2) throws Exception {
        String magicReq = BEGIN + "SEARCH|" + dir1 + "|" + dir2 + END + EOL;
	String response = handleRequest(urlString, magicReq);
	System.out.println(response);
    }

    public static void doList(String urlString, String dir) throws Exception {
        String magicReq = BEGIN + "LIST" + END + EOL;
	String response = handleRequest(urlString, magicReq);
	// The reply is stored under the same index file name that -readall and -writeall read from
	// dir.
	writeStringToFile(response, dir + File.separator + FILES);
	System.out.println("Wrote file info to " + dir + File.separator + FILES);
    }

    public static String protoVersion(String urlString) throws Exception {
        String magicReq = BEGIN + "PROTOCOL" + END + EOL;

	String response = handleRequest(urlString, magicReq);
	// A reply not starting with "MP" is treated as MP0, which makes main drop the BEGIN prefix.
	if (response.startsWith("MP")) {
	    return response.trim();
	} else {
	    return "MP0";
	}
    }

    public static String tag(String urlString) throws Exception {
        String magicReq = BEGIN + "VERSION" + END + EOL;

	String response = handleRequest(urlString, magicReq);
	return response.trim();
    }


}
