/*
 * Expands ${NAME} markers in a string, using values supplied by DynamicString objects registered
 * under each name. A constant value is wrapped in an anonymous DynamicString that ignores the
 * context. The constructor registers DOLLAR, LEFT and RIGHT so that literal '$', '{' and '}' can
 * be written. evaluate scans from left to right, copying the text between markers and appending
 * each macro's getValue(context). Registering the same name again replaces the earlier entry.
 */
package com.peltero.utils;

import com.peltero.central.PelteRoException;

import java.util.HashMap;

/**
 * A class for substituting ${VALUE}s in Strings.
 */
public class TextMacroProcessor {
	
	public static interface DynamicString
	{
		public String getValue(Object context) throws PelteRoException;
	}
	
	public TextMacroProcessor() {
		addMacroDefinition( "DOLLAR", "$");
		addMacroDefinition( "LEFT", "{");
		addMacroDefinition( "RIGHT", "}");
	}
	
	/**
	 * The final value is captured by the anonymous class and returned for every context.
	 */
	public void addMacroDefinition( final String name, final String value) {
		addMacroDefinition( name, new DynamicString()
			{
				public String getValue(Object context)
				{ return value; }
			});
	}
	
	public void addMacroDefinition( String name, DynamicString s) {
		macros.put( name, s);
	}
	
	public String evaluate( Object context, String s) throws PelteRoException {
		int dollarpos = s.indexOf('$');
		int len = s.length();
		StringBuffer result = new StringBuffer();
		int lastpos = 0;
		// Requiring dollarpos + 1 < len means a lone '$' as the last character is copied as
		// literal text rather than rejected.
		while ( dollarpos >= 0 && dollarpos + 1 < len) {
			char nextChar = s.charAt( dollarpos + 1);
			if ( nextChar != '{') 
				throw new IllegalArgumentException( SYNTAX_MSG);
			// The search starts after "${", so "${}" yields an empty name, which fails unless a
			// macro named "" is registered.
			int endpos = s.indexOf( '}', dollarpos + 2);
			if ( endpos < 0)
				throw new IllegalArgumentException( UNMATCHED_MSG);
			String name = s.substring( dollarpos + 2, endpos);
			// Example: in "${a${b}}" the name read is "a${b", whose '{' triggers the mismatch
			// error.
			if ( name.indexOf('{') >= 0)
				throw new IllegalArgumentException( UNMATCHED_MSG);
			DynamicString ds = (DynamicString) macros.get( name);
			if ( ds == null) {
				throw new IllegalArgumentException( EVAL + "substitution ${" + name + "} not found");
			}
			// Example: "x${DOLLAR}y" appends "x", then "$", and the final copy adds "y", giving
			// "x$y".
			result.append( s.substring( lastpos, dollarpos));
			result.append( ds.getValue( context));
			lastpos = endpos + 1;
			// Scanning resumes after the closing brace of the source, so a '$' produced by a
			// substitution is never expanded again.
			dollarpos = s.indexOf('$', lastpos);
		}
		result.append( s.substring( lastpos));
		return result.toString();	
	}

	HashMap	macros	= new HashMap();
	private final static String EVAL = "TextMacroProcessor.evaluate: ";
	private final static String USAGE_MSG = "use ${DOLLAR} ${LEFT} ${RIGHT} to get literal '$', '{', '}'";
	private final static String SYNTAX_MSG = EVAL + "${NAME} syntax violated, " + USAGE_MSG;
	private final static String UNMATCHED_MSG = EVAL + "{} mismatched, " + USAGE_MSG;
}
