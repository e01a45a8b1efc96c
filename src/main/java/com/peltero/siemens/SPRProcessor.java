/*
 * Runs one query through a pooled OPLConnection. On each attempt it opens a new socket, logs in
 * with the connection's stack message, checks the reply, then sends the query on the same socket
 * and reads its framed reply. As in OpenLinkConnection, any DSC| continuation is appended and sent
 * again, and the replies are joined. The joined text is then rebuilt with blank lines dropped and
 * each line ended by '\n'. Attempts repeat up to 100 times; a rejected login ends the loop at once
 * with PelteRoPasswordException, and running out of attempts throws IOException carrying the last
 * error.
 */
package com.peltero.siemens;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.util.Date;

public class SPRProcessor {




    public StringBuffer getResponse(Log log,String message,boolean isLogin,String username,String password) throws IOException,PelteRoException {
        boolean success = false;
        Exception lastError = null;
        // The pause comes before every attempt, the first included, so even a call that succeeds
        // waits one second.
        for (int i = 0; i < 100 && !success; i++) {
            try {
                //Wait a second between calls
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the method gives up at once rather than
                // going on retrying.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting to connect to the server");
            }
            success = true;


            // This call sits outside the try, so a pool failure leaves the method at once and is
            // not retried. Credentials must be set or reset before process reads the stack
            // message.
            OPLConnection conn=getConnection();
            if(isLogin){
                    conn.setPassword(password);
                    conn.setUsername(username);
            } else {
                    conn.rollBackToDefaultUsers();
            }


            try {
                log.debugln(Log.BACKEND, 2,"SPRProcessor MakeCall "+isLogin+" "+conn);

                long startTime = System.currentTimeMillis();

                StringBuffer finalBuffer = new StringBuffer();
                StringBuffer tempBuffer = process(log, message,conn);

                finalBuffer.append(tempBuffer);

                // Each round calls process again, so every continuation round logs in anew on a
                // new socket.
                while (tempBuffer.toString().indexOf("DSC|") != -1) {
                    try {
                        //Sleep for a second between calls
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        // The interrupt is only printed; the next round is still sent.
                        ie.printStackTrace();
                    }
                    // The reply's last character is dropped and '\r' added, e.g. a reply ending
                    // "DSC|42\r" adds "DSC|42\r" after the original message.
                    String mnewessage = message + tempBuffer.substring(tempBuffer.toString().indexOf("DSC|"), tempBuffer.length() - 1) + '\r';
                    log.debugln(Log.BACKEND, 2," SPRProcessor : Done Round!!!");
                    tempBuffer = process(log, mnewessage,conn);
                    finalBuffer.append(tempBuffer);
                }

                long afterGettingOutput = System.currentTimeMillis();
                log.debugln(Log.BACKEND, 2," Total Time " + ((afterGettingOutput - startTime)));
                //Response gets corrupted with carriage return the sometimes messes up hl7 parser
                //so lets strip it out




                BufferedReader lineReader=new BufferedReader(new StringReader(finalBuffer.toString()));

                StringBuffer fiBuffer=new StringBuffer();

                String currLine=null;

                int k=0;

                while((currLine=lineReader.readLine())!=null) {
                    if(currLine.length()==0){
                        continue;
                    }
                    fiBuffer.append(currLine);
                    fiBuffer.append('\n');
                    k++;
                }


                return fiBuffer;


            } catch (PelteRoPasswordException ppe) {
                log.debugln(Log.BACKEND, 2,"Password Exception !!!");
                conn.end();
                throw new PelteRoPasswordException(ppe.getMessage());
            } catch (Exception e) {
                conn.end();
                e.printStackTrace();
                log.debugln(Log.BACKEND, 2,"Error connecting to the server  "+conn);
                success = false;
                lastError = e;
            } finally {
                // end() runs after every attempt, whether it succeeded or failed.
                conn.end();
            }
        }
        // The cause is the exception from the last failed attempt, or null if none was recorded.
        throw new IOException("Error connecting to the server!!", lastError);
    }

    /**
     * Login and query share one socket: the stack message is sent under the stack timeout, the
     * exact accepted reply is required, and then the timeout switches before the actual message
     * goes out.
     */
    private StringBuffer process(Log log, String message,OPLConnection conn) throws IOException,PelteRoException {
        Socket soc = null;
        InputStream in=null;
        OutputStream out= null;
        try {
            soc = new Socket(conn.getHostname(), conn.getRemotePort(),conn.getLocalInetAddr(),conn.getLocalPort());
            // setSoTimeout takes milliseconds; a slow read throws SocketTimeoutException, an
            // IOException, which the caller counts as a failed attempt.
            soc.setSoTimeout(SiemensBackend.OpenLinkStackTimeout.getValue());
            soc.setKeepAlive(false);

            out = soc.getOutputStream();
            String stackMsg=conn.getStackMessage();

            log.debugln(Log.BACKEND, 2,"Conn "+conn);
            sendMessage(out, stackMsg);

            in = soc.getInputStream();
            StringBuffer buff = getResponse(in);

            log.debugln(Log.BACKEND, 2,"Done Receiving the stack command reply "+conn);

            // A rejected login closes the streams and socket before throwing; the finally closes
            // them again, and closing something already closed has no effect.
            if (!validLogin(buff.toString())) {
                conn.cleanupConnection(in, out, soc);
                boolean bol = false;
                // The error text uses getStackMessageNoPassword rather than the stack message that
                // was sent.
                throw new PelteRoPasswordException("Error loggin in to invision. Error "+buff+" Coonection "+conn.getStackMessageNoPassword());
            }

            soc.setSoTimeout(SiemensBackend.OpenLinkTimeout.getValue());

            log.debugln(Log.BACKEND, 2,"Trying To Send the Actual Request.  Conn "+conn);

            sendMessage(out, message);
            return getResponse(in);

        } finally {
            cleanupConnection(in, out, soc);
        }
    }



    /**
     * Each read blocks until a byte arrives, the socket timeout fires or the stream ends; at end
     * of stream whatever was read is returned, possibly empty.
     */
    public StringBuffer getResponse(InputStream in) throws IOException {

        int charRead = in.read();

        StringBuffer tempBuffer = new StringBuffer();

        while ((charRead != -1) && (charRead != OpenLinkConnection.MESSAGE_END)) {
            tempBuffer.append((char) charRead);
            charRead = in.read();
        }

        return tempBuffer;
    }

    /**
     * Writes one framed message and flushes it so the reply read that follows does not wait on
     * buffered bytes.
     */
    public void sendMessage(OutputStream out, String message) throws IOException {
        out.write(OpenLinkConnection.MESSAGE_START);
        out.write(message.getBytes());
        out.write(OpenLinkConnection.MESSAGE_END);
        out.write(OpenLinkConnection.MESSAGE_FINISH);
        out.flush();
    }

    /**
     * Static and shared by every instance; the local conn in getResponse hides it.
     */
    public static OPLConnection conn=null;
    
    private OPLConnection getConnection() throws PelteRoException{

        // Each call asks the pool singleton for a connection.
        return OPLConnectionPool.getInstance().getConnection();
    }

    /**
     * Prints the reply, then accepts only text equal to the logon acceptance string once
     * surrounding whitespace and control characters are trimmed; any other reply, an empty one
     * included, fails the login.
     */
    public boolean validLogin(String stackReply) {
        System.out.println("Stack Reply "+stackReply);

        if(stackReply.trim().equals("IDE LOGON ACCEPTED")){
            return true;
        }

        return false;

    }

    /**
     * Closes input, output and socket in turn, each in its own try, so every failure is printed
     * and swallowed; the last line reports whether a socket was passed.
     */
    public void cleanupConnection(InputStream in, OutputStream out, Socket soc) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            System.err.println("Error closing the InputStream ");
            e.printStackTrace();
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            System.err.println(new Date() + "Error closing the OutptStream");
            e.printStackTrace();
        }
        try {
            if (soc != null) {
                soc.close();
            }
        } catch (Exception e) {
            System.err.println(new Date() + "Error closing the Socket");
            e.printStackTrace();
        }


        boolean status=false;

        boolean isNull=true;

        if (soc!=null){
            isNull=false;
        }

        System.err.println("cleanupConnection soc status "+status+" isNull "+isNull);
    }
}
