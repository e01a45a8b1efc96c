/*
 * Supplies a fixed catalogue of four result definitions, Radiology, BloodBank, Pathology and
 * Cardiology with ids 10 to 13, without querying a backend. translate reads none of its request,
 * response or args and only appends to the given list, while createIdRequest returns null. The ids
 * equal the set and event code ids that BrighamsResultHandler stamps on results whose root event
 * set name is RAD, BBK, PAT or CAR, which is what ties each result to a definition here.
 */
package com.peltero.brighams;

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

public class BrighamsResultDefinitionHandler extends CernerHandler
	   implements BackendIdHandler
	   {
	  

		public BrighamsResultDefinitionHandler()
		  throws PelteRoException
		  {
		    // The list class is loaded by name on the first construction and cached in the static
		    // field; later constructions reuse it.
		    super("ResultDefinitionList",1000,resultDefinitionListClass==null?(resultDefinitionListClass=classForName("com.peltero.datamodel.ResultDefinitionList")):resultDefinitionListClass);
		    setWantNullRequestTranslated(true);
		  }
		
		
		public void translate( BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj )
		  throws PelteRoException
		  {
		   
			  
		    // The name and abbreviated name passed are identical in each call, so every event code
		    // display equals the full name.
		    ResultDefinition rd=geneateResultDefinition(10L,"Radiology","Radiology");
		    ResultDefinition rd1=geneateResultDefinition(11L,"BloodBank","BloodBank");
		    ResultDefinition rd2=geneateResultDefinition(12L,"Pathology","Pathology");
		    ResultDefinition rd3=geneateResultDefinition(13L,"Cardiology","Cardiology");
		    list.add(rd);
		    list.add(rd1);
		    list.add(rd2);
		    list.add(rd3);
		  }
		
		

		private ResultDefinition geneateResultDefinition(long event_set_id,String event_set_name, String event_set_abbrName)
			throws PelteRoInvalidIdException
		{
			ResultDefinition rd = new ResultDefinition();
		    rd.setId(event_set_id);
		    rd.setName(event_set_name);
		    rd.setAbbrevName(event_set_abbrName);
		    // Each definition carries one event code whose id equals its set id; its display, the
		    // abbreviated name, becomes the title of the results linked to it.
		    EventCode code = new EventCode(event_set_id);
		    code.setDisplay(event_set_abbrName);
		    rd.addEventCode(code);
		    return rd;
		}
		
		public BackendRequest createIdRequest( BackendSession bsess, BackendArgs args, Object iterObj )
		  throws PelteRoException
		{
			return null;
		}
		 static Class resultDefinitionListClass;
		 /**
		  * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so it escapes
		  * the constructor's throws clause.
		  */
		 static Class classForName( String className ) {	try{ return Class.forName(className);	}	catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }	}
}
