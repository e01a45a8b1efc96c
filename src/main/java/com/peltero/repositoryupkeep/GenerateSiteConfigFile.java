/*
 * Initializes Mobilizer, then tries Configuration.loadPropertiesFromFile. An
 * IllegalArgumentException from it is printed rather than propagated. The Properties returned by
 * loadFromFile are then validated in repeated passes until their count stops changing. Error text
 * aborts the run with an IllegalArgumentException that carries errors and warnings. Otherwise the
 * same three .site.generated files that GenerateSiteConfig writes are overwritten.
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
import java.util.Properties;

/**
 * This is a class to do verify and generate a default SiteConfig
 *
 * It initializes mobilizer and validates the configuration read from file.
 *
 */
public class GenerateSiteConfigFile
{
	public static void main(String[] args) throws Exception
	{
		StringBuffer bootstrap = new StringBuffer();
		StringBuffer config = new StringBuffer();
		StringBuffer all = new StringBuffer();
		
		int numEntries = 0;
		// These initial buffers are replaced at the start of the first pass; only the last pass's
		// contents are checked.
		StringBuffer err = new StringBuffer();
		StringBuffer warn = new StringBuffer();
		ArrayList clean = new ArrayList();
		boolean ret = true;

		Mobilizer.getInstance().initialize(args, 0L);

		try
		{
			Configuration.loadPropertiesFromFile();
		}
		catch (IllegalArgumentException e)
		{
			System.out.println(e);
		}
		Properties props = Configuration.loadFromFile();

		// Validation may add entries; repeat until the property count is stable.
		do
		{
			numEntries = props.entrySet().size();
			err = new StringBuffer();
			warn = new StringBuffer();
			clean = new ArrayList();
			ret = true;

			Iterator iter = props.entrySet().iterator();
			
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				// Each validate call gets its own new HashMap, so no dupes state carries from one
				// key to the next, unlike GenerateSiteConfig.
				Configuration.validate(key, value, err, warn, clean, new HashMap());
			}
		} while (numEntries != props.entrySet().size());
		if (err.length() > 0)
			throw new IllegalArgumentException("Errors in pkConfiguration.properties:\n" + err + "\n" + warn);
		if (warn.length() > 0)
			System.out.println("Warnings in pkConfiguration.properties:\n" + err + "\n" + warn);

		// props is not passed to the serializers; what is written comes from Configuration's own
		// state, and props only gates the run through validation.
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
