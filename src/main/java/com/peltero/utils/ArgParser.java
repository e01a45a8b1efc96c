package com.peltero.utils;

import com.peltero.central.Const;

import java.util.ArrayList;

/** Handles parsing the arguments for dump.
 * 
 */
class ArgParser {
	private String args[];
	private String fileargs[];
	boolean rawFlag = false;
	
	public ArgParser(String args[])  {
		this.args = args;
	}
	
	public String[] getFileArgs() {
		// Stays null until parse() has run.
		return fileargs;
	}
	
	/** Returns the raw flag designation.
	 * 
	 * @return rawFlag the designation of raw for dump
	 */
	public boolean getRawFlag() {
		return rawFlag;
	} 
	
	/** Parses the input args and sorts them out into appropriate divisions based upon flags and file designations.
	 * @throws DumpException an exception thrown by dump
	 */
	public void parse()  throws DumpException {
		ArrayList files = new ArrayList();
 
		// Flags may appear anywhere. Any argument that is not a recognised flag is kept as a file
		// argument, in input order.
		for (int i=0; i < args.length; i++) {
			String curarg = args[i];
			
			if ("-configpath".equals(curarg)) {
				if (i+1 >= args.length) {
 					throw new DumpException("-configpath: needs argument");
				}
				// Sets the process-wide config path, not just this parser's, and always appends a
				// trailing "/".
				Const.path = args[++i] + "/";
			} else if ("-raw".equals(curarg)) {
				rawFlag = true;
			} else {
				files.add(curarg);
			}
		}
 		fileargs = (String[])files.toArray(new String[] {});
	}
 	
}
