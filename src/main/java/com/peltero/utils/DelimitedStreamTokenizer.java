package com.peltero.utils;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * DelimitedStreamTokenizer.java
 * 
 * This is similar to a StringTokenizer, but better suited to the task of iterating
 * over a character delimited input stream.  It supports the following:
 * <ul>
 * <li>Some fields in the stream may be enclosed in quotes.</li>
 * <li>A quoted field may contain the delimiter</li>
 * <li>A quoted field may be terminated by the end of the stream.</li>
 * <li>Consecutive delimiters indicate empty fields.</li>
 * <li>Each line of the stream is represented as a list.</li>
 * </ul>
 */
public class DelimitedStreamTokenizer {
	
	/**
	 * nextArray compares these markers with ==. Field text is always a new String, so a field
	 * reading "eol" is never taken for a marker.
	 */
	public static final String END_OF_LINE = "eol";
	public static final String END_OF_FILE = "eof";
	public static final String DELIMITER = "delim";
	
	private PushbackReader reader;
	private int lookAhead = -1;
	private char delimiter;
	private String nextToken = null;
	
	/**
	 * Constructor.
	 * @param reader a character stream as a input
	 */
	public DelimitedStreamTokenizer(Reader reader, char delimiter) {
		this.reader = new PushbackReader(reader);
		this.delimiter = delimiter;
	}
	
	/**
	 * Constructor.
	 * @param reader a character stream as a input
	 */
	public DelimitedStreamTokenizer(Reader reader) {
		this(reader, '\t');
	}
	
	public ArrayList nextArray() throws IOException {
		ArrayList array = new ArrayList();
		// Starting each field as "" makes consecutive delimiters produce empty fields.
		String field = "";
		while (true) {
			String token = nextToken();
			if (token == DELIMITER) {
				array.add(field);
				field = "";
			} else if (token == END_OF_LINE || token == END_OF_FILE) {
				array.add(field);
				field = "";
				// A line whose fields are all empty, such as ",,", is skipped.
				if (!nullLine(array)) {
					return array;
				}
				array = new ArrayList();
				if (token == END_OF_FILE) {
					// Null is returned only when end of file is reached with no non-empty line
					// left.
					return null;
				}
			} else {
				field = token;
			}
		}
	}

	
	/**
	 * Iterates through the next line.
	 */
	public Iterator nextLine() throws IOException {
		ArrayList array = nextArray();
		return (array == null) ? null : array.iterator();
	}
	
	boolean nullLine(ArrayList array) {
		int size = array.size();
		for (int i = 0; i < size; i++) {
			String field = (String) array.get(i);
			if (field.length() > 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Obtains the next token.
	 * @return the next string token up to the delimiter.  Possibly empty.
	 * @throws IOException if there is an IO error
	 */
	public String nextToken() throws IOException {
		StringBuffer buf = new StringBuffer();
		int ch = readChar();
		if (ch < 0) {
			return END_OF_FILE;
		}
		if (ch == '\n') {
			return END_OF_LINE;
		}
		if (ch == delimiter) {
			return DELIMITER;
		}
		if (ch == '"') {
			// A quoted field may contain delimiters and line breaks. It ends at the next quote or
			// at end of file, with no escaping.
			for (ch = readChar(); ch != '"' && ch > -1; ch = readChar()) {
				buf.append((char) ch);
			}
			return buf.toString();		
		}
		buf.append((char) ch);
		for (ch = readChar(); ch > -1 && ch != '\n' && ch != delimiter; ch = readChar()) {
			buf.append((char) ch);
		}
		// The terminator is held back so that the next call returns it as DELIMITER or
		// END_OF_LINE.
		lookAhead = ch;		// may be delimiter or eoln or other
		return buf.toString();
	}
		
	/**
	 * Private method to return the next character taking into account
	 * double character end of lines ("\r\n").
	 * @return a single character or -1 if there is nothing left
	 * @throws IOException if there is an IO error
	 */
	private int readChar() throws IOException {
		// A character held back by nextToken is returned before the reader is read again.
		if (lookAhead > -1) {
			int ch = lookAhead;	// returned from bottom of nextToken
			lookAhead = -1;
			return ch;
		}
		int ch = reader.read();
		if (ch == '\r') { // a carriage return, alone or followed by a line feed, ends the line
			ch = reader.read();
			// PushbackReader holds one character by default, which is all this unread needs.
			if (ch != '\n' && ch > -1) {
				reader.unread(ch);
			}
			ch = '\n';
		}
		return ch;
	}
	
}
