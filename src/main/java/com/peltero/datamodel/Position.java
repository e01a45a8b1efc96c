/*
 * Models a position within an institution: a name, a positive institution id, a PreferenceList,
 * and a list of declarable account personnel relationships. Setters guard their rules by throwing
 * PelteRo exceptions for null names, null lists, duplicate relationships and non-positive
 * institution ids. Completeness is fixed at true, and the owner type reported through Owner is
 * TYPE_POSITION. initPreferences asks the PreferenceManager singleton to fill in missing
 * preferences, and COMPARATOR_NAME orders positions by name ignoring case.
 */
package com.peltero.datamodel;

import com.peltero.apps.PreferenceManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * This class defines a position object.
 */
public class Position extends PKSyncObject implements Owner {

    private String name;
    /**
     * Zero until setInstitutionId succeeds; getInstitutionId throws while it is still zero.
     */
    private long institutionId;                   
	/**
	 * The list is constructed with this position passed in, and setPreferenceList can later
	 * replace it with a list built elsewhere.
	 */
	private PreferenceList prefs = new PreferenceList(this);
    private ReferenceDataValueList declarableAcctPrsnlReltns = new ReferenceDataValueList();

	  public String getName() {
		  
		  return name;
	  }

	  public void setName(String newName) throws PelteRoIllegalArgumentException {
 
		  if (newName != null)  {
			  name = newName;
		  } else {
			  throw new PelteRoIllegalArgumentException("Position.setName: Name cannot be null " + this);
		  }
	  }

     public boolean getComplete() {
         return true;
     }

     public void setComplete(boolean newComplete) {
     }
     
     public void setDeclarableAccountPrsnlRelationship(ReferenceDataValue reltn)
     throws PelteRoException {
         if (reltn == null) 
             throw new PelteRoIllegalArgumentException("Position.setDeclarableAccountPrsnlRelationship: Relationships cannot be null");
         // Duplicate detection relies on ReferenceDataValueList.contains. A rejected relationship
         // leaves the list unchanged.
         if (declarableAcctPrsnlReltns.contains(reltn)) 
             throw new PelteRoIllegalArgumentException("Position.setDeclarableAccountPrsnlRelationship: duplicate relationship found");
         declarableAcctPrsnlReltns.add(reltn);
     } 

     public ReferenceDataValueList getDeclarableAccountPrsnlRelationshipList() {
         return declarableAcctPrsnlReltns;
     }

     /**
      * Fixed at true like getComplete, and setComplete stores nothing.
      */
     public boolean calculateComplete() throws PelteRoInvalidObjectException {
         return true;
     }

     public long getInstitutionId() throws PelteRoInvalidIdException{

		 if (institutionId > 0L) {
			return institutionId;
		  } else {

			 throw new PelteRoInvalidIdException("Position.getInstitutionId: InstitutionId must be >0");
		  }
	  }
   
     public PreferenceList getPreferenceList(){
		return prefs;	
	}
	
	/**
	 * Replaces the list reference, so the caller's list becomes this position's list and later
	 * adds through either reference are shared.
	 */
	public void setDeclarableAccountPrsnlRelationshipList(ReferenceDataValueList reltns) 
         throws PelteRoIllegalArgumentException {
		if (reltns != null) {
            declarableAcctPrsnlReltns = reltns;
        } else {
			throw new PelteRoIllegalArgumentException(
				"Position.setDeclarableAccountPrsnlRelationshipList: Relationships cannot be null");
		}
    }

	public void setInstitutionId(long newInstitutionId) throws PelteRoInvalidIdException {
		  
	  if (newInstitutionId > 0L) {
			institutionId = newInstitutionId;
		  } else {

			  throw new PelteRoInvalidIdException("Position.InstitutionId: InstitutionId must be >0");
		  }
     }

	public void setPreference(Preference pref) throws PelteRoIllegalArgumentException{
		prefs.add(pref);
	}
    
	public void setPreferenceList(PreferenceList newPrefs) throws PelteRoIllegalArgumentException{
		if (newPrefs != null)
			prefs = newPrefs;
		else {
			throw new PelteRoIllegalArgumentException("Position.setPreferenceList: PreferenceList cannot be null");
		}
	}

	  /**
	   * Reports only the count of declarable relationships, not their contents.
	   */
	  public String toString() {

		  StringBuffer buf = new StringBuffer();
		  buf.append("Position with:");
		  buf.append(super.toString());
		  buf.append(" Name: ");
		  buf.append(name);
		  buf.append(" Declarable Relationships: ");
		  buf.append(declarableAcctPrsnlReltns.size());
		  return buf.toString();
	  }

	public int getOwnerType() {
		return Owner.TYPE_POSITION;
	}

	/**
	 * Works on the current prefs list, so call it after any setPreferenceList replacement.
	 */
	public void initPreferences() throws PelteRoException {
		PreferenceManager pm = PreferenceManager.getInstance();
		pm.createMissingPreferences(prefs);
	}

	public static final Comparator COMPARATOR_NAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((Position) o1).getName(), ((Position) o2).getName());
		}
	};
}
