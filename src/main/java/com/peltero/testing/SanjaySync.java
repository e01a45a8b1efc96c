/*
 * Times a single request to a servlet on localhost port 8086. It reads the whole reply into memory
 * in 10-byte chunks, discards it, and prints the elapsed milliseconds.
 */
package com.peltero.testing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SanjaySync {
	public static void main(String[] args) {
	
		InputStream in = null;
		URLConnection connectionToCerner = null;
		long start = System.currentTimeMillis();
		try{
		//get an Output Stream bound to remote server
		String url = "http://localhost:8086/servlet/com.peltero.testing.SanjayServlet";
		URL cerner = new URL(url);
		connectionToCerner = cerner.openConnection();
		connectionToCerner.setDoOutput(true);
		
		//read the output from the server
		ByteArrayOutputStream input = new ByteArrayOutputStream();
		in = connectionToCerner.getInputStream();
		byte[] temp = new byte[10];
		int i = 0;
		// read returns the number of bytes filled, so only that many are copied; -1 marks the end
		// of the stream.
		while ( (i = in.read(temp) )!= -1 )
		{
			input.write(temp, 0, i);
		}
		in.close();
		}catch(Exception e){
		e.printStackTrace();
		}
		// Placed after the try block, so a duration is printed even when the request failed.
		System.out.println("Update Duration..."+(System.currentTimeMillis() - start));
		}
}
