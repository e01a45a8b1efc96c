/*
 * Assigns nomenclature codes to standard categories for one vocabulary. load first reads a
 * tab-separated file into a list of CatEntry objects, each tied to a NomenclatureCategory that is
 * looked up by name and vocabulary or created and persisted. It then scans every nomenclature row
 * from the given client and sets each row's sync parent id to the repository id of the first
 * matching category. Rows are committed in batches of 1000. main runs the load twice on one
 * transaction, first for charges with the CPT4 vocabulary and then for diagnoses with ICD9.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PChargeNomenclatureCategoryClient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureCategoryClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.persistencemodel.PStandardCategoryClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.StringTokenizerEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Load a Category file into the database. Each input line holds the
 * tab-separated category name, low bound and high bound.
 */
public class LoadStandardCategory 
{
	/**
	 * Full path, built by the constructor from Const.path, "dbinit/" and the given name.
	 */
	private String inputFileName;
	private PNomenclatureClient nomenClient;
	private Transaction trans;
	private PStandardCategoryClient catClient;
	/**
	 * Used both as the vocabulary in the name lookup and as the type of any newly created
	 * category.
	 */
	private int vocab;
	/**
	 * Leaves every field null, so load needs an instance made by the other constructor.
	 */
	public LoadStandardCategory(){}
	
	// catEntries is a linear list of all categories
	//
	ArrayList catEntries = new ArrayList(); 
	
	public LoadStandardCategory(String inputFileName, 
								Transaction trans,
								PNomenclatureClient nomenClient,
								PStandardCategoryClient catClient,
								int vocab)
	{
		this.inputFileName = Const.path + "dbinit/" + inputFileName;
		this.trans = trans;
		this.nomenClient = nomenClient;
		this.catClient = catClient; // converts a Category name TO its NomenclatureCategory
		this.vocab = vocab;
	}
	/**
	 * Categories referenced by the file are created while the file is read, before any
	 * nomenclature row is touched.
	 */
	void load() throws IOException, PelteRoException
	{
		try{
			Log.systemDebugln("Loading standard categories: " + inputFileName);

			// read the category file and build an in memory list of
			// category entries

			BufferedReader reader = new BufferedReader(new FileReader(this.inputFileName));
			String line = null;
			try{
			while((line=reader.readLine())!=null){
				StringTokenizerEx tokenizer = new StringTokenizerEx(line,'\t');
				// Each line must yield three tokens: name, low bound, high bound, each trimmed.
				String catName = tokenizer.nextToken().trim();
				String lowBound = tokenizer.nextToken().trim();
				String highBound = tokenizer.nextToken().trim();
				catEntries.add(obtainCatEntry(catName,lowBound,highBound));
			}
			} finally {
				reader.close();
			}

			// now process the nomenclature standard code table
			// and update the syncParentIdentity fields as appropriate
			//
			
			int count=0;
			// count rises for every row scanned, matched or not, so the progress log reports rows
			// read rather than rows updated.
			Iterator iter = nomenClient.getAll(trans).iterator();
			while(iter.hasNext()){
				Nomenclature nomen = (Nomenclature)iter.next();
				CatEntry catEntry = lookupCatEntryForCode(nomen.getCode());
				if(catEntry != null){
					nomen.setSyncParentId(catEntry.getNomenclatureCategory().getSyncRepositoryId());
					nomenClient.persistIt(trans,nomen);
				}
				++count;
				// With 2500 rows, commits happen at 1000 and 2000, and the final commit after the
				// loop covers the last 500.
				if(count % 1000 == 0){
					Log.systemDebugln("Rows processed: " + count);
					trans.commit();
				}
			}
			Log.systemDebugln("Rows processed: " + count);
			trans.commit();
		} finally {
			// The trans field is never cleared, so rollback runs on every exit: after the final
			// commit on success, and after a failure on any row.
			if (trans != null){
				trans.rollback();
			}
		}
	}
	/**
	 * Scans entries in file order, so when ranges overlap the earliest line wins. Returns null
	 * when no entry accepts the code.
	 */
	CatEntry lookupCatEntryForCode(String code){
		String[] tuple = CatEntry.makeTuple(code);
		Iterator iter = catEntries.iterator();
		while(iter.hasNext()){
			CatEntry catEntry = (CatEntry)iter.next();
			if(catEntry.contains(tuple)){
				return catEntry;
			}
		}
		return null;
	} 
	/**
	 * Empty bounds throw before any lookup. An unknown category name creates a category with a
	 * fresh sync id, persists it at once in the shared transaction and binds it to the new entry.
	 */
	CatEntry obtainCatEntry(String catName,
					  String lowBound,
					  String highBound) throws PelteRoException
	{
		if(lowBound.length()==0 || highBound.length()==0){
			throw new PelteRoException("bad boundary values");
		}
		NomenclatureCategory nomencat = catClient.getNomenclatureCategoryByName(trans,catName,vocab);
		if(nomencat==null){
			nomencat = (NomenclatureCategory)catClient.generatePKSyncObject();
			nomencat.setSyncId(catClient.getUniqueId(trans));
			nomencat.setName(catName);
			nomencat.setType(vocab);
			catClient.persistIt(trans,nomencat);
		}
		CatEntry catEntry = new CatEntry(catName,
										 lowBound,
										 highBound,
										 nomencat);
		return catEntry;
	}
	/**
	 * Both loads share one transaction; end is reached only if both succeed. Errors are printed
	 * with no abort here, and the success message prints only after end returns.
	 */
	public static void main(String[] args)
	{
		Transaction trans = null;
		try
		{
            Mobilizer.getInstance().initialize(args, 33L);

			trans = new Transaction();
			trans.start();

			LoadStandardCategory loader = null;
			
			loader = new LoadStandardCategory("sccharges.txt",trans,
											  new PChargeNomenclatureClient(),
											  new PChargeNomenclatureCategoryClient(),Vocabulary.TYPE_CPT4);
			loader.load();
			loader = new LoadStandardCategory("scdiagnoses.txt",trans,
											  new PDiagnosisNomenclatureClient(),
											  new PDiagnosisNomenclatureCategoryClient(),Vocabulary.TYPE_ICD9);
			loader.load();
			
			trans.end();

			trans = null;
			
			System.out.println("Standard categories loaded");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
