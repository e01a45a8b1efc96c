/*
 * Writes three property templates to the working directory, overwriting any existing files. The
 * bootstrap text from Configuration goes to one file, and the two buffers filled by configToString
 * go to the "all" and "required" files. Nothing is initialized or validated first.
 */
package com.peltero.repositoryupkeep;

import com.peltero.utils.Configuration;

import java.io.File;
import java.io.FileWriter;

public class GenerateConfig
{
	public static void main(String[] args) throws Exception
	{
		StringBuffer bootstrap = new StringBuffer();
		StringBuffer config = new StringBuffer();
		StringBuffer all = new StringBuffer();

		Configuration.bootstrapToString(bootstrap);

		// One call fills both buffers: config becomes the required file and all becomes the
		// complete one.
		Configuration.configToString(config, all);

		File f = new File("pkBootstrap.properties.generated");
		FileWriter writer = new FileWriter(f);
		writer.write(bootstrap.toString());
		writer.close();

		f = new File("pkConfiguration.properties.all.generated");
		writer = new FileWriter(f);
		writer.write(all.toString());
		writer.close();

		f = new File("pkConfiguration.properties.required.generated");
		writer = new FileWriter(f);
		writer.write(config.toString());
		writer.close();
	}

}
