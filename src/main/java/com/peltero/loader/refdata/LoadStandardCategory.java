package com.peltero.loader.refdata;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.persistencemodel.PStandardCategoryClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.StringTokenizerEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reference data loader that is used for the CPT and ICD9 categories which are the
 * primary filters used for setting up macros and hpickers.
 *
 */
public class LoadStandardCategory {
	/** Imports category bounds (CSV) */
	private File inputFile;

	/** nomenclature client */
	private PNomenclatureClient nomenClient;

	/** Transaction instance */
	private Transaction trans;

	/** Standard vategory client */
	private PStandardCategoryClient catClient;

	/** vocabulary code */
	private int vocab;

	/** Accumulates the category data for the lifetime of the class */
	ArrayList catEntries = new ArrayList();

	public LoadStandardCategory() {}

	public LoadStandardCategory(
			File inputFile,
			Transaction trans,
			PNomenclatureClient nomenClient,
			PStandardCategoryClient catClient,
			int vocab)
	{
		this.inputFile = inputFile;
		this.trans = trans;
		this.nomenClient = nomenClient;
		this.catClient = catClient;
		this.vocab = vocab;
	}
	/**
	 * Main entry point for loading data from the import file into the DB.
	 * @throws IOException
	 * @throws PelteRoException
	 */
	void load() throws IOException, PelteRoException {
		try {
			// The finally block calls rollback on every exit, including after the final commit;
			// work committed at each 1000-row boundary is not covered by it.
			Log.systemDebugln("Loading standard categories: " + inputFile.getName());

			//Load the category bound file a line at a time
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String line = null;
			try {
			while ((line = reader.readLine()) != null) {
				// Only the first three comma-separated fields of each line are read.
				StringTokenizerEx tokenizer = new StringTokenizerEx(line, ',');
				String catName = tokenizer.nextToken().trim();
				String lowBound = tokenizer.nextToken().trim();
				String highBound = tokenizer.nextToken().trim();
				// Categories missing from the database are created and persisted while the file is
				// parsed, before any nomenclature is touched.
				catEntries.add(obtainCatEntry(catName, lowBound, highBound));
			}
			} finally {
				reader.close();
			}

			// now get each of the nomenclaturess
			int count = 0;
			Iterator iter = nomenClient.getAll(trans).iterator();
			while (iter.hasNext()) {
				Nomenclature nomen = (Nomenclature) iter.next();
				// The first entry in file order whose range holds the code wins when ranges
				// overlap.
				CatEntry catEntry = lookupCatEntryForCode(nomen.getCode());
				if (catEntry != null) {
					// Codes in no range keep whatever parent they already had.
					nomen.setSyncParentId(
							catEntry.getNomenclatureCategory().getSyncRepositoryId());
					nomenClient.persistIt(trans, nomen);
				}
				count++;
				// Commits every 1000 nomenclatures scanned, counting those in no category.
				if ((count % 1000) == 0) {
					Log.systemDebugln("Rows processed: " + count);
					trans.commit();
				}
			}

			Log.systemDebugln("Rows processed: " + count);
			// Commits the rows left after the last 1000-row boundary.
			trans.commit();
		} finally {
			if (null != trans) {
				trans.rollback();
			}
		}
	}

	/**
	 * This will cause the categories to be written at the boundaries
	 * of the category membership. Could be used to recreate load file.
	 * @throws PelteRoCriticalException
	 * @throws IOException
	 */
	void dump() throws PelteRoCriticalException, IOException {
		NomenclatureCategoryList categories =
			(NomenclatureCategoryList) catClient.getAll();
		Map entriesBySyncRepId = new HashMap(categories.size());
		//Build the initial map of empty CatEntries
		Iterator categoryIter = categories.iterator();
		while (categoryIter.hasNext()) {
			NomenclatureCategory category = (NomenclatureCategory) categoryIter.next();
			CatEntry entry = new CatEntry(category.getName(), null, null, category);
			entriesBySyncRepId.put(
					new Long(category.getSyncRepositoryId()),
					entry);
		}
		//Process each nomenclature to add to the map
		Iterator iter = nomenClient.getAll(trans).iterator();
		while (iter.hasNext()) {
			Nomenclature n = (Nomenclature) iter.next();
			CatEntry entry =
				(CatEntry) entriesBySyncRepId.get(new Long(n.getSyncParentId()));
			// Nomenclatures whose parent is not a known category are left out of the bounds.
			if(null == entry) continue;
			String[] tuple = CatEntry.makeTuple(n.getCode());
			// The bounds are the lowest and highest member codes in tuple order, so the dump can
			// be read back as a load file.
			if (null == entry.getHighTuple() || entry.greaterThanHigh(tuple)) {
				entry.setHighTuple(tuple);
			}
			if (null == entry.getLowTuple() || entry.lessThanLow(tuple)) {
				entry.setLowTuple(tuple);
			}
		}
		//Dump the boundries out to the category file
		Writer writer = new FileWriter("dump"+(Vocabulary.TYPE_CPT4==vocab?"cpt":"icd")+"filters.csv");
		try {
		// HashMap iteration order, so the line order in the file is not defined.
		Iterator entryIter = entriesBySyncRepId.values().iterator();
		while (entryIter.hasNext()) {
			CatEntry entry = (CatEntry) entryIter.next();
			write(writer, entry.getNomenclatureCategory().getName());
			write(writer, CatEntry.codeFromTuple(entry.getLowTuple()));
			write(writer, CatEntry.codeFromTuple(entry.getHighTuple()));
			// write appends a comma after each value, so every line ends with a trailing comma.
			writer.write("\n");
		}
		} finally {
			writer.close();
		}
	}
	/*
	 * Private methods.
	 */

	private void write(Writer writer, String value) throws IOException {
		// Values with a comma or double quote are wrapped in quotes, and inner double quotes
		// become single quotes, e.g. x"y,z is written as "x'y,z".
		if (value.indexOf(',') > -1 || value.indexOf("\"") > -1) {
			//encode in a delimited string
			writer.write("\"");
			for (int i = 0; i < value.length(); i++) {
				char ch = value.charAt(i);
				if (ch == '\"') ch = '\''; //quotes are replaced
				writer.write(ch);
			}
			writer.write("\"");
		} else {
			writer.write(value);
		}
		writer.write(',');
	}

	CatEntry lookupCatEntryForCode(String code) {
		String[] tuple = CatEntry.makeTuple(code);
		Iterator iter = catEntries.iterator();
		while (iter.hasNext()) {
			CatEntry catEntry = (CatEntry) iter.next();
			if (catEntry.contains(tuple)) {
				return catEntry;
			}
		}
		return null;
	}
	/**
	 * Attempt to fetch an existing NomenclatureCategory object as defined by the
	 * passed parameters. If does not exist, crete and return new object with
	 * the appropriate initializations.
	 * @param catName   category to search for and initialize the object with if does not exist
	 * @param lowBound lowest code in category
	 * @param highBound highest code in category
	 * @return CatEntry object parsed and loaded from the passed data.
	 * @throws PelteRoException
	 */
	CatEntry obtainCatEntry(String catName, String lowBound, String highBound)
		throws PelteRoException {
		// Only empty bounds are rejected; the category name is not checked.
		if(lowBound.length() == 0 || highBound.length() == 0) {
			throw new PelteRoException("bad boundary values");
		}
		// Categories are matched by both name and vocab, so the same name may exist once per
		// vocabulary.
		NomenclatureCategory nomencat = catClient.getNomenclatureCategoryByName(trans, catName, vocab);
		if (nomencat == null) {
			nomencat = (NomenclatureCategory) catClient.generatePKSyncObject();
			nomencat.setSyncId(catClient.getUniqueId(trans));
			nomencat.setName(catName);
			nomencat.setType(vocab);
			catClient.persistIt(trans, nomencat);
		}
		return new CatEntry(catName, lowBound, highBound, nomencat);
	}
}
