package com.peltero.loader.refdata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.CsvParser;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base class for reference data loading classes.
 * {@link LoadReferenceData#load(Transaction, OutputHandler) load()} is the main entry point.
 */
public abstract class LoadReferenceData {
    /** Vocabulary code. */
    private int vocab;

    /** CSV file name being loaded. */
    private File file;

    /** Reference to the nomenclature client instance used to DB reads. */
    private PNomenclatureClient nomenClient;

    /*
     * Error condition constant values.
     */
    protected static final int ERROR_MISSING_CODE       = 1;
    /**
     * Flag values are distinct bits (1, 2, 4) so they can be OR-ed into one actionFlags value.
     */
    protected static final int ERROR_MISSING_DESC       = 2;
    protected static final int ERROR_MISSING_GUIDELINES = 3;
    protected static final int ERROR_MISSING_ZERO       = 4;
    protected static final int ERROR_EXTRA_COLUMNS      = 5;
    protected static final int ERROR_UNMATCHED_RECORD   = 6;
    public static final int ACTION_OVERWRITE = 1;
    public static final int ACTION_READONLY = 2;
    /** only used for icd9 initial import */
    public static final int ACTION_NODUMP = 4;

    /**
     * Main entrypoint for concrete subclasses. The passed file will be parsed and
     * processed, creating and updating Nomenclature objects as needed.
     * @param input     updates file (CSV)
     * @param vocab     vocabulary code
     * @param nomenClient
     */
    public LoadReferenceData(File input, int vocab, PNomenclatureClient nomenClient) {
        file = input;
        this.vocab = vocab;
        this.nomenClient = nomenClient;
    }

    /**
     * Transform the passed row into a Nomenclature object.
     * @param row       data row
     * @param n       nomenclature
     * @return true if this is a new item, or if code description values
     *         were changed.
     * @throws PelteRoException
     */
    abstract boolean transform(Object row, Nomenclature n)
    	throws PelteRoException;

    /**
     * 
     * @param row       data row
     * @return String   the code for this row
     */
    abstract String getCodeFromRow(Object row);

    /**
     * 
     * @return the NomenRow class (CPT or modifier)
     */
    abstract Class getRowClass();

    /**
     * Retrieves an onHpickerList of hpickers that reference the passed
     * nomenclature code.
     * @param nomen
     * @param trans
     * @return an PKList of PHpickers or null of there are none
     * @throws PelteRoException
     */
    abstract PKList getHpickersReferencing(Nomenclature nomen, Transaction trans)
    	throws PelteRoException;

    /**
     * Instantiates and returns the concrete reference object subclass
     * with its fields initialized from the fields in the passed
     * nomenclature object.
     * @param n   nomenclature
     * @return Appropriate reference data object.
     */
    abstract Object generateRow(Nomenclature n);

    /**
     * Retrieves an onChargeMacroList of macros that reference the passed
     * nomenclature code.
     * @param nomen
     * @param trans
     * @return an ChargeMacroList of ChargeMacro or null of there are none
     * @throws PelteRoException
     */
    abstract ChargeMacroList getMacrosReferencing(Nomenclature nomen, Transaction trans)
    		throws PelteRoException;

    /*
     * Load reference data Templates.
     */

    /**
     * Main entry point for loading data from the import file into the DB.
     * @param trans             Transaction instance
     * @param outputHandler     object which is called back on various
     *                          conditions.
     * @throws IOException
     * @throws PelteRoException
     * @throws IllegalAccessException
     */
    public void load(Transaction trans, OutputHandler outputHandler)
    		throws IOException, PelteRoException, IllegalAccessException {
        // With no flags, new entries are persisted, but reactivations and changes to existing
        // entries are only reported, not written.
        load(trans, outputHandler, 0);
    }
    
    /**
     * Main entry point for loading data from the import file into the DB.
     * @param trans             Transaction instance
     * @param outputHandler     object which is called back on various
     *                          conditions.
     * @para actionFlags if non-zero how loading should be suppressed, or extra actions taken.
     * @throws IOException
     * @throws PelteRoException
     * @throws IllegalAccessException
     */
    public void load(Transaction trans, OutputHandler outputHandler, int actionFlags)
		throws PelteRoException, IOException, IllegalAccessException {

        //Cache existing nomnenclature entries in a Map by code. This is used to detect updates vs. inserts
        NomenclatureList existingList = (NomenclatureList) nomenClient.getAll(trans);
        // A single read of all entries keyed by code means no per-row database lookup during the
        // loop.
        Map existingCodes = existingList.createCodeMap();

        //Parse the entire CSV input file and update the nomenclature table one record at a time
        Set processed = new HashSet();
        // Only objects added here are written at the end; transform may change other objects
        // without them being saved.
        NomenclatureList persistList = new NomenclatureList();
        CsvParser parser = new CsvParser(file, getRowClass());
        int index = 0;
        boolean changed;
        for (Object row = null; (row = parser.nextRow()) != null; ) {
        	// Counted before any skip, so the index reported to the handler is the 1-based row
        	// position in the file.
        	index++;
            try {
                String code = getCodeFromRow(row);
                // Rows with a bad code are skipped before being added to processed.
                if (checkCodeForErrors(code, outputHandler, index)) {
                	continue;
                }
                Nomenclature nomen = obtainNomenclature(trans, existingCodes, code);
                // Marked before transform runs, so a row that later fails validation still keeps
                // its code from being reported as old.
                processed.add(nomen.getCode());
                // A repository id of 0 is taken to mean the entry is not yet stored.
                if (nomen.getSyncRepositoryId() == 0) {
                	//new entry
                    transform(row, nomen);
                    outputHandler.handleNew(trans, nomen, index, this);
                    // New entries are persisted whatever the flags, unless ACTION_READONLY
                    // suppresses the final write.
                    persistList.add(nomen);
                } else {
                	// Inactive entries are always reported, but are reactivated only under
                	// ACTION_OVERWRITE.
                	if(!nomen.getActiveStatus()) {
                		outputHandler.handleInactive(nomen, index, this);
                		if ((actionFlags & ACTION_OVERWRITE)  > 0 ) {
                			nomen.setActiveStatus(true);
                    		persistList.add(nomen);
                		}
                	}
                    changed = transform(row, nomen);
                    if (changed) {
                    	outputHandler.handleModified(nomen, index, this);
                    	//possible duplicate entry if the active status changed
                    	if ( ((actionFlags & ACTION_OVERWRITE)  > 0 ) &&
                    			!persistList.contains(nomen)) {
                    		persistList.add(nomen);
                    	}
                    }
                }
            } catch (ImportFileFormatException ex) {
                outputHandler.handleError(ex, index);
            }
        }

        // any old entries which are not processed are flagged
        // via the outputHandler
        List sortedExistingList = existingList.toArrayList();
        // Sorting by code makes the handleOld callbacks come in code order.
        Collections.sort(sortedExistingList, Nomenclature.CODE_COMPARATOR);
        Iterator existingIter = sortedExistingList.iterator();
        while (existingIter.hasNext()) {
        	final Nomenclature existing = (Nomenclature) existingIter.next();
        	if (processed.contains(existing.getCode())) {
				continue;
			}
        	// Entries absent from the file are only reported with their hpickers and macros;
        	// nothing here deactivates them.
        	outputHandler.handleOld(trans, existing, this);
        	visitReferencingHpickers(trans, existing, new HpickerVisitor() {
        		public void visitDeptHpicker(Hpicker hpicker)
					throws IllegalAccessException, IOException, PelteRoException {
        			outputHandler.handleOldDeptHpicker(trans, existing, hpicker);
        		}
        		public void visitUserHpicker(Hpicker hpicker)
					throws IllegalAccessException, IOException, PelteRoException {
        			outputHandler.handleOldUserHpicker(trans, existing, hpicker);
        		}
        	});
        	visitReferencingMacros(trans, existing, new MacroVisitor() {
        		public void visitDeptMacro(ChargeMacro macro)
					throws IllegalAccessException, IOException, PelteRoException {
        			outputHandler.handleOldDeptMacro(trans, existing, macro);
        		}
        		public void visitUserMacro(ChargeMacro macro)
					throws IllegalAccessException, IOException, PelteRoException {
        			outputHandler.handleOldUserMacro(trans, existing, macro);
        		}
        	});
        }
        
        //write out all the nomenclatures that have changed
        if ( (actionFlags & ACTION_READONLY) == 0) {
        	// ACTION_READONLY skips only this write; every handler callback above has already run.
        	nomenClient.persistIt(trans, persistList);
        }
	}
    

    /**
     * Entry point for flagging a group of items as no longer active. The items are
     * read from the import file. If the items are marked as inactive, hpickers
     * that reference them will also be deleted if any.
     * @param trans             Transaction instance
     * @param outputHandler     object which is called back on various
     *                          conditions.
     * @throws Exception 
     * @throws PelteRoException
     * @throws IllegalAccessException
     */
    public void inactivate(Transaction trans, OutputHandler outputHandler)
    	throws Exception, PelteRoException, IllegalAccessException {
        //Parse the entire CSV input file

        int index = 0;
        CsvParser parser = new CsvParser (file, getRowClass());
        NomenclatureList persistList = new NomenclatureList();
        for (Object row = null; (row = parser.nextRow()) != null; ) {
        	index++;
            String code = getCodeFromRow(row);
            if (checkCodeForErrors(code, outputHandler, index)) {
            	continue;
            }
            // Looks up each code in the database one at a time, since no code map is built here.
            Nomenclature nomen = obtainNomenclature(trans, code);
            // Unknown codes come back as newly created objects, so the repository id test is what
            // sends them to the unmatched-record branch.
            if (null != nomen && nomen.getSyncRepositoryId() >= 1) {
            	// Entries that are already inactive are skipped without an error and without
            	// touching their hpickers.
            	if(nomen.getActiveStatus()){
            		nomen.setActiveStatus(false);
                	persistList.add(nomen);
                	// Referencing hpickers are persisted inside this call, before the nomenclature
                	// changes are written below.
                	deleteReferencingObjects(trans, nomen, outputHandler);
            	}
            } else {
            	outputHandler.handleError(
            			new ImportFileFormatException(code, "Unmatched Record"), index);
            }
        }  
        // Always writes; inactivate takes no action flags.
        nomenClient.persistIt(trans, persistList);
        
	}
    /**
     * 
     * @return the vocabulary type of the instance
     */
    public int getVocab() {
    	return vocab;
    }
    /**
     * This will delete any objects that reference the passed nomenclature.
     * @param trans
     * @param nomen
     * @param outputHandler
     * @throws Exception
     */
    protected void deleteReferencingObjects(
    		final Transaction trans, final Nomenclature nomen, final OutputHandler outputHandler)
    		throws Exception, IOException {
    	String code = nomen.getCode();
        //hpicker handling is skipped for modifiers
        if(Vocabulary.TYPE_MODIFIER != vocab) {
            final HpickerList hpickers = new HpickerList();
            visitReferencingHpickers(trans, nomen, new HpickerVisitor() {
                public void visitDeptHpicker(Hpicker hpicker)
    				throws IllegalAccessException, IOException, PelteRoException {
            		// Hpickers are flagged deleted and saved, not removed, and the handler is told
            		// after the flag is set.
            		hpicker.setDeleted(true);
                    hpickers.add(hpicker);
                    outputHandler.handleOldDeptHpicker(trans, nomen, hpicker);
                }
                public void visitUserHpicker(Hpicker hpicker)
    				throws IllegalAccessException, IOException, PelteRoException {
                    hpicker.setDeleted(true);
                    hpickers.add(hpicker);
                    outputHandler.handleOldUserHpicker(trans, nomen, hpicker);
                }
            });

            if (!hpickers.isEmpty()) {
                System.out.println("Deleting " +hpickers.size() +  " hpickers referencing " + code);
                // The hpicker client kind is 0 when vocab is 2, otherwise 1.
                int kind = Vocabulary.TYPE_CPT4 == vocab ? 0 : 1;
                PHpickerClient pickerClient = new PHpickerClient(kind);
                pickerClient.persistIt(trans, hpickers);

            }
        }
	}

    /**
     * This will handle the visitation of any ChargeMacros that reference
     * the passed nomenclature.
     * @param trans
     * @param nomen
     * @param visitor
     * @throws IllegalAccessException
     * @throws IOException
     * @throws PelteRoException
     */
    void visitReferencingMacros(Transaction trans, Nomenclature nomen, MacroVisitor visitor)
    	throws IllegalAccessException, IOException, PelteRoException {
        ChargeMacroList macros = getMacrosReferencing(nomen, trans);
        // Null and empty are treated alike, which is what LoadModifier relies on when it returns
        // null.
        if(null == macros || macros.isEmpty()) return;
        List sorted = macros.toArrayList();
        // Sorted by name so the callbacks come in name order; owner types other than 7 and 3 are
        // ignored.
        Collections.sort(sorted, ChargeMacro.COMPARATOR_NAME);
        Iterator iter = sorted.iterator();
        while (iter.hasNext()) {
            ChargeMacro macro = (ChargeMacro) iter.next();
            // owner type 7 is a department, 3 is a user
            if (Owner.TYPE_DEPARTMENT == macro.getOwnerType()) {
                visitor.visitDeptMacro(macro);
            } else if (Owner.TYPE_PERSONNEL == macro.getOwnerType()) {
                visitor.visitUserMacro(macro);
            }
        }
	}

    
    /*
     * Private methods.
     */
    
    /**
     * This visits all the Hpickers that refer to the passed
     * nomenclature, and performs the passed operations on each hpicker type.
     * @param trans
     * @param nomen
     * @param visitor
     * @throws IllegalAccessException
     * @throws IOException 
     * @throws PelteRoException 
     */
    private void visitReferencingHpickers(Transaction trans, Nomenclature nomen, HpickerVisitor visitor)
    		throws IllegalAccessException, IOException, PelteRoException  {
        PKList hpickers = getHpickersReferencing(nomen, trans);
        // Null and empty are treated alike, which is what LoadModifier relies on when it returns
        // null.
        if(null == hpickers || hpickers.isEmpty()) return;
        List sorted = hpickers.toArrayList();
        // Sorted by name so the callbacks come in name order; owner types other than 7 and 3 are
        // ignored.
        Collections.sort(sorted, Hpicker.COMPARATOR_NAME);
        Iterator iter = sorted.iterator();
        while (iter.hasNext()) {
            Hpicker hpicker = (Hpicker) iter.next();
            // owner type 7 is a department, 3 is a user
            if (Owner.TYPE_DEPARTMENT == hpicker.getOwnerType()) {
            	visitor.visitDeptHpicker(hpicker);
            } else if (Owner.TYPE_PERSONNEL == hpicker.getOwnerType()) {
            	visitor.visitUserHpicker(hpicker);
            }
        }
	}

    /**
     * This checks the code and reports an error through the output
     * handler if there is one.
     * @param code
     * @param outputHandler
     * @param index
     * @return true if an error was reported
 	 * @throws IOException 
 	 * @throws IllegalAccessException 
     */
    private boolean checkCodeForErrors(String code, OutputHandler outputHandler, int index)
    		throws IllegalAccessException, IOException {
        // A whitespace-only code counts as missing and is reported with a null code.
        if (null == code || code.trim().length() < 1) {
            outputHandler.handleError(new ImportFileFormatException(
            		null, "Missing code"), index);
            return true;
        } else if (Vocabulary.TYPE_ICD9 == vocab) {
            if (code.charAt(code.length() -1) == '.') {
            	outputHandler.handleError(new ImportFileFormatException(
            			code, "Missing trailing zero"), index);
            	return true;
            }
        }

        return false;
    }

    /**
     * Attempt to fetch existing Nomenclature object from DB by code.
     * If found, return it, else create new Nomenclature object with
     * the appropriate initializations and return it.
     * @param trans
     * @param code
     * @return the existing nomenclature or a new one
     * @throws PelteRoException
     */
    private Nomenclature obtainNomenclature(Transaction trans, String code)
    	throws PelteRoException {
    	return obtainNomenclature(trans, null, code);
    }

    /**
     * Attempt to fetch an existing Nomenclature object by code.
     * If found, return it, else create new Nomenclature object with
     * the appropriate initializations and return it.
     * @param trans
     * @param existing
     * @param code
     * @return the existing nomenclature or a new one
     * @throws PelteRoException
     */
    private Nomenclature obtainNomenclature(
            Transaction trans, Map existing, String code)
            throws PelteRoException {
        Nomenclature nomen = null;
        // When a map is given, no database read happens, so a code missing from the map always
        // yields a new object.
        if (null != existing) {
            nomen = (Nomenclature) existing.get(code);
        } else {
            nomen = nomenClient.getByCode(trans, code);
        }
        if (nomen == null) {
            // The new object gets a unique sync id, the code and the loader's vocab, but is not
            // persisted here.
            nomen = (Nomenclature) nomenClient.generatePKSyncObject();
            nomen.setSyncId(nomenClient.getUniqueId(trans));
            nomen.setCode(code);
            nomen.setVocabulary(vocab);
        }
        return nomen;
    }

    /**
     * @param s
     * @return true if the passed string is null or all whitespace
     */
    boolean isEmpty (String s) {
        return s == null || s.trim().length() == 0;
    }

    /*
     * Private inner Interface
     */
    
    /**
     * This decouples handling of OutputHandler callbacks.
     */
    private interface HpickerVisitor {
        void visitDeptHpicker(Hpicker hpicker) 
        	throws IllegalAccessException, IOException, PelteRoException;
        void visitUserHpicker(Hpicker hpicker)
        	throws IllegalAccessException, IOException, PelteRoException;        
    }

    /**
     * This decouples handling of OutputHandler callbacks.
     */
    interface MacroVisitor {
        void visitDeptMacro(ChargeMacro macro)
    		throws IllegalAccessException, IOException, PelteRoException;
        void visitUserMacro(ChargeMacro macro)
    		throws IllegalAccessException, IOException, PelteRoException;
    }

    /**
     * MAIN
     */

    public static void main (String[] args) {
        try {
            // Exceptions are only printed; main does not itself call load.
            Mobilizer.getInstance().initialize(args, 33);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
