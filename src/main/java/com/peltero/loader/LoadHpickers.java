/*
 * Picks a loader for each command-line path by its prefix: hpickercharge or hpickerdiagnosis
 * selects the matching LoadHpicker method.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.repositorytesters.LoadHpicker;

import java.io.File;

public class LoadHpickers {

	public static void main(String args[])
	{
		try {
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 0);
			
			for (int argx=0; argx<args.length; argx++) {
				String arg = args[argx];
				if (arg.startsWith("hpickercharge")) {
					LoadHpicker.loadChargeHpicker(new File(arg));
				}				
				else if (arg.startsWith("hpickerdiagnosis")) {
					LoadHpicker.loadDiagnosisHpicker(new File(arg));
				}				
				else {
					// The prefix is tested on the argument as given, so a path with a leading
					// directory lands here and stops the remaining files.
					throw new IllegalArgumentException("Can't figure out file type: " + arg);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
