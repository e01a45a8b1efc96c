package com.peltero.syncengine;

import com.peltero.apps.ChargeKeeper;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.codeedit.LongArrayList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditAuxList;
import com.peltero.datamodel.CodeEditList;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.CodeEditMessageList;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PreferenceList;
import com.peltero.repository.Transaction;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/*
    This handler assumes that base data the data for CodeEdit has already been fetched.
        Base data:
            - CodeEdit
            - CodeEditMessage
            - ChargeNomenclature
            - ModifierNomenclature
            - DiagnosisNomenclature.
*/

public class BECodeEditHandler implements BEClassHandler {
	
    /**
     * Class caches filled on first use by classForName; each later call reuses the stored Class
     * instead of looking it up by name again.
     */
    static Class codeEditClass;
    static Class chargeNomenclatureClass;
    static Class modifierNomenclatureClass;
    static Class diagnosisNomenclatureClass;
    static Class codeEditMessageClass;
    static Class codeEditAuxClass;
    
	public BECodeEditHandler() {
		super();
	}

	/**
	 * Keeps only the edits whose type is enabled in the user's preferences, and rewrites their
	 * code strings into sync ids. An edit is dropped when it matches no CPT, or has no usable
	 * rules for its type. An unknown type or a missing message aborts the whole list.
	 */
	public com.peltero.datamodel.PKList assembleList(
	            Transaction trans,
	            Session session,
	            BELists beLists, 
	            PKLists assembled, 
	            com.peltero.datamodel.PKList editIds,
	            SemanticStack ss) throws PelteRoException {
        // NB. We are not currently creating CodeEditAux objects
	    PKList baselist = beLists.getLists("PERSISTENT").getList(codeEditClass != null ? codeEditClass : (codeEditClass = classForName( "com.peltero.datamodel.CodeEdit" )));
	    CodeEditList populated = new CodeEditList();
	    
	    // collect the base data for matching
	    ChargeNomenclatureList cptList = (ChargeNomenclatureList) assembled.getList(
	                  chargeNomenclatureClass != null ? chargeNomenclatureClass
	                        	: (chargeNomenclatureClass = classForName( "com.peltero.datamodel.ChargeNomenclature" )));
	    ModifierNomenclatureList modList = (ModifierNomenclatureList) assembled.getList(
	                    modifierNomenclatureClass != null ? modifierNomenclatureClass
        	                	: (modifierNomenclatureClass = classForName( "com.peltero.datamodel.ModifierNomenclature" )));
	    DiagnosisNomenclatureList diagnosisList = (DiagnosisNomenclatureList) assembled.getList(
	                   diagnosisNomenclatureClass != null ? diagnosisNomenclatureClass
	                            	: (diagnosisNomenclatureClass = classForName( "com.peltero.datamodel.DiagnosisNomenclature" )));
	    CodeEditMessageList msgList = (CodeEditMessageList) assembled.getList(
	                	codeEditMessageClass != null ? codeEditMessageClass
	                            	: (codeEditMessageClass = classForName( "com.peltero.datamodel.CodeEditMessage" )));
	    CodeEditAuxList auxList = (CodeEditAuxList) assembled.getList(
                			codeEditAuxClass != null ? codeEditAuxClass
                        	                	: (codeEditAuxClass = classForName( "com.peltero.datamodel.CodeEditAux" ))); 
	    // Maps keyed by the code string; every lookup below is an exact string match against these
	    // keys.
	    Map cptCodeMap = cptList.createCodeMap();
	    Map modCodeMap = modList.createCodeMap();
	    Map diagnosisCodeMap = diagnosisList.createCodeMap();
	   
	    // create mappings for the edit types we want to keep.
	    HashSet wantedSet = wantCodeEditTypes(session);
	    
	    try {
		    for (Iterator i = editIds.iterator(); i.hasNext(); ) {
				CodeEdit edit = (CodeEdit)i.next();
				int type = (int)edit.getEditType();

				// is this a type that we want?
				if (!wantedSet.contains(new Integer(type)) ) {
				    continue;
				}
				
				// we need to find at least one matching CPT to
				// have a valid codeedit.

				// come up with a list of CPTs we are interested in by 
				// matching the iterator against baselist 
				// and use that new list for the cptarray.
				
				// collect all the matching cpts into a separate list and 
				// then verify that it's at least 1.  collapse the list
				// into pk syncIds and assign back to cptArray.
				LongArrayList cptvals = new LongArrayList();
				// Must run before setCPTArray, which replaces the code strings with sync ids.
				extractMatchingCpt(edit, cptCodeMap, cptvals);
				
				// if no cpt codes are mapped, skip this one
				if (cptvals.size() == 0) {
				    continue;
				}
				
				// assign the cpt's as the editFor's
				edit.setCPTArray(cptvals.toLongArray());
				
				// map alternate cpts for the types that have them
				if ((type == 0) ||
				    (type == 1) ||
				    (type == 2) ||
				    (type == 4) ||
				    (type == 7))
				{
				    // find all the cpt's and map them to matching cpt objects, then collapse
				    // the list that match.
				    LongArrayList altcpts = new LongArrayList();
				    // Alternate codes with no CPT match are dropped silently, so the result may be
				    // shorter than the source or empty.
				    Enumeration altenum = edit.getExceptionValuesEnum();
				    while (altenum.hasMoreElements()) {
				        String altCode = (String)altenum.nextElement();
				        ChargeNomenclature nom = (ChargeNomenclature)cptCodeMap.get(altCode);
				        if (nom != null) {
				            altcpts.add(nom.getSyncId());
				        }
				    }
				    // now set the array as using pk syncIds
				    edit.setExceptionValuesArray(altcpts.toLongArray());
				}
				else if (type == 3) {
				    /*
				        We need to map the rules in parts:
				        1. map the first two rules to local pk's.  
				        2. map the remaining rules to CodeEditAux ids or cpts.
				        3. map the exceptionValues into modifiers then map them into ids,
				           keeping the matching exception types.

						So: just grab rules 1, 2 add to rule list then any remaining super cpts
				    */
				    LongArrayList rules = new LongArrayList();
				    
				    // Starts at -1 and is incremented before parsing, so the first rule is
				    // position 0.
				    int rulePos = -1;
				    Enumeration ruleenum = edit.getRuleEnum();
				    while (ruleenum.hasMoreElements()) {
				        String ruleCode = (String)ruleenum.nextElement();
				        // Rules at positions 0 and 1 are kept as numbers only if they parse. A
				        // non-numeric rule there still falls through to the CPT lookup.
				        rulePos++;
				        try {
				        	 // first, check if it's within the range of a CodeEditAux ...
				            long v = Long.parseLong(ruleCode);
					     // first 2 rules are mapped differently
					     if ( (rulePos == 0) || (rulePos == 1)) {
					         // keep the numeric value as is
					         rules.add(v);
					         // A null ruleCode marks the rule as handled so the CPT lookup below
					         // skips it.
					         ruleCode = null;
					     }
					     // remaining rules might be CodeEditAux
					     else 
					     if ((v >= 1000000) && (v <= 2000000)) {
					         // it is.  map the value to a super cpt.  If it's not found then
					         // match it via a cpt.
					         CodeEditAux aux = auxList.getCodeEditAuxById(v);
					         if (aux != null) {
					             rules.add(v);
					             ruleCode = null;
					         }
					     }
				        }
				        catch (NumberFormatException ex) {
				            // do nothing we try to match it.
				        }
				        
				        // either it's not numeric or we haven't found the value in the aux table.
				        // so we try to match it.
				        if (ruleCode != null) {
				        	ChargeNomenclature cpt = (ChargeNomenclature)cptCodeMap.get(ruleCode);
				        	if (cpt != null) {
				        	    rules.add(cpt.getSyncId());
				        	}
				        }
				    }
				    
				    // if we have at least one rule, assume success.
				    if (rules.size() == 0) {
				        // The edit is dropped before its rule array is replaced.
				        continue;
				    }
				    
				    // now lets map all the exceptionvalues -- only keep the ones for which we
				    // have a matching modifier, and preserve the matching entry of the
				    // types array.  If we run into a problem mapping
				    // an exception then remove its position from the array.
				    
				    // set the new rule array
				    edit.setRuleArray( rules.toLongArray() );
				    
				    // now map the exception values to modifiers
				    long[] types = edit.getExceptionTypesArray();
				    // Exception types are read by the same index as exception values. The types
				    // array needs at least as many entries as there are values, or the read below
				    // fails.
				    int typepos = 0;
				    LongArrayList evalues = new LongArrayList();
				    LongArrayList etypes = new LongArrayList();
				    Enumeration evalenum = edit.getExceptionValuesEnum();
				    while (evalenum.hasMoreElements()) {
				        String evalCode = (String)evalenum.nextElement();
				        long etype = types[typepos];
				        ModifierNomenclature mod = (ModifierNomenclature)modCodeMap.get(evalCode);
				        if (mod != null) {
				            evalues.add(mod.getSyncId());
				            // A type is kept only together with its matched value, so the two
				            // arrays stay paired. Values a, b, c with only b matched give [b] and
				            // [type of b].
				            etypes.add(etype);
				        }
				        typepos++;
				    }
				    // set the new type/value combo
				    edit.setExceptionValuesArray( evalues.toLongArray() );
				    // Both arrays are set together to keep them the same length.
				    edit.setExceptionTypesArray( etypes.toLongArray() );
				}
				else if ((type == 5) ||
                         (type == 6) ||
	                     (type == 8)) {
					// An empty result drops the edit; exception values may already have been
					// rewritten inside modOrIcd.
					LongArrayList mods_or_icds = modOrIcd(edit, type, auxList, modCodeMap, diagnosisCodeMap);
					if ( mods_or_icds.size() == 0 ) {
					    continue;
					}
					edit.setRuleArray(mods_or_icds.toLongArray());
				} else {
				    // One unrecognised type aborts the whole assembly, not just this edit.
				    throw new PelteRoCriticalException("BECodeEditHandler: Bad code edit type");
				}


			    // A ref of 0 is treated as missing, and a missing message aborts the whole list.
			    long msgref = edit.getMessageRef();
			    CodeEditMessage msg = null;
			    if (msgref != 0) {
			    	msg = (CodeEditMessage)msgList.getObjectById(msgref);
			    }
				if (msg == null) {
					throw new PelteRoCriticalException("BECodeEditHandler: could not find message ref " + msgref);
				}
				// Replaces the source ref with the message's sync id.
				edit.setMessageRef(msg.getSyncId());
				populated.add(edit);
			}
		} catch (PelteRoIllegalArgumentException e) {
			throw new PelteRoCriticalException("BECodeEditHandler: Could not add CodeEdit to list.", e);
		} catch (PelteRoInvalidIdException ie) {
			throw new PelteRoCriticalException("BECodeEditHandler: Bogus id in mod or cpt list.", ie);
		}
        return populated;
	}

	// extract all the cpt's that have matching cpts codes.  They are either 
	// string values or CodeEditAux that are numeric based. Else they have 
	// to match a cpt code.
	private void extractMatchingCpt(CodeEdit edit, Map cptCodeMap, LongArrayList cptvals)
		throws PelteRoException
	{
	    // extract all the non-free-form cpt's (non-numeric, words could be freeform).
	    Enumeration cptenum = edit.getCPTEnum();
	    // a CodeEditAux id ends the search; matching cpts are all collected.
	    while (cptenum.hasMoreElements()) {
			String code = (String) cptenum.nextElement();
			try {
				// A numeric code outside the aux range is still looked up as a CPT code string.
				long id = Long.parseLong(code);
				if ((id >= 1000000) && (id <= 2000000)) {
				    // yes it's a CodeEditAux valid from the list!
				    cptvals.add(id);
				    // CPTs matched before the aux id are kept; codes after it are ignored.
				    break;
				}
			}
			catch (NumberFormatException ex) {
			    // ignore this -- we'll match it up instead
			}

			// either it's not numeric or it's outside the CodeEditAux range,
			// so we try to match it.
			
			ChargeNomenclature nom = (ChargeNomenclature)cptCodeMap.get(code);
	        // has a match.
	        if (nom != null) {
			    // set the cpt into the cptArray.
				cptvals.add(nom.getSyncId());
	        }
		}
	    
	    return;
	}
	
	/**
	 * Maps rules, and for types 6 and 8 also exception values, to aux or nomenclature sync ids.
	 * Unmatched codes are dropped.
	 */
	private LongArrayList modOrIcd(CodeEdit edit, 
				                   int type,
	                               CodeEditAuxList auxList,
				                   Map modCodeMap,
				                   Map diagnosisCodeMap)
	    throws PelteRoInvalidIdException
	{
	    LongArrayList mods_or_icds = new LongArrayList();
	    
	    // collect the rule arrays as modifers
		Enumeration ruleenum = edit.getRuleEnum();
		while (ruleenum.hasMoreElements()) {
			String ruleCode = (String) ruleenum.nextElement();
            long syncId = mapCodeToAuxOrNomen(ruleCode, type, auxList, modCodeMap, diagnosisCodeMap);
            if (syncId > 0) {
                mods_or_icds.add(syncId);
            }
		}
		
		// if we have caught an mod/icd in the rules, we need to map the 
		// exceptionvalues as well.
		if ((mods_or_icds.size() > 0) &&	
		    ((type == 6) ||
		     (type == 8) ))
		{
		    LongArrayList evalues = new LongArrayList();
		    Enumeration iter = edit.getExceptionValuesEnum();
		    while (iter.hasMoreElements()) {
		        String code = (String)iter.nextElement();
	            long syncId = mapCodeToAuxOrNomen(code, type, auxList, modCodeMap, diagnosisCodeMap);
		        if (syncId > 0) {
		            evalues.add(syncId);
		        }
		    }
		    // Replaced even when nothing matched, which leaves an empty array.
		    edit.setExceptionValuesArray(evalues.toLongArray());
		}
		
		return mods_or_icds;
	}
	
	/**
	 * Returns 0 for no match; callers keep only values above 0.
	 */
	private long mapCodeToAuxOrNomen(String code,
					    	int  type,
					    	CodeEditAuxList auxList,
					    	Map  modCodeMap,
					    	Map  diagnosisCodeMap)
	    throws PelteRoInvalidIdException
	{
        // map a code to an aux, to a modifer/dx.
        // or 0 if no match.

        // first, check if it's a CodeEditAux id ...
	    try { 
	        long id = Long.parseLong(code);
		    CodeEditAux aux = auxList.getCodeEditAuxById(id);
            // An aux with no items returns 0 without trying the nomenclature maps.
            if (aux != null) {
                // if this auxref is not used then skip it
                if (aux.getItemsSize() > 0) {
    		        // return the aux's syncId.
    			    return aux.getSyncId();
                }
                return 0;
            }
	    }
	    catch (NumberFormatException nfe) {
	        // not a code, so treat it as a modifier/diagnosis name
	    }

        // try to see if we have a match for the code.
	    Nomenclature nom = null;
	    // Type 5 looks in modifiers; every other type passed here (6, 8) looks in diagnoses.
	    if (type == 5) {
	    	nom = (ModifierNomenclature)modCodeMap.get(code);
	    } else {
			nom = (DiagnosisNomenclature)diagnosisCodeMap.get(code);
	    }

	    // has a match?
	    if (nom != null) {
	        return nom.getSyncId();
	    }
	    
	    return 0;
	}
	
	/**
	 * Reads the flat mapping as pairs of preference name and Integer type. A type is wanted when
	 * bit value 2 of its preference is set: 3 or 2 includes it, 1 or 0 excludes it.
	 */
	HashSet wantCodeEditTypes(Session session) throws PelteRoException {
	    HashSet wanted = new HashSet();
	    PreferenceList prefList = session.getUser().getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES);
		Object[] mapping = ChargeKeeper.CODE_EDIT_PREF_MAPPING;
		// Steps by two; an odd-length mapping would read past the end at i+1.
		for (int i = 0; i < mapping.length; i += 2) {
			String prefName = (String) mapping[i];
			Integer codeEditType = (Integer) mapping[i+1];
			int value = prefList.getIntPreference(prefName);
			if ((value & 2) != 0) {
				wanted.add(codeEditType);
			}
		}
		return wanted;
	}

	/**
	 * Looks up a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try { 
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
