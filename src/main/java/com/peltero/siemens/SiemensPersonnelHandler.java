package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.RdtSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SiemensPersonnelHandler extends SiemensHandler 
{
	/**
	 * Shared by every handler instance and never cleared here, so it keeps growing across calls
	 * with each translated person.
	 */
	public static PersonnelList persList=new PersonnelList();

    /**
     * Construct the personnel handler.
     */
    public SiemensPersonnelHandler() throws PelteRoException 
    {
        // The Class object is looked up once and cached in the static field, so later
        // constructions skip the lookup.
        super("Personnel",5*1000, personnelListClass == null ? (personnelListClass = classForName("com.peltero.datamodel.PersonnelList")) : personnelListClass);

    }

    /**
     * Override superclass to supply implementation.
     */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj) throws PelteRoException {

        // Segments are separated by carriage returns. The SPR segment asks for the PFKYNAM and
        // PCDOCNUM fields of every profile.
        String message = "MSH|^~\\@|MOBILIZER|PTKPR|HPK|XHOSP|||ERQ\r" +
        		"SPR|QUERY TAG|T|PROFILE-UNLOAD|PFKYNAM^PCDOCNUM\r" ; // Get all personnel
        
        return new SiemensMessage("PROFILE-UNLOAD-PROVIDER", -1, message);
    	}
      
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss) throws PelteRoException
    {
        // The incoming id list is kept on args before delegating, so later steps can read the list
        // this request was built from.
        args.setOriginalIdList(idlist);
        return super.createDetailRequest(bsess, args, idlist, iterObj, ss);
    }
    
    /**
     * Take a response/request job and translate into the PKList response backend handler is supposed to
     * return. Override superclass.
     */
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, 
        BackendArgs args, Object iterobj) throws PelteRoException
    {
        SemanticStack ss = bsess.getLog().getStack();

        SemanticStack sst=null;
        // A missing response leaves the list untouched and adds no file entries.
        if (response == null) return;
        
        HL7Message message = ((SiemensMessage) response).getMessage();

        sst= ss.start("Get RDT Segments");
        List rdtSegments = message.getRDTSegments();
        sst.end("Got " + rdtSegments.size());

        
        for (int i=0;  i<rdtSegments.size(); i++)
        {
            RdtSegment rdtSegment = (RdtSegment) rdtSegments.get(i);
            long persId = rdtSegment.getFieldInt("PCDOCNUM");
            String name = rdtSegment.getField("PCDOCNAM").getValue();
            
            // Rows with a zero or negative PCDOCNUM are logged with their raw segment and skipped,
            // so they never reach the list.
            if ( persId <= 0 ){
            	
            	 sst= ss.start("Get Zero For Pers Id " + rdtSegment.toMessage()); sst.end();
            	 continue;
            }
            
            // parseName puts the text before the first space at index 0, and that becomes the last
            // name. "DOE JANE" gives last name DOE and first name JANE.
            String [] names = parseName(name);
            
            PKPersonnel pers = new PKPersonnel();
            pers.setId(persId);
            pers.setFirstName(names[1]);
            pers.setLastName(names[0]);
            pers.setUserName(getUserName(name));
            
            pers.setPosition( SiemensPositionHandler.generateFakePos(bsess, SiemensPositionHandler.FAKE_POSITION_ID, SiemensPositionHandler.FAKE_POSITION_NAME));
            
            list.add(pers);
            // This runs once per row with the whole list, so earlier rows are offered again. It
            // depends on entries with an existing id being ignored.
            persList.addAllIgnoreDuplicateIds(list);
        }
        
        // Database user names are applied before the file merge, so a user name from the file wins
        // for the same id.
        updatePersonnelNames(bsess.getSession(), list);
        
        
        MedStudents ms = new MedStudents(ss);    	
    	PKPersonnelList listFromFile = ms.process(bsess, bsess.getLog());
    	addWithMerge(list,listFromFile) ;
        ss.end();
    }
    
    
    
    /**
     * Use the given list which has the users, Look thru the listFromFile whether we have to 
     * get the username which is given by Siemens. If so change it. 
     */
    private void addWithMerge(PKList list, PKPersonnelList listFromFile) throws PelteRoException{

    	System.out.println("After "+ list + "listFromFile  " + listFromFile );
    	for ( int i = 0; i < listFromFile.size(); i++){
    		PKPersonnel p =(PKPersonnel) listFromFile.getObjectByIndex(i);
    		if ( p == null) continue;
    		
    		PKPersonnel fromPRDoc = (PKPersonnel) list.getObjectById(p.getId());
    		
    		// A file entry whose id is in the feed changes only the feed entry's user name, when it has one.
    		// Entries not in the feed are appended as they are.
    		if ( fromPRDoc == null ) {
    			list.add(p); // Add if that person is not present in the PRDOC feed.
    			
    		}else if ( p.getUserName() != null )
    			fromPRDoc.setUserName(p.getUserName());
    		
    	}
    	System.out.println("After "+ list );
    }
    
    
    

	/**
     * The userName is the name that is used for authentication in the device. Let's compare what we 
     * get from the Siemens <PRDOC> feed with the entries that we already have in the database. 
     * If there is a match then replace the username. 
     */
    private void updatePersonnelNames(Session session, PKList list) throws PelteRoException {
		Transaction tran = null;
    	try {
    		tran = TransactionPool.getInstance().getTransaction();
			PKPersonnelList allDbList = null;
			
			System.out.println("SIEMENS_PERSONNEL_FROM_DB : "+ session.getValue("SIEMENS_PERSONNEL_FROM_DB"));
			// Only the first call in a session reads the database. Later calls reuse the cached
			// list, so rows changed afterwards are not seen in this session.
			if ( session.getValue("SIEMENS_PERSONNEL_FROM_DB") == null){
				//First time getting it. So get it from DB.
				PPKPersonnelClient pkpC = new PPKPersonnelClient( );	
				//Get all the personnel that is in the Database.
			 	allDbList =(PKPersonnelList)  pkpC.getAll(tran);
			 	
			 	// Cache it in the session so we don't go back to the DB every time.
			  session.putValue("SIEMENS_PERSONNEL_FROM_DB", allDbList);
			}else 
				System.out.println("Getting Personnel List from cache ") ;
				
			allDbList = (PKPersonnelList ) session.getValue("SIEMENS_PERSONNEL_FROM_DB");
			
			Iterator iterator  = allDbList.iterator();
			while ( iterator.hasNext()){
				PKPersonnel p = (PKPersonnel) iterator.next();				
				
				// The database row is matched to a feed entry by its sync id, not its id.
				PKPersonnel perFromBE =(PKPersonnel)  list.getObjectById(p.getSyncId());
			
				if ( perFromBE != null && p.getUserName() != null  ) {
					perFromBE.setUserName(p.getUserName());
				}
			}
		
			
    	}finally {
    	    // The transaction is used only for reading. It is always aborted, so nothing is
    	    // committed.
    	    if (tran != null) tran.abort();
    	}
	}
    
    
    
    private Collection testUsers(BackendSession bsess) throws PelteRoException {
    	PKPersonnel pers = new PKPersonnel();
        pers.setFullName("SAMPLE TESTER");
        pers.setUserName("STESTER");
        pers.setFirstName("SAMPLE");
        pers.setLastName("TESTER");
        pers.setId(105213);
		pers.setPosition( SiemensPositionHandler.generateFakePos(bsess, SiemensPositionHandler.FAKE_POSITION_ID, SiemensPositionHandler.FAKE_POSITION_NAME));

        List l = new ArrayList();
        l.add(pers);
        
		return l;
	}

	/**
	 * This generates a position from the Personnel.
	 * 
	 * @param personnel
	 * @return the position named after the user name
	 * @throws PelteRoException
	 */
	public static Position generatePosition(PKPersonnel personnel) throws PelteRoException{
		
		Position pos = new Position();
		pos.setId(personnel.getId());
		// The id is copied from the person. A user name of STESTER gives "STESTER-Position", and a
		// null user name gives "null-Position".
		pos.setName(personnel.getUserName() + "-Position");
		
		return pos;
		
	}
	
	public static String [] parseName(String args) {
		if ( args == null) args="";
		
		int i = args.indexOf(" ");
		String firtName="",lastName="";		
		// A name with no space, or one starting with a space, yields two empty strings. "DOE MARY
		// ANN" gives {"DOE", "MARY ANN"}.
		if ( i > 0) {
			firtName=args.substring(0, i);
			lastName=args.substring(i+1);
		}		
		return new String [] { firtName , lastName };
	}
	
  /**
     * MUST MATCH exactly the user name that is used for Authentication in the device.
     * 
     * @param name
     * @return the letters and digits of the name
     */
    public String getUserName(String name){
    	
    	// A null name throws NullPointerException.
    	StringBuffer buff = new StringBuffer(name.length());

    	for (int i = 0; i < name.length(); i++) {
    		char c = name.charAt(i);
    		// Only letters and digits are kept, so "O'Neil, Pat" becomes "ONeilPat".
    		if (Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)) {
    			buff.append(c);
    		}
    	}

    	return buff.toString() ;
    }

    static Class	personnelListClass;




	static Class classForName(String s)
    {
        try { return Class.forName(s); }
        catch (ClassNotFoundException e) {
            // This is rethrown as an Error, so callers catching PelteRoException or
            // Exception will not intercept it.
            throw new	NoClassDefFoundError(e.getMessage());
        }
    }

}
