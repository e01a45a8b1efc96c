/*
 * Test case that logs in with default credentials, sets up the session, builds "Cardiac Prof"
 * snapshots for the positions of one domain and persists them in a single transaction. The domain
 * constant chooses which set of hard-coded position ids and lab component id and abbreviation
 * pairs retrieveSnapshots uses. testPersistSnapshots prepares the session first, then retrieves
 * and inserts. main runs the test through MobilizerRunner.
 */
package com.peltero.sampledata;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PSnapshotClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJSnapshotCompDef;
import com.peltero.repositoryobjects.PSnapshotDef;

import java.util.Iterator;

public class PersistSnapshot extends MobilizerTestCase
{
	private User user;
	private BEData beData;
	private Session session;
	private Log log;
	/**
	 * Domain selectors for retrieveSnapshots; any other value leaves its one-element placeholder
	 * arrays in place.
	 */
	public static final int SLAM = 1;
	public static final int DEV = 2;
	public static final int RAVEN = 3;
	
	public PersistSnapshot(String name)
	{
		super(name);
	}

	public static void main(String[] args)
	{
		MobilizerRunner.run(args, PersistSnapshot.class);
	}
	
	/**
	 * Unlike a lookup-before-insert pattern, every snapshot is persisted, so a second call stores
	 * the list again; on any exception the finally block aborts the transaction.
	 */
	public void insertSnapshots(SnapshotList snapshots) throws PelteRoException
	{

		PSnapshotClient sclient = new PSnapshotClient();
		Transaction trans = null;
		Iterator iter = snapshots.iterator();
		try
		{
			trans = new Transaction();
			trans.start();
			while (iter.hasNext())
			{
				Snapshot snapshot = (Snapshot) iter.next();
				sclient.persistIt(trans, snapshot);
			}

			trans.end();
			// Nulling after end keeps the finally block from aborting a finished transaction.
			trans = null;
		}
		finally
		{
			if (trans != null)
				trans.abort();
		}
	}
	
	public void testPersistSnapshots() throws Exception
	{
		// The session's user is attached to its log, and back-end data is created for the session
		// and stored on it before any snapshot is built or persisted.
		session = defaultLogin();
		log = session.getLog();

		user = session.getUser();
		log.setUser(user);

		beData = BERepository.getInstance().createBEData(session);
		session.setBEData(beData);

		PSnapshotDef sdef = new PSnapshotDef();
		String sql = "";
		Transaction trans = null;
		PJSnapshotCompDef scompdef = new PJSnapshotCompDef();
		
		// Fixed to SLAM, so this run creates four snapshots, one for each of positions 441,
		// 639220, 639224 and 639222, each with eight components.
		int domain = SLAM;
		
		SnapshotList snaps = retrieveSnapshots(domain);
		insertSnapshots(snaps);

	}
	
	/**
	 * Returns one snapshot per position id of the chosen domain, each named "Cardiac Prof", owned
	 * by that position and given a fresh id from PSnapshotDef.
	 */
	public SnapshotList retrieveSnapshots(int domain) throws PelteRoException
	{

	
		PSnapshotDef sdef = new PSnapshotDef();
		SnapshotList snapshots = new SnapshotList();
		// Placeholders used when domain matches no case: then the loop builds one snapshot owned
		// by position 0 with one component of id 0 and an empty abbreviation.
		long[] posIds ={0};
		long[] cardiacProfIds = {0};
		String[] cardiacProfAbbrevName = {""};
		long[] nutritionIds = {0};
		String[] nutritionAbbrevName = {""};
		
		long[] ravenposIds = {248, 3451};
		long[] slamposIds = {441, 639220, 639224, 639222};
		long[] devposIds = {3451, 3450, 62594, 46100, 248};
		
		// Ids and abbreviations are paired by index, so each id array must be no longer than its
		// name array; the raven, dev and slam cardiac pairs have 9, 10 and 8 entries.
		long[] ravencardiacProfIds = {6789803, 6789803, 6789809, 6789804, 6789808,6789811,6789810,6789813,6789812};
		String[] ravencardiacProfAbbrevName = {"Na", "Na", "K", "Cl", "CO2","Triglycerides","CHOL","HDL","LDL"};
		
		long[] devcardiacProfIds = {216849, 216850, 216851, 216852, 216859, 216860, 216861, 216862, 216907,216908};
		String[] devcardiacProfAbbrevName = {"White Blood Cell Count", "Red Blood Cell Count", "Hemoglobin", "Hematocrit",
				"Sodium", "Potassium", "Chloride", "Carbon Dioxide","Ketones, Urine","Protein, Urine"};

		/* slam ids: WBC, RBC, HGB, HCT, NA, K, CL, CO2*/
		long[] slamcardiacProfIds = {673437, 673438, 673439, 673457, 673455, 673456, 673458, 673459};
		String[] slamcardiacProfAbbrevName = {"WBC", "RBC", "HGB", "HCT",
				"NA", "K", "CL", "CO2"};

		/* raven nutrition ids: bun, cr
		 * */
		long[] ravennutritionIds = {6789805,6789807};
		String[] ravennutritionAbbrevName = {"BUN","Cr"};
		
		// Nutrition ids and names pair by index the same way, with 2, 5 and 5 entries for raven,
		// dev and slam.
		long[] devnutritionIds = {216897, 216900, 216899, 216856, 216906};
		
		String[] devnutritionAbbrevName = {"Protime Patient", "Partial Thromboplastin Time", "International Normalized Ratio", "Platelet Count",
				"Blood, Urine"};
		
		String[] slamnutritionAbbrevName = {"PT", "PTT-1", "INR", "plt-agg interp",
				"hcg-urine"};
		
		long[] slamnutritionIds = {673464, 674135, 673465, 674111, 673629};
		
		
		
		// Each case swaps in all five arrays of one domain together, so ids and names always come
		// from the same domain.
		switch(domain)
		{

			case SLAM:
				posIds = slamposIds;
				cardiacProfIds = slamcardiacProfIds;
				cardiacProfAbbrevName = slamcardiacProfAbbrevName;
				nutritionIds = slamnutritionIds;
				nutritionAbbrevName = slamnutritionAbbrevName;
				break;
				
			case DEV:
				posIds = devposIds;
				cardiacProfIds = devcardiacProfIds;
				cardiacProfAbbrevName = devcardiacProfAbbrevName;
				nutritionIds = devnutritionIds;
				nutritionAbbrevName = devnutritionAbbrevName;
				break;
				
			case RAVEN:
				posIds = ravenposIds;
				cardiacProfIds = ravencardiacProfIds;
				cardiacProfAbbrevName = ravencardiacProfAbbrevName;
				nutritionIds = ravennutritionIds;
				nutritionAbbrevName = ravennutritionAbbrevName;
				break;
		}

		//Create cardiac profile for each position
		for(int j = 0; j < posIds.length; j ++)
		{
			Snapshot s1 = new Snapshot();
			s1 = new Snapshot();
			// Each snapshot draws its own id from PSnapshotDef, whatever its position.
			s1.setId(sdef.getUniqueId());
			s1.setName("Cardiac Prof");
			s1.setOwnerId(posIds[j]);
			s1.setOwnerType(Owner.TYPE_POSITION);
			System.out.println("CardiacProfIds.length " + cardiacProfIds.length);
			// The component at index i takes its id from cardiacProfIds and its abbreviation from
			// cardiacProfAbbrevName, then is passed to setComponentDefinition.
			for(int i = 0; i < cardiacProfIds.length; i++)
			{
				ComponentDefinition c1 = new ComponentDefinition();
				c1.setId(cardiacProfIds[i]);
				c1.setAbbrevName(cardiacProfAbbrevName[i]);
				s1.setComponentDefinition(c1);
			}
			
			snapshots.add(s1);
		}
		
		return snapshots;
	}
}
