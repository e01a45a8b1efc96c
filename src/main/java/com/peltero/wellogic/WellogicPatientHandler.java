/*
 * Builds Wellogic patient list requests on top of the Cerner patient handler. getHplIdRequest and
 * getHuplIdRequest both go through getPatientListIdRequest, which derives four patient-status
 * filters from the institution's day settings and, for HPL only, a location list taken from the
 * user's profile filter or else the institution default, optionally collapsed through the location
 * hierarchy. getPatientIdListRequest then writes statuses, locations, relationships and the user's
 * id into the XML request. Detail requests are asked to include person names.
 */
package com.peltero.wellogic;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PlDataFilterAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerPatientHandler;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

import org.w3c.dom.Element;

public class WellogicPatientHandler extends CernerPatientHandler {

	public WellogicPatientHandler() throws PelteRoException {
		// Without an argument, the id query definition WellogicAccountId.xml is used.
		super(new QueryDefinition("WellogicAccountId.xml"));
	}

	public WellogicPatientHandler(QueryDefinition qd) throws PelteRoException {
        super(qd);
    }

	/**
	 * Always returns null; this handler builds no id iterator.
	 */
	public Iterator createIdIterator(BackendArgs args) throws PelteRoException {
		return null;
	}

     private BackendRequest getPatientListIdRequest(
        BackendSession bsess,
        BackendArgs args,
        Patient.ListType whichList)
        throws PelteRoException
     {

        PatientStatusList	psl = new PatientStatusList();
        Institution			inst = args.getUser().getInstitution();
        int					dischargedDays = inst.getActiveAccountDischargeDays();
        int					admitDays = inst.getActiveAccountAdmitDays();

        // filter for current inpatients
        psl.add(new PatientStatus("InPatient",true,dischargedDays,0));

        // preadmit patients
		psl.add(new PatientStatus("InPatient",true,0,admitDays));

        // Outpatients and emergency patients get one status each using both day windows, while
        // inpatients are split into the two entries above.
        psl.add(new PatientStatus("OutPatient",true,dischargedDays,admitDays));
        psl.add(new PatientStatus("EmergencyPatient",true,dischargedDays,admitDays));

        // relationships and medServiceList stay null here, so HUPL requests always ask for all
        // relationships and HPL requests never carry medical services.
        ReferenceDataValueList	relationships = null;
		ReferenceDataValueList	locationList = null;
		ReferenceDataValueList medServiceList = null;

		// use the user's plprofile location filter if present
		if (whichList == Patient.HPL)
		{
			User user = bsess.getSession().getUser();
			PlProfile profile = user.getPlProfile();
			// The profile's HPL filter takes precedence; the institution default is consulted only
			// when the profile or its filter is null.
			if (profile!=null && profile.getHplFilter()!=null)
			{	
				PlDataFilter hplFilter = profile.getHplFilter();
				locationList = hplFilter.getLocationCriteria();
				locationList = collapseLocations(user, bsess, locationList);
			}
			else
			{
				// The default is used only when it and its location list exist and the list is
				// non-empty; otherwise locationList stays null and the request sets
				// PersonPrsnlReltnsIndicator to false.
				if (null != inst.getDefaultHplList() &&
    			    null != inst.getDefaultHplList().getLocationList())
    			{
					// otherwise use the institution default location filter
					if (!inst.getDefaultHplList().getLocationList().isEmpty())
					{
						locationList = inst.getDefaultHplList().getLocationList();
						locationList = collapseLocations(user, bsess, locationList);

						bsess.getLog().debugln(Log.BACKEND,
							2,"Using Default HPL Location Filter: "+locationList);
					}
    			}
				
			}
		}
		
		return getPatientIdListRequest(bsess, args, whichList, psl, locationList, medServiceList, relationships);
    }
	
	/**
	 * Returns the list unchanged when it is null or the collapse setting is off; otherwise prunes
	 * disallowed locations from the user's hierarchy and lets the hierarchy collapse the list.
	 */
	private ReferenceDataValueList collapseLocations(User user, BackendSession bsess, ReferenceDataValueList locationList) 
	    throws PelteRoException
	{
		if (null != locationList &&
		    WellogicBackend.WellogicMPICollapseLocations.getValue())
		{
			
			long before = System.currentTimeMillis();
			
			bsess.getLog().debugln(Log.BACKEND,2,"Collapsing long list data filter...");
		    BEData beData	= BERepository.getInstance().createBEData(bsess.getSession());
		    LocationHierarchyList hierarchy = 
				beData.getLocationHierarchyList(user, bsess.getLog().getStack());
						
			
			PlDataFilterAccess filtAccess = 
				Accessors.getInstance().getPlDataFilterAccess(bsess.getSession());
			
			ReferenceDataValueList disallowed = filtAccess.findDisallowedCriteria();
			Iterator i = disallowed.iterator();
			while (i.hasNext())
			{
				ReferenceDataValue outcast = (ReferenceDataValue)i.next();
				Location loc = (Location)hierarchy.getObjectById(outcast.getId());
				// Disallowed ids missing from the hierarchy are skipped, and locations whose
				// parent id is 0 stay in the hierarchy even when disallowed.
				if (null != loc &&
					loc.getHierarchyParentId() != 0)
				{
					hierarchy.remove(loc);
				}
			}
			// The before and after sizes and the elapsed milliseconds feed only the debug log.
			int beforeSize = locationList.size();
			locationList = hierarchy.collapseLocations(locationList);
			int afterSize = locationList.size();
			
			bsess.getLog().debugln(Log.BACKEND,2,
				"Long list data filter collapsed. Before: "+beforeSize+", After: "+afterSize+
				", Elapsed: "+String.valueOf(System.currentTimeMillis()-before));
		}
		return locationList;
	}

     protected BackendRequest getHplIdRequest(
        BackendSession bsess,
        BackendArgs args)
        throws PelteRoException
     {
         return getPatientListIdRequest(bsess, args, Patient.HPL);
     }

     protected BackendRequest getHuplIdRequest(
        BackendSession bsess,
        BackendArgs args)
        throws PelteRoException
     {
        return getPatientListIdRequest(bsess, args, Patient.HUPL);
     }

     /**
      * Every detail request gets PersonNamesIndicator set to true.
      */
     protected void additionalDetailRequest(BackendRequest request)
        throws PelteRoException
     {
        request.setPathValue("Payload/PersonNamesIndicator","true");
     }

     protected BackendRequest getPatientIdListRequest(
                                 BackendSession bsess, 
                                 BackendArgs args, 
                                 Patient.ListType whichList,
                                 PatientStatusList patStatusList,
                                 ReferenceDataValueList locationList,
                                 ReferenceDataValueList medServiceList,
                                 ReferenceDataValueList relationships)
         throws PelteRoException
     {
        User user = args.getUser();

        // Only HPL maps to ReadHPL; HUPL and any other list type use ReadHUPL.
        String transactionName = whichList == Patient.HPL ? "ReadHPL" : "ReadHUPL";
        BackendRequest request = getBasicRequest(bsess,args,transactionName);

        // get root element used to add other items to
        Element rootElement = request.getElement();
        Iterator iter = patStatusList.iterator();
        while(iter.hasNext())
        {
            PatientStatus ps = (PatientStatus)iter.next();
            // One PatientStatus element is created per status entry, in list order, each holding
            // the not-discharged flag, the admit type's abbreviated name and both day counts.
            Element patientStatus = DOMHelper.createElement(rootElement,"Payload/Filters/PatientStatus");
            DOMHelper.setElementValue(patientStatus, "NotDischarged", String.valueOf(ps.isDischargedIndicator()));
            DOMHelper.setElementValue(patientStatus, "AdmitType/Meaning", ps.getAdmitType().getAbbrevName());
            DOMHelper.setElementValue(patientStatus, "Discharged/Days", ps.getDischargedDays());
            DOMHelper.setElementValue(patientStatus, "PreAdmit/Days", ps.getPreAdmitDays());
        }

        if (whichList == Patient.HPL)
        {
        	// check for null HPL Data Filter
    		if (null == locationList || locationList.size() == 0) {
    			DOMHelper.setElementValue(rootElement, "Payload/PersonPrsnlReltnsIndicator", "false");
    		} else {


    			Iterator iter1 = locationList.iterator();
    			while(iter1.hasNext()){
    				Element elem = DOMHelper.createElement(rootElement,"Payload/Filters/Locations/Location");
    				long locationid = ((ReferenceDataValue)iter1.next()).getId();
    				DOMHelper.setElementValue(elem,"Value",locationid);
    			}
				DOMHelper.setElementValue(rootElement, "Payload/PersonPrsnlReltnsIndicator", "true");
				
				// Medical services are written only when locations were present, because this
				// check sits inside the non-empty branch.
				if (medServiceList != null)
				{
					Iterator miter = medServiceList.iterator();
					while(miter.hasNext()){
						Element elem = DOMHelper.createElement(rootElement,"Payload/MedicalServices/MedicalService");
						long medServiceId = ((ReferenceDataValue)miter.next()).getId();
						DOMHelper.setElementValue(elem,"Value",String.valueOf(medServiceId));
					}
	            }
    		}
        }

        if (whichList == Patient.HUPL)
        {
            // Explicit relationship types are listed when given; a null list instead sets
            // AllRelationshipsIndicator to true.
            if (relationships != null)
            {
                Iterator iter1 = relationships.iterator();
                while(iter1.hasNext()){
                    Element elem = DOMHelper.createElement(rootElement,"Payload/Relationships/RelationshipType");
                    long relationshipId = ((ReferenceDataValue)iter1.next()).getId();
                    DOMHelper.setElementValue(elem,"Value",relationshipId);
                }
            }
			else
			{
				DOMHelper.setElementValue( rootElement, "Payload/Relationships/AllRelationshipsIndicator", "true");
			}
        }

        // Set overall provider id element required
        DOMHelper.setElementValue(rootElement, "Payload/PrsnlId", true, user.getId());

        return request;
	}
}
