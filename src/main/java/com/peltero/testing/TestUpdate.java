/*
 * Requests the TestingServlet on localhost and copies its response into an in-memory byte buffer.
 */
package com.peltero.testing;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class TestUpdate
{

    /**
     * Test connection to Servlet
     */
    public static void main(String[] args) {
        java.io.BufferedReader in = null;
        URLConnection connectionToCerner = null;
        StringBuffer tempBuffer = new StringBuffer();
        try {
            String url = "http://localhost:80/servlet/com.peltero.testing.TestingServlet";
            URL cerner = new URL(url);

            connectionToCerner = cerner.openConnection();

            in = new BufferedReader(new InputStreamReader(connectionToCerner.getInputStream()));
            ByteArrayOutputStream bin = new ByteArrayOutputStream();
            int value = 0;
            byte[] temp  = new byte[1];
            // The reader has already decoded the bytes into chars with the platform default
            // charset, and read returns one char at a time, or -1 at the end.
            while((value = in.read()) != -1){
                // The cast keeps only the low eight bits of each char, so a char above 255 does
                // not come back as its original bytes.
                byte b = (byte) value;
                temp[0]=b;
                bin.write(temp);
            }
            in.close();


        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
