/*
 * Fetches a patient's clinical reports from a BWH component service in two passes. For each
 * filtered patient, createIdRequest posts an index query for RAD, BBK, PAT and CAR results over a
 * date window, and translateIndex turns the reply into Result stubs carrying the patient id and a
 * generated unique id. Each stub then drives createDetailRequest, which asks for one report by the
 * stub's value and root event set name, and translateDetail fills that same Result with date,
 * status, set ids and report body before adding it. Both requests carry the transaction name that
 * BrighamsTransport sends over its own socket.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Result;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.EmptyModifier;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;

public final class BrighamsResultHandler 
extends CernerHandler
implements BackendIdHandler,
BackendDetailHandler,
AbstractBackendHandler.IdIteratorCreator,
AbstractBackendHandler.DetailIteratorCreator
{
	
	/** the id of the first event set for Radiology */
	public static final long RAD_EVENT_SET_ID = 10L;
	/** the id of the first event code for Radiology */
	public static final long RAD_EVENT_CODE_ID = RAD_EVENT_SET_ID;
	/** the name of the first event code for Radiology */
	public static final String RAD_EVENT_CODE_NAME = "Radiology";
	/** the abbrv name of the first event code for Radiology */
	public static final String RAD = "RAD";

	/** the id of the first event set for BloodBank */
	public static final long BBK_EVENT_SET_ID = 11L;
	/** the id of the first event code for BloodBank */
	public static final long BBK_EVENT_CODE_ID = BBK_EVENT_SET_ID;
	/** the name of the first event code for BloodBank */
	public static final String BBK_EVENT_CODE_NAME = "BloodBank";
	/** the abbrv name of the first event code for BloodBank */
	public static final String BBK = "BBK";
	
	
	/** the id of the first event set for Pathology */
	public static final long PAT_EVENT_SET_ID = 12L;
	/** the id of the first event code for Pathology */
	public static final long PAT_EVENT_CODE_ID = PAT_EVENT_SET_ID;
	/** the name of the first event code for Pathology */
	public static final String PAT_EVENT_CODE_NAME = "Pathology";
	/** the abbrv name of the first event code for Pathology */
	public static final String PAT = "PAT";
	
	
	/** the id of the first event set for Cardiology */
	public static final long CAR_EVENT_SET_ID = 13L;
	/** the id of the first event code for Cardiology */
	public static final long CAR_EVENT_CODE_ID = CAR_EVENT_SET_ID;
	/** the name of the first event code for Cardiology */
	public static final String CAR_EVENT_CODE_NAME = "Cardiology";
	/** the abbrv name of the first event code for Cardiology */
	public static final String CAR = "CAR";
	
	/**
	 * resultDateFormat parses sync keys in translateDetail and indexDateFormat formats the index
	 * window bounds; both are per-instance and reused across calls.
	 */
	private final SimpleDateFormat resultDateFormat = new SimpleDateFormat("MM/dd/yyyy");
	private final SimpleDateFormat indexDateFormat = new SimpleDateFormat("MM/dd/yyyy");

	public BrighamsResultHandler()
	throws PelteRoException
	{
		super("Result",5000,resultListClass==null?(resultListClass=classForName("com.peltero.datamodel.ResultList")):resultListClass);
		// As with the list class, the args class is resolved by name once and cached in a static
		// field.
		setBackendArgsClass(resultArgsClass==null?(resultArgsClass=classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultArgs")):resultArgsClass);
		// Registers this handler's own createIdIterator and createDetailIterator as the iterator
		// sources.
		setIdIteratorCreator(this);
		setDetailIteratorCreator(this);
	}

	public void translate(BackendSession bsess,BackendRequest request,BackendResponse response,PKList list,BackendArgs args,Object iterobj)
	throws PelteRoException
	{
			
		// A request that is neither an id nor a detail request adds nothing to the list.
		if ( args.isIdRequest() ) 
		{
			translateIndex(bsess, request, response, list, args, iterobj);
		} 
		else if ( args.isDetailRequest() ) 
		{
			translateDetail(bsess, request, response, list, args, iterobj);
		}
		
	}
	
	private void translateDetail(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list,
			BackendArgs args, Object iterobj)throws PelteRoException
			{
		
		// iterobj is one of the Result stubs made by translateIndex; it is updated in place and,
		// on success, added to the list as the detailed result.
		Result idResult=(Result)iterobj;
		String key = idResult.getSyncKey();
		if ( key != null ) 
		{
			try
			{
				// The sync key is read as month/day/four-digit year and stored as the result's
				// date; a null key leaves the date untouched.
				Date dttm = resultDateFormat.parse(key);
				PKTimestamp pkts = PKTimestamp.newInstance();
				pkts.setTime(dttm.getTime());
				idResult.setDate(pkts);				
			} 
			catch (Exception e) 
			{
				bsess.getLog().error( e, "ResultList.translateDtail", "Error parsing date for Radiology report "+key );
				// Returning here drops this result: it is never added to the list.
				return;
			}			
		}
		
		// The status is built from the text the stub holds in its units field, used as both of its
		// names, and units is then set to empty.
		final ReferenceDataValue rdv = new ReferenceDataValue(100L,idResult.getUnits(),idResult.getUnits());
		idResult.setUnits("");
		idResult.setStatus(rdv);
				
		
		// The root event set name picks the set and event code ids, matching definition ids 10 to
		// 13; any other name, or null, leaves both ids as they were.
		if(idResult.getRootEventSetName()!=null&&idResult.getRootEventSetName().equals("RAD"))
		{
			idResult.setSetDefId(RAD_EVENT_SET_ID);
			idResult.setEventCodeId(RAD_EVENT_CODE_ID);
		}
		else if(idResult.getRootEventSetName()!=null&&idResult.getRootEventSetName().equals("PAT"))
		{
			idResult.setSetDefId(PAT_EVENT_SET_ID);
			idResult.setEventCodeId(PAT_EVENT_CODE_ID);
		}
		else if(idResult.getRootEventSetName()!=null&&idResult.getRootEventSetName().equals("BBK"))
		{
			idResult.setSetDefId(BBK_EVENT_SET_ID);
			idResult.setEventCodeId(BBK_EVENT_CODE_ID);
		}
		else if(idResult.getRootEventSetName()!=null&&idResult.getRootEventSetName().equals("CAR"))
		{
			idResult.setSetDefId(CAR_EVENT_SET_ID);
			idResult.setEventCodeId(CAR_EVENT_CODE_ID);
		}
			
		// The value held the report id that createDetailRequest sent; it is cleared once the
		// report has been fetched.
		idResult.setValue("");
		
		Element elem = response.getElement();
		// The report body is the text of the REPORT element in the detail reply.
		final String reportBody = DOMHelper.getElementValue(elem, "REPORT");
		
		idResult.setSingleDocumentBody(reportBody);
		list.add(idResult);
	
			}

	private void translateIndex( BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj )
			throws PelteRoException
			{
		Element responseElem = response.getElement();
		XmlToObjectConverter conv =
			new XmlToObjectConverter( bsess.getLog(),
					converterPathname("BrighamsResultId.xml"), null );
		// The field mapping comes from BrighamsResultId.xml; every entry is cast to Result below,
		// so the mapping must produce Result objects.
		ArrayList resultIdList = conv.generateList(responseElem,true,new EmptyModifier());

		UniqueIdGenerator uidGen = UniqueIdGenerator.getGlobalInstance();
		// iterobj is a Patient from createIdIterator, so every result in this reply is assigned to
		// that patient.
		long patId = ((Patient)iterobj).getId();
		for ( int i = 0; i < resultIdList.size(); i++ )
		{
			Result result = (Result)resultIdList.get(i);
			result.setPatientId(patId);

			// The unique id is drawn from the global generator after the patient id is set on the
			// result.
			result.setId(uidGen.getUniqueId(bsess.getLog(),result));
		}
		list.addAll(resultIdList);
			}
	static Class resultListClass, resultArgsClass;
	static Class classForName( String className ) { try{ return Class.forName(className); } catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); } }

	public BackendRequest createIdRequest( BackendSession bsess, BackendArgs args, Object iterObj )
	throws PelteRoException {
		
		final String mrn = ((Patient)iterObj).getMedicalRecordNumber();
		final long rkInstData = bsess.getSession().getUser().getMergedPreferenceList().getLongPreference("RkInstData");
		final long rkInstDays = bsess.getSession().getUser().getMergedPreferenceList().getLongPreference("RkDaysData");		
		
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\"?><index>");
		buff.append("<pid>");
		
		buff.append("<pidnum>"+BrighamsComponentHandler.getEmpiMrn(mrn)+"</pidnum>");
		
		buff.append("<pidsite>BWH</pidsite>");
		buff.append("</pid>");
		buff.append("<sitelist><site>BWH</site></sitelist>");
		buff.append("<datalist>");
		buff.append("<data>RAD</data>");
		buff.append("<data>BBK</data>");
		buff.append("<data>PAT</data>");
		buff.append("<data>CAR</data>");
		buff.append("</datalist>");
		
		PKTimestamp past = PKTimestamp.newInstance();
		// The window runs back RkDaysData days from now: with a preference of 30, fromdt is 30
		// days before todt, both formatted month/day/year. RkInstData is sent as num.
		past.add(Calendar.DATE,  -1*((int)rkInstDays));		
		buff.append("<fromdt>"+indexDateFormat.format(past)+"</fromdt>");
		buff.append("<todt>"+indexDateFormat.format(new Date())+"</todt>");		
		buff.append("<num>"+rkInstData+"</num>");		
		buff.append("</index>");


		// The transaction name Brigham.Component makes BrighamsTransport post this over its direct
		// socket to the configured component URL instead of using CernerTransport2.
		final XmlMessageWithParam request = new XmlMessageWithParam("Brigham.Component",100L,(Element)null);
		request.addHttpParam("APP", "CDRXML");
		request.addHttpParam("OPT", "INDEX");
		// The XML is URL-encoded into a PARAM form field, matching the form-urlencoded content
		// type the transport declares.
		request.setString("PARAM="+URLEncoder.encode(buff.toString())+"&submit=Send");
		request.setUrl(BrighamsBackend.BwhComponentUrl.getValue());
		return request;
	}
	

	
	
	
	public Iterator createIdIterator(BackendArgs args) throws PelteRoException 
	{
		// Only patients accepted by the FilterAthenaPatients filter are queried; each is the
		// object cast to Patient in createIdRequest and translateIndex.
		PatientList empiPatientList = (PatientList)args.getPatientList().getMatchList(new PatientList(), new BrighamsComponentHandler.FilterAthenaPatients());
		return empiPatientList.toArrayList().iterator();
	}
	
	
	public Iterator createDetailIterator(BackendSession bess, BackendArgs args,
			PKList idlist) throws PelteRoException{
		// Every stub from the index pass gets its own detail request, in list order.
		return idlist.iterator();
	}

	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss) throws PelteRoException {

		
			// The stub's value, filled from the index reply, is sent as mid and its root event set
			// name as type.
			final String resId = ((Result)iterObj).getValue();
			final String resType = ((Result)iterObj).getRootEventSetName();
			final XmlMessageWithParam request = new XmlMessageWithParam("Brigham.Component",100L,(Element)null);
			request.addHttpParam("APP", "CDRXML");
			request.addHttpParam("OPT", "REPORT");
			String partialReq = "<?xml version=\"1.0\"?><report><mid>"+resId+"</mid><type>"+resType+"</type></report>";		
			request.setString("PARAM="+URLEncoder.encode(partialReq)+"&submit=Send");
			request.setUrl(BrighamsBackend.BwhComponentUrl.getValue());
			return request;

	}

}
