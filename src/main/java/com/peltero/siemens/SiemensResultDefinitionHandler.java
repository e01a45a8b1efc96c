/*
 * Supplies four fixed result definitions, with ids 10 to 13, on every translate call, without
 * reading the request or any back-end data. Each definition has the same text as its name and
 * abbreviation and holds one EventCode whose id equals its own; createIdRequest returns null.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ResultDefinition;

/**
 * Sends a fixed set of result definitions.
 *
 */
public class SiemensResultDefinitionHandler extends CernerHandler
implements BackendIdHandler {
    /**
     * Passes ResultDefinitionList, 1000 and the ResultDefinitionList class to the base handler,
     * and sets the base handler's null-request flag to true.
     */
    public  SiemensResultDefinitionHandler() throws PelteRoException {
	super("ResultDefinitionList", 1000, resultDefinitionListClass == null ? resultDefinitionListClass = classForName("com.peltero.datamodel.ResultDefinitionList") : resultDefinitionListClass);
	setWantNullRequestTranslated(true);
    }

    static Class resultDefinitionListClass;
    @Override
    public void translate(BackendSession bsess,
	                          BackendRequest request,
	                          BackendResponse response,
	                          PKList list,
	                          BackendArgs args,
	                          Object iterobj)
	    throws PelteRoException {
    
    // New objects are built and appended on every call, so calling twice with the same list leaves
    // eight entries, two per id.
    ResultDefinition rd = geneateResultDefinition(10,"Radiology","Radiology");
    ResultDefinition rd1 = geneateResultDefinition(11,"BloodBank","BloodBank");
    ResultDefinition rd2 = geneateResultDefinition(12,"Pathology","Pathology");
    ResultDefinition rd3 = geneateResultDefinition(13,"Cardiology","Cardiology");
    list.add(rd);
    list.add(rd1);
    list.add(rd2);
    list.add(rd3);

}

	/**
	 * For example, 12 with Pathology gives a definition with id 12, name and abbreviation
	 * Pathology, and one EventCode with id 12.
	 */
	private ResultDefinition geneateResultDefinition(long event_set_id,
			String event_set_name,String event_set_abbrName) throws PelteRoInvalidIdException {
		ResultDefinition rd = new ResultDefinition();
		rd.setId(event_set_id);
		rd.setName(event_set_name);
		rd.setAbbrevName(event_set_abbrName);
		rd.addEventCode(new EventCode(event_set_id));
		return rd;
	}
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj) throws PelteRoException {
	    return null;
	}

	/**
	 * Converts ClassNotFoundException into the unchecked NoClassDefFoundError so the lookup can be
	 * used in the super call.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
