/*
 * Logs in a sync session, fetches the location group list through the session's backend data
 * object, and prints each group set and every value in it. setUp creates the session, attaches the
 * user to its log and attaches a fresh BEData to the session. testRun logs out in a finally block,
 * after which tearDown ends any update transaction the session still holds.
 */
package com.peltero.testing;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class TestLocationGroups extends MobilizerTestCase
{
	protected SyncSession session;
	protected Log log;
	protected User user;
	protected BEData beData;

 	public TestLocationGroups( String name )
 	{
		super( name );
	}

   	public void setUp() throws Exception
   	{
    	session = defaultSyncLogin();

    	log = session.getLog();
    	user = session.getUser();

    	log.setUser( user );

	   	beData = BERepository.getInstance().createBEData( session );
    	session.setBEData( beData );
   	}

	public void tearDown() throws Exception
	{
		// session stays null when setUp failed before the login returned, so there is nothing to
		// close.
		if ( session == null )
			return;

		Transaction trans = session.getUpdateTransaction();

		// The transaction is ended and cleared from the session only if one was started.
		if ( trans != null )
		{
			trans.end();
			session.clearUpdateTransaction();
		}
   	}

 	public void testRun() throws Throwable
 	{
		try
		{
		ReferenceDataSetList rdsl = beData.getLocationGroupList( user, session.getLog().getStack() );

		// The list and each set and value are printed through their own toString.
		System.out.println(rdsl);

		Iterator i = rdsl.iterator();

		while(i.hasNext())
		{
			ReferenceDataSet rds = (ReferenceDataSet) i.next();

			System.out.println(rds);

			Iterator j = rds.getReferenceDataValueList().iterator();

			while (j.hasNext())
			{
				ReferenceDataValue rdv = (ReferenceDataValue) j.next();

				System.out.println(rdv);
			}
		}

		}
		finally
		{
		// Logout runs even when reading or printing throws.
		session.logout();
		}
 	}

	static Class locationGroupsClass;

	public static void main(String[] args) {
	    MobilizerRunner.run(args, locationGroupsClass == null ? (locationGroupsClass = classForName("com.peltero.testing.TestLocationGroups")) : locationGroupsClass);
	}

	static Class classForName(String className) {
	    try {
			return Class.forName(className);
	    } catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
    	}
	}
}
