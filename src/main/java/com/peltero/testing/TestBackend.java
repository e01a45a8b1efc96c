/*
 * Drives a backend over HTTP with hand-built XML transactions and pulls values out of the replies
 * for test apps. BackendConnection builds each request with its tag helpers and passes it to send,
 * which calls sendAux to post it over a raw socket, keep any Set-Cookie values for later requests
 * and return the body for checkStatus to accept or reject. Parser extracts text from replies by a
 * slash-separated tag path, and the outer readers pair a connection call with a Parser.
 * securityLogin has to run before readHpl, since it stores the userId that request embeds and
 * starts a fresh cookie session.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
    Helpers for backend test apps: request builders, a simple XML parser and a semaphore.
*/
public class TestBackend {

    static String username;
    static String password;
    static String domain;
    static String url;
    
 
 
    /**
     * Returns every PersonId text found inside HPL elements of the ReadHPL reply, in document
     * order; the list is empty when nothing matches.
     */
    public ArrayList readHpl(BackendConnection con) throws Exception {
        String xml = con.readHpl();
        Parser p = new Parser("HPL/PersonId", xml);
        return p.values();
    }


	/**
	 * Works like readHpl but collects PrsnlId values under Prsnl elements of the personnel key
	 * reply.
	 */
	public ArrayList readPersonnelKey(BackendConnection con) throws Exception {
		String xml = con.readPersonnelKey();
		Parser p  = new Parser ("Prsnl/PrsnlId", xml);
		return p.values();
	}

  
        /**
         * Runs Parser over the given slash-separated path; see the Parser constructor for how each
         * level narrows the matches.
         */
        public ArrayList parseIds(String tags, String xml) {
            Parser p = new Parser(tags, xml);
            return p.values();
        }
        
        
        /**
         * A failed check throws an unchecked exception carrying the message, so callers that catch
         * Exception, as readPerson does, handle it along with I/O errors.
         */
        public static void assertTrue(boolean cond, String message) {
            if (! cond) {
                throw new RuntimeException(message);
            }
        }


   /** test ReadPelteRoPersons */
        public void readPerson(BackendConnection con, String id) {

            // Any failure here, including a failed check, a non-numeric id or an I/O error, prints
            // the trace and ends the whole process with status -1.
            try {
                System.out.println("PersonId: " + id);

                String xml = con.readPerson(id);
                Parser p = new Parser("Persons/Person/PersonId", xml);
                // Exactly one PersonId must be found; a reply with zero ids or with several both
                // fail with this message.
                assertTrue(p.values().size() == 1, "No PersonId tag found");
                id = (String)p.values().get(0);
                // parseLong throws NumberFormatException on non-numeric text, which the catch
                // below turns into an exit; a value of 0 or below fails the next check.
                long v = Long.parseLong(id);
                assertTrue(v > 0, "PersonId cannot be zero");
            }
            catch (Exception ex) {
                ex.printStackTrace();
                System.exit(-1);
            }

        }
        
         

    /**
        A poor-man's XML parser. This is good enough for test apps.
        Limitations: nested elements of the same name ('descendant' paths, such as a/b/a/b)
        are treated as a single element, so the same value is returned for all.
    */
	static class Parser {
        /**
         * Holds the matches for the last tag processed; before the first tag it holds the whole
         * input, so an empty path leaves the input itself as the only value.
         */
        ArrayList values = new ArrayList();
        
        
        /**
            o Finds tags in xmlIn.  For example, if tags is "a/b/c", all "c's" in xmlIn are found,
              enclosed by "b", which is enclosed by "a". TagName cannot contain namespace.
            o String values are collected from the tags and stored. The string values are thereafter
              available to be searched for sub-tags.
            o This is currently very primitive and does not handle split tags such as x[].y
        */
                Parser(String tags, String xmlIn) {
                // initialize values to seed character string
                values.add (xmlIn);
                // Example: path "a/b" on "<a><b>1</b><b>2</b></a>" gives ["<b>1</b><b>2</b>"]
                // after "a", then ["1", "2"] after "b". Each level searches inside every value
                // from the level before, and matches from several parents are appended in order.
                StringTokenizer tokenizer = new StringTokenizer(tags, "/");
                
                // for each requested tag ...
                while (tokenizer.hasMoreTokens()) {
                        ArrayList results = new ArrayList();
                        String tagName = tokenizer.nextToken();
                        
                        // for each starting string value in values list ...
                        Iterator iter = values.iterator();
                        while (iter.hasNext()) {
                                String xml = (String) iter.next();
                                // Only the exact form <name> matches, so an opening tag with
                                // attributes or inner whitespace, or a self-closing tag, is not
                                // found.
                                String start = "<" + tagName + ">";
                                String stop = "</" + tagName + ">";
                                
                                // search for all instances of tag and add into result list
                                for (int s = xml.indexOf(start); s >= 0; ) {
                                        // The closing tag is searched from the opening position,
                                        // so with nested elements of the same name the first inner
                                        // closing tag ends the value.
                                        int e = xml.indexOf(stop, s);
                                        if (e >= 0) {
                                                String value = xml.substring(s + start.length(), e);
                                                results.add(value);
                                                // The next search resumes at the closing tag, so a
                                                // new match never overlaps the value just taken.
                                                s = xml.indexOf(start, e);
                                        } else {
                                                // An opening tag with no closing tag after it ends
                                                // the scan of this string; any later opening tags in
                                                // it are ignored.
                                                s = -1;
                                        }
                                }
                        }
                        
                        // updated values
                        values = results;
                }
        }
        
        Iterator iterator() {
            return values.iterator();
        }
        
        /**
         * Returns the live list rather than a copy, so a caller that changes it also changes what
         * iterator later walks.
         */
        ArrayList values() {
            return values;
        }
    }


    /** Standard counting semaphore */
    static class Semaphore {
        /**
         * Never negative: the constructor rejects negative starts and acquire decrements only
         * after waiting for a positive count.
         */
        private int counter;

        /** same as Semaphore(0) */
        public Semaphore() {
            this(0);
        }

        /** initialize semaphore count */
        public Semaphore(int i) {
            if (i < 0)
                throw new IllegalArgumentException(i + " < 0");
            counter = i;
        }

        /** increment this semaphore (thread safe) */
        synchronized public void release() {
            // Every increment wakes one waiting thread, so each added unit of count can be taken.
            notify();
            counter += 1;
        }

        /** decrement this semaphore (thread safe). blocks if semaphore is zero. */
        synchronized public boolean acquire() throws InterruptedException {
            // The count is rechecked after each wake because another thread may take the unit
            // first or wait may return without a release.
            while (counter == 0) {
                wait();
            }
            counter -= 1;

            // The only other outcome is InterruptedException from wait, in which case the count is
            // left unchanged.
            return true;
        }
    }


/**
    Support for inital security authentication and session afterward.
    Simulates HTTP cookies by extracting the set-cookie tag and putting it into subsequent
    request headers.
    Heart beat is not supported.
    Not threadsafe.
 */
static class BackendConnection {
    /**
     * Full endpoint URL; sendAux takes host, port and path from it on every request.
     */
    String url;
    /**
     * Complete "Cookie: ..." header line added to each request, or null until a reply has set a
     * cookie.
     */
    String cookieHeader;
    /**
     * Set by securityLogin from the login reply; readHpl embeds it, so before a login the request
     * carries the text "null".
     */
    String userId;

    BackendConnection(String url) {
        this.url = url;
    }


    void securityLogin(String username, String password, String domain) throws IOException {
        // Clearing first makes the login request go out without the previous session's cookie, so
        // the reply's Set-Cookie values become the new session.
        cookieHeader = null;
        String request =
            "<?xml version='1.0'?>" +
            "<RequestMessage>" +
                "<TransactionName>SecurityLogin</TransactionName>" +
                "<Payload>" +
                    "<Username>" + username + "</Username>" +
                    "<Password>" + password + "</Password>" +
                    "<Domain>" + domain + "</Domain>" +
                "</Payload>" +
            "</RequestMessage>";
        String xml = send(request);
        Parser p = new Parser("PrsnlId", xml);
        // Takes the first PrsnlId anywhere in the reply; a reply with none makes next() throw
        // NoSuchElementException. A reply without Success or Warning status has already failed
        // inside send.
        userId = (String)p.iterator().next();
        System.out.println("UserId:" + userId);
    }

    void securityLogout() throws IOException {
        String request =
        "<?xml version='1.0'?>" +
        "<RequestMessage>" +
                "<TransactionName>SecurityLogout</TransactionName>" +
        "</RequestMessage>";
        // The reply is discarded, but send still throws if its status is neither Success nor
        // Warning; the stored cookie is kept.
        send(request);
    }

    /**
     * Requests patient lists for the logged-in user under four PatientStatus filters; depends on
     * securityLogin having set userId.
     */
    String readHpl() throws IOException {
        String request =
    "<?xml version='1.0'?>"
    + "<RequestMessage>"
    + "<TransactionName>ReadHPL</TransactionName>"
    + "<Payload>"
    + "<Filters>"
    + "<PatientStatus>"
    + "<NotDischarged>true</NotDischarged>"
    + "<AdmitType><Meaning>InPatient</Meaning></AdmitType>"
    + "<Discharged><Days>12</Days></Discharged>"
    + "<PreAdmit><Days>0</Days></PreAdmit>"
    + "</PatientStatus>"
    + "<PatientStatus>"
    + "<NotDischarged>true</NotDischarged>"
    + "<AdmitType><Meaning>InPatient</Meaning></AdmitType>"
    + "<Discharged><Days>0</Days></Discharged>"
    + "<PreAdmit><Days>1</Days></PreAdmit>"
    + "</PatientStatus>"
    + "<PatientStatus>"
    + "<NotDischarged>true</NotDischarged>"
    + "<AdmitType><Meaning>OutPatient</Meaning></AdmitType>"
    + "<Discharged><Days>12</Days></Discharged>"
    + "<PreAdmit><Days>1</Days></PreAdmit>"
    + "</PatientStatus>"
    + "<PatientStatus>"
    + "<NotDischarged>true</NotDischarged>"
    + "<AdmitType><Meaning>EmergencyPatient</Meaning></AdmitType>"
    + "<Discharged><Days>12</Days></Discharged>"
    + "<PreAdmit><Days>1</Days></PreAdmit>"
    + "</PatientStatus>"
    + "</Filters>"
    + "<PrsnlOrgRelationshipIndicator>true</PrsnlOrgRelationshipIndicator>"
    + "<PrsnlId>" + userId + "</PrsnlId>"
    + "</Payload>"
    + "</RequestMessage>";

        return send(request);
    }


    /**
     * Builds four PatientStatus filters from the two day counts; with dischargedDays 12 and
     * preadmitDays 1 the (discharged, pre-admit) days are InPatient (12, 0), InPatient (0, 1),
     * OutPatient (12, 1) and EmergencyPatient (12, 1).
     */
    String doReadHupl(String prsnlId, int dischargedDays, int preadmitDays) throws IOException {
        String request =
    "<RequestMessage>"
    + "<TransactionName>ReadHUPL</TransactionName>"
    + "<Payload>"
    + "<Filters>"
    + tag("PatientStatus",
            tag("NotDischarged", true) +
            tag("AdmitType", tag("Meaning", "InPatient")) +
            tag("Discharged", tag("Days", dischargedDays)) +
            tag("PreAdmit", tag("Days", 0))
    )
    + tag("PatientStatus",
            tag("NotDischarged", true) +
            tag("AdmitType", tag("Meaning", "InPatient")) +
            tag("Discharged", tag("Days", 0)) +
            tag("PreAdmit", tag("Days", preadmitDays))
    )
    + tag("PatientStatus",
            tag("NotDischarged", true) +
            tag("AdmitType", tag("Meaning", "OutPatient")) +
            tag("Discharged", tag("Days", dischargedDays)) +
            tag("PreAdmit", tag("Days", preadmitDays))
    )
    + tag("PatientStatus",
            tag("NotDischarged", true) +
            tag("AdmitType", tag("Meaning", "EmergencyPatient")) +
            tag("Discharged", tag("Days", dischargedDays)) +
            tag("PreAdmit", tag("Days", preadmitDays))
    )
    + "</Filters>"
    + tag("Relationships", 
            tag("AllRelationshipsIndicator", true))
    + tag("PrsnlId", prsnlId)
    + "</Payload>"
    + "</RequestMessage>";
        String xml = send(request);
        return xml;
    }


    String readPerson(String id) throws IOException {
        String request =
    "<?xml version='1.0'?>"
    + "<RequestMessage>"
        + "<TransactionName>ReadPelteRoPersons</TransactionName>"
        + "<Payload>"
        + "<PersonIds><PersonId>"+id+"</PersonId></PersonIds>"
        + "<PersonDemographicsIndicator>true</PersonDemographicsIndicator>"
        + "<AddressesIndicator>true</AddressesIndicator>"
        + "<PersonAliasesIndicator>true</PersonAliasesIndicator>"
        + "<PersonNamesIndicator>true</PersonNamesIndicator>"
        + "<PersonPrsnlReltnsIndicator>false</PersonPrsnlReltnsIndicator>"
        + "<PhonesIndicator>true</PhonesIndicator>"
        + "</Payload>"
    + "</RequestMessage>";
        String xml = send(request);
        return xml;
    }


    /**
     * One PersonId element per list item, in list order; an empty list sends an empty PersonIds
     * element.
     */
    String doReadPelteRoPersons(ArrayList personIds) throws IOException {

        String request =
    "<?xml version='1.0'?>"
    + "<RequestMessage>"
        + "<TransactionName>ReadPelteRoPersons</TransactionName>"
        + "<Payload>"
        + "<PersonIds>"
            + tag("PersonId", personIds)
        + "</PersonIds>"
        + "<PersonDemographicsIndicator>true</PersonDemographicsIndicator>"
        + "<AddressesIndicator>true</AddressesIndicator>"
        + "<PersonAliasesIndicator>true</PersonAliasesIndicator>"
        + "<PersonNamesIndicator>true</PersonNamesIndicator>"
        + "<PersonPrsnlReltnsIndicator>false</PersonPrsnlReltnsIndicator>"
        + "<PhonesIndicator>true</PhonesIndicator>"
    + "</Payload>"
    + "</RequestMessage>";
        String xml = send(request);
        return xml;
    }


    String readPersonnelKey() throws IOException {
        String request = 
            "<?xml version=\"1.0\"?>"
            + "<RequestMessage>"
                + "<TransactionName>ReadPatientManagerPrsnlListKey</TransactionName>"
                + "<TransactionId>1234</TransactionId>"
                + "<Payload>"
                        + "<PrsnlGroupClass>"
                                + "<Meaning>Provider</Meaning>"
                        + "</PrsnlGroupClass>"
                + "</Payload>"
            + "</RequestMessage>";
        String reply = send(request);
        return(reply);
    }


    /**
     * Sends one PrsnlId element per list item inside PrsnlIds; an empty list sends an empty
     * PrsnlIds element.
     */
    String readPersonnelData(ArrayList list) throws IOException {
        String request =
                "<?xml version='1.0'?>"
                + "<RequestMessage>"
                    + "<TransactionName>ReadPatientManagerPrsnlList</TransactionName>"
                        + "\t<TransactionId>1234</TransactionId>"
                    + "<Payload>"
                        + "<PrsnlIds>"
                            + tag("PrsnlId", list)
                        + "</PrsnlIds>"
                        + "</Payload>"
                    + "</RequestMessage>";

        String reply = send(request);
        return(reply);
    }


    /**
     * Asks for lab result keys of the given persons, one PersonId element per item.
     */
    String doReadPelteRoLabResultsKey(ArrayList personIds) throws IOException {
        String request =
"<RequestMessage>"+
"<TransactionName>ReadPelteRoLabResultsKey</TransactionName>"+
"<Payload>"+
"<PersonIds>"+
          tag("PersonId", personIds)+
"</PersonIds>"+
"</Payload>"+
"</RequestMessage>";
        String reply = send(request);
        return(reply);
    }



    /**
     * Asks for the lab results of the given events, one EventId element per item.
     */
    String doReadPelteRoLabResults(ArrayList eventIds) throws IOException {
        String request =
"<RequestMessage>"+
"<TransactionName>ReadPelteRoLabResults</TransactionName>"+
"<Payload>"+
"<EventIds>"+
        tag ("EventId", eventIds)  +
"</EventIds>"+
"</Payload>"+
"</RequestMessage>";
        String reply = send(request);
        return(reply);
    }


    /**
     * The whole request is built through tag, so no XML declaration is sent and each field's text
     * is inserted unchanged; the role is always Provider.
     */
    String doAddUser(String firstname, String lastname, String username, String password) throws IOException {
        String request = tag("RequestMessage", 
                tag("TransactionName", "AddUser") +
                tag("Payload", tag("User", 
                    tag("FirstName", firstname) +
                    tag("LastName", lastname) +
                    tag("UserName", username) +
                    tag("Password", password) +
                    tag("RoleName", "Provider")
                ))
        );
        String reply = send(request);
        return(reply);

    }


    /**
     * Text is placed between the tags as is, so markup passed in becomes nested elements; tag("a",
     * tag("Days", 1)) gives "<a><Days>1</Days></a>".
     */
    String tag (String tag, String xml) {
        return "<" + tag + ">" + xml + "</" + tag + ">";
    }
 

    /**
     * Writes the number in decimal: tag("Days", 12) gives "<Days>12</Days>".
     */
    String tag (String tag, long x) {
        return "<" + tag + ">" + x + "</" + tag + ">";
    }
 

    /**
     * Writes the value as the word true or false.
     */
    String tag (String tag, boolean b) {
        return "<" + tag + ">" + b + "</" + tag + ">";
    }
 

    /**
     * Produces one element per item from its toString, joined with nothing between; an empty list
     * yields "" and a null item yields "<x>null</x>" for tag "x".
     */
    String tag(String tag, ArrayList list) {
        StringBuffer buf = new StringBuffer();

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            buf.append("<" + tag + ">" + item + "</" + tag + ">");
        }
        return buf.toString();
    }


    
    /**
     * ReadPelteRoAccounts
     */
   		String readAccountData(ArrayList ids) throws IOException {
   			// The indicator values are passed as the string "true", which produces the same text
   			// as the boolean overload.
   			String request =
   					"<?xml version='1.0'?>" +
   					"<RequestMessage>" +
   					"<TransactionName>ReadPelteRoAccounts</TransactionName>" +
   					"<Payload>" +
   					"<AccountIds>" + tag("AccountId", ids) + "</AccountIds>" +
   					tag("AccountDemographicsIndicator","true") +
   					tag("AccountAliasesIndicator","true") +
   					tag("AccountPrsnlReltnsIndicator","true") +
   					"</Payload>" +
   					"</RequestMessage>";
            String xml = send(request);
   			return xml;
   		}


    String doWriteaccountPrsnlReltn(String accountId, String prsnlId, String relType) throws IOException {
        String request =
 "<RequestMessage>"+
    "<TransactionName>WriteAccountPrsnlReltn</TransactionName>"+
    "<TransactionId>2147483649</TransactionId>"+
    "<TransactionIdAlias>2147483649</TransactionIdAlias>"+
    "<Payload>"+
       "<Reltns>"+
       "<Reltn>"+
          tag("AccountId", accountId) +
          tag("PrsnlId", prsnlId) +
          tag("PrsnlReltnType", tag("Value", relType)) +
       "</Reltn>"+
       "</Reltns>"+
    "</Payload>"+
 "</RequestMessage>";
        String reply = send(request);
        return(reply);
    }


    /**
     * Accepts a reply whose text contains the exact, case-sensitive Success or Warning status
     * element anywhere; any other reply, including one with no Status element, raises
     * BadStatusException with the full reply.
     */
    void checkStatus(String reply) throws IOException {
        if (reply == null)
            throw new IOException("no response");

        if (reply.indexOf("<Status>Warning</Status>") > -1)
            return;

        if (reply.indexOf("<Status>Success</Status>") > -1)
            return;

        throw new BadStatusException("Bad response: " + reply);
    }


    /**
     * With retries 1, i starts at 2 and the pre-decrement lets the body run once at i 1 and stop
     * at 0, so retries n means n attempts. error keeps the last IOException and is rethrown after
     * the final attempt; an empty reply counts as a failed attempt.
     */
    String send(String request) throws IOException {
        // a single attempt
        int retries = 1;
        IOException error = null;

        // while something to do ...
        for (int i = retries + 1; --i > 0; ) {
            // BadStatusException extends IOException, so its catch clause has to stay before the
            // IOException one; a rejected reply is then rethrown at once instead of being retried.
            try {
                String reply = sendAux(request);
                if (reply == null || reply.length() == 0) {
                    throw new IOException("no reply received");
                }
                checkStatus(reply);
                return reply;
            }
            catch (BadStatusException ex) {
                // don't retry because we got a response from server
                throw ex;
            }
            catch (IOException ex) {
                // failed -- try again
                error = ex;
            }
        }
        throw error;
    }
    

    // posts the request over a raw HTTP/1.0 socket and returns the response body
    String sendAux(String request) throws IOException {
        // Each call opens its own socket, and the finally block closes it on every path, including
        // a failure partway through.
        Socket socket = null;
        try {
            URL url = new URL(this.url);
            // getFile keeps any query string, so a URL ending in "?x=1" is posted to the path plus
            // that query.
            String path = url.getFile();
            String host = url.getHost();
            int port = url.getPort();
            if (port == -1) {
                port = 80;
            }
            
            InetAddress address = InetAddress.getByName(host);
            socket = new Socket(address, port);

            System.out.println("\n" + new Date() + " *Sending:\n" + request );

            //   Send header
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // HTTP/1.0 without keep-alive lets the server close the connection after replying,
            // which is what ends the body read loop below.
            writer.write("POST " + path + " HTTP/1.0\r\n");
            writer.write("Host: " + host + ":" + port + "\r\n");
            // cookieHeader already carries the "Cookie: " prefix, so it is written as a complete
            // header line.
            if (this.cookieHeader != null) {
                writer.write(this.cookieHeader + "\r\n");
            }
            writer.write("Content-Type: text/xml\r\n");
            // Content-Length counts the bytes of the request in the platform default charset,
            // which is the charset the writer encodes with.
            writer.write("Content-Length: " + request.getBytes().length + "\r\n");
            writer.write("\r\n");
            writer.write(request);
            writer.flush();
            
            // get header response
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            StringBuffer buf = new StringBuffer(1024);

/*
 * Put the Set-Cookie header values into this class instance and re-send in every subsequent request.
 * Note that this code assumes we never expire.
 */
            // while more header responses...
            String line = reader.readLine();
            // The first line read is the status line; it never matches Set-Cookie and its status
            // code is not checked, so only checkStatus judges the reply.
            StringBuffer cookies = new StringBuffer();

            // Headers end at the blank line. The Set-Cookie match ignores case, and a cookie with
            // no ';' after it contributes its whole value.
            while (line != null && line.length() != 0) {
                // Example: "Set-Cookie: id=42; Path=/" yields "id=42" because everything from the
                // first ';' is dropped; a second header "Set-Cookie: k=v" makes it "id=42; k=v".
                if (line.regionMatches(true, 0, "Set-Cookie:", 0, 11)) {
                    int start = 11;
                    int end = line.indexOf(';', start);
                    if (end < 0)
                        end = line.length();
                    String cookie = line.substring(start, end).trim();
                    if (cookies.length() > 0) {
                        cookies.append("; ");
                    }
                    cookies.append(cookie);
                }

                line = reader.readLine();
            }

            
            // A reply that sets no cookie keeps the previous cookieHeader, so the session cookie
            // lasts across requests until securityLogin clears it.
            if (cookies.length() > 0) {
                this.cookieHeader = "Cookie: " + cookies.toString();
            }

            // get data response
            int read;
            // The body is read until end of stream rather than by Content-Length, so the reply is
            // complete only once the server closes the connection.
            while ((read = reader.read()) >= 0) {
                buf.append((char) read);
            }

            // close socket
            writer.close();
            reader.close();

            String reply = buf.toString();
            System.out.println( "\n" + new Date() +" Received:\n"+reply);
            return reply;
        }
        finally {
            if (socket != null)
                socket.close();
        }
    }
}


/**
    Occurs when a request is processed but the status is not SUCCESS or WARNING.
    no need to retry in this case.
*/
static class BadStatusException extends IOException {
    /**
     * Extending IOException lets it travel through the IOException throws clauses of send and its
     * callers, while send can still tell it apart and skip retrying.
     */
    BadStatusException(String msg) {
        super(msg);
    }
}


/**
 * Splits a list into chunks of at most chunkSize items and hands each to send.
 */
    static abstract class Chunker {
        /**
         * Example with chunkSize 2 and [a, b, c]: a waits, b fills the chunk so [a, b] is sent,
         * then c is the last item and [c] is sent alone. An empty list sends nothing, and a
         * chunkSize of 1 or less sends each item alone.
         */
        void process(int chunkSize, ArrayList list) throws Exception {
            ArrayList chunk = new ArrayList();

            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                chunk.add(o);

                if (chunk.size() < chunkSize && iter.hasNext()) {
                    continue;
                }

                // The same list object is passed on every call and cleared right after send
                // returns, so send has to copy the items if it keeps them.
                send(chunk);
                chunk.clear();
            }
        }

        /**
         * Called once per chunk and never with an empty one; an exception thrown here stops
         * processing of the remaining items.
         */
        abstract void send(ArrayList chunk) throws Exception;
    }
 
}
