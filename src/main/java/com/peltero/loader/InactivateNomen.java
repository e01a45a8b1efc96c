/*
 * Inactivates entries of one nomenclature kind, chosen by type, from the file named in the first
 * argument. Dispatch passes these constants. A missing argument or an unknown type throws inside
 * the try and is only printed.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;

import java.io.File;

public class InactivateNomen {
	public static final int TYPE_ICD9 = 1;
	public static final int TYPE_CPT4 = 2;
	public static final int TYPE_MOD = 3;
	
	public static void
	load(int type, String[] args) {
		try {
			Mobilizer.getInstance().initialize(new String[] { "-configpath", "../pkConfig" }, 0L);
			// With no arguments, args[0] throws ArrayIndexOutOfBoundsException before any
			// inactivation.
			File file = new File(args[0]);
			switch (type) {
			case TYPE_ICD9:
		        new LoadNomenclatures.LoadIcd(null, null).inactivate(file);
		        break;
		    case TYPE_CPT4:
		   	    new LoadNomenclatures.LoadCpt(null, null).inactivate(file);
		        break;
		    case TYPE_MOD:
			   	new LoadNomenclatures.LoadModifier(null, null).inactivate(file);
			    break;
		    default:
		    	throw new IllegalArgumentException("Bad type");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
