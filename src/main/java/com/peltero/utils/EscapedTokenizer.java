/*
 * Splits a character stream into tokens with one token of lookahead. Each delimiter character is a
 * token of its own, returned as its character code, and each run of other characters is a TK_TEXT
 * token whose unescaped text getText returns.
 */
package com.peltero.utils;

import com.peltero.central.PelteRoException;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;

public class EscapedTokenizer 
{
    public static int TK_EOF = -1;
    public static int TK_TEXT = -2;

    private PushbackReader reader;
    private String delimiters;

    private int nextToken = TK_EOF;
    /**
     * Text is overwritten only when a text run is read ahead, so after nextToken returns TK_TEXT,
     * getText still holds that run, since the token read ahead is then a delimiter or TK_EOF.
     */
    private StringBuffer text = new StringBuffer();

    public EscapedTokenizer(Reader reader,String delimiters) throws IOException {
	this.reader=new PushbackReader(reader);
	this.delimiters=delimiters;
	setNextToken();
    }

    public int nextToken() throws IOException {
	int result=nextToken;
	// Once TK_EOF is reached it is returned on every later call without reading again.
	if (result!=TK_EOF) setNextToken();
	return result;
    }

    public int peekToken() {
	return nextToken;
    }

    public String getText() {
	return text.toString();
    }

    public void expect(int expected) throws PelteRoException,IOException {
	int next=nextToken();
	if (next!=expected)
	    throw new PelteRoException("Syntax error: expected: "+(char)expected);
    }
    
    private void setNextToken() throws IOException {
	int ch=reader.read();
	if (ch==-1) { 
	    nextToken=TK_EOF;
	} else {
	    if (delimiters.indexOf(ch)<=-1) {
		text.setLength(0);
		nextToken=TK_TEXT;
		while (ch!=-1) {
		    if (delimiters.indexOf(ch)>-1) {
			reader.unread(ch);
			return;
		    } 
		    // A backslash is dropped and the next character is kept literally, so an escaped
		    // delimiter stays in the text; \n and \t become newline and tab, and a backslash at
		    // end of input is kept.
		    if (ch=='\\') {
			ch=reader.read();
			if (ch==-1) ch='\\';
			else if (ch=='n') ch='\n';
			else if (ch=='t') ch='\t';
		    }
		    text.append((char)ch);
		    ch=reader.read();
		}
		return;
	    } else {
		nextToken=ch;
	    }
	}
    }


    /**
     * With delimiters $() the sample input yields six tokens: "Last: ", $, (, "DOSE", ) and a text
     * run starting with the newline, so x prints six times.
     */
    public static void main(String[] args) throws Exception {
	EscapedTokenizer et=new EscapedTokenizer(
		                   new StringReader("Last: $(DOSE)\nFoo:"),"$()");
	while (et.nextToken()!=TK_EOF) {
	    System.out.println("x");
	}
    }

}
