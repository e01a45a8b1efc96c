/*
 * Sends HL7 text over a plain TCP socket with block framing: each request is wrapped in a start
 * byte, an end byte and a carriage return, and each reply is read up to the end byte. The public
 * getResponse(host, port, message) is the entry point. It calls process for each round, and
 * process opens a new socket, calls sendRequest and then the private getResponse(InputStream), and
 * closes everything through cleanupConnection. When a reply holds a DSC| segment, the text from
 * that segment on is appended to the original message and sent again, and all replies are joined.
 * A whole sequence is retried up to five times under a class-level lock.
 */
package com.peltero.siemens;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

public class OpenLinkConnection {

        /**
         * Carriage return (13), the character between HL7 segments, as the '\r' characters in the
         * sample query show.
         */
        public static final char SEGEMENT_SEPERATOR = (char) 13;
        /**
         * Framing bytes: replies are read only up to MESSAGE_END, so changing it changes where
         * every reply stops; SPRProcessor writes and reads with these same constants.
         */
        public static final char MESSAGE_START = (char) 11;
        public static final char MESSAGE_END = 28;
        public static final char MESSAGE_FINISH = (char) 13;


        /**
         * Runs testConn once; an IOException is printed, not rethrown.
         */
        public static void main(String[] args) {
                OpenLinkConnection connection = new OpenLinkConnection();
                connection.testConn();
        }

        private void testConn() {
                try {

                        // A query made of MSH, SPR and RDF segments joined by '\r'; the RDF
                        // segment lists the fields to return, each as field^type^width.
                        String message= "MSH|^~\\@|EAD|HOSP|EAD|HOSPEAD|200406031412||QRY_SPR|55968951130_1_QRY|D|2.3\rSPR|QUERY TAG|T|PATIENT_INQ|00108.1^DOE~00108.2^JANE~ZSP153^B~ZSP155^N~ZSP191^KI~ZSP192^HOSPPI\rRDF|15|00108.1^ST^35~00108.2^ST^25~00106.1^ST^20~00106.4^ST^20~00106.5^ST^2~00111^ST^1~00110^DT^8~00114.1^ST^35~00116.1^TN^40~00107.1^ST^20~00107.4^ST^20~00107.5^ST^2~00105.1^ST^20~00105.4^ST^20~00105.5^ST^2";

                        String hostName = "10.150.8.15";
                        int port = 9513;


                        StringBuffer tempBuffer = getResponse(hostName, port, message);
                        System.out.println(tempBuffer.toString());
                } catch (IOException e) {
                        e.printStackTrace();
                }


        }

        /**
         * Get Response from the stack
         *
         * @param hostName
         * @param port
         * @param message
         * @return
         * @throws IOException
         */
        public StringBuffer getResponse(String hostName, int port, String message) throws IOException {
                // Each pass sets success true and only the catch clears it; a good pass returns
                // from inside the loop, so the loop ends either by returning or after five failed
                // passes.
                boolean success = false;
                // Locking on the class object means callers in any instance run one whole retry
                // sequence at a time, so a slow server holds up every other caller.
                synchronized (OpenLinkConnection.class) {
                        for (int i = 0; i < 5 && !success; i++) {
                                success = true;
                                Socket soc = null;
                                OutputStream os = null;
                                InputStream in = null;
                                try {
                                        System.out.println(new Date() + "Make Call " + System.currentTimeMillis() + " message hans " + message.hashCode());

                                        long startTime=System.currentTimeMillis();

                                        // If no resolved address matches the literal, toUse stays
                                        // null and the Socket constructor binds to any local
                                        // address; a failed lookup throws and counts as a failed
                                        // pass.
                                        InetAddress[] inetAdd=InetAddress.getAllByName("stack-host.example");
                                        InetAddress toUse=null;
                                        for(int j=0;j<inetAdd.length;j++){
                                                InetAddress address=inetAdd[j];
                                                String addr=address.getHostAddress();
                                                if(addr.equals("10.150.1.77")){
                                                        toUse=address;
                                                        break;
                                                }
                                        }

                                        StringBuffer finalBuffer=new StringBuffer();
                                        StringBuffer tempBuffer = process(message, toUse, hostName, port);

                                        finalBuffer.append(tempBuffer);

                                        // Continuation loop: while the latest reply has a DSC|
                                        // segment, the request is sent again with that segment
                                        // appended; it has no round limit and ends only on a reply
                                        // without DSC| or on an exception.
                                        while(tempBuffer.toString().indexOf("DSC|")!=-1){
                                                try {
                                                        //Sleep for a second between calls
                                                        Thread.sleep(1000);
                                                } catch (InterruptedException ie) {
                                                        // An interrupt only cuts the pause short; it is
                                                        // printed and the next round is still sent.
                                                        ie.printStackTrace();
                                                }
                                                // The substring drops the reply's last character and
                                                // '\r' is added back, e.g. a reply ending "DSC|42\r"
                                                // adds "DSC|42\r" after the original message.
                                                String mnewessage=message+ tempBuffer.substring (tempBuffer.toString().indexOf("DSC|"),tempBuffer.length()-1) + '\r';
                                                System.out.println("Done Round!!!");
                                                // Any exception here falls to the outer catch, and
                                                // the next pass restarts from the original message
                                                // with a new finalBuffer.
                                                tempBuffer=process(mnewessage,toUse, hostName, port);
                                                finalBuffer.append(tempBuffer);
                                        }

                                        long afterGettingOutput=System.currentTimeMillis();
                                        System.out.println(" Total Time " +((afterGettingOutput-startTime)));


                                        // The finally block still runs before the caller receives
                                        // the buffer.
                                        return finalBuffer;
                                } catch (Exception e) {
                                        // Catches every Exception, runtime ones included, and logs
                                        // only the message hash.
                                        System.out.println(new Date() + "Error connecting to the server!!" + " message hans " + message.hashCode());
                                        success = false;
                                } finally {
                                        cleanupConnection(in, message, os, soc);
                                }
                        }
                        // Reached only after five failed passes.
                        throw new IOException(new Date() + "Error connecting to the server!!" + " message hans " + message.hashCode());
                }
        }

        /**
         * Closes input, output and socket in that order, each in its own try, so a failing close
         * neither stops the later ones nor reaches the caller; failures are only logged.
         */
        private void cleanupConnection(InputStream in, String message, OutputStream os, Socket soc) {
                try {
                        if (in != null) {
                                in.close();
                        }
                } catch (IOException e) {
                        System.out.println(new Date() + "Error closing the InputStream" + " message hans " + message.hashCode());
                }
                try {
                        if (os != null) {
                                os.close();
                        }
                } catch (IOException e) {
                        System.out.println(new Date() + "Error closing the OutptStream" + " message hans " + message.hashCode());
                }
                try {
                        if (soc != null) {
                                soc.close();
                        }
                } catch (IOException e) {
                        System.out.println(new Date() + "Error closing the Socket" + " message hans " + message.hashCode());
                }
        }

        /**
         * Writes one frame and then flushes, so the server sees the whole frame before the read
         * starts; message bytes use the platform default charset.
         */
        private void sendRequest(String message, OutputStream os) throws IOException {

                os.write(MESSAGE_START);
                os.write(message.getBytes());
                os.write(MESSAGE_END);
                os.write(MESSAGE_FINISH);
                os.flush();
        }

        /**
         * Reads one byte at a time until the end byte or end of stream, and keeps neither. Each
         * byte becomes one char, and a leading start byte sent by the server stays in the result.
         */
        private StringBuffer getResponse(InputStream in) throws IOException {


                int charRead = in.read();
                StringBuffer tempBuffer = new StringBuffer();
                while ((charRead != -1) && (charRead != MESSAGE_END)) {
                        tempBuffer.append((char) charRead);
                        charRead = in.read();
                }

                return tempBuffer;
        }

        /**
         * One socket per call, bound to toUse on an ephemeral local port (0); the finally closes
         * both streams and the socket whether the exchange succeeds or fails.
         */
        private StringBuffer process(String message, InetAddress toUse, String hostName, int port) throws IOException {
                Socket soc = new Socket(hostName, port,toUse,0);
                OutputStream os = null;
                InputStream in = null;
                try {
                        os = soc.getOutputStream();

                        sendRequest(message, os);

                        in = soc.getInputStream();
                        return getResponse(in);
                } finally {
                        cleanupConnection(in, message, os, soc);
                }
        }
}
