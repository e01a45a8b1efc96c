/*
 * Loads one kind of nomenclature, chosen by a type constant, from the first two arguments, using
 * the matching LoadNomenclatures loader.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;

import java.io.File;

public class LoadNomen {
	public static final int TYPE_ICD9 = 1;
	public static final int TYPE_CPT4 = 2;
	public static final int TYPE_MOD = 3;


	public static void load(int type, String args[])
	{
		try {
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 0);
			
			// Fewer than two arguments throws ArrayIndexOutOfBoundsException, which the catch
			// below prints.
			File f1 = new File(args[0]);
			File f2 = new File(args[1]);
			
			switch (type) {
			case TYPE_ICD9:
				(new LoadNomenclatures.LoadIcd(f1, f2)).load();		
				break;
				
			case TYPE_CPT4:
				(new LoadNomenclatures.LoadCpt(f1, f2)).load();		
				break;
			
			case TYPE_MOD:
				(new LoadNomenclatures.LoadModifier(f1, f2)).load();		
				break;
			
			default:
				throw new IllegalArgumentException("Bad type");
			}
			
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
