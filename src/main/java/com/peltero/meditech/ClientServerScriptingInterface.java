package com.peltero.meditech;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoExternalScriptException;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This is a Client/Server Scripting object.  Requests are written as files
 * to a request directory, and the responses are read back from files in a
 * response directory.
 */
public class ClientServerScriptingInterface
{

    /**
     * Directory the request files are written into.
     */
    protected String reqPath;

    /**
     * Directory watched for the reply, named after the request file with ".RSP" added.
     */
    protected String respPath;

    /**
     * Defaults to true, so progress goes to standard out unless a caller clears it.
     */
    protected boolean debug = true;

    public ClientServerScriptingInterface(String reqPath, String respPath)
    {
        this.reqPath = reqPath;
        this.respPath = respPath;
    }

    /**
     * Every call builds a new instance. Nothing is shared between calls except the synchronized
     * file-name builder, which is per instance.
     */
    public static ClientServerScriptingInterface getInstance(String reqPath,
            String respPath)
    {
        return new ClientServerScriptingInterface(
                reqPath, respPath);
    }

    /**
     * Write the request to a file, wait for the matching response file and
     * return its contents with illegal ampersands removed.
     */
    public synchronized String handleRequest(String request, String fileNamePrefix)
            throws PelteRoExternalScriptException
    {
        String raw = null;

        String response = null;

        // The name carries a millisecond timestamp, so it is unique only to the millisecond for a
        // given prefix.
        String filename = constructFilename(fileNamePrefix);
        long startTime = 0;
        try
        {
            // startTime is the response directory's modification time just after the request file
            // is written. A later time means something changed there.
            startTime = sendRequest(request, reqPath, respPath, filename);

            if (debug)
                System.out.println("Request sent.");

            raw = waitForResponse(startTime, respPath, filename);
            if (debug)
                System.out.println("Response received: " + raw.substring(0,raw.length() > 50 ? 50 : raw.length()) + "...");

            // Remove "&" signs that would make the xml invalid.
            response = MeditechUtils.removeIllegalAmpersands(raw);
            if (debug)
                System.out.println("Done.");

            return response;
        } catch (Exception e)
        {
            // response is still null for any failure before the ampersand step, including a
            // timeout or a read error.
            throw createErr(e, request, response);
        }
    }

    private PelteRoExternalScriptException createErr(Exception e,
            String request, String response)
    {
        e.printStackTrace();
        return new PelteRoExternalScriptException(
                "Trouble handling request\nresponse: "
                        + response, e);
    }

    /**
     * Take the request, and write it to file in the client/server send
     * directory, with a name specific to this attempt.
     * 
     * @param reqPath
     * @param respPath
     * @param filename 
     * @return the last modified time of the response directory
     * @throws IOException
     * @throws PelteRoException
     */
    private long sendRequest(String request, String reqPath, String respPath, String filename)
            throws IOException, PelteRoException
    {

        // The response directory's timestamp is read only after the request file is written. Any
        // write failure, such as a missing request directory, becomes a PelteRoException.
        try
        {
            FileOutputStream out = new FileOutputStream(reqPath + File.separator + filename);
            PrintStream printStream = new PrintStream(out);
            printStream.println(request);
            printStream.close();
        } catch (Exception e)
        {
            throw new PelteRoException("Error writing to file", e);
        }
        // Return this time to give us something to compare with.
        return (new File(respPath)).lastModified();
    }

    /**
     * Build a request file name from the prefix and the current time.
     */
    private synchronized String constructFilename(String filenamePrefix) {
        // For example, the prefix "Add_Consult" gives "Add_Consult_Request_" followed by the
        // timestamp. The response file then adds ".RSP".
        return filenamePrefix + "_Request_"
            + PKTimestamp.now().toString(PKTimestamp.dfMeditechDateTimeMillis);
    }

    /**
     * This will block. Wait for the response directory to change, then read
     * the response file from the Client/Server directory.
     * 
     * @param startTime
     * @return the response file contents
     * @throws IOException
     * @throws PelteRoException 
     */
    private String waitForResponse(long startTime, String respPath,
            String filename) throws IOException, PelteRoException
    {
        File f = new File(respPath);
        // Watch for new Date...
        int i;
        // Polls once a second for at most 100 tries, about 100 s. The wait ends once the response
        // directory has changed and this request's reply file is present.
        File rsp = new File(respPath + File.separator + filename + ".RSP");
        for (i = 0; i < 100 && (f.lastModified() <= startTime || !rsp.exists()); i++)
        {
            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
                // Did not get the response.
                throw new PelteRoException("Got interrupted waiting for response.", e);
            }
        }

        // If we actually timed out.
        if (f.lastModified() <= startTime || !rsp.exists())
            throw new PelteRoException("Waiting 100s, and got no response");

        // The reply is read from respPath under the request file name with ".RSP" appended.
        String responseFilename = respPath + File.separator + filename + ".RSP";
        f = new File(responseFilename);

        // Read in the response file.
        try
        {
            FileInputStream in = new FileInputStream(responseFilename);
            try
            {
                // The length is read once before reading. The bytes are decoded with the platform
                // default charset.
                int length = (int) f.length();
                byte[] response = new byte[length];
                PKUtils.readStreamFully(in, response, 0, length);
                return new String(response);
            } finally
            {
                in.close();
            }
        } catch (Exception e)
        {
            throw new PelteRoException("Failed to read back file.", e);
        }
    }

    /**
     * Command line entry point for testing a request by hand.
     */
    public static void main(String[] args) throws PelteRoException,
            NumberFormatException
    {

        for (int i = 0; i < args.length; i++) {
            System.out.println("arg #" + i + ":" + args[i]);
        }
        
        // At least five args are required, but only the last three (request dir, response dir
        // and request text) are used.
        if (args.length < 5)
        {
            System.out.println("Need 6 args: -skipkeycheck, -configpath XXX, requestPath, responsePath, request");
            System.out.println("But got " + args.length + " instead.");
            System.out.println("Request look like this: |user.id|user.pw|ord.cat|ord.proc|ord.doc|cons.doc|comment|host.ip/name|host.port|[T(cpip)|F(ile)]|");
            return;
        }

        ClientServerScriptingInterface scripting = ClientServerScriptingInterface
                .getInstance(args[args.length - 3], args[args.length - 2]);
        scripting.debug = true;
        // Sends the request with the "Add_Consult" file name prefix.
        System.out.println(scripting.handleRequest(args[args.length - 1], "Add_Consult"));
    }
}
