package com.peltero.backenddatahandler;

import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.SyncMarkList;

import java.util.HashMap;
import java.util.Map;

/**
 * Code values overlap across groups, e.g. USER_ACTION_ADD and ACCOUNT_ACTION_ADD_RELATIONSHIP are
 * both 1. A code only has meaning together with the args class that carries it.
 */
public interface BackendArgsDef {
    int USER_ACTION_ADD = 1;
    int USER_ACTION_MODIFY = 2;
    int ACCOUNT_ACTION_ADD_RELATIONSHIP = 1;
    int ACCOUNT_ACTION_REMOVE_RELATIONSHIP = 2;
    int NOMEN_CMD_SINGLE_FILTER = 1;
    int NOMEN_CMD_MULTIPLE_FILTERS = 2;
    int NOMEN_CMD_BY_ID = 3;
    int NOMEN_MANIP_CMD_ADD_TO_CATEGORY = 1;
    int NOMEN_MANIP_CMD_DELETE_FROM_CATEGORY = 2;
    int NOMEN_MANIP_CMD_ADD_PERSONAL_CATEGORY = 3;
    int PROBLEM_ACTION_ADD = 1;
    int PROBLEM_ACTION_MODIFY = 2;
    int PROBLEM_ACTION_REMOVE_RELATIONSHIP = 3;

    public static class ReferenceDataArgs extends DefaultBackendArgs {
        // this is set by the BackendDataHandler, and used by the 
        // DetailHandler and the ReferenceDataHandler to determine which ids and which details to get.
        // it is also the id list result of the IdRequest
        // if null, it assumes it is requesting all.
        public ReferenceDataSetList idList = null;
    } // end ReferenceDataArgs Class
    
    public static class AllergyArgs extends DefaultBackendArgs {
        
    } // end AllergyArgs Class
    
    /**
     * The definition args that extend ReferenceDataArgs inherit idList; ComponentDefinition,
     * IODefinition and VitalDefinition args do not.
     */
    public static class AllergyDefinitionArgs extends ReferenceDataArgs {
    } // end AllergyDefinitionArgs Class
    
    public static class ChargeArgs extends DefaultBackendArgs {
    } // end ChargeArgs Class
    
    public static class ChargeTransactionArgs extends DefaultBackendArgs {
    } // end ChargeTransactionArgs Class
    
    public static class ComponentArgs extends ClinicalEventArgs {
    } // end ComponentArgs Class
    
    /**
     * Has no static keyword, but a class declared inside an interface is implicitly public and
     * static, so it behaves like its siblings.
     */
    public class ComponentDefinitionArgs extends DefaultBackendArgs {
        
    } // end ComponentDefinitionArgs Class
    
    public static class IOArgs extends ClinicalEventArgs {
    } // end IOArgs Class
    
    public static class IODefinitionArgs extends DefaultBackendArgs {
    } // end IODefinitionArgs Class
    
    public static class MedicationArgs extends ClinicalEventArgs {
    } // end MedicationArgs Class
    
    public static class NomenclatureCategoryArgs extends DefaultBackendArgs {
    } // end NomenclatureCategoryArgs Class
    
    public static class NomenclaturePersonalCategoryArgs extends DefaultBackendArgs {
    } // end NomenclaturePersonalCategoryArgs Class
        
    public static class NoteArgs extends ClinicalEventArgs {
    } // end NoteArgs Class
    
    public static class NoteDefinitionArgs extends ReferenceDataArgs {
    } // end NoteDefinitionArgs Class
    
    public static class OrderArgs extends DefaultBackendArgs {
    } // end OrderArgs Class
    
    /**
     * Extends OrderArgs, not ClinicalEventArgs, so it has no daysData, maxInstances or sync mark
     * fields.
     */
    public static class MedOrderArgs extends OrderArgs {
    } // end MedOrderArgs Class
    
    public static class MedOrderStatusArgs extends DefaultBackendArgs {
    } // end MedOrderStatusArgs Class
    
    public static class OrderDefinitionArgs extends ReferenceDataArgs {
    } // end OrderDefinitionArgs Class
    
    public static class PanelArgs extends DefaultBackendArgs {
    } // end PanelArgs Class
    
    public static class PersonnelArgs extends DefaultBackendArgs {
    } // end PersonnelArgs Class
    
    public static class PositionArgs extends DefaultBackendArgs {
    } // end PositionArgs Class
    
    /**
     * Being Cloneable, Object.clone will not throw CloneNotSupportedException for this class.
     */
    public static class ResultArgs extends ClinicalEventArgs implements Cloneable {
    } // end ResultArgs Class
    
    public static class ResultDefinitionArgs extends ReferenceDataArgs {
	} // end ResultDefinitionArgs Class
    
    public static class StatusArgs extends DefaultBackendArgs {
    } // end StatusArgs Class
        
    public static class UserArgs extends DefaultBackendArgs {
    	/**
    	 * Defaults to 0, which matches neither USER_ACTION_ADD nor USER_ACTION_MODIFY.
    	 */
    	public int action;
    	// previous username for user to modify
    	public String oldUsername = null;
    } // end UserArgs Class
    
    public static class VitalArgs extends ClinicalEventArgs {
    } // end VitalArgs Class
    
    public static class VitalDefinitionArgs extends DefaultBackendArgs {
    } // end VitalDefinitionArgs Class
    
    public static class LocationArgs extends DefaultBackendArgs {
    } // end LocationArgs Class
    
    public static class LocationGroupArgs extends DefaultBackendArgs {
    } // end LocationGroupArgs Class
    
    /**
     * Args used with calls applicable to patient data
     */
    public static class ClinicalEventArgs extends DefaultBackendArgs {
        public int daysData;
        public int maxInstances;
        public PKList importantIds;
        public PKList serializedList;
        public SyncMarkList syncMarkList;
        /**
         * Each instance gets its own raw maps, so they start empty and non-null; being public,
         * they can still be replaced.
         */
        public Map serializedListMap = new HashMap();
        public Map syncMarkListMap = new HashMap();
        public Map oldSyncMarkListMap = new HashMap();
    } // end ClinicalEventArgs Class

    public static class SetPasswordArgs extends DefaultBackendArgs {
    	public String username;
    	public String curPassword;
    	public String newPassword;
    } // end SetPasswordArgs Class

    public static class AccountArgs extends DefaultBackendArgs {
   	 	public int action;
   	 	public PKPersonnel receiver;
    } // end AccountArgs Class
    
    public static class PatientArgs extends DefaultBackendArgs {
        /**
         * Kept private behind accessors, unlike the public result fields of the other args.
         */
        private AccountList accountListResult;
        public Patient.ListType listType;
		public AccountList getAccountListResult() {
			return accountListResult;
		}
		public void setAccountListResult(AccountList list) {
			accountListResult = list;
		}
    } // end PatientArgs Class
    
    public static class PanelDefinitionArgs extends DefaultBackendArgs {
    	public ComponentDefinitionList componentDefResult;
    	public ComponentDefinitionList componentDefIdResult;
    } // end PanelDefinitionArgs Class

    public static class SubmissionStatusArgs extends DefaultBackendArgs {
    	
    	// input params
    	public long accountId;
    	public long relType;
    	public long transId;
    	public long action;
    	
    	// output params
    	public Status status;
    	
    } // end SubmissionStatusArgs Class
   
    public static class NomenclatureArgs extends DefaultBackendArgs {
    	
    	/**
    	 * Defaults to 0, which matches none of the NOMEN_CMD_ values.
    	 */
    	public int command = 0;
    	
    	// input Params
    	public String filter; // XPATH
    	
    	/**
    	 * Two separate arrays, as in Backend.getNomenclatureByFilters; nothing checks their
    	 * lengths match.
    	 */
    	public String [] filterNames;
    	public String [] filterValues;
    	
    	/**
    	 * A String id, as taken by Backend.getNomenclatureById.
    	 */
    	public String id;
    }
    
    public static class NomenclatureManipulatorArgs extends DefaultBackendArgs {
    	
    	/**
    	 * Defaults to 0, which matches none of the NOMEN_MANIP_CMD_ values.
    	 */
    	public int command = 0;
    	
    	public NomenclatureCategory category;
    	public NomenclatureList list;
    	
    }

    public static class ProblemArgs extends DefaultBackendArgs {
    	
    	/**
    	 * Defaults to 0, which matches none of the PROBLEM_ACTION_ values.
    	 */
    	public int action;
    	public ProblemList actionReplyList;

    } // end ProblemArgs Class
    
    public static class ProviderGroupArgs extends DefaultBackendArgs {
    	public PKPersonnel forPersonnel;
    	/**
    	 * A primitive boolean, so it defaults to false.
    	 */
    	public boolean all;
    } // end ProviderGroupArgs Class

}
