/*
 * Converts RTF text to plain text with a hand-written tokenizer. parse runs parsePrivate, turns
 * any exception into an error header placed before the partial text, and then splits the result on
 * "\r" paragraph marks. parsePrivate pulls tokens from getelt and tracks brace nesting in a fixed
 * stack of flags that say whether a group's text is kept. It maps control words such as par, tab
 * and the quote words to characters. getelt reads the shared ifd array at index and keeps curelt
 * and prevelt between calls, so one instance must not parse two inputs at once.
 */
package com.peltero.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class RTFToText{
    private final String ERROR_RTF_PARSING = "ERROR: Server could not parse RTF document: ";
    /**
     * These are bits OR'd into elt.flags, and a token can carry several: "{\*\" gives BLOCK |
     * ASTERISK, which is 0x21, and a returned closing brace carries BLOCK | CLOSE.
     */
    private final String ERROR_RTF_REST = "\n\nPlease see chart.  Partial text is shown below:\n\n";    public final static int	BLOCK		= 0x01;
    public final static int	CLOSE		= 0x02;
    public final static int	TEXT		= 0x04;
    public final static int	WHITESPACE	= 0x08;
    public final static int	SPECIAL		= 0x10;
    public final static int	ASTERISK	= 0x20;
    /**
     * This is the deepest nesting parsePrivate allows, with the rtf group at depth 0, so a tenth
     * nested group inside the rtf group throws.
     */
    public final static int MAXSTACK = 10;
    

    public RTFToText(){
    	ifd = null;
    	index = 0;
    }
        
    /**
     * ret is filled as far as parsing got. Trouble is reported by returning the exception instead
     * of throwing it, and null means success.
     */
    public Exception parse(String in, StringBuffer ret){
        StringBuffer parsed = new StringBuffer();
        Exception ex = null;

        try{
            parsePrivate(in, parsed);
        }
        catch(Exception e){
            parsed = new StringBuffer(ERROR_RTF_PARSING + e.getMessage() + ERROR_RTF_REST + parsed);
            ex = e;
        }

        try{
            // paragraphs are marked with "\r" in the parsed text
            StringTokenizer st = new StringTokenizer(parsed.toString(), "\r");
            // StringTokenizer drops empty tokens, so repeated par marks collapse: "a\r\rb" becomes
            // "a\n\nb\n\n", and the last paragraph also ends with two newlines.
            while(st.hasMoreTokens())
                ret.append(st.nextToken()).append("\n\n");
        }
        catch(Exception e){
            if(ex == null) ex = e;
        }

        return ex;
    }

    StringBuffer	ofd = new StringBuffer();
    /**
     * ifd holds the input and index is the read position. getNextChar advances index, and several
     * places step it back one to push a char back.
     */
    char[]			ifd;
    int				index	= 0;

    private void parsePrivate(String in, StringBuffer ofd) throws IllegalArgumentException{
    	boolean [] stack = new boolean[MAXSTACK];
    	int nestdepth = -1;
    	
    	// Resetting index and both elt slots lets one instance parse several inputs in turn.
    	ifd = in.toCharArray();
    	index = 0; curelt = null; prevelt = null;

    	elt ep;
		// The first token must open the rtf group, for example "{\rtf1", whose tag is "rtf" with
		// the number dropped; anything else throws.
		if(        ((ep = getelt()) != null)
			&& (( ep.flags & BLOCK) != 0 )
			&& Streq(ep.tag, "rtf")){
			nestdepth++; stack[nestdepth] = true;
    	}
		else throw new IllegalArgumentException("not an RTF file:\n"+ ep);

    	while ((ep = getelt()) != null){
			/**
			 * If flags contain block then we're nesting or closing a nesting;
			 * we DON'T include any interpolated block's text in the nesting
			 * or closing a nesting process if already descending the tree.
			 */
    		if((ep.flags & BLOCK) > 0){
    			// if opening block
    			if( (ep.flags & CLOSE) == 0){
    				if( nestdepth + 1 >= MAXSTACK)
    					throw new IllegalArgumentException(progname + ": nest overflow");
    				// A new group inherits its parent's keep flag, so everything nested inside a
    				// skipped group is skipped too.
    				stack[nestdepth+1] = stack[nestdepth];
    				nestdepth++;
    				if((ep.tag != null)
    					&& ( inlist(ep.tag, blacklist)
    							|| (((ep.flags & ASTERISK) > 0)
    								&& !inlist(ep.tag, whitelist)))){
    					stack[nestdepth] = false;
    				}
    			}
    			else {
    				// A closing token carries the tag of the group it closes. Closing the rtf
    				// group ends parsing, and any input after it is ignored.
    				if( (ep.tag != null) && Streq(ep.tag, "rtf") ){
    					if(nestdepth != 0) throw new IllegalArgumentException(progname + " rtf close level mismatch?");
    					nestdepth--;
    					break;
    				}
    				else{
    					// Only the rtf group may close at depth 0, so any other close there means
    					// one brace too many.
    					if(nestdepth <= 0)
    						throw new IllegalArgumentException(progname + ": nest underflow: " + nestdepth + "\n" + ep);
    					nestdepth--;
    				}
    			}
    		}

    		// if not interpolated area, only nest/close block count for consistency
    		if(stack[nestdepth] == false) continue;

    		// Characters are copied only up to the '\0' end mark, because the reused buffer may
    		// hold leftovers of a longer earlier token.
    		if((ep.flags & TEXT) > 0){
        		for( int p = 0; (p < ep.text.length) && (ep.text[p] != '\0'); p++ )
					ofd.append(ep.text[p]);

    			continue;
    		}
    		else if ((ep.flags & WHITESPACE) > 0){
    			// Line breaks in the RTF source are layout, not content; paragraph breaks come
    			// only from par.
    			if ((ep.text[0] == '\n') || (ep.text[0] == '\r'))
            		continue;

            	ofd.append(makeString(ep.text));
        		continue;
    		}
    		else if ((ep.flags & SPECIAL) > 0){
    			// Hex escapes such as \'e9 produce nothing in the output.
    			;;
    		}
    		else if (ep.tag != null){
    			// After a close, the keep check above tests the parent's flag, so the closing
    			// token of a skipped group still reaches this tag dispatch. That is how a closed
    			// pict group adds its image note.
    			if(Streq(ep.tag,"par")){
    				ofd.append("\r");
    			}
				else if( Streq(ep.tag, "tab") ) {
					ofd.append('\t');
				}
				else if (Streq(ep.tag, "ldblquote") || Streq(ep.tag, "rdblquote")){
					ofd.append('"');
				}
				else if( Streq(ep.tag, "lquote") ) {
					ofd.append('`');
				}
				else if( Streq(ep.tag, "rquote") ){
                	ofd.append('\'');
                }
				else if( Streq(ep.tag, "endash") ) {
                	ofd.append('-');
                }
                // Handle strikethrough
				else if( Streq(ep.tag, "strike") ) {
					// Upon start of a strikethrough, put '[STRUCKOUT TEXT: '.
					// Upon end of a strikethrough, end with ']'.
					if (((ep.flags & CLOSE) > 0) || Streq(ep.text, "strike0")) {
						// Strikethrough ends either when the group that opened it closes or at
						// \strike0, whose full text keeps the number while its tag does not.
						ofd.append("] ");
					} else {
						ofd.append("[STRUCKOUT TEXT: ");
					}
				}
				else if( Streq(ep.tag, "~"	) ) {
					ofd.append(' ');
   				}
   				else if (Streq(ep.tag, "pict")) {
					ofd.append("\n[IMAGE REMOVED]\n");
				}
				else if (Streq(ep.tag, "\\") || Streq(ep.tag, "{") || Streq(ep.tag, "}")) {
					ofd.append(makeString(ep.tag));
				}
				else if (Streq(ep.tag, "line")) {
					ofd.append("\n");
        		}
    		}
    	}

    	// If the input runs out with groups still open, the message counts them: nestdepth 1
    	// reports (2).
    	if( nestdepth >= 0 )
    		throw new IllegalArgumentException("missing close } ("+(nestdepth+1)+")");

    	return;
    }

    /**
     * Tags are compared only up to their '\0' end mark.
     */
    boolean inlist(char[] tag, String[] taglist){
    	for(int i = 0; i < taglist.length; i++) if(Streq(taglist[i],tag)) return true;
    	return false;
    }

	elt		curelt	= null;
	elt		prevelt	= null;
    /**
     * Each call returns the next token but reuses the previous non-block elt object, so a caller
     * must finish with a token before asking for the next. prevelt chains the open blocks through
     * prev, with at most one plain token on top.
     */
    private elt getelt(){
    	elt ep;
    	boolean tagflag = false, tagnum = false;
    	int numpos = 0;
    	int nc = 0;

    	if(curelt != null){
    		ep = curelt;
    		curelt = null;
    		return ep;
    	}
    	else if(index >= ifd.length){
    		return null;
    	}

    	char c = getNextChar();

    	// A closing brace first pops the plain token left on top, then pops the block it closes
    	// and returns that block marked CLOSE.
    	if( c == '}' ){
    		if(	(prevelt != null)
    			&& ((prevelt.flags & BLOCK) == 0 )){
    			ep = prevelt; prevelt = prevelt.prev;
    		}
    		if(	(prevelt != null)
    			&& ((prevelt.flags & BLOCK) != 0 )){
    			ep = prevelt; prevelt = prevelt.prev; ep.flags |= CLOSE;
    			return ep;
    		}
    		else throw new IllegalArgumentException("unmatched '}'");
    	}
    	else if( (prevelt != null) && ((prevelt.flags & BLOCK) == 0) ){
    		ep = prevelt;
    	}
    	else{
    		ep = new elt();
    		ep.text = null;
    		ep.tag  = null;
    		ep.ntalloc = 0;
    		ep.prev = prevelt;
    	}
    	ep.flags = 0;

    	if(c == '{'){
   			ep.flags |= BLOCK;
    		while(Character.isWhitespace(c = getNextChar()));
    	}

    	if( c == '\\'){
    		tagflag = true;
    		c = getNextChar();
    		// check for a "{\*\" sequence and make note if appropriate
    		if((c == '*') && ((ep.flags & BLOCK)>0)){
    			if( (c = getNextChar()) == '\\'){
        			ep.flags |= ASTERISK;
        			c = getNextChar();
    			}
    			else index--;
    		}
    	}
    	else if( (ep.flags & BLOCK) > 0 ){
    		// A brace not followed by a control word is returned as a bare block, and its first
    		// char is pushed back to be read as the next token.
    		index--;
    		prevelt = ep;

    		return ep;
    	}

    	nc = 0;
    	// A letter starts a run of letters and digits; any other char, such as '.' or a space,
    	// forms a one-char token.
    	boolean multi = Character.isLetter(c);

    	// A \'hh escape becomes a SPECIAL token of exactly three chars: the quote and two hex
    	// digits.
    	if(tagflag && (c == '\'')){
    		ep.flags |= SPECIAL;
    		multi = true;
    		tagflag = false;
    	}

    	do{
	    	if(nc >= ep.ntalloc) {
				// Capacity starts at 1 and doubles to 2, 4, 8 and so on; crealloc copies the old
				// chars into the larger array.
				ep.ntalloc = (ep.ntalloc == 0)? nc + 1: ep.ntalloc*2;
				ep.text = crealloc(ep.text, ep.ntalloc);
			}
	    	ep.text[nc++] = c;

	    	if(      !multi
	    		|| (((ep.flags & SPECIAL) > 0)
				&& (nc == 3))){
	    		break;
			}

	    	c = getNextChar();
	    	// A control word stops at a char that is neither a letter nor a digit, except for one
	    	// leading '-' of its number, as in "\li-360". A whitespace delimiter after a control
	    	// word is consumed, and any other stopping char is pushed back.
	    	if( !Character.isLetterOrDigit(c)
	    		&& !(tagflag && !tagnum && (c == '-')) )
			{
				// push back last char
				if( !tagflag || !Character.isWhitespace(c))
		    		index--;

				break;
	    	}
	    	else if(!tagflag) ;
	    	else if(  Character.isDigit(c)
					|| (!tagnum && (c == '-'))){
	    		// For "\fs24\b", numpos is set to 2 at the '2'. Digits keep being collected until
	    		// the backslash, so text is "fs24" and the tag below becomes "fs".
	    		if(!tagnum) numpos = nc;
	    		tagnum = true;
	    		continue;
	    	}
	    	else if( tagnum && Character.isLetter(c)){
	    		// A letter after the number is pushed back so it starts the next token.
	    		pushLastChar();
				break; // a letter after the tag's number starts the next token
	    	}
	    	} while(true);

		if(nc >= ep.ntalloc) {
			ep.ntalloc = (ep.ntalloc == 0)? 1: ep.ntalloc*2;
			ep.text = crealloc(ep.text, ep.ntalloc);
		}
		// The end mark cuts off chars left in the reused buffer by a longer earlier token.
		ep.text[nc] = '\0';
		ep.tag = null;

		if(tagflag){
			if(!tagnum)
				ep.tag = ep.text;
			else {
				// For a numbered word, the tag is a copy of the letters before numpos, while text
				// keeps the whole word.
				ep.tag = new char[ep.ntalloc];
				System.arraycopy(ep.text, 0, ep.tag, 0, numpos);
				ep.tag[numpos] = '\0';
			}
		}
		else if((ep.flags & SPECIAL) > 0){
			// A SPECIAL token's tag is just the quote char.
			ep.tag = new char[ep.ntalloc];
			ep.tag[0] = ep.text[0];
			ep.tag[1] = '\0';
		}
		else if(Character.isWhitespace(ep.text[0])){
			ep.flags |= WHITESPACE;
		}
		else ep.flags |= TEXT;

		prevelt = ep;
		return ep;
    }

    /**
     * Holds one token for getelt to return next; a second pushback before that token is taken
     * throws.
     */
    private void ungetelt(elt ep){
    	if(ep == null) return;
    	else if(curelt != null)
    		throw new IllegalArgumentException("multiple elt pushback");
    	curelt = ep;
    	return;
    }

    String progname = "rtftotext";

	/**
	 * Groups with these tags are skipped, together with everything nested inside them.
	 */
	String[]	blacklist	= new String[]{	"fonttbl"
												    ,"colortbl"
													,"stylesheet"
													,"pict"
													,"info"
													,"comment"};

	/**
	 * A "{\*\keepme" group is kept even though it has the asterisk mark.
	 */
	String[]	whitelist	= new String[]{	"keepme"};

	/**
	 * Symmetrical null-safe string equality comparison method.
	 *
	 * @param s1
	 *            <code>String</code>
	 * @param s2
	 *            <code>String</code>
	 * @return <code>boolean</code>
	 */
	public static boolean Streq2(String s1, String s2)
	{
		// Identical references, including two nulls, are equal; one null and one non-null are
		// unequal.
		if (s1 == s2)
			return true;
		else if ((s1 != null) && (s2 != null) && s1.equals(s2))
			return true;
		else
			return false;
	}

	/**
	 * Buffer equality comparison method.
	 */
	public static boolean Streq(char[] s1, char[] s2)
	{
		// Content is compared only up to the first '\0', so buffers of different lengths can
		// match.
		return Streq2(makeString(s1), makeString(s2));
	}

	/**
	 * Buffer equality comparison method.
	 */
	public static boolean Streq(char[] s1, String s2)
	{
		return Streq2(makeString(s1), s2);
	}

	/**
	 * Buffer equality comparison method.
	 */
	public static boolean Streq(String s1, char[] s2)
	{
		return Streq2(s1, makeString(s2));
	}

	/**
	 * Stops at the first '\0' or at the end of the array, whichever comes first.
	 */
	public static String makeString(char[] s1){
		if(s1 == null) return null;

		StringBuffer ret = new StringBuffer();
						for(int i = 0; (i < s1.length) && (s1[i] != '\0'); i++) ret.append(s1[i]);

						return ret.toString();
					}

	/**
	 * size must be at least in.length or arraycopy throws; getelt only ever grows the buffer.
	 */
	char[] crealloc(char [] in, int size){
				char[] out = new char[size];

				if(in != null) System.arraycopy(in, 0, out, 0, in.length);
				return out;
			}

	/**
	 * One token: text is a '\0'-terminated buffer of capacity ntalloc, tag is the control word's
	 * name or null, and prev links to the enclosing open block.
	 */
	private static class elt {
					char[]	text;
					char[]	tag;
					int		tagn;
					int		ntalloc;
					int		flags;
					elt		prev;

					public String toString(){
						String stext = makeString(text);
						String stag  = makeString(tag);

						if(stext == null) stext = "NULL";
						if(stag == null) stag = "NULL";

						String ret = "elt: ";

						ret += "\nchar[" + stext.length() + "] text = " + stext;
						ret += "\nchar[" + stag.length()  + "] tag = " + stag;
						ret += "\nint tagn = " + tagn;
						ret += "\nint ntalloc = " + ntalloc;
						ret += "\nint flags = " + flags;

						return ret;
					}
	}

	/**
	 * Running out in the middle of a token throws, for example on input that ends right after
	 * "\par"; parse turns this into the error header.
	 */
	private char getNextChar(){
        if( index < ifd.length ){
            return ifd[index++];
        }

        throw new RuntimeException("unexpected end of input file");
    }

    private void pushLastChar(){
        if(index > 0){
            index--;
        }
    }
    
    public static void main(String[] args) throws IOException, FileNotFoundException
    {
    	RTFToText rtt = null;
    	Exception ex = null;
    	StringBuffer rtf = new StringBuffer();
		StringBuffer parsed = new StringBuffer();
    	String fileName = "/Users/example/Desktop/big.rtf";
		FileReader fr = new FileReader(fileName);
		BufferedReader buffReader = new BufferedReader(fr);
		rtf = new StringBuffer(5000);
		String value = null;

		// readLine drops line terminators, so a '\n' is appended after each line.
		while ((value = buffReader.readLine()) != null)
			rtf.append(value).append('\n');

		fr.close();
		rtt = new RTFToText();
		// parse returns a failure instead of throwing it, and parsed still receives the error
		// header plus the partial text.
		ex = rtt.parse(rtf.toString(), parsed);
		
		if (ex!=null)
			System.out.println("Trouble Parsing RTF!");
		
    	System.out.println("out:\n" +  parsed);
    }
}
