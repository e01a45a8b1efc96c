/*
 * Builds and translates HL7 queries to turn a query server's replies into radiology Result
 * records, in two phases. In the id phase createIdIterator walks the args' patient list,
 * createIdRequest builds a PT-OBSV-LIST query keyed by each patient's medical record number, and
 * translateIndex turns every ZLO segment of the reply into a Result. In the detail phase
 * createDetailIterator walks those Results, createDetailRequest builds a PT-OBSV-DSPLY query from
 * each Result's event number, and translateDetail fills end time, comment body and status into
 * that same Result before adding it to the list. translate picks the phase from the args.
 */
package com.peltero.siemens;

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
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Result;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.Segment;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public final class SiemensResultHandler extends CernerHandler
	implements BackendIdHandler, BackendDetailHandler,
	AbstractBackendHandler.IdIteratorCreator, AbstractBackendHandler.DetailIteratorCreator {

	/**
	 * Each department has matching event set and event code ids; translateIndex and
	 * translateDetail stamp every result with the RAD pair.
	 */
	public static final long RAD_EVENT_SET_ID = 10;
	public static final long RAD_EVENT_CODE_ID = 10;
	public static final String RAD_EVENT_CODE_NAME = "Radiology";
	public static final String RAD = "RAD";

	public static final long BBK_EVENT_SET_ID = 11;
	public static final long BBK_EVENT_CODE_ID = 11;
	public static final String BBK_EVENT_CODE_NAME = "BloodBank";
	public static final String BBK = "BBK";

	public static final long PAT_EVENT_SET_ID = 12;
	public static final long PAT_EVENT_CODE_ID = 12;
	public static final String PAT_EVENT_CODE_NAME = "Pathology";
	public static final String PAT = "PAT";

	public static final long CAR_EVENT_SET_ID = 13;
	public static final long CAR_EVENT_CODE_ID = 13;
	public static final String CAR_EVENT_CODE_NAME = "Cardiology";
	public static final String CAR = "CAR";

	private final SimpleDateFormat resultDateFormat =
		new SimpleDateFormat("MM/dd/yyyy");

	private final SimpleDateFormat indexDateFormat =
		new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * Passes the name "Result", 5000 and the result list class to the superclass, resolving the
	 * class object only on first construction and caching it in a static field.
	 */
	public SiemensResultHandler() throws PelteRoException {
		super("Result", 5000, 
			(resultListClass != null)? resultListClass : (resultListClass = classForName("com.peltero.datamodel.ResultList"))
		);

		this.setBackendArgsClass(
			(resultArgsClass != null) ? resultArgsClass : (resultArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultArgs"))
		);

		// The handler supplies both of its own iterators through the IdIteratorCreator and
		// DetailIteratorCreator interfaces.
		this.setIdIteratorCreator(this);
		this.setDetailIteratorCreator(this);
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
						  PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
		// Args that are neither an id request nor a detail request leave the list unchanged.
		if (args.isIdRequest()) {
			translateIndex(bsess, request, response, list, args, iterobj);
		} else if (args.isDetailRequest()) {
			translateDetail(bsess, request, response, list, args, iterobj);
		}
	}

	/**
	 * iterobj is the Result built by translateIndex, and response must be a SiemensMessage because
	 * it is cast without a check.
	 */
	private void translateDetail(BackendSession bsess,
	   BackendRequest request, BackendResponse response, PKList list,
	   BackendArgs args, Object iterobj) throws PelteRoException {
		SemanticStack ss = bsess.getLog().getStack();

	    Result idResult = (Result)iterobj;
		HL7Message message =  ((SiemensMessage)response).getMessage();

		// ZL9 is used without a null check, so the reply has to carry it; its field 1 gives the
		// end time and field 4 the status.
		Segment zl9Seg = message.getSegmentByName("ZL9");
		idResult.setEventEndDateTime(zl9Seg.getFieldDateTime(1));

		// ZLB is optional; when present, its field 0 becomes the result's single document body.
		Segment zlbSeg = message.getSegmentByName("ZLB");
		if(zlbSeg != null){
			String comment = zlbSeg.getFieldString(0);
			if(comment != null){
				idResult.setSingleDocumentBody(comment);
			}
		}

		String status = zl9Seg.getFieldString(4);
		// A missing status becomes "", so the ReferenceDataValue always gets a non-null string,
		// passed as both of its text arguments.
		if(status == null) status = "";
		ReferenceDataValue rdv = new ReferenceDataValue(100L, status, status);

		idResult.setUnits("");
		idResult.setStatus(rdv);

		idResult.setSetDefId(RAD_EVENT_SET_ID);	
		idResult.setEventCodeId(RAD_EVENT_CODE_ID);
		
		idResult.setValue("");
		// The same Result object from the id phase is added, now with its detail fields filled.
		list.add(idResult);
		ss.end();
	}// translateDetail()

	/**
	 * iterobj is the Patient whose MRN was sent in createIdRequest.
	 */
	private void translateIndex(BackendSession bsess,
	   BackendRequest request, BackendResponse response, PKList list,
	   BackendArgs args, Object iterobj) throws PelteRoException {
		SemanticStack ss = bsess.getLog().getStack();

		SemanticStack sst = null;

		HL7Message message = ((SiemensMessage)response).getMessage();
		String mrn = ((Patient)iterobj).getMedicalRecordNumber();

		// A timed sub-step records how many ZLO segments the reply holds.
		sst = ss.start("Get ZLO segments");
		List zloSegs = message.getSegmentsByName("ZLO");
		sst.end(String.valueOf(zloSegs.size()));

		// One Result per ZLO segment; field 1 feeds both the numeric id and the event number, so a
		// field of "4711" gives id 4711 and event number "4711".
		for (int i = 0; i < zloSegs.size(); i++) {
			Segment seg = (Segment)zloSegs.get(i);
			Result res = new Result();
			// id()    := field(1)
			res.setId(seg.getFieldInt(1));
			res.setEventNumber(seg.getFieldString(1));
			res.setPatientNumber(mrn);
			res.setPatientId(((Patient)iterobj).getSyncId());
			res.setSetDefId(RAD_EVENT_SET_ID);	
			res.setEventCodeId(RAD_EVENT_CODE_ID);
			list.add(res);
		}

		// list.size() counts every entry in the list at this point, not only those added in this
		// call.
		ss.end("Found " + list.size() + " Rad for Patient "
			+ "with MR " + mrn);
	}


	/**
	 * Filled by the first constructor call and shared by all instances afterwards.
	 */
	private static Class resultArgsClass = null;
	private static Class resultListClass = null;

	public BackendRequest createIdRequest(BackendSession bsess,
	   BackendArgs args, Object iterObj) throws PelteRoException {

		String mrn = ((Patient)iterObj).getMedicalRecordNumber();

		String message =
		 "MSH|^~\\&|WEBIDE|WEB|LCR|HL7 QUERY SERVER||MD0TST|ERQ\r"
		+ "SPR|QUERY_TAG|T|PT-OBSV-LIST|@00010^" 
		+ mrn 
		+ "~@00011^MR~@00012^EXFAC~@00026^RADIOLOGY" + '\r';

		return new SiemensMessage("PT-OBSV-LIST", -1, message);
	}// createIdRequest()

	/**
	 * iterObj is a Result from the id phase; its patient number and event number are inserted into
	 * the query.
	 */
	public BackendRequest createDetailRequest(BackendSession bsess,
	   BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss) throws PelteRoException {

		String resId = ((Result)iterObj).getEventNumber();
		String mrn = ((Result)iterObj).getPatientNumber();

		String message =
		 "MSH|^~\\&|WEBIDE|WEB|LCR|HL7 QUERY SERVER||MD0TST|ERQ\r"
		+ "SPR|QUERY_TAG|T|PT-OBSV-DSPLY|@00010^" 
		+ mrn 
		+ "~@00011^MR~@00012^EXFAC~@00026^RADIOLOGY~@CEAF2^" 
		+ resId + '\r';
		
		return new SiemensMessage("PT-OBSV-LIST", -1, message);
	}

	/**
	 * Each patient in the args' patient list becomes iterObj for createIdRequest and
	 * translateIndex.
	 */
	public Iterator createIdIterator(BackendArgs args) throws PelteRoException {
		return args.getPatientList().toArrayList().iterator();
	}

	/**
	 * Iterates the Results collected in the id phase, each becoming iterObj for
	 * createDetailRequest and translateDetail.
	 */
	public Iterator createDetailIterator(BackendSession bess, BackendArgs args, PKList idlist) throws PelteRoException {
		return idlist.iterator();
	}

	/**
	 * Wrapping the checked ClassNotFoundException in an unchecked NoClassDefFoundError lets this
	 * be called inside the super(...) argument expression.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}// class
