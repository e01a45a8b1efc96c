/*
 * Posts a hand-built multipart form to the TestSubmitServlet on localhost port 80 and prints the
 * response. The body holds two plain fields, type and userid, followed by two file parts with
 * octet-stream content.
 */
package com.peltero.testing;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class TestSubmit
{

    /**
     * Test connection to Servlet
     */
    public static void main(String[] args) {
        java.io.BufferedReader in = null;
        URLConnection connectionToCerner = null;
        StringBuffer tempBuffer = new StringBuffer();
        try {
            String url = "http://localhost:80/servlet/com.peltero.testing.TestSubmitServlet";
            URL cerner = new URL(url);

            connectionToCerner = cerner.openConnection();

            // Output must be enabled before getOutputStream is called, and caching is turned off
            // so that each run reaches the servlet.
            connectionToCerner.setDoInput(true);
            connectionToCerner.setDoOutput(true);
            connectionToCerner.setUseCaches(false);

            // Build the multipart form body
            String stringToSend = "--pkboundaryformultipartmessage1 \n"
                + "Content-disposition: form-data; name=\"type\" \n\r\n"
                + "Init"
                + "\n--pkboundaryformultipartmessage1 \n"
                + "Content-disposition: form-data; name=\"userid\" \n\r\n"
                + "323294 "
                + "\n--pkboundaryformultipartmessage1 \n"
                + "Content-disposition: form-data; name=\"submit\" filename=\"submit.bin\" \nContent-type: application/octet-stream \n\r\n"
                + "abba"
                + "\n--pkboundaryformultipartmessage1 \n"
                + "Content-disposition: form-data; name=\"abc\" filename=\"abc.bin\" \nContent-type: application/octet-stream \n\r\n"
                + "xaax "
                + "\n--pkboundaryformultipartmessage1-- \n";

            // The boundary named here must match the one in the body, where each part opens with
            // -- plus the boundary and the closing line adds a trailing -- to end the form.
            connectionToCerner.setRequestProperty("Content-type", "multipart/form-data; boundary=pkboundaryformultipartmessage1");
            connectionToCerner.setRequestProperty("Authorization", "Basic <base64-credentials>");

            // Send the data
            DataOutputStream out = new DataOutputStream(connectionToCerner.getOutputStream());

            // writeBytes keeps only the low eight bits of each char, which is enough for this
            // ASCII body.
            out.writeBytes(stringToSend);

            out.flush();
            out.close();

            String getLine;

            in = new BufferedReader(new InputStreamReader(connectionToCerner.getInputStream()));
            // readLine drops line endings, so the printed response is all lines joined without
            // separators.
            while ((getLine = in.readLine()) != null) {
                tempBuffer.append(getLine);
            }
            in.close();
            System.out.println(tempBuffer.toString());

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
