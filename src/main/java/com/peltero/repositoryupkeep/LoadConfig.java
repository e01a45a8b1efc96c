/*
 * Synchronizes repository PMobilizerConfig records with the properties from
 * Configuration.loadFromFile. load first validates each entry and rejects keys that repeat
 * ignoring case. Then, within one Transaction, it compares the non-bootstrap file entries with all
 * repository records from getAll: changed values are updated, new keys inserted, and records no
 * longer in the file deleted. A key written as name@host maps to a record's key and host fields:
 * getAll joins them with fixupKey so map keys match file keys, and fixupHost splits them again
 * before each persist.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PMobilizerConfig;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Load configuration from text file to repository.
 *
 */
public class LoadConfig
{
	/**
	 * Tested as a bit with flags & NO_MODIFY, so other bits in flags have no effect.
	 */
	public static final int NO_MODIFY = 1;  // only report changes, do not write to the repository

	public static void main( String[] args ) throws Exception
	{
		Mobilizer.getInstance().initialize(args, 1L);

		load(0);
	}

	private static String makeName(Transaction trans, int suffix)
	{
		// For example, user admin and suffix 2 give ".#pkConfiguration.properties.admin.2".
		return ".#pkConfiguration.properties." + trans.getUser() + "." + suffix;
	}

	protected static void load(int flags) throws PelteRoException, IOException
	{
		int update = 0, delete = 0, insert = 0;
		StringBuffer err = new StringBuffer();
		StringBuffer warn = new StringBuffer();

		Properties props = Configuration.loadFromFile();

		HashSet unique = new HashSet();
		ArrayList fromFile = new ArrayList();

		// Verify configuration
		ArrayList clean = new ArrayList();
		HashMap all = new HashMap();

		Iterator iter = props.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String)entry.getKey();
			// Comparison ignores case, so "Foo" and "foo" abort with PelteRoException before the
			// transaction opens.
			if (!unique.add(key.toLowerCase()))
				throw new PelteRoException("Duplicate entry found: " + key);

			String value = (String)entry.getValue();
			PMobilizerConfig config = new PMobilizerConfig();
			config.setKey(key);
			// Values are trimmed before they are stored and validated; keys are used as read.
			config.setValue(value.trim());
			fromFile.add(config);
			Configuration.validate(key, value.trim(), err, warn, clean, all);
		}

		// Errors stop the run before any transaction starts, so the repository is untouched.
		if (err.length() > 0)
			throw new IllegalArgumentException("Errors in pkConfiguration.properties:\n" + err + "\n" + warn);
		if (warn.length() > 0)
			System.out.println("Warnings in pkConfiguration.properties:\n" + err + "\n" + warn);

		Transaction trans = null;
		trans = new Transaction();
		trans.start();
		try
		{

		HashMap inDb = null;
		try
		{
			// A PKRepositoryException is treated as an empty repository, so every file entry then
			// counts as an insert.
			inDb = getAll(trans);
		}
		catch (PKRepositoryException e)
		{
			inDb = new HashMap();
		}

		iter = fromFile.iterator();
		while (iter.hasNext())
		{
			PMobilizerConfig entry = (PMobilizerConfig)iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Bootstrap keys never reach inDb.remove, so a bootstrap key stored in the repository
			// stays in inDb and is deleted below.
			if (Configuration.isBootstrapEntry(key))
				continue;

			// remove both fetches the record and marks its key as seen; whatever survives the loop
			// becomes a deletion.
			PMobilizerConfig config = (PMobilizerConfig)inDb.remove(key);
			if (config != null)
			{
				// Equal values touch neither a counter nor the record.
				if (PKUtils.safeCompare(value, config.getValue()) != 0)
				{
					Log.systemDebugln("Updating: " + key + "=" + value + " (was " + config.getValue() + ")");
					update++;
					if ((flags & NO_MODIFY) != 0)
						continue;

					if (value.length() > PMobilizerConfig.getMaxValueLength())
						throw new IllegalArgumentException("Value is too long: " + value + " must be less than " + PMobilizerConfig.getMaxValueLength() + " characters.");

					config.setValue(value);
					// getAll rewrote this record's key to name@host, so this splits it back into
					// key and host before persist.
					fixupHost(config);
					config.persist(trans);
				}
				continue;
			}

			Log.systemDebugln("Inserting: " + key + "=" + value);
			insert++;
			if ((flags & NO_MODIFY) != 0)
				continue;

			config = new PMobilizerConfig();
			config.setSyncId(new PMobilizerConfig().getUniqueId(trans));
			// Inserts check key and value lengths, updates only the value. A failing check throws
			// inside the try, so the finally block aborts the transaction.
			if (key.length() > PMobilizerConfig.getMaxKeyLength())
				throw new IllegalArgumentException("Key is too long: " + key + " must be less than " + PMobilizerConfig.getMaxKeyLength() + " characters.");
			config.setKey(key);
			if (value.length() > PMobilizerConfig.getMaxValueLength())
				throw new IllegalArgumentException("Value is too long: " + value + " must be less than " + PMobilizerConfig.getMaxValueLength() + " characters.");
			config.setValue(value);
			fixupHost(config);
			config.persist(trans);
		}

		// Whatever is left in the repository is not in the file any more.
		iter = inDb.values().iterator();
		while (iter.hasNext())
		{
			PMobilizerConfig config = (PMobilizerConfig)iter.next();
			String key = config.getKey();
			String value = config.getValue();
			Log.systemDebugln("Deleting: " + key + "=" + value);
			delete++;
			if ((flags & NO_MODIFY) != 0)
				continue;

			config.remove(trans);
		}

		if ((flags & NO_MODIFY) == 0)
		{
			// Backups rotate and a dump is written only when at least one change was counted.
			if (insert + update + delete > 0)
			{
				// Rotate the backups and dump the new state as backup 0.
				for (int i = 3; i >= 0; i--)
				{
					// With i running from 3 down to 0, .4 is deleted and replaced by .3, then .3
					// by .2, and so on, until .0 moves to .1, which frees .0 for the dump.
					File dest = new ConfigFile(makeName(trans, i + 1));
					File src = new ConfigFile(makeName(trans, i));
					if (dest.exists()) dest.delete();
					if (src.exists()) src.renameTo(dest);
				}
				DumpConfig.dumpToFile(new ConfigFile(makeName(trans, 0)));
			}
		}
	
		trans.end();
		trans = null;
		}
		finally
		{
			// trans is null only after end() has returned; any earlier exception leaves it set and
			// aborts.
			if (trans != null)
				trans.abort();
		}

		if ((flags & NO_MODIFY) == 0)
			Log.systemDebugln("Inserted: " + insert + ", Updated: " + update + ", Deleted: " + delete);
	}

	private static void fixupKey(PMobilizerConfig entry) throws PelteRoException
	{
		String host = entry.getHost();
		// Records with a null host keep their plain key.
		if (host != null)
			entry.setKey(entry.getKey() + "@" + host);
	}

	private static void fixupHost(PMobilizerConfig entry) throws PelteRoException
	{
		String key = entry.getKey();
		// Splits at the first '@': "timeout@web1" becomes key "timeout" and host "web1"; a key
		// with no '@' is left as is.
		int i = key.indexOf('@');

		if (i > -1)
		{
			String host = key.substring(i + 1);
			key = key.substring(0, i);
			entry.setKey(key);
			entry.setHost(host);
		}
	}

	private static HashMap getAll(Transaction trans) throws PelteRoException
	{
		HashMap map = new HashMap();
		PMobilizerConfig match = new PMobilizerConfig();
		Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, match);
		Iterator iter = v.iterator();
		while (iter.hasNext())
		{
			PMobilizerConfig config = (PMobilizerConfig)iter.next();
			// The key is rewritten before it is used as the map key, so a host-specific record is
			// found under name@host.
			fixupKey(config);
			map.put(config.getKey(), config);
		}
		return map;
	}
}
