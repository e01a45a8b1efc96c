/*
 * Merges personnel records from the back end (through BEData) with their persisted counterparts
 * (through the persistence clients) into PKPersonnel objects, and manages their links to
 * departments, back-office admin roles and modules. In the list path, ids are fetched from the
 * back end through the cache, and each person's stub position is replaced by the full back-end
 * position. Persisted records are then matched by sync id; any that are missing are created
 * together with their positions, and each pair is merged so the back-end object carries persisted
 * fields. Methods that get their own Transaction start it, end it and set it to null, so the
 * finally block aborts only when an exception or early return leaves it open. Methods that take a
 * Transaction leave its start, end and abort to the caller.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Cache;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PDepartmentPKPersonnelClient;
import com.peltero.persistencemodel.PHHStateClient;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.persistencemodel.PJBackOfficeAdminClient;
import com.peltero.persistencemodel.PJModulePKPersonnelClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPersonnelOtherClient;
import com.peltero.persistencemodel.PPositionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPKPersonnel;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Personnel access that keeps back-end data and persisted data in step, creating persisted records
 * on first sight of a back-end person.
 */
public class DefPKPersonnelAccess extends DefAccessBase implements PKPersonnelAccess
{
	/**
	 * Relates departments to personnel and lists a department's members; used by the relate,
	 * unrelate and department lookup methods.
	 */
	private PDepartmentPKPersonnelClient		deptPersonnel;
	/**
	 * Back-office admin relation between departments and personnel, kept apart from ordinary
	 * department membership.
	 */
	private PJBackOfficeAdminClient                 backOfficeClient;
	/**
	 * Module-to-personnel relation, used for relating, unrelating and listing a module's
	 * personnel.
	 */
	private PJModulePKPersonnelClient			modulePersClient;
	/**
	 * Persisted personnel records, looked up by sync id, username or sync id list, and saved
	 * singly or as lists.
	 */
	private PPKPersonnelClient					personnelClient;
	/**
	 * Position records, used when creating positions for newly persisted personnel.
	 */
	private PPositionClient  					posClient;
	/**
	 * Institution records; only the first one in the list is ever used, as the default
	 * institution.
	 */
	private PInstitutionClient					instClient;

	/**
	 * All clients are built once per instance; the session kept by the base class supplies the
	 * user for back-end calls and the accessors.
	 */
	public DefPKPersonnelAccess ( Session session )
	{
		super ( session );
		deptPersonnel = new PDepartmentPKPersonnelClient ();
		backOfficeClient = new PJBackOfficeAdminClient ();
		modulePersClient = new PJModulePKPersonnelClient ();
		personnelClient = new PPKPersonnelClient ();
		posClient = new PPositionClient();
		instClient = new PInstitutionClient();
	} // constructor

	public PKPersonnelList findPKPersonnelByPosition()
			throws PelteRoException
	{
		return null;
	} // findPKPersonnelByPosition

	/**
	 * Reads every other-personnel record within the caller's transaction; the result is cast to
	 * PersonnelList.
	 */
	public PersonnelList findOtherPersonnel ( Transaction trans )
			throws PelteRoCriticalException
	{
		PClient client = new PPersonnelOtherClient();
		return ( PersonnelList ) client.getAll ( trans );
	}

	/**
	 * Asks the back end for the id list visible to the session user, times the call in a semantic
	 * stack frame, then merges through findPKPersonnelsInList with the same BEData.
	 */
	public PKPersonnelList findPKPersonnelAll ( final SemanticStack ss )
			throws PelteRoException
	{
		BEData beData = BERepository.getInstance ().createBEData ( session );

		SemanticStack ssp = ss.start ( "getPersonnelIdList" );
		PersonnelList idList = beData.getPersonnelIdList ( session.getUser (), ss );
		ssp.end ();

		return findPKPersonnelsInList ( beData, idList, ss );
	}

	/**
	 * Convenience overload that creates a fresh BEData for the session before merging.
	 */
	public PKPersonnelList findPKPersonnelsInList ( final PersonnelList idList,
													final SemanticStack ss )
			throws PelteRoException
	{
		BEData beData = BERepository.getInstance ().createBEData ( session );

		return findPKPersonnelsInList ( beData, idList, ss );
	}

	/**
	 * Returns one merged PKPersonnel per back-end person, creating persisted records for ids that
	 * have none, all within a single transaction.
	 */
	public PKPersonnelList findPKPersonnelsInList (  final BEData beData,
													 final PersonnelList idList,
													 final SemanticStack ss )
			throws PelteRoException
	{
		Transaction trans = null;
		try
		{
			// trans is set to null only after end succeeds, so any exception below leads to abort
			// in the finally block.
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			// get list of back end personnel from this list of MDCs
			Cache cache = getCache ();

			final SemanticStack ssp = ss.start ( "withCachingRetrieve" );

			// The callback loads back-end personnel for whatever id list the cache hands it,
			// recorded under the ssp frame.
			PersonnelList beList = ( PersonnelList ) cache.withCachingRetrieve
					( idList,
					  new Cache.RetrieveData ()
					  {
						  public PKList getData ( PKList idList )
								  throws PelteRoException
						  {
							  return beData.getPersonnelList ( session.getUser (),
															   ( PersonnelList ) idList, ssp );
						  }
					  } );

			// Positions must be filled in here first, because generatePersistPersonnel reads
			// position ids and names and assemble rejects a person without a position.
			assembleBEPersonnel ( beData, beList, ss );

			ssp.end ();
			// Out-parameter: the sync id lookup fills it with records for ids it could not find,
			// and generatePersistPersonnel then completes and saves them.
			PKPersonnelList missing = new PKPersonnelList ();

			PKPersonnelList persistList = ( PKPersonnelList ) personnelClient.getListBySyncIdList
					( trans, idList, missing );

			generatePersistPersonnel ( trans, beList, missing );

			// After saving, the new records join persistList, so every back-end person has a
			// counterpart; assemble throws when a counterpart is null.
			persistList.addAll ( missing );

			SemanticStack ssp2 = ss.start ( "Merging together " +
							 beList.size () +
							 "BE Personnel with " +
							 persistList.size () +
							 " persist." );
			// assemble together
			PKPersonnelList merged = assemble ( trans, beList, persistList, ss );
			ssp2.end ();

			// Logs the whole semantic stack, including the timing frames opened above, at back-end
			// debug level 4.
			log.debugln ( Log.BACKEND, 4, ss.toString () );

			trans.end ();
			trans = null;

			return merged;
		}
		finally
		{
			if ( trans != null )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * Fills in each missing persisted record from its back-end person, makes sure every referenced
	 * position exists in persistence, links the records to those positions and saves them, all in
	 * the caller's transaction.
	 */
	private void generatePersistPersonnel ( Transaction trans,
											final PersonnelList beList,
											PKPersonnelList missingPersList )
			throws PelteRoException
	{
		// for each person create a position if it does not already exists.
		HashMap needPersistPosList = new HashMap ();

		Log.rawDebugln ( "Generating Persist Personnel: " + missingPersList.size () );

		Institution inst = null;
		// Institutions are read only when there is work to do; the first one becomes the default
		// institution for new records and new positions, so at least one must exist.
		if ( missingPersList.size () != 0 )
		{
			InstitutionList instList = ( InstitutionList ) instClient.getAll ( trans );
			inst = instList.getInstitutionByIndex ( 0 );
		}
		PKPersonnel persistPersonnel, bePersonnel;

		Iterator iter = missingPersList.iterator ();
		while ( iter.hasNext () )
		{
			persistPersonnel = ( PKPersonnel ) iter.next ();

			// The persisted record's id must find the matching back-end person in beList, since
			// its fields are read on the next lines.
			bePersonnel = ( PKPersonnel ) beList.getPersonnelById ( persistPersonnel.getId () );

			persistPersonnel.setChanged ( true );
			persistPersonnel.setSyncId ( bePersonnel.getObjectId () );
			persistPersonnel.setPositionId ( bePersonnel.getPositionId () );
			persistPersonnel.getPosition ().setName ( bePersonnel.getPositionName () );
			persistPersonnel.setInstitution ( inst );

			// Removes duplicate positions by id; for example, three people with positions 7, 7 and
			// 9 give two entries, keyed 7 and 9, holding the first person's Position object for 7.
			if ( !needPersistPosList.containsKey ( new Long ( persistPersonnel.getPositionId () ) ) )
			{
				needPersistPosList.put ( new Long ( persistPersonnel.getPositionId () ), persistPersonnel.getPosition () );
			}
		}

		// now look up all of these positions
		PositionList persistPosList = new PositionList ();
		if ( needPersistPosList.size () != 0 )
		{
			persistPosList.addAll ( needPersistPosList.values () );

			PositionList defaultPosList = new PositionList ();

			// Returns the positions already persisted and puts those it did not find into
			// defaultPosList.
			persistPosList =
					(PositionList)posClient.getListBySyncIdList ( trans, persistPosList, defaultPosList );

			// Positions not yet persisted are marked changed and given the default institution.
			// They are added to persistPosList so the linking loop below finds them, then saved in
			// one call.
			if ( defaultPosList.size () != 0 )
			{
				Position defaultPos;

				iter = defaultPosList.iterator ();
				while ( iter.hasNext () )
				{
					defaultPos = (Position)iter.next ();

					defaultPos.setChanged ( true );
					defaultPos.setInstitutionId ( inst.getId () );

					persistPosList.add ( defaultPos );
				}

				posClient.persistIt ( trans, defaultPosList );
			}

		}

		// we now have all positions set up in the database so connect the persist personnel
		// and positions
		Position pos, persistPos;

		// Each person's position is swapped for the persisted object with the same id, so people
		// who share a position share one Position instance.
		iter = missingPersList.iterator ();
		while ( iter.hasNext () )
		{
			persistPersonnel = ( PKPersonnel ) iter.next ();

			pos = persistPersonnel.getPosition ();

			persistPos = persistPosList.getPositionById ( pos.getId () );

			persistPersonnel.setPosition ( persistPos );
		}

		personnelClient.persistIt ( trans, missingPersList );
	}

	/**
	 * Checks that every element is a PKPersonnel with a position id, fetches each distinct
	 * position once through the cache, and puts the full position on every person in place.
	 */
	private void assembleBEPersonnel ( final BEData beData, PersonnelList beList,
									   final SemanticStack ss )
			throws PelteRoException
	{
		// first collect the list of positions for each Personnel element
		HashMap ids = new HashMap ();
		PKPersonnel personnel;
		Position pos;
		SemanticStack ssp = ss;

		Iterator iter = beList.iterator ();
		while ( iter.hasNext () )
		{
			Object o;

			o = iter.next ();
			if ( o instanceof PKPersonnel == false )
			{
				throw new PelteRoException ( "Expected a PKPersonnel, but found " + o.getClass () +
												   "\n" + o );
			}

			personnel = ( PKPersonnel ) o;

			pos = personnel.getPosition ();

			// A position id of zero or below counts as no position and aborts the whole list with
			// PelteRoInvalidIdException.
			if ( pos.getIdNoException () <= 0 )
			{
				throw new PelteRoInvalidIdException ( "Personnel without a position: " + personnel );
			}

			// Keyed by id, so each position is requested from the back end only once, however many
			// people hold it.
			ids.put ( new Long ( pos.getId () ), pos );
		}

		PositionList idList = new PositionList ();
		idList.addAll ( ids.values () );

		Cache cache = getCache ();
		PositionList bePosList = ( PositionList ) cache.withCachingRetrieve
				( idList,
				  new Cache.RetrieveData ()
				  {
					  public PKList getData ( PKList idList )
							  throws PelteRoException
					  {
						  return beData.getPositionList ( session.getUser (),
														  ( PositionList ) idList, ssp );
					  }
				  } );

		// Second pass: once the positions are fetched, each person's position is replaced by the
		// back-end object found by that person's position id.
		iter = beList.iterator ();
		while ( iter.hasNext () )
		{
			personnel = ( PKPersonnel ) iter.next ();
			long posId = personnel.getPositionId ();
			pos = bePosList.getPositionById ( posId );
			personnel.setPosition ( pos );
		}
	}

	/**
	 * Loads the relationship codes once, then merges each back-end person with the persisted
	 * record whose sync id equals its object id. The order of beList is kept, and the call throws
	 * if any persisted record is missing.
	 */
	protected PKPersonnelList assemble ( final Transaction trans,
										 final PersonnelList beList, final PKPersonnelList persistList,
										 final SemanticStack ss )
			throws PelteRoException
	{
		PKPersonnelList merged = new PKPersonnelList ();
		PKPersonnel bePersonnel;
		PKPersonnel persistPersonnel;
		PKPersonnel assembled;

		ReferenceDataValueList relationshipIds = getRelationshipCodes ( ss );

		Iterator iter = beList.iterator ();
		while ( iter.hasNext () )
		{
			bePersonnel = ( PKPersonnel ) iter.next ();

			persistPersonnel = persistList.getPKPersonnelById ( bePersonnel.getObjectId () );

			assembled = assemble ( trans, bePersonnel, persistPersonnel, relationshipIds );

			merged.add ( assembled );
		}
		return merged;
	}

	/**
	 * Looks up the id of the reference set named RelationshipTypes and returns its values; they
	 * are passed on to DefPositionAccess.assemblePosition.
	 */
	private ReferenceDataValueList getRelationshipCodes
			( SemanticStack ss )
			throws PelteRoException
	{
		// retrieve the relationship codes
		ReferenceDataSetAccess datasetAccess = Accessors.getInstance ().getReferenceDataSetAccess ( session );
		long codeSetId = ReferenceDataSetManager.getInstance ().lookupId ( "RelationshipTypes" );
		ReferenceDataSet relCodeSet = datasetAccess.findCodeSetByCodeSetId ( codeSetId, ss );
		ReferenceDataValueList relationshipIds = relCodeSet.getReferenceDataValueList ();
		return relationshipIds;
	}

	/**
	 * Creates a new BEData for the session on each call.
	 */
	protected BEData getBEData ()
			throws PelteRoException
	{
		return BERepository.getInstance ().createBEData ( session );
	}

	/**
	 * Reads only the persisted record by username; no back-end data is merged in.
	 */
	public PKPersonnel findPKPersonnelByUsername ( String userName, SemanticStack ss )
			throws PelteRoException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			PKPersonnel result = personnelClient.getPKPersonnelByUsername ( trans, userName );
			trans.end ();
			trans = null;
			return result;
		}
		finally
		{
			if ( trans != null )
			{
				trans.abort ();
			}
		}
	} //findPKPersonnelByUsername

	/**
	 * Fetches one back-end person by id directly, bypassing the cache, and creates a persisted
	 * record if none exists before merging.
	 */
	public PKPersonnel findPKPersonnelById ( final long id, final SemanticStack ss )
			throws PelteRoException
	{
		BEData beData = getBEData ();

		PersonnelList idList = new PersonnelList ();

		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			// Wraps the id in a one-element list because the back-end call works on lists.
			idList.add ( new Personnel ( id ) );

			PersonnelList beList = beData.getPersonnelList ( session.getUser (), idList, ss );
			assembleBEPersonnel ( beData, beList, ss );
			PKPersonnel bePersonnel = ( PKPersonnel ) beList.getObjectById ( id );

			// Returning here leaves trans non-null, so the finally block aborts it.
			if ( bePersonnel == null )
			{
				return null;
			}
			PKPersonnel persistPersonnel = ( PKPersonnel ) personnelClient.getBySyncID ( trans, id );

			// No persisted record yet, so one is built and handed to generatePersistPersonnel,
			// which fills it in from beList, links its position and saves it.
			if ( persistPersonnel == null )
			{
				PKPersonnelList persistList = new PKPersonnelList ();

				persistPersonnel = new PKPersonnel ();
				persistPersonnel.setSyncId ( bePersonnel.getId () );

				persistList.add ( persistPersonnel );

				generatePersistPersonnel ( trans, beList, persistList );
			}

			ReferenceDataValueList relationshipIds = getRelationshipCodes ( ss );
			PKPersonnel assembled = assemble ( trans, bePersonnel, persistPersonnel, relationshipIds );
			if ( assembled == null )
			{
				return null;
			}

			trans.end ();
			trans = null;
			return assembled;
		}
		finally
		{
			if ( trans != null )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * Saves one person in the caller's transaction, after filling in a default institution and
	 * updating the completion and attention flags.
	 */
	public void savePKPersonnel ( Transaction trans, final PKPersonnel personnel )
			throws PelteRoException
	{
		// Assign a default Institution to all
		// personnel that do not already have one.
		if ( null == personnel.getInstitution () ||
			 personnel.getInstitution ().getIdNoException () < 1 )
		{
			InstitutionAccess instAccess =
					Accessors.getInstance ().getInstitutionAccess ( session );

			InstitutionList iList = instAccess.findInstitutionsAll ();

			// Let's go with the first item in the list here
			personnel.setInstitution ( iList.getInstitutionByIndex ( 0 ) );
		}

		// calculateComplete runs only while the flag is false; this method never sets the flag
		// back to false.
		if ( false == personnel.getComplete () &&
			 personnel.calculateComplete () )
		{
			// If the object is now complete,
			// also flip its complete setting.
			personnel.setComplete ( true );
		}

		// personnel must also be complete to
		// be considered ready for sync
		if ( personnel.getRequiresAttn () &&
			 personnel.getComplete () )
		{
			// If the object is now in a complete state, also flip its
			// requires attention setting.
			personnel.calculateRequiresAttn ();
		}

		personnelClient.persistIt ( trans, personnel );

	}

	/**
	 * Runs the transactional overload inside its own transaction.
	 */
	public void savePKPersonnel ( final PKPersonnel personnel )
			throws PelteRoException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			savePKPersonnel ( trans, personnel );
			trans.end ();
			trans = null;
		}
		finally
		{
			if ( null != trans )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * Persists the list as given, in its own transaction, without the institution and completion
	 * steps that savePKPersonnel applies.
	 */
	public void savePKPersonnelList ( final PKPersonnelList persons )
			throws PelteRoException
	{
		Transaction trans = null;

		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			personnelClient.persistIt ( trans, persons );
			trans.end ();
			trans = null;
		}
		finally
		{
			if ( null != trans )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * The department is passed first and the personnel second, as the relation client expects.
	 */
	public void savePKPersonnelToDepartment ( Transaction trans, final PKPersonnel personnel,
											  final Department dept )
			throws PelteRoException
	{
		deptPersonnel.relate ( trans, dept, personnel );
	} // savePKPersonnelToDepartment

	/**
	 * Same pattern as department membership, but through the back-office admin relation.
	 */
	public void saveBackOfficeAdminToDepartment ( Transaction trans, final PKPersonnel personnel,
												  final Department dept )
			throws PelteRoException
	{
		backOfficeClient.relate ( trans, dept, personnel );

	} // saveBackOfficeAdminToDepartment

	/**
	 * Module first, personnel second, matching the module relation client.
	 */
	public void saveModuleToPKPersonnel ( Transaction trans, final PKPersonnel personnel,
										  final Module module )
			throws PelteRoException
	{
		modulePersClient.relate ( trans, module, personnel );
	} // saveModuleToPKPersonnel

	/**
	 * Relates each person in list order within the caller's transaction. An exception stops at
	 * that person, and the caller's transaction decides whether earlier relations are kept.
	 */
	public void saveModuleToPKPersonnelList ( Transaction trans, final PKPersonnelList personnelList,
											  final Module module )
			throws PelteRoException
	{
		PKPersonnel personnel;

		Iterator iter = personnelList.iterator ();

		while ( iter.hasNext () )
		{
			personnel = ( PKPersonnel ) iter.next ();

			modulePersClient.relate ( trans, module, personnel );
		}
	} // saveModuleToPKPersonnelList

	/**
	 * Returns only the related ids from persistence, with no back-end lookup.
	 */
	public PKPersonnelList findPKPersonnelIdsByDepartment ( final Department dept, SemanticStack ss )
			throws PelteRoException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			PKPersonnelList idList = deptPersonnel.getPKPersonnelIdList ( trans, dept );
			trans.end ();
			trans = null;
			return idList;
		}
		finally
		{
			if ( null != trans )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * Same as the department variant, but over the module relation.
	 */
	public PKPersonnelList findPKPersonnelIdsByModule ( final Module module, SemanticStack ss )
			throws PelteRoException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			PKPersonnelList idList = modulePersClient.getPKPersonnelIdList ( trans, module );
			trans.end ();
			trans = null;
			return idList;
		}
		finally
		{
			if ( null != trans )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * Loads a department's persisted members and merges them with back-end data. The persisted
	 * list serves both as the id list for the back end and as the records to match against.
	 */
	public PKPersonnelList findPKPersonnelByDepartment ( final Department dept, SemanticStack ss )
			throws PelteRoException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			PKPersonnelList persList = deptPersonnel.getPKPersonnelList ( trans, dept );
			PKPersonnelList results = null;

			// get all the personnel in that department
			if ( persList.size () > 0 )
			{
				BEData beData = getBEData ();
				PersonnelList cernerList =
						beData.getPersonnelList ( session.getUser (), persList, ss );

				results = assemble ( trans, cernerList, persList, ss );
			}
			else
			{
				results = persList;
			}

			trans.end ();
			trans = null;
			return results;
		}
		finally
		{
			if ( null != trans )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * Same merge as findPKPersonnelByDepartment, over the back-office admin relation and in the
	 * caller's transaction.
	 */
	public PKPersonnelList findBackOfficeAdminByDepartment ( Transaction trans,
															 final Department dept,
															 SemanticStack ss )
			throws PelteRoException
	{
		// get all the personnel in that department

		BEData beData;
		PKPersonnelList results = null;
		PKPersonnelList persList =
				backOfficeClient.getPKPersonnelList ( trans, dept );

		if ( persList.size () > 0 )
		{
			beData = getBEData ();
			PersonnelList cernerList =
					beData.getPersonnelList ( session.getUser (), persList, ss );

			results = assemble ( trans, cernerList, persList, ss );
		}
		else
		{
			results = persList;
		}

		return results;
	}

	/**
	 * Same merge over the module relation, in the caller's transaction; an empty result skips the
	 * back end.
	 */
	public PKPersonnelList findPKPersonnelByModule ( Transaction trans,
													 final Module module,
													 SemanticStack ss )
			throws PelteRoException
	{
		PKPersonnelList persList =
				modulePersClient.getPKPersonnelList ( trans, module );
		PKPersonnelList results = null;

		// get all the personnel in that module
		if ( persList.size () > 0 )
		{
			BEData beData = getBEData ();

			PersonnelList cernerList =
					beData.getPersonnelList ( session.getUser (), persList, ss );

			results = assemble ( trans, cernerList, persList, ss );
		}
		else
		{
			results = persList;
		}

		return results;
	}

	/**
	 * Removes only the department link; the personnel record stays.
	 */
	public void deletePKPersonnelFromDepartment ( Transaction trans, final PKPersonnel personnel,
												  final Department dept )
			throws PelteRoException
	{
		deptPersonnel.unrelate ( trans, dept, personnel );
	} // deletePKPersonnelFromDepartment

	/**
	 * Removes the back-office admin link between department and person.
	 */
	public void deleteBackOfficeAdminFromDepartment ( Transaction trans, final PKPersonnel personnel,
													  final Department dept )
			throws PelteRoException
	{
		backOfficeClient.unrelate ( trans, dept, personnel );
	} // deleteBackOfficeAdminFromDepartment

	/**
	 * Removes the module link for the person.
	 */
	public void deleteModuleFromPKPersonnel ( Transaction trans, final PKPersonnel personnel,
											  final Module module )
			throws PelteRoException
	{
		modulePersClient.unrelate ( trans, module, personnel );
	} // deleteModuleFromPKPersonnel

	/**
	 * Loads the relationship codes and merges the back-end user in place; the caller reads the
	 * result from backendUser.
	 */
	public void assemble ( Transaction trans, PKPersonnel backendUser, SemanticStack ss )
			throws PelteRoException
	{
		ReferenceDataValueList relationshipIds =
				getRelationshipCodes ( ss );
		assemble ( trans, backendUser, relationshipIds );
	} //assemble

	/**
	 * Finds the persisted record whose sync id is the back-end object id; the merge modifies
	 * backendUser, so its return value is not needed.
	 */
	public void assemble ( Transaction trans, PKPersonnel backendUser,
						   ReferenceDataValueList relationshipIds )
			throws PelteRoException, PelteRoCriticalException
	{
		long userId = backendUser.getObjectId ();
		PKPersonnel persistUser = ( PKPersonnel ) personnelClient.getBySyncID ( trans, userId );

		assemble ( trans, backendUser, persistUser, relationshipIds );
	} //assemble

	/**
	 * Merges the persisted user into backendUser and returns that same object. Along the way it
	 * brings the persisted position and username in line with the back end and saves them when
	 * they differ.
	 */
	protected PKPersonnel assemble ( Transaction trans, PKPersonnel backendUser, PKPersonnel persistUser,
									 ReferenceDataValueList relationshipIds )
			throws PelteRoException
	{
		// A null back-end user, persisted user or back-end position all raise
		// PelteRoCriticalException rather than returning null.
		if ( backendUser == null )
		{
			throw new PelteRoCriticalException ( "PKPersonnelAccess.assembleUser: backend user is null: " +
													   "\nBackendUser: " + backendUser );
		}
		if ( persistUser == null )
		{
			throw new PelteRoCriticalException ( "PKPersonnelAccess.assembleUser: persistent user is null: " +
													   "\nPersistentUser: " + persistUser );
		}

		long userId = backendUser.getObjectId ();
		Position backendPosition = backendUser.getPosition ();
		long positionId;

		if ( backendPosition != null )
		{
			positionId = backendUser.getPosition ().getObjectId ();
		}
		else
		{
			throw new PelteRoCriticalException ( "PKPersonnelAccess.assembleUser: CernerPosition missing for user: " +
													   backendUser );
		}

		// compare positionId on backend to positionId on persist user object
		Position persistPosition = persistUser.getPosition ();

		if ( persistPosition != null )
		{
			long persistPosId = persistPosition.getId ();

			// Example: back-end position 42 and persisted position 17. Position 42 is looked up,
			// created with the back-end name and the user's institution id if absent, then linked
			// and saved.
			if ( persistPosId != positionId )
			{
				// need new position id
				PPositionClient posClient = new PPositionClient ();

				persistPosition = posClient.getById ( trans, positionId );

				if ( persistPosition == null )
				{
					persistPosition = new Position ();
					persistPosition.setId ( positionId );
					persistPosition.setName ( backendPosition.getName () );
					// set institution on the new position
					persistPosition.setInstitutionId ( persistUser.getInstitutionId () );
					posClient.persistIt ( trans, persistPosition );
				}
				// reset position on persistent user
				persistUser.setPosition ( persistPosition );
				// save persistent personnel
				PPKPersonnelClient persClient = new PPKPersonnelClient ();
				persClient.persistIt ( trans, persistUser );
			}

			// see if the username has changed
			if ( ( backendUser.getUserName () != null ) &&
				 ( !backendUser.getUserName ().equals ( persistUser.getUserName () ) ) )
			{
				persistUser.setUserName ( backendUser.getUserName () );
				personnelClient.persistIt ( trans, persistUser );
			}
		}
		else
		{
			throw new PelteRoCriticalException ( "PKPersonnelAccess.assembleUser: position with position id " +
													   positionId +
													   " for user with userId " + userId + " not found " );
		}

		// assemble the backend position and persist position
		Position assembledPosition;

		// create template persistUser to copy fields
		// from the backend User
		PPKPersonnel userTemplate = new PPKPersonnel ();
		// copyFields gets the back-end user, the persisted user and a freshly created PPKPersonnel
		// template.
		PKPersistentObject.copyFields ( backendUser, persistUser, userTemplate );

		// Combines the back-end and persisted positions using the relationship codes loaded by the
		// caller.
		assembledPosition = DefPositionAccess.assemblePosition ( backendPosition, persistPosition, relationshipIds );
		// set assembledPosition on backendUser
		backendUser.setPosition ( assembledPosition );
		// set institution on backendUser
		backendUser.setInstitution ( persistUser.getInstitution () );
		// set preference list on backendUser
		backendUser.setPreferenceList ( persistUser.getPreferenceListByOwnerType ( Owner.TYPE_PERSONNEL ) );
		// set plProfile on backendUser
		backendUser.setPlProfile ( persistUser.getPlProfile () );

		return backendUser;
	} //assemble

	/**
	 * Only handheld personnel are accepted. Their handheld state records are removed through
	 * PHHStateClient in a separate transaction.
	 */
	public void forceFullSync ( PKPersonnel personnel )
			throws PelteRoException
	{
		// Non-handheld personnel are rejected before any transaction is opened.
		if ( !personnel.getHHPersonnel () )
		{
			throw new PelteRoException ( "Cannot force full sync for non-handheld personnel." );
		}
		Transaction trans = null;

		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			PHHStateClient client = new PHHStateClient ();

			client.removeList ( trans, personnel, null, null );
			trans.end ();
			trans = null;
		}
		finally
		{
			if ( trans != null )
			{
				trans.abort ();
			}
		}
	}

	/**
	 * Uses the same handheld check that forceFullSync enforces.
	 */
	public boolean canForceFullSync ( PKPersonnel personnel )
			throws PelteRoException
	{
		// only handheld personnel can be forced to full sync
		if ( personnel.getHHPersonnel () )
		{
			return ( true );
		}
		else
		{
			return ( false );
		}
	}

	/**
	 * Reports whether the next sync will be full: false for non-handheld personnel, otherwise true
	 * only when the stored sync stamp is zero.
	 */
	public boolean willFullSync ( PKPersonnel personnel )
			throws PelteRoException
	{
		Transaction trans = null;

		boolean ret = true;
		// Returns early without a transaction, since only handheld personnel have a sync stamp.
		if ( !personnel.getHHPersonnel () )
		{
			return ( false );
		}

		try
		{
			trans = TransactionPool.getInstance ().getTransaction ();
			trans.start ();
			PHHStateClient client = new PHHStateClient ();

			// a zero sync stamp means the next sync will be a full one
			long stamp = client.getSyncStamp ( trans, personnel, null, null );
			// Any nonzero stamp means an earlier sync was recorded, so the answer becomes false.
			if ( stamp != 0 )
			{
				ret = false;
			}
			trans.end ();
			trans = null;
		}
		catch ( PelteRoException pe )
		{
			throw pe;
		}
		finally
		{
			if ( trans != null )
			{
				trans.abort ();
			}
		}
		// ret keeps its initial true when the stamp read above was zero.
		return ( ret );
	}
} // DefPKPersonnelAccess
