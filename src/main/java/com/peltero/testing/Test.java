/*
 * Holds scratch experiments. main parses a timestamp, then builds a ProblemList with two problems,
 * removes every element from the list returned by toArrayList, and prints the original list's
 * size. getBinarySting packs fixed-width records into bytes and returns them as a String.
 * sendRequest POSTs XML to a URL and returns the reply body, printing a banner and returning
 * whatever it has so far on each failure.
 */
package com.peltero.testing;

import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.utils.PKTimestamp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.TimeZone;

public class Test {
	
	public static void main(String[] args) throws Exception {
       		
		// Parses an ISO 8601 string with an offset and calls getHHTime; the result is discarded.
		time();
		
		ProblemList pList = new ProblemList();
		Problem p1 = new Problem();
		p1.setSyncId(10102L);
		Problem p2 = new Problem();
		p2.setSyncId(10101L);
		
		pList.add(p1);
		pList.add(p2);
		ArrayList al = pList.toArrayList();
		ListIterator lIter = al.listIterator();
		while(lIter.hasNext()) {
			Problem p = (Problem)lIter.next();
			// Removal goes through the iterator of al; the printed pList.size() falls to 0 only if
			// toArrayList hands back the list's own storage rather than a copy.
			lIter.remove();
		}
		System.out.println(pList.size());
	}
	
	public static String getBinarySting() {
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		String str = "RE";
		byte[] b = str.getBytes();
		// << binds tighter than &, and & tighter than |, so this is (b[1] << 8) | (b[0] & 0xff).
		// With 'R' = 0x52 and 'E' = 0x45 it gives 0x4552.
		short sh =(short) (b[1] << 8 | b[0] & 0xff);
		int j = 0;
		DataOutputStream out = new DataOutputStream(bout);
		
		try {
			// Writes nine 10-byte records (int i, int 20*i, the short), for 90 bytes in total.
			for(int i=1;i <10;i++){
				out.writeInt(i);
				j = i *20;
				out.writeInt(j);
				out.writeShort(sh);
			}
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		// toString decodes the raw bytes with the platform default charset, so bytes that are not
		// valid text may not map back to their original values.
		return bout.toString();

	}

	/**
	 * Every early return hands back the same StringBuffer, which is empty unless reading the reply
	 * had begun, so callers cannot tell a failure from an empty reply.
	 */
	public StringBuffer sendRequest(String sCernerUrl, StringBuffer xml) {

		HttpURLConnection conn = null;
		StringBuffer xmlOut = new StringBuffer();
		URL cerner = null;
		
		try {
			cerner = new URL(sCernerUrl);
			conn = (HttpURLConnection) cerner.openConnection();
		}
		catch (Exception ioe) {
			System.out.println("*****************************");
			System.out.println(
				"CernerTransport : Error opening the connection to back end.");
			System.out.println(ioe.getMessage());
			System.out.println("*****************************");
			return xmlOut;
		}
	
		try {
			conn.setRequestMethod("POST");
		} 
		catch (ProtocolException pe) {
			System.out.println("*****************************");
			System.out.println("CernerTransport: Invalid protocol.");
			System.out.println(pe.getMessage());
			System.out.println("*****************************");
			return xmlOut;
		}
	
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml");
		PrintStream out = null;
		try {
			conn.connect();
			out = new PrintStream(conn.getOutputStream(), true);
		}
		catch (IOException ioe) {
			System.out.println("*****************************");
			System.out.println("ServletTester: Unable to connect.");
			System.out.println(ioe.getMessage());
			System.out.println("*****************************");
			return xmlOut;
		}
		// Closing the stream completes the request body before the status is read.
		out.print(xml);
		out.close();
	
		InputStreamReader in;
		try {
			// getResponseCode is what waits for and reads the server's status line; failure here
			// disconnects and returns the empty buffer.
			System.out.print(
				"HTTP: "
					+ conn.getResponseCode()
					+ " "
					+ conn.getResponseMessage()
                + " ");
			in = null;
		}
		catch (IOException ioe) {
			System.out.println("*****************************");
			System.out.println("ServletTester: Unable to get response code.");
			System.out.println(ioe.getMessage());
			System.out.println("*****************************");
			conn.disconnect();
			return xmlOut;
		}
		catch(Exception e) {
			System.out.println("*****************************");
			System.out.println(
				"ServletTester: " + e.getClass().getName());
			System.out.println(e.getMessage());
			System.out.println("*****************************");
			conn.disconnect();
			return xmlOut;
		}
		try {
			in = new InputStreamReader(conn.getInputStream());
			for (int charRead = in.read();
				charRead != -1;
				charRead = in.read()) {
				// Characters are read one at a time with the platform default charset.
				xmlOut.append((char) charRead);
			}
			in.close();
	
		}
		catch (IOException ioe) {
			System.out.println("*****************************");
			System.out.println("ServletTester: Unable to read reply.");
			System.out.println(ioe.getMessage());
			System.out.println("*****************************");
		}
		catch(Exception e) {
			System.out.println("*****************************");
			System.out.println(
				"ServletTester: " + e.getClass().getName());
			System.out.println(e.getMessage());
			System.out.println("*****************************");

		}
		// Reached after both a full read and a read failure, so the connection is released in
		// either case.
		conn.disconnect();

		return xmlOut;
	}
		
	private static void time(){
		String value = "2001-08-17T21:43:00.000+05.00";
		TimeZone tz = null;
		PKTimestamp cal = new PKTimestamp();
		cal.parseISO8601String(value);
		cal.getHHTime();
		
	}
	
}
