/*
 * Keeps Personnel entries in a PKHashMapList and adds lookup by id and index, removal by id, and a
 * map keyed by user number. During business-logic application it gathers personnel from every
 * assembled AssociatedPersonnel list without displacing PK personnel already present. When the
 * Codigent backend is configured, it then stores through PPersonnelOtherClient every member not
 * found among those already stored.
 */
package com.peltero.datamodel;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.codigent.CodigentBackend;
import com.peltero.persistencemodel.PPersonnelOtherClient;
import com.peltero.repository.Transaction;

import java.util.HashMap;
import java.util.Iterator;

//====================================================================
//                             PersonnelList      
//====================================================================

public class PersonnelList extends PKHashMapList
{
    // lazily loaded Personnel class
    static Class personnelClass;

	//---------------------------------------------------------------------
    //                             PersonnelList      
    //---------------------------------------------------------------------
    public PersonnelList()
    {
        // The first construction resolves Personnel by name and caches it in personnelClass, and
        // later constructions reuse it; loadClass turns a missing class into NoClassDefFoundError.
        super(personnelClass == null
              ? (personnelClass = loadClass("com.peltero.datamodel.Personnel"))
              : personnelClass);
    }


    //---------------------------------------------------------------------
    //                             PersonnelList      
    //---------------------------------------------------------------------  
    PersonnelList(Class allowedClass)
    {
        // Package-private, so code in this package can limit the list to another allowed class.
        super(allowedClass);
    }

    //---------------------------------------------------------------------
    //                              add      
    //---------------------------------------------------------------------              
	public void add(PKPersonnel pkp) throws PelteRoIllegalArgumentException {
		super.add(pkp);
	}

    public void applyBizLogic(Transaction trans,
                              Session session,
                              PKLists assembled,
                              PKLists applied,
                              SemanticStack ss)
        throws PelteRoException 
    {
        // Only AssociatedPersonnel lists contribute, and those with null personnel are skipped;
        // trans and ss are used only by the persistence step after the merge.
        Iterator iter = assembled.iterator();
        
        while (iter.hasNext())
        {
            PKList list = (PKList) iter.next();

            if( list instanceof AssociatedPersonnel )
            {
                PersonnelList listPersonnel = ((AssociatedPersonnel) list).getAssociatedPersonnel();
                
                if( listPersonnel != null )
                    addAllNoReplace(listPersonnel);
            }
        }

        //If the Codigent backend is configured, persist personnel objects if they are not already persisted.
		if (Mobilizer.getInstance().getBackendName().equals(CodigentBackend.BACKEND_NAME)){           
		    updatePersonnelOther(trans,ss);
		}
    }	

	private void updatePersonnelOther(
				Transaction trans,
				SemanticStack ss) 
			throws PelteRoCriticalException, PelteRoInvalidIdException 
	{
		SemanticStack ssp;
		// Loads all stored personnel, treats a null result as an empty list, and persists each
		// member of this list that the stored list does not contain. The log buffer is never
		// cleared; it is printed to standard output only when a member that had to be persisted is
		// at a position that is a multiple of ten, so each print repeats the earlier lines.
		SemanticStack sst = ss.start("PersonnelList.updatePersonnelOther");

		ssp=sst.start("Try Getting all the Personnel From Db");
		PPersonnelOtherClient ppoc = new PPersonnelOtherClient();
		//Get all the persisted personnel objects 
		PersonnelList persList = (PersonnelList)ppoc.getAll(trans);
		if (null == persList ) {
			persList = new PersonnelList();
		}
		ssp.end("Got " + persList.size());

		Iterator allperOther = this.iterator();
		int i =0;
		StringBuffer sb = new StringBuffer();
		sb.append("Try Getting all the Personnel From Db" + "Got " + persList.size());
		
		//Check that each person loaded into the PersonnelList (this) is in the persisted list
		//if not persist it.
		while(allperOther.hasNext()){
			Personnel personnel = (Personnel)allperOther.next();
			i++;
            if (!persList.contains(personnel))
            {
                sb.append("Personnel with Id :" + personnel.getIdNoException() + " Not found in the db\n\r");
                ssp = sst.start("Personnel with Id :" + personnel.getIdNoException() + " Not found in the db");
				ppoc.persistIt(trans,personnel);
                ssp.end();
                
				if (i%10 ==0){
						System.out.println(sb.toString());	
				}
            }
		}
		sst.end();
	}

    private void addAllNoReplace(PersonnelList persList) throws PelteRoException {
        if( persList == null ) {
            throw new PelteRoIllegalArgumentException("PersonnelList.addAllNoReplace: personnelList is null");
		}
        Iterator iter = persList.iterator();
        while (iter.hasNext()) {
            Personnel pers = (Personnel) iter.next();
            Personnel exist = getPersonnelById(pers.getId());
            // An incoming person is added when no entry has its id, or when the existing entry is
            // not PK personnel, so existing PK entries win over incoming ones.
            if( exist == null || !exist.isPKPersonnel() ) {
		        add(pers);
			}
        }
    }

    //---------------------------------------------------------------------
    //                          getPersonnelById      
    //---------------------------------------------------------------------
    /**
     * Gets the personnel object with the provided id
     *
     * @param  personnelId
     * @return Personnel
     */
    public Personnel getPersonnelById(long personnelId)
        throws PelteRoInvalidIdException
    {
        return (Personnel) super.getObjectById(personnelId);
    }

    //---------------------------------------------------------------------
    //                          getPersonnelByIndex    
    //---------------------------------------------------------------------
    /**
     * Gets the personnel object at the provided index
     *
     * @param index
     * @return Personnel
     */
    public Personnel getPersonnelByIndex(int index) {
        return (Personnel) super.getObjectByIndex(index);
    }
    
    public void remove(Personnel personnel) throws PelteRoIllegalArgumentException {
    	
    	if (personnel != null){
    		
    		Iterator iter = iterator();
    		while (iter.hasNext()){
    			
    			Personnel obj = (Personnel) iter.next();
    			// Matches by id rather than by reference and removes through the iterator, which
    			// keeps the iteration valid; every entry with that id is removed. A null argument
    			// throws.
    			if (obj.getIdNoException() == personnel.getIdNoException()){
    				
    				//TODO: figure out if no ordering scheme gets messed up
    				iter.remove();
    			}
    		}
    	}
    	else{
            throw new PelteRoIllegalArgumentException("Personnel cannot be null");
    	}
    }

    /** Builds a map keyed by userNumber
    */
    public HashMap getUserNumberMap() throws PelteRoException{

		HashMap userNumberMap=new HashMap();
		PKPersonnel p;
		String userNumber;

        for(Iterator i=iterator(); i.hasNext();){
			// Every member is cast to PKPersonnel, so a plain Personnel entry causes a
			// ClassCastException. Null user numbers are skipped and a repeated one throws. The key
			// is the raw field, which may be an encoded "code:value" list.
			p=(PKPersonnel) i.next();

			userNumber=p.getUserNumber();

			if(null!=userNumber){
				if(null != userNumberMap.get(userNumber)){
					throw new PelteRoException("Duplicate userNumber "+userNumber+" found building userNumberMap");
                }
                userNumberMap.put(userNumber, p);
            }
        }
        return userNumberMap;
	}
    
	static Class loadClass(String className) {
    	
		Class clazz;
		
		try {
			
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			
            throw new NoClassDefFoundError(e.getMessage());
		}
		
		return clazz;
	}
}
