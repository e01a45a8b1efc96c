/*
 * Fills nomenclature records of one vocabulary from a short-description CSV file and a
 * long-description CSV file, and retires codes that were dropped from them. load merges both files
 * by code into a MergedFile, creates or completes a record per code through the subclass's
 * transform, then writes every stored code missing from the files to badcodes.csv. After that file
 * is edited, inactivate reads it back, marks the chosen codes invalid and repoints or deletes the
 * Hpicker entries that refer to them. Subclasses supply the vocabulary, the persistence client and
 * the per-vocabulary steps; main runs three of them in turn.
 */
package com.peltero.loader;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.HpickerProblem;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PModifierNomenclatureClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.CsvParser;
import com.peltero.utils.DelimitedStreamTokenizer;
import com.peltero.utils.PKUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

abstract public class LoadNomenclatures {
	private File shortFile;
	private File longFile;
    /**
     * Persistence client for the subclass's nomenclature type; every lookup, insert and listing in
     * the shared code goes through it.
     */
    private PNomenclatureClient /*PClient, PClientReadOnly*/ nomenClient;
    /**
     * Vocabulary id stamped on records that obtainNomenclature creates.
     */
    private int vocab;
	
    /**
     * Copies descriptions from a merged row into the record and returns true only if it changed
     * something; loadNew persists the record only on true.
     */
    abstract boolean transform(Row row, Nomenclature nomen) throws PelteRoException;
    
    public LoadNomenclatures(File fileShort, File fileLong, int vocab, PNomenclatureClient nomenClient) {
    	this.shortFile = fileShort;
    	this.longFile = fileLong;
    	this.vocab = vocab;
		this.nomenClient = nomenClient;
    }
    
    /**
     * Runs load(Transaction) in a fresh transaction; trans is cleared after end, so the finally
     * block aborts only when an exception left the work unfinished.
     */
    public void load() throws Exception {
    	Transaction trans = null;
    	try {
    		trans = new Transaction();
    		trans.start();
    		this.load(trans);
    		trans.end();
    		trans = null;
    	} finally {
    		if (trans != null)
    			trans.abort();
    	}
    }

    /**
     * Reads an edited badcodes.csv and, for each row whose delete column is "y" in any case, marks
     * the named code invalid through inactivateNomen and persists it, all in one pooled
     * transaction. When the subclass reports referencing Hpicker entries, they are repointed to
     * the replace code or flagged deleted; a replace code that is given but not stored skips the
     * row entirely, leaving the code active. Rows with any other delete value are ignored.
     */
    public void inactivate(File badCodes) throws IOException, PelteRoException, IllegalAccessException {
        System.out.println("Processing " + badCodes.getCanonicalPath());
        Transaction trans = null;
        int deleted;
        int updated;
        int warnings;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            CsvParser parser = new CsvParser(badCodes, BadRow.class);
            BadRow row = null;
            deleted = 0;
            updated = 0;
            warnings = 0;
            while ((row = (BadRow)parser.nextRow()) != null) {
                if ("y".equals(row.delete.toLowerCase())) {
                    Nomenclature nomen = nomenClient.getByCode(trans, row.code);
                    if (nomen != null) {  // found
                        PKList hpickers = getHpickersReferencing(nomen, trans);
                        if (hpickers != null) {
                            Nomenclature replace = null;
                            // A replace value other than an empty string must name a stored code;
                            // otherwise the references are deleted rather than repointed.
                            if (PKUtils.safeCompare(row.replace, "") != 0) {
                                // there is a replacement; check if found
                                replace = nomenClient.getByCode(trans, row.replace);
                                if (replace == null) {
                                    System.out.println("Warning: skipping row; suggested replacement for " + row.code + " not found: " + row.replace);
                                    ++warnings;
                                    continue;  // next row!
                                }
                            }
                            inactivateNomen(nomen);
                            nomenClient.persistIt(trans, nomen);
                            // we have hpickers now
                            ++deleted;
                            deref(hpickers, replace);
                            updateHpickers(hpickers, trans);
                            // updated counts Hpicker entries, so one code referenced by 3 entries
                            // adds 1 to deleted and 3 to updated.
                            updated += hpickers.size();
                        } else {
                            // A null list, which LoadModifier always returns, means no references
                            // to fix; the code is still inactivated but is not counted in deleted.
                            inactivateNomen(nomen);
                            nomenClient.persistIt(trans, nomen);
                        }
                    } else {
                        System.out.println("Warning: nomen not found: " + row.code);
                        ++warnings;
                    }
                } else {
                    continue;
                }
            }
            // Ending only after the last row means an exception on any row reaches the finally
            // block and aborts the whole batch.
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
        System.out.println("Warnings: " + warnings + " nomen deleted: " + deleted + " Hpickers updated: " + updated);
    }
    
    abstract void updateHpickers(PKList hpickers, Transaction trans) throws PelteRoException;
    
    abstract void inactivateNomen(Nomenclature nomen);
    
    /**
     * Changes the entries in memory only; updateHpickers must run afterwards to persist them.
     */
    private void deref(PKList hpickers, Nomenclature replace) throws PelteRoException {
        Iterator iter = hpickers.iterator();
        while (iter.hasNext()) {
            Hpicker hpicker = (Hpicker)iter.next();
            if (replace == null) {
                // replacement code is not provided, delete the patient's reference to it altogether
                hpicker.setDeleted(true);
            } else {
                // replace reference to point to replacement Nomen
                hpicker.setReference(replace.getId());
            }
        }
    }

	/**
	 * Both files must be read before loadNew runs, since fixup fills a missing description from
	 * the other file's entry for the same code.
	 */
	public void load(Transaction trans) throws IOException, PelteRoException {
		// Load files into one set of rows, keyed by code
		MergedFile mergedFile = new MergedFile();
		// Read the short file first!
		mergedFile.load(this.shortFile, true);
		mergedFile.load(this.longFile, false);
		
		// proceed row by row, same code in both rows
		loadNew(mergedFile, trans);
		scanForOld(mergedFile, trans);
	}
	
	/**
	 * Visits merged rows in HashMap order, not file order. Each record comes from
	 * obtainNomenclature, is transformed, and is persisted only when transform reports a change; a
	 * repository id of 0 is counted as new, anything else as modified.
	 */
	private void loadNew(MergedFile mergedFile, Transaction trans) throws PelteRoException {
		int count = 0;
		int inserted = 0;
		int modified = 0;
		for (Iterator iter = mergedFile.iterator(); iter.hasNext();) {
			Row row = (Row)iter.next();
			row.fixup();
			Nomenclature nomen = obtainNomenclature(trans, row.code);
			if (transform(row, nomen)) {
				// Row changed, persist
				if (nomen.getSyncRepositoryId() == 0)
					++inserted;
				else
					++modified;
				this.nomenClient.persistIt(trans, nomen);
			}
			++count;
			// Commits every 500 rows within the same transaction, e.g. after rows 500, 1000 and
			// 1500, and the commit after the loop covers the remainder.
			if (count % 500 == 0) {
				System.out.println("Rows processed: " + count);
				trans.commit();
			}
		}
		trans.commit();
		System.out.println("Rows: " + count + " New: " + inserted + " Modified: " + modified + "\n");
	}
	
	/**
	 * Writes every stored record of this vocabulary whose code appears in neither file to
	 * badcodes.csv in the working directory, with the number of Hpicker entries still referring to
	 * it. The columns match BadRow, and delete is always written as "n", so inactivate ignores
	 * each line until it is changed to "y". Each loader overwrites the file, so after main only
	 * the last vocabulary's list remains.
	 */
	void scanForOld(MergedFile mergedFile, Transaction trans) throws PelteRoException, IOException {
		int count = 0;
        Writer w = null;
        try {
            w = new BufferedWriter(new FileWriter("badcodes.csv"));
            w.write("code,delete,replace,hpickers,desc\n");

			PKList list = this.nomenClient.getAll(trans);
			String delete = "n";
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Nomenclature nomen = (Nomenclature)iter.next();
				Row row = mergedFile.lookup(nomen.getCode());
				if (row == null) {
					// Code is bad
					PKList hpickers = getHpickersReferencing(nomen, trans);
                    int hpickersSize = (hpickers != null) ? hpickers.size() : 0;
					// The replace column is left empty; clean quotes the description so commas in
					// it stay within one field.
					w.write(nomen.getCode() + "," + delete + ",,"+ hpickersSize + ","+ clean(nomen.getDescription()) + "\n");
					++count;
				}
			}
        } finally {
            if (w != null) {
                w.close();
            }
		}
		System.out.println("Bad codes (badcodes.csv): " + count);
	}
	
	/**
	 * Wraps s in double quotes and turns each control character and each double quote into a
	 * space, so the value fits one CSV field; for example he said "hi" becomes "he said  hi ". A
	 * null s yields just the two quotes.
	 */
	String clean(String s) {
		StringBuffer buf = new StringBuffer();
		buf.append('"');
		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; ++i) {
			int c = s.charAt(i);
			if (c < 0x20 || c == 0x22)
				c = 0x20;
			buf.append((char)c);
		}
		buf.append('"');
		return buf.toString();
	}
	
	abstract PKList getHpickersReferencing(Nomenclature nomen, Transaction trans) throws PelteRoException ;
	
	/**
	 * Returns the stored record for code, or a new unsaved one carrying a fresh sync id, the code
	 * and this loader's vocabulary; callers persist it.
	 */
	Nomenclature obtainNomenclature(Transaction trans, String code) throws PelteRoException {
		Nomenclature nomen = nomenClient.getByCode(trans, code);
		if (nomen == null) {
			// Nomen with this code is not in the db
			nomen = (Nomenclature)this.nomenClient.generatePKSyncObject();
			nomen.setSyncId(this.nomenClient.getUniqueId(trans));
			nomen.setCode(code);
			nomen.setVocabulary(vocab);
		}
		return nomen;
	}
	
	/**
	 * Null and whitespace-only text both count as empty, so transform fills such fields.
	 */
	boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
	
	/**
	 * One code with its description from each file; a description stays null if that file lacked
	 * the code.
	 */
	static class Row {
		String code;
		String shortDesc;
		String longDesc;
		
		/**
		 * Copies whichever description exists into the missing one; when both are null they stay
		 * null.
		 */
		void fixup() {
			if (this.shortDesc == null)
				this.shortDesc = this.longDesc;
			else if (this.longDesc == null)
				this.longDesc = this.shortDesc;
		}
	}
	
	/**
	 * Rows keyed by code, gathered across both input files; a code present in both files ends up
	 * as one Row holding both descriptions.
	 */
	static class MergedFile {
		HashMap rows = new HashMap();
		
		void load(File file, boolean isShort) throws IOException {
			// A missing file is reported and skipped, so a vocabulary can load from one file
			// alone.
			if (file == null || !file.exists()) {
				System.out.println("File not found: " + file);
				return;
			}
			System.out.println("Loading: " + file);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
			String header = reader.readLine();
			// The first line must be a header starting with #Code; it is consumed here and never
			// treated as data.
			if (!header.startsWith("#Code"))
				throw new IOException(file + " has incorrect format");
			DelimitedStreamTokenizer tokenizer = new DelimitedStreamTokenizer(reader, ',');
			Iterator line = null;
			while ((line = tokenizer.nextLine()) != null) {
				String code = (String)line.next();
				// Only the first two columns are read, code then description; descriptions longer
				// than one character are recased, e.g. "ACUTE FRACTURE" becomes "Acute fracture".
				String desc = (String)line.next();
				// Normalize description; CAPITALIZE first char
				if (desc != null && desc.length() > 1)
					desc = desc.substring(0,1).toUpperCase() + desc.substring(1).toLowerCase();
				// code is the key
				Row row = (Row)rows.get(code);
				if (row == null) {
					row = new Row();
					row.code = code;
					rows.put(code, row);
				}
				// A code repeated within one file keeps its last description.
				if (isShort)
					row.shortDesc = desc;
				else
					row.longDesc = desc;
			}
			} finally {
				reader.close();
			}
		}
		
		Iterator iterator() {
			return rows.values().iterator();
		}
		
		Row lookup(String code) {
			return (Row)rows.get(code);
		}
	}
	
	/**
	 * Runs the three loaders in order inside one try, so an exception in one skips those after it;
	 * each loader works in its own transaction.
	 */
	public static void main(String[] args) {
		try {
	        // Initialize repository
			Mobilizer.getInstance().initialize(args, 0x21);
            new LoadCpt(new File("cptsh.csv"), new File("cptlg.csv")).load();
            new LoadIcd(new File("icdsh.csv"), new File("icdlg.csv")).load();
            new LoadModifier(new File("modsh.csv"), new File("modlg.csv")).load();            
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static class LoadCpt extends LoadNomenclatures {
		public LoadCpt(File fShort, File fLong) {
			super(fShort, fLong, Vocabulary.TYPE_CPT4, new PChargeNomenclatureClient());
		}
		
		/**
		 * Fills description from the short text and guideline from the long text, each only when
		 * empty, so stored values are never overwritten; either fill alone makes it return true.
		 */
		boolean transform(Row row, Nomenclature n) throws PelteRoException {
			boolean modified = false;
			ChargeNomenclature nomen = (ChargeNomenclature)n;
			if (isEmpty(nomen.getDescription())) {
				nomen.setDescription(row.shortDesc);
				modified = true;
			}
			if (isEmpty(nomen.getGuideline())) {
				nomen.setGuideline(row.longDesc);
				modified = true;
			}
			return modified;
		}

        @Override
        PKList getHpickersReferencing(Nomenclature nomen, Transaction trans) throws PelteRoException {
            // Finds charge-kind Hpicker leaves whose nomenclature reference is this record's id.
            PHpickerClient client = new PHpickerClient(Hpicker.HPICKER_KIND_CHARGE);
            return client.getLeavesByTypeAndReference(trans, HpickerCharge.TYPE_NOMENCLATURE, nomen.getId());
        }

        @Override
        void updateHpickers(PKList hpickers, Transaction trans) throws PelteRoException {
            PHpickerClient client = new PHpickerClient(Hpicker.HPICKER_KIND_CHARGE);
            client.persistIt(trans, hpickers);
        }
        
        @Override
        void inactivateNomen(Nomenclature n) {
            ChargeNomenclature nomen = (ChargeNomenclature)n;
            nomen.setDescription("Invalid code");
            nomen.setGuideline("Invalid code");
        }
	}
	
	public static class LoadIcd extends LoadNomenclatures {
		public LoadIcd(File fShort, File fLong) {
			super(fShort, fLong, Vocabulary.TYPE_ICD9, new PDiagnosisNomenclatureClient());
		}
		
		/**
		 * Uses the long text for the single description field, filling it only when empty.
		 */
		boolean transform(Row row, Nomenclature n) throws PelteRoException {
			DiagnosisNomenclature nomen = (DiagnosisNomenclature)n;
			if (isEmpty(nomen.getDescription())) {
				nomen.setDescription(row.longDesc);
				return true;
			}
			return false;
		}

        PKList getHpickersReferencing(Nomenclature nomen, Transaction trans) throws PelteRoException {
            // Same lookup as in LoadCpt, but over problem-kind Hpicker leaves.
            PHpickerClient client = new PHpickerClient(Hpicker.HPICKER_KIND_PROBLEM);
            return client.getLeavesByTypeAndReference(trans, HpickerProblem.TYPE_NOMENCLATURE, nomen.getId());
        }
        
        @Override
        void updateHpickers(PKList hpickers, Transaction trans) throws PelteRoException {
            PHpickerClient client = new PHpickerClient(Hpicker.HPICKER_KIND_PROBLEM);
            client.persistIt(trans, hpickers);
        }
        
        @Override
        void inactivateNomen(Nomenclature nomen) {
            nomen.setDescription("Invalid code");
        }
	}
	
	public static class LoadModifier extends LoadNomenclatures {
		public LoadModifier(File fShort, File fLong) {
			super(fShort, fLong, Vocabulary.TYPE_MODIFIER, new PModifierNomenclatureClient());
		}
	
		/**
		 * Same rule as LoadIcd: long text, written only into an empty description.
		 */
		boolean transform(Row row, Nomenclature n) throws PelteRoException {
			ModifierNomenclature nomen = (ModifierNomenclature)n;
			if (isEmpty(nomen.getDescription())) {
				nomen.setDescription(row.longDesc);
				return true;
			}
			return false;
		}

        /**
         * Returning null makes scanForOld report 0 references and makes inactivate skip the
         * replacement check and Hpicker updates for modifier codes.
         */
        PKList getHpickersReferencing(Nomenclature n, Transaction trans) throws PelteRoException {
            return null;
        }

        @Override
        void updateHpickers(PKList hpickers, Transaction trans) throws PelteRoException {
        }
        
        @Override
        void inactivateNomen(Nomenclature nomen) {
            nomen.setDescription("Invalid code");
        }
	}
	
	/**
	 * One line of badcodes.csv as read by inactivate; the fields follow the header written by
	 * scanForOld, and inactivate uses only code, delete and replace.
	 */
	public static class BadRow {
        public String code;
        public String delete;
        public String replace;
        public String hpickers;
        public String desc;
    }
}
