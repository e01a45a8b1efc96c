/*
 * Reads a local request log file byte by byte into memory and posts it as the body of a multipart
 * request to a test servlet on localhost, with a Basic Authorization header, then prints each
 * response header and the response body. The whole file is read before the connection's output
 * stream is opened, and the response is read only after that stream is closed.
 */
package com.peltero.testing;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class TestAuthentication {
 
    public static void main(String[] args)
	{

		
		BufferedReader in = null;
		URLConnection connectionToCerner = null;
		String url;
		URL cerner;
		String key, value;
		FileInputStream fin;
        
		// Header index starts at 1 because index 0 of an HTTP connection is the status line, whose
		// key is null and would end the header loop at once.
		int n = 1;
		StringBuffer tempBuffer = new StringBuffer(); 
        
		try { 
			url = "http://localhost:8092/servlet/com.peltero.testing.TestAuthenticationServlet";
			cerner = new URL(url);
			connectionToCerner = cerner.openConnection();
			
			connectionToCerner.setDoInput(true); 
			connectionToCerner.setDoOutput(true);
			connectionToCerner.setUseCaches(false);


			
			String stringToSend = null;
			
			int b;
			byte[] bb;
			
			StringBuffer buffer = new StringBuffer();
			
			fin = new FileInputStream("c:\\temp\\temp\\request.log");
						
			ByteArrayOutputStream bout = new ByteArrayOutputStream();		
			b = -1;
			try {
				while ((b = fin.read())!= -1) {
					bb = new byte[1];
					bb[0] = (byte)b;
					bout.write(bb);
				}
			} finally {
				fin.close();
			}
			stringToSend = new String(bout.toByteArray());
					
			
			// The boundary parameter is the literal text followed by the digit 1, so the body read
			// from the file has to use that same boundary.
			connectionToCerner.setRequestProperty("Content-type", 
				  "multipart/form-data; boundary="+ "pkboundaryformultipartmessage" + 1);
				  
			connectionToCerner.setRequestProperty("Authorization", 
			        "Basic BASIC_AUTH_CREDENTIALS");

			
			DataOutputStream out = new DataOutputStream (connectionToCerner.getOutputStream());
			out.writeBytes(stringToSend);

			out.flush ();
			out.close ();
					
				

			in = new BufferedReader(new InputStreamReader(connectionToCerner.getInputStream()));

			while ((key = connectionToCerner.getHeaderFieldKey(n)) != null) {
				value = connectionToCerner.getHeaderField(n);
				System.out.println(key + ": " + value);
				n++;
			}

			String s;

			// Lines are appended with no separator, so the printed body has its line breaks
			// removed.
			while((s = in.readLine()) != null) {
				tempBuffer.append(s);
			}

			in.close();

			System.out.println(tempBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
