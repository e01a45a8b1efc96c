/*
 * Recreates the filter store and its filter-to-value join store, then builds two sample filters
 * and stores them in one transaction. main runs these steps in order: Mobilizer initialization
 * with StartupOptions.SO_DATABASE, run-local mode on PKPersistentObjectBase, destroy and create of
 * each store in its own transaction, then retrieveFilters and insertFilters, so any filters stored
 * earlier are discarded first.
 */
package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.StartupOptions;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PFilterClient;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PFilter;
import com.peltero.repositoryobjects.PJFilterRefDataValue;

import java.util.Iterator;

public class PersistFilter {
	
	/**
	 * trans is cleared only after end() returns, so a throw from persistIt or end() makes the
	 * finally block abort, and none of the filters are kept.
	 */
	public void insertFilters(FilterList filters) throws PelteRoException {
		
		PFilterClient fclient = new PFilterClient();
		Transaction trans = null;
		
		Iterator iter = filters.iterator();
		
		try {
			trans = new Transaction();
			trans.start();
			
			while (iter.hasNext()) {
				Filter filter = (Filter)iter.next();
				fclient.persistIt(trans, filter);
			} // end while
			
			trans.end(); 
			trans = null;

		}
		finally {
			if (trans != null)
				trans.abort();
		}
		
	}
	
	public static void main(String[] args) throws PelteRoException {

		// main has no try block, so any exception from these steps leaves main uncaught.
		Mobilizer.getInstance().initialize(args, StartupOptions.SO_DATABASE);
		PKPersistentObjectBase.setRunLocal(true);
		PFilter pfilt = new PFilter();
		PJFilterRefDataValue pjfilt = new PJFilterRefDataValue();
		// Each store is dropped and created through a transaction constructed with its own
		// repository object, and each transaction is ended before the next one starts.
		Transaction transf = new Transaction(pfilt);
		Transaction transv = new Transaction(pjfilt);
		transf.start();
		pfilt.destroyStore(transf);
		System.out.println("destroyed filter store");
		pfilt.createStore(transf);
		transf.end();
		System.out.println("created filter store");
		transv.start();
		pjfilt.destroyStore(transv);
		System.out.println("destroyed filter join store");
		pjfilt.createStore(transv);
		System.out.println("created filter join store");
		transv.end();		

		PersistFilter sampledata = new PersistFilter();
		FilterList filters = sampledata.retrieveFilters();
		System.out.println("retrieved filters: " + filters);
		sampledata.insertFilters(filters);
		System.out.println("inserted filters: " + filters);

	}
	
	public FilterList retrieveFilters() throws PelteRoException{
		// posId owns the second filter as a position and persId owns the first as personnel.
		long posId = 248;
		long persId = 323294;
		long[] dispid = {5,5};
		String[] dispname = {"Location", "Location"};
		String[] mypatvalname ={"Attending", "Admitting"};
		long[] mypatvalid = {1947,1946};
		String[] consultvalname = {"Consulting"};
		long[] consultvalid = {3462};
		PFilter pfilt = new PFilter();	
		FilterList filters = new FilterList();	
		Filter f1 = new Filter();
		Filter f2 = new Filter();

		ReferenceDataValue displayfield = new ReferenceDataValue();
		ReferenceDataValueList consultvalues = new ReferenceDataValueList();
		displayfield.setId(dispid[0]);
		displayfield.setName(dispname[0]);

		// setValue is called once per entry, so f1 receives the Attending value and then the
		// Admitting value, in that order.
		for (int i = 0; i < mypatvalname.length; i++) {
		ReferenceDataValue value = new ReferenceDataValue();
			value.setId(mypatvalid[i]);
			value.setName(mypatvalname[i]);

		f1.setValue(value);}
		
		f1.setId(pfilt.getUniqueId());
		f1.setName("My Patients");
		f1.setAction(1);
		f1.setHidden(false);
		f1.setDisplayField(displayfield);
		f1.setOwnerId(persId);
		f1.setOwnerType(Owner.TYPE_PERSONNEL);
		filters.add(f1);

		// A new object is used so the display field object already given to f1 is not changed by
		// the setters below.
		displayfield = new ReferenceDataValue();
		displayfield.setId(dispid[1]);
		displayfield.setName(dispname[1]);

		for (int i = 0; i < consultvalname.length; i++) {
			ReferenceDataValue value = new ReferenceDataValue();
			value.setId(consultvalid[i]);
			value.setName(consultvalname[i]);

		f2.setValue(value);}
		
		// Both filters take ids from the same PFilter generator, f1 first.
		f2.setId(pfilt.getUniqueId());
		f2.setName("Consulting");
		f2.setAction(1);
		f2.setHidden(false);
		f2.setDisplayField(displayfield);
		f2.setOwnerId(posId);
		f2.setOwnerType(Owner.TYPE_POSITION);
		filters.add(f2);
		
		return filters;
	}

}
