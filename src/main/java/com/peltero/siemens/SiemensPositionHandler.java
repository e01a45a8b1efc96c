/*
 * Supplies position reference data without querying the backend. translate adds two fixed
 * positions, and getResponseToRequest hands the request back as its own response. generateFakePos
 * builds each position: it takes the relationship codes from SiemensReferenceDataSetHandler plus
 * an authorization relationship, renumbers them through updatePosListForIds, and keeps only those
 * whose meaning is 2, 12 or 10. The personnel handler calls the same generateFakePos to give each
 * person the Provider position.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.ReferenceDataValue;

import java.util.ArrayList;
import java.util.List;

public class SiemensPositionHandler extends SiemensHandler 
{
	
	 public static final long FAKE_POSITION_ID = 100l;
	 public static final long FAKE_CODE_POSITION_ID = 101l;
	 
	 public static final String FAKE_POSITION_NAME = "Provider";
	 public static final String FAKE_POSITION_CODE_NAME = "Coder";
	 
    /**
     * Construct the position handler.
     */
    public SiemensPositionHandler() throws PelteRoException 
    {
        // The position list class is looked up once and cached in the static field, so later
        // constructions reuse it.
        super("Position",5*1000, positionListClass == null ? (positionListClass = classForName("com.peltero.datamodel.PositionList")) : positionListClass);

    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list,
        BackendArgs args, Object iterobj) throws PelteRoException
    {
    	
    		// Both positions are rebuilt on each call, and the request and response are never
    		// read, so the list always gains exactly these two entries.
    		Position pos = generateFakePos(bsess, FAKE_POSITION_ID, FAKE_POSITION_NAME);
    		Position posCoder = generateFakePos(bsess, FAKE_CODE_POSITION_ID, FAKE_POSITION_CODE_NAME);
    		
    		list.add(pos);
    		list.add(posCoder);
	}
    
    public static Position generateFakePos(BackendSession bsess, long id, String name)
    throws PelteRoException, PelteRoIllegalArgumentException {
    	Position pos = new Position();
    	pos.setId(id);
    	pos.setName(name);
    	
    	List posList = new ArrayList();			
    	posList.addAll( new SiemensReferenceDataSetHandler().getRelCodes());
    	posList.add(SiemensReferenceDataSetHandler.generateAuthRel());
    	
    	posList = updatePosListForIds(posList, bsess);
    	
    	//Add only the relationships with meaning 2, 12 or 10
    	    for ( int i = 0;  i <posList.size(); i++){
    	    	ReferenceDataValue r = (ReferenceDataValue) posList.get(i);
    	    	if ( r.getMeaning() == 2L || 
    	    			r.getMeaning() == 12L ||
    	    			r.getMeaning() == 10L			
    	    			) 
    	    		pos.getDeclarableAccountPrsnlRelationshipList().add(r);
    	    }
    	    
    	    return pos;
    }
    
    /**
	 * This method creates an new relationship code list from the given one.
	 * But the new elements have the Ids generated from the relationship code set.
	 */
	public static  List updatePosListForIds(List posList, BackendSession bs) throws PelteRoException{
		
		 List list=new ArrayList();
		 Log log = bs.getLog();
		 
		 for ( int i = 0; i< posList.size(); i++) {
			 ReferenceDataValue rv = (ReferenceDataValue)posList.get(i);
			 // Each value's id is overwritten in place with the id mapped from the "Relationship"
			 // code set, so the returned list holds the same objects as the input rather than
			 // copies.
			 long id = SiemensReferenceDataSetHandler.generateCodeSetNameMap
			 ("Relationship", log, rv );
			 
			 rv.setId(id);
			 list.add(rv);
		 }
		 
		 return list;
	}
    
    public BackendResponse getResponseToRequest(BackendSession backendSession, BackendRequest request, Object iterobj,SemanticStack ss) throws PelteRoException
    {
    	// The request object itself is passed back as the response, so it must also implement
    	// BackendResponse or this cast throws ClassCastException.
    	return (BackendResponse) request;
    }
    

    static Class	positionListClass;
    static Class classForName(String s)
    {
        try { return Class.forName(s); }
        catch (ClassNotFoundException e) {
            // A missing class surfaces as an Error during construction, not as a PelteRoException.
            throw new	NoClassDefFoundError(e.getMessage());
        }
    }
}
