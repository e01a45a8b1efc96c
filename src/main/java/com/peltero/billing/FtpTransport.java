/*
 * Uploads a local file to an FTP location: the constructor builds an ftp URL from the host, an
 * optional login, port and path, and sendFile opens a connection to that URL and copies the file's
 * bytes into it.
 */
package com.peltero.billing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FtpTransport {

    URL url;

    public FtpTransport(String ftpHost, int ftpPort, String login, String ftpPath) throws MalformedURLException {
        StringBuffer buf = new StringBuffer();
        buf.append("ftp://");
        if (login != null) {
            buf.append(login + "@");
        }
        buf.append(ftpHost);
        if (ftpPort > 0) {
            buf.append(":" + ftpPort);
        }
        if (ftpPath != null) {
            buf.append("/" + ftpPath);
        }
        // The URL is parsed once here, so a malformed one fails at construction rather than in
        // sendFile.
        url = new URL(buf.toString());
    }


    /**
     * Streams the file through the URL connection with output enabled, 512 bytes at a time,
     * closing both streams in finally.
     */
    public void sendFile(File file) throws IOException {


        OutputStream out = null;
        InputStream in = null;

        try{
        	URLConnection con = url.openConnection();
        	con.setDoOutput(true);
        	con.connect();
        	out = con.getOutputStream();
        	in = new FileInputStream(file);
        	
        	byte[] buf = new byte[512];
        	int len;
        	// The loop stops when read returns -1 at end of file.
        	while ((len = in.read(buf)) > 0){
        		out.write(buf, 0, len);
        	}
        } finally {
        	if (in != null) in.close();
        	if (out != null) out.close();
        }
    }


}
