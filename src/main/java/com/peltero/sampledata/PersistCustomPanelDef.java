/*
 * Builds two custom panel definitions, Chem7 and CBC, each carrying its ordered component
 * definitions, and stores them in one transaction. The test logs in, attaches a back-end data
 * object to the session, then calls retrieveCustomPanelDefs with a fixed domain and hands the
 * result to insertCustomPanelDefs. Building first reads the first stored institution in its own
 * short transaction, so an institution must already exist; the domain constant then picks which
 * set of panel and component ids and names is used.
 */
package com.peltero.sampledata;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PCustomPanelDefinitionClient;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PCustomComponentDef;
import com.peltero.repositoryobjects.PCustomPanelDef;

import java.util.Iterator;

public class PersistCustomPanelDef extends MobilizerTestCase{
	private User user;
	private BEData beData;
	private Session session;
	private Log log;

	/**
	 * SLAM, DEV and RAVEN are the domain codes matched by the switch in retrieveCustomPanelDefs.
	 */
	public static final int SLAM = 1;
	public static final int DEV = 2;
	public static final int RAVEN = 3;

    public static void main(String[] args) {
    	// The class is resolved by name once and cached in persistCustomPanelDefClass for later
    	// calls.
    	MobilizerRunner.run(args, persistCustomPanelDefClass == null ? persistCustomPanelDefClass = classForName("com.peltero.sampledata.PersistCustomPanelDef") : persistCustomPanelDefClass);
    }

	 static Class persistCustomPanelDefClass;


     /**
      * ClassNotFoundException becomes the unchecked NoClassDefFoundError so main's single
      * expression needs no try block.
      */
     static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    public PersistCustomPanelDef(String name)throws PelteRoException {
    	super(name);
    }
    
	/**
	 * Stores every definition in one transaction; trans turns null only after end() returns, so a
	 * throw from persistIt or end() makes the finally block abort the batch.
	 */
	public void insertCustomPanelDefs(CustomPanelDefinitionList pdefs) throws PelteRoException {
		
		PCustomPanelDefinitionClient pdclient = new PCustomPanelDefinitionClient();
		Transaction trans = null;
		
		Iterator iter = pdefs.iterator();
		
		try {
			trans = new Transaction();
			trans.start();
			
			while (iter.hasNext()) {
				CustomPanelDefinition custpaneldef = (CustomPanelDefinition)iter.next();				
				pdclient.persistIt(trans, custpaneldef);
			} // end while
			
			trans.end(); 
			trans = null;

		}
		finally {
			if (trans != null)
				trans.abort();
		}
		
	}
	public void testPersistCustomPanelDef() throws Exception {

		session = defaultLogin();
		log = session.getLog();
		user = session.getUser();
		log.setUser(user);
		// The session gets its back-end data object before any panel is built or stored.
		beData = BERepository.getInstance().createBEData(session);
		session.setBEData(beData);
		PCustomComponentDef pcompdef = new PCustomComponentDef();
		PCustomPanelDef pdef = new PCustomPanelDef();
		String sql ="";
		Transaction trans = null;
		// Fixed to SLAM, so this test always builds the SLAM panel set.
		int domain = SLAM;

		CustomPanelDefinitionList pdefs = retrieveCustomPanelDefs(domain);
		insertCustomPanelDefs(pdefs);
	}
	public CustomPanelDefinitionList retrieveCustomPanelDefs(int domain)throws PelteRoException{
    long InstitutionId;
		// Reading institutions uses its own transaction, which is ended before any panel is built;
		// on a throw, the finally block aborts it.
		Transaction trans = null;

		try{
			trans = new Transaction();
			trans.start();

			PInstitutionClient instClient = new PInstitutionClient();
			InstitutionList institutions = (InstitutionList) instClient.getAll(trans);
			// Only the first institution's id is used, and it is stamped on both panels and every
			// component.
			InstitutionId = institutions.getInstitutionByIndex(0).getId(); 
			trans.end();
			trans = null;
		}finally {
			if (trans != null)
				trans.abort();
		}
			PCustomPanelDef pdef = new PCustomPanelDef();
			PCustomComponentDef pcompdef = new PCustomComponentDef();
			CustomPanelDefinitionList custpdeflist = new CustomPanelDefinitionList();
			String Chem7Name = "";
			String Chem7AbbrevName = "";
			String cbcName = "";
			String cbcAbbrevName = "";
			// These defaults stay in place only when domain matches none of the cases below; each
			// case replaces the ids, names and panel ids.
			String[] cbcNames = new String[0];
			// The component key names do not depend on domain, and their order must match each
			// domain's id and name arrays index by index, e.g. index 2 pairs BUN with
			// slamChem7Ids[2] and "Urea Nitrogen".
			String[] cbccompNames = {"WBC","Hgb","Plts","Hct"};
			String[] Chem7Names = new String[0];
			String[] chem7compNames = {"Na","Cl","BUN","Glucose","Cr","CO2","K"};
			long cbcid = 0;
			long[] cbcIds = {0};
			long[] Chem7Ids = {0};
			long chem7id = 0;
			String[] cbcAbbrevNames = null;
			String[] Chem7AbbrevNames = null;
			
			long[] devCbcIds = {216849,216851,216856,216852};	
			String[] devCbcAbbrevNames = {"","","",""};
			String[] devCbcNames= {"","","",""};
			
			long[] slamCbcIds = {673437,673439,673445,673440};
			String[] slamCbcAbbrevNames = {
									 "WBC",
			                         "HGB",
			                         "PLT",
			                         "HCT",
									 };
			
			String[] slamCbcNames = {
			                        "WBC",
									 "HGB",
									 "PLT",
									 "HCT",
			                        };
			
			long[] ravenCbcIds = {91989799,91989800,91989801,91989802};
			String[] ravenCbcAbbrevNames = {"WBC","Hgb","Plts","Hct"};
			String[] ravenCbcNames = {"","","",""};
			
			long[] devChem7Ids = {216859,216861,216865,216863,216864,216862,216860};
			String[] devChem7AbbrevNames = {"","","","","","",""};
			String[] devChem7Names = {"","","","","","",""};
			
			long[] slamChem7Ids = {673457,673458,673461,673460,673462,673459,673456};
			String[] slamChem7Names = {"Sodium",
			                           "Chloride",
			                           "Urea Nitrogen",
			                           "Glucose",
			                           "Creatinine",
			                           "Carbon Dioxide",
									   "Potassium"};
			String[] slamChem7AbbrevNames = {"NA",
			                                "CL",
			                                "BUN", 
			                                "GLU", 
			                                "CREAT", 
			                                "CO2", 
			                                "K"};
			
			long[] ravenChem7Ids = {91989803,91989804,91989805,91989806,91989807,91989808,91989809};
			String[] ravenChem7AbbrevNames = {"Na",
			                                "Cl",
			                                "BUN", 
			                                "Glucose", 
			                                "Cr", 
			                                "CO2", 
			                                "K"};
			String[] ravenChem7Names = {"","","","","","",""};

			// Each case sets two panel ids and parallel arrays whose lengths match chem7compNames
			// (seven) or cbccompNames (four); DEV supplies empty panel and component names, while
			// SLAM and RAVEN differ in names such as "Chem7" versus "Chem-7".
			switch(domain){
			case SLAM:
				cbcName = "CBC";
				cbcAbbrevName = "CBC";

				cbcid = 673436;
				cbcIds = slamCbcIds; 
				cbcAbbrevNames = slamCbcAbbrevNames;
				cbcNames = slamCbcNames;

				Chem7Ids = slamChem7Ids;
				Chem7Name = "Chem7";
				Chem7AbbrevName = "Chem7";
				Chem7AbbrevNames = slamChem7AbbrevNames;
				Chem7Names = slamChem7Names;
				chem7id = 673455;
				break;
			case DEV:
				cbcName = "";
				cbcAbbrevName = "";
				cbcid = 216844;
				cbcIds = devCbcIds; 
				cbcAbbrevNames = devCbcAbbrevNames;
				cbcNames = devCbcNames;

				chem7id = 216845;
				Chem7Name = ""; 
				Chem7AbbrevName = "";
				Chem7Ids = devChem7Ids;
				Chem7AbbrevNames = devChem7AbbrevNames;
				Chem7Names = devChem7Names;
				break;
			case RAVEN:
				cbcName = "CBC";
				cbcAbbrevName = "CBC";

				cbcIds = ravenCbcIds;
				cbcid = 91989796;
				cbcAbbrevNames = ravenCbcAbbrevNames;
				cbcNames = ravenCbcNames;

				Chem7Ids = ravenChem7Ids;
				Chem7AbbrevNames = ravenChem7AbbrevNames;
				Chem7Names = ravenChem7Names;
				Chem7Name = "Chem-7";
				Chem7AbbrevName = "Chem-7";
				chem7id = 91989797;
				break;
			default: break;
			}		
			
			CustomPanelDefinition chem7 = new CustomPanelDefinition();
			CustomPanelDefinition cbc = new CustomPanelDefinition();

			// Panel ids come from the PCustomPanelDef generator; the key names "Chem7" and "CBC"
			// stay the same in every domain, while the displayed names follow the switch.
			chem7.setId(pdef.getUniqueId());
			chem7.setPKName("Chem7");
			chem7.setInstitutionId(InstitutionId);
			chem7.setPanelDefinitionId(chem7id);
			chem7.setPanelDefinitionAbbrevName(Chem7AbbrevName);
			chem7.setPanelDefinitionName(Chem7Name);
			custpdeflist.add(chem7);
			cbc.setId(pdef.getUniqueId());
			cbc.setPKName("CBC");
			
			cbc.setInstitutionId(InstitutionId);
			cbc.setPanelDefinitionId(cbcid);
			cbc.setPanelDefinitionAbbrevName(cbcAbbrevName);
			cbc.setPanelDefinitionName(cbcName);
			custpdeflist.add(cbc);
			
			// Loop bounds come from the id arrays, so every name array indexed here must be at
			// least as long, or ArrayIndexOutOfBoundsException is thrown. Order is i + 1, so with
			// SLAM the Na component gets order 1 and K order 7.
			for(int i=0;i<Chem7Ids.length;i++){
				CustomComponentDefinition chemcompdef = new CustomComponentDefinition();
				chemcompdef.setId(pcompdef.getUniqueId());
				chemcompdef.setComponentDefinitionId(Chem7Ids[i]);	
				chemcompdef.setComponentDefinitionAbbrevName(Chem7AbbrevNames[i]);
				chemcompdef.setComponentDefinitionName(Chem7Names[i]);
				chemcompdef.setInstitutionId(InstitutionId);
				chemcompdef.setPKName(chem7compNames[i]);
				chemcompdef.setPKOrder(i+1);
				chem7.setCustomComponentDefinition(chemcompdef);				
			}			
			// The CBC components follow the same scheme, four entries ordered 1 to 4 from WBC to
			// Hct.
			for(int i=0;i<cbcIds.length;i++){
				CustomComponentDefinition cbccompdef = new CustomComponentDefinition();
				cbccompdef.setId(pcompdef.getUniqueId());
				cbccompdef.setComponentDefinitionId(cbcIds[i]);
				cbccompdef.setComponentDefinitionAbbrevName(cbcAbbrevNames[i]);
				cbccompdef.setComponentDefinitionName(cbcNames[i]);
				cbccompdef.setInstitutionId(InstitutionId);
				cbccompdef.setPKName(cbccompNames[i]);
				cbccompdef.setPKOrder(i+1);
				cbc.setCustomComponentDefinition(cbccompdef);				

			}			
		return custpdeflist;
	}


}
