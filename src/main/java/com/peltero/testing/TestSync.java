/*
 * Opens a connection to the TestSyncServlet on localhost and prints the whole response body as a
 * string.
 */
package com.peltero.testing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TestSync
{

    /**
     * Test connection to Servlet
     */

    public static void main(String[] args)
    {
        java.io.InputStream in = null;
        URLConnection connectionToCerner = null;
        try {
            String url = "http://localhost:80/servlet/com.peltero.testing.TestSyncServlet";
            URL cerner = new URL(url);

            connectionToCerner =  cerner.openConnection();
            connectionToCerner.setDoOutput(true);

            ByteArrayOutputStream input = new ByteArrayOutputStream();

            in = connectionToCerner.getInputStream();

            byte[] temp  = new byte[10];
            int i = 0;
            // Reads up to 10 bytes at a time and writes only the count read, since the last chunk
            // can be shorter; -1 marks the end of the stream.
            while ((i = in.read(temp)) != -1) 
            {
              input.write(temp, 0, i);
            }
            in.close();
            // The bytes are converted to a string with the platform default charset.
            System.out.println(input.toString());

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
