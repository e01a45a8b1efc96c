/*
 * Runs a scan of a log file and prints the blocks of lines that start at either of two marker
 * strings, each block preceded by a dashed separator. main calls loggg and prints the stack trace
 * of any exception it throws. getEscapseString is a separate helper that doubles single quotes and
 * is not called here.
 */
package com.peltero.duke;

import java.io.BufferedReader;
import java.io.FileReader;

public class Test {
    
    public static void main(String args[]) {
       double f = 99;
    	   double value1 = new Double(9999.0).doubleValue();
    	   double value2 = new Double(100.0).doubleValue(); 
    	  
        try {
			loggg();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Prints, after a separator, each block that starts at a line holding either marker, up to 15
     * lines from that line. A marker inside a block starts a new block.
     */
    public static void loggg() throws Exception {
    	StringBuffer buff = new StringBuffer();
    	String errorStr = "<!DOCTYPE HTML PUBLIC";
    	String errorStr1 = "ERROR]      <?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?>";
    	String lineSeperator = "------------------------------------------------------------------------------";
    	boolean isFound = false;
    	int lineNumber = 0;
    	// FileReader uses the platform default charset and throws before the try if the file
    	// cannot be opened, so there is then nothing to close.
    	FileReader fr = new FileReader("c:\\v2\\duke\\ErrorLog.txt");
    	BufferedReader bfr = new BufferedReader(fr);
    	try {
    	String line = null;
    	while((line = bfr.readLine()) != null) {
    		String currentLine = line;
    		if(currentLine.indexOf(errorStr) != -1 || currentLine.indexOf(errorStr1) != -1) {
    			isFound = true;
    			// Resetting the counter restarts the 15-line budget, and the marker line itself
    			// counts as the first of those 15.
    			lineNumber = 0;
    			buff.append(lineSeperator);
    			buff.append("\n");
    		}
    		if(isFound && lineNumber < 15) {
    			buff.append(currentLine);
    			buff.append("\n");
    			lineNumber++;
    		}
    	}	
    	} finally {
    		// Closing the BufferedReader also closes the FileReader it wraps.
    		bfr.close();
    	}
    	buff.append(lineSeperator);
    	// The closing separator is printed even when no marker was found.
    	buff.append("\n\r");
    	System.out.println(buff.toString());
    }
    
    /**
     * Doubles each single quote, so "O'Neil" becomes "O''Neil". Null input returns null.
     */
    public static String getEscapseString(String input) {
       if(input == null) {
          return null;
       }
       char [] inputChars = input.toCharArray();
       StringBuffer inBuffer = new StringBuffer(input.length());
       for(int i = 0; i < inputChars.length; i++) {
          char inputChar = inputChars[i];
          if(inputChar == '\'') {
              inBuffer.append(inputChar);
         }
          inBuffer.append(inputChar);
       }
       return inBuffer.toString();
       
    }
}
