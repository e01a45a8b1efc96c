/*
 * Initializes Mobilizer from the command-line arguments, validates every property Configuration
 * holds, and writes the bootstrap and configuration text to three .site.generated files. Each
 * validation pass starts with fresh error, warning and clean buffers, so only messages from the
 * final pass are reported. Warnings go to standard error. Any error text ends the process with
 * status 1 before a file is written.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Mobilizer;
import com.peltero.utils.Configuration;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a class to do verify and generate a default SiteConfig
 *
 * It initializes mobilizer before validating the configuration.
 *
 */
public class GenerateSiteConfig
{
	public static void main(String[] args) throws Exception
	{
		StringBuffer bootstrap = new StringBuffer();
		StringBuffer config = new StringBuffer();
		StringBuffer all = new StringBuffer();
		Mobilizer.getInstance().initialize(args, 1L);

		int numEntries = 0;
		StringBuffer err = null;
		StringBuffer warn = null;
		ArrayList clean = null;
		boolean ret = true;

		// Validation may add entries; repeat until the property count is stable.
		do
		{
			// The count is taken before the pass and compared after it; for example, 40 before and
			// 42 after forces another pass.
			numEntries = Configuration.getProperties().entrySet().size();
			err = new StringBuffer();
			warn = new StringBuffer();
			clean = new ArrayList();
			ret = true;

			// One dupes map is passed to every validate call within a pass and is replaced on the
			// next pass.
			HashMap dupes = new HashMap();
			Iterator iter = Configuration.getProperties().entrySet().iterator();

			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				Configuration.validate(key, value, err, warn, clean, dupes);
			}
		} while (numEntries != Configuration.getProperties().entrySet().size());

		if (warn.length() > 0)
			System.err.println(warn.toString());
		if (err.length() > 0)
		{
			System.err.println(err.toString());
			System.exit(1);
		}

		// Reached only after a pass that produced no error text.
		Configuration.bootstrapToString(bootstrap);
		Configuration.configToString(config, all);

		File f = new File("pkBootstrap.properties.site.generated");
		FileWriter writer = new FileWriter(f);
		writer.write(bootstrap.toString());
		writer.close();

		f = new File("pkConfiguration.properties.site.all.generated");
		writer = new FileWriter(f);
		writer.write(all.toString());
		writer.close();

		f = new File("pkConfiguration.properties.site.generated");
		writer = new FileWriter(f);
		writer.write(config.toString());
		writer.close();
	}

}
