/*
 * Fetches full reference data sets, meaning code sets together with their values, as a keyed
 * handler. The constructor moves ids listed in fakeIds out of the caller's list into fakeIdList.
 * execCallBack requests the remaining ids only when some remain, then appends locally built sets
 * for the moved ids. It then gives every set in results its terms from ReferenceDataSetManager and
 * stamps each value with its set's id. fixupObjectBeforeAddingToPKList maps mnemonics to sync ids
 * for values that were parsed without an id.
 */
package com.peltero.pcs;

import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.SimpleXmlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GetReferenceDataSetList extends PcsKeyedHandler implements PcsExec, XmlOperation
{
	private final ReferenceDataSetList idList;
	private ReferenceDataSetList fakeIdList = new ReferenceDataSetList();
	private ReferenceDataSetList results = null;
	// must stay sorted for the binary search
	private long [] fakeIds = {
		144L, 145L, 146L, 170L};

	public GetReferenceDataSetList(PcsBackend backend,
		ReferenceDataSetList idList)
	throws PelteRoIllegalArgumentException
	{
		super(backend);
		this.idList = idList;
		
		// Changes the caller's list: matched sets are removed from it through the iterator and
		// kept in fakeIdList.
		Iterator i = idList.iterator();
		while(i.hasNext()) {
			ReferenceDataSet set = (ReferenceDataSet) i.next();
			// A match is found reliably only while fakeIds is sorted ascending.
			if ( Arrays.binarySearch(fakeIds, set.getIdNoException()) >= 0 ) {
				i.remove();
				fakeIdList.add(set);
			}
		}
			
	}

	public String getQueryFileName()
	{
		return "CodeSet.xml";
	}

	public PKList getIdList()
	{
		return idList;
	}

	/**
	 * Only a ReferenceDataValue whose id is still 0 is changed. Its sync id comes from mapping its
	 * mnemonic. Its sync parent id is mapped from the parent mnemonic only when no parent id is
	 * set yet and the parent mnemonic is non-null.
	 */
	public void fixupObjectBeforeAddingToPKList( Log log, PKSyncObject o )
		throws PelteRoException
	{
		if ( o instanceof ReferenceDataValue) {
			if (o.getIdNoException() == 0) {
				log.debugln(Log.SYNCENGINE, 1, "ALEX: Got one RDV: " + o.toString());
				ReferenceDataValue rdv = (ReferenceDataValue) o;
				// The ternary loads the ReferenceDataValue class on first use and reuses the
				// cached static field after that.
				rdv.setSyncId(
					PcsBackend.mapMnemonicForClass(
					log, (referenceDataValueClass == null) ?
					(referenceDataValueClass = classForName("com.peltero.datamodel.ReferenceDataValue")) :
					referenceDataValueClass, rdv.getMnemonic()));
				if ( o.getSyncParentId() == 0 &&
					rdv.getParentMnemonic() != null &&
					rdv.getParentMnemonic().length() >= 0 ) {
					rdv.setSyncParentId(
						PcsBackend.mapMnemonicForClass(
							log, ( referenceDataValueClass == null ) ?
							(referenceDataValueClass = classForName("com.peltero.datamodel.ReferenceDataValue")) :
							referenceDataValueClass, rdv.getParentMnemonic()));
				}
			}
		}
	}

	public String createXmlRequest(List ids, int start, int end)
	throws PelteRoInvalidIdException
	{
		// Same layout as the key request but uses GetCodeSets, so the backend returns full sets
		// and not just ids.
		SimpleXmlBuilder xml = makeEmptyXmlRequest("GetCodeSets");
		xml.start("CodeSetNumbers");

		for(int i = start; i < end; i++) {
			ReferenceDataSet dataSet =
				(ReferenceDataSet) ids.get(i);
			xml.addTextElement("CodeSetNumber", String.valueOf(dataSet.getId()));
		}
		xml.end();

		xml.end();

		return xml.toString();
	}

	public PKList createPKList()
	{
		return new ReferenceDataSetList();
	}

	public void execCallBack(SemanticStack ss)
	throws PelteRoException
	{
		// results starts empty, so when every id was moved to fakeIdList no backend request is
		// made and processFakeIds still has a list to append to. Example: ids 144 and 170 only
		// leave idList empty, and results ends up holding just the two built sets.
		results = new ReferenceDataSetList ();
		if (getIdList().size() > 0)
			results = 
				(ReferenceDataSetList)
				getListForXmlRequest(
					"ReferenceDataSet", this, true, ss);
		if ( fakeIdList.size() > 0 )
			processFakeIds();
		//now set TERM information from ReferenceDataValues
		Iterator i = results.iterator();
		while(i.hasNext())
		{
			ReferenceDataSet dataSet = (ReferenceDataSet) i.next();

			// lookupTerms may return null, and then no terms are added.
			ArrayList al = ReferenceDataSetManager.getInstance().lookupTerms(dataSet.getId());
			if(al != null)
				dataSet.addTerms(al);
                        
                        // Each value gets the id of the set that holds it.
                        Iterator j= dataSet.getReferenceDataValueList().iterator();
                        while(j.hasNext()) {
            		        ReferenceDataValue rdvmv = (ReferenceDataValue) j.next();
                                rdvmv.setReferenceDataSetId(dataSet.getIdNoException());
            		}
		}
	}

	/**
	 * Same construction as in GetReferenceDataSetIdList: one value per matched id with the fixed
	 * sync key, and ids outside the four branches are ignored.
	 */
	private void processFakeIds() throws PelteRoException
	{
		Iterator i = fakeIdList.iterator();
		while ( i.hasNext() ) {
		   ReferenceDataSet set = (ReferenceDataSet) i.next();
		   ReferenceDataSet ret = new ReferenceDataSet();
		   long id = set.getIdNoException ();
		   if ( id == 170L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue (46, "Phone", "HomePhone");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (170L);
			   ret.setSyncKey ("foobar");
			   results.add (ret);
		   }
		   else if ( id == 144L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue (144, "Primary contact", "NOK");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (144L);
			   ret.setSyncKey ("foobar");
			   results.add (ret);
		   }
		   else if ( id == 145L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue(145, "PC Phone", "NOKPhone");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (145L);
			   ret.setSyncKey("foobar");
			   results.add (ret);
		   }
		   else if ( id == 146L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue (146, "Facility", "Facility");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (146L);
			   ret.setSyncKey ("foobar");
			   results.add (ret);
		   }
		}
	}
		

	public ReferenceDataSetList exec(SemanticStack ss)
		throws PelteRoException
	{
		PcsHandler.exec(this, ss);
		return results;
	}


	
	/**
	 * Set the first time fixupObjectBeforeAddingToPKList needs it, then shared by all instances.
	 */
	static Class referenceDataValueClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * same message, so callers need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}



}
