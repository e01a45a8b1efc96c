/*
 * Turns one patient's flowsheet query reply into results, notes, their definitions and medication
 * orders, and builds the query that asks for that reply. createIdIterator yields each patient of
 * the args, and createIdRequest turns a patient into an HL7 query starting at a sync mark or a day
 * window. translate then reads the reply's segments in order, grouping definitions and events per
 * category. It next moves medication results into orders and glues the micro results of one
 * specimen together. Finally it merges everything into the session token and into the static
 * definition lists of the two definition handlers.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.ClinicalEventList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSet;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteDefinition;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultDefinition;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.SyncMarkList;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.Segment;
import com.peltero.syncengine.BELists;
import com.peltero.syncengine.GetDataTask;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as its own id iterator creator, so each patient in the args gets one request and one
 * translate call.
 */
public class SiemensSyncMarkHandler extends SiemensHandler implements AbstractBackendHandler.IdIteratorCreator {

	public SiemensSyncMarkHandler() throws PelteRoException {
		// Registers ResultArgs as the argument class and this object as the iterator source; the
		// base constructor receives a label, a numeric setting and the list class this handler
		// produces.
		super("Component", 5000, ResultList.class);
		setBackendArgsClass(BackendArgsDef.ResultArgs.class);
		setIdIteratorCreator(this);
	}

	/**
	 * Segment names translate reacts to: ZL7 opens a category, ZL8 sets the current definition,
	 * ZL9 starts an event, and ZLA or ZLB add text to the current event.
	 */
	public static final String ZL9 = "ZL9";
	public static final String ZL8 = "ZL8";
	public static final String ZLB = "ZLB";
	public static final String ZLA = "ZLA";
	public static final String ZL7 = "ZL7";
	/**
	 * A ZL7 segment opens a category only when its field 0 equals this configured value; other ZL7
	 * segments are skipped.
	 */
	public static final int CATEGORY_TYPE_ID = SiemensBackend.TextFlowSheetCategoryId.getValue();

	/**
	 * Parses the reply in one pass and depends on segment order: each ZL9 uses the last ZL8
	 * definition and the last category, and each ZLA or ZLB adds to the last ZL9 event, so
	 * reordering the segments links text to the wrong event or throws.
	 */
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
	    SemanticStack ss = bsess.getLog().getStack();
	    SemanticStack sst = null;
	    Log log = bsess.getLog();
	    /** Get Completed Status Code */
	    ReferenceDataSet completedStatusCodeSet = getCompletedStatusCode(bsess);

        /**  Get new Lab Segments */
	    HL7Message message = ((SiemensMessage) response).getMessage();

        // The patient's sync id is appended to the report key only when a ZL9 segment carries no
        // value in field 0.
        long patid = ((Patient) iterobj).getSyncId();
        sst = ss.start("Getting Segments");
        List labSegments = message.getSegments();
		sst.end("Found "+labSegments.size());

		/** Sum up in Result Def / Result Map */
		HashMap mapFlowSheetToData = new HashMap();
		EventSetList eventSetList = null;
		ClinicalEventList clinicalEventsList = null;
		String category = null;
		EventSet sd = null;
		EventSet categoryES = null;
		SastClinicalEvent event = null;
		String stringForId = null;
		String oldSegmentName = null;
		/** Parsing Segments and getting Sync Defs and Values */
		for (int i = 0; i < labSegments.size(); i++) {
			Segment segment = (Segment) labSegments.get(i);
			if ((segment.getName().equals(ZL7)) && (segment.getFieldInt(0)==CATEGORY_TYPE_ID)) {
                category = getCategory(segment);
				// A category seen again reuses its pair of lists, so several ZL7 blocks with the
				// same name feed one definition list and one event list.
				if (mapFlowSheetToData.get(category)==null) {
	                sst = ss.start("New Category "+category);
					sst.end();
					eventSetList = genEventSetList(category);
					clinicalEventsList = genClinicalEventList(category);
					LinkedList dataList = new LinkedList();
					dataList.addFirst(eventSetList);
					dataList.addLast(clinicalEventsList);
					mapFlowSheetToData.put(category, dataList);
				} else {
		            sst = ss.start("Reusing Category "+category);
					sst.end();
					LinkedList listss = (LinkedList) mapFlowSheetToData.get(category);
					clinicalEventsList = (ClinicalEventList) listss.getLast();
					eventSetList = (EventSetList) listss.getFirst();
				}
				// generateDefinitionFromZl7 already adds a new definition to the list; the
				// contains check below keeps a reused one from being added twice.
				categoryES = generateDefinitionFromZl7(segment,category,eventSetList);
				categoryES.addEventCode(new EventCode(categoryES.getId()));
				if (!eventSetList.contains(categoryES))
					eventSetList.add(categoryES);
			} else
			/** Create a new definition or a new event */
			if (segment.getName().equals(ZL8)) {
				// The definition is held in sd and not added to eventSetList; later ZL9 segments
				// take their type from it until the next ZL8.
				sd = generateDefinition(segment,category,eventSetList);
				sd.addEventCode(new EventCode(sd.getId()));
                sst = ss.start("New Def "+sd.getName()+" Type "+sd.getClass().getName());
				sst.end();
			}
			else
			if (segment.getName().equals(ZL9)) {
				// Field 0 is stored as the patient number, which postProcessMicroResults later
				// uses to group results of one specimen.
				event = genClinicalEvent(category);
				event.setClinicalSignificantTime(segment.getFieldDateTime(1));
				event.setType(sd.getAbbrevName());
				event.setPatientNumber(segment.getFieldString(0));
				System.out.println("Type "+event.getType());
                // Example: with definition id 12, fields 0 to 3 as "", "A", "B", "C" and patid 7,
                // the key is 12.B.A.C.7; with field 0 = "S1" it is 12.S1.A.C.
                if ((segment.getFieldString(0) == null) || (segment.getFieldString(0).length() == 0)) {
	                stringForId = new StringBuffer().append((new String(sd.getId() + "." + segment.getFieldString(2) + "." + segment.getFieldString(1) + "." + segment .getFieldString(3)))).append(".").append(patid).toString();
				} else {
					stringForId = new String(sd.getId() + "." + segment.getFieldString(0) + "." + segment.getFieldString(1) + "." + segment .getFieldString(3));
				}
				// Only when more than four fields exist: an empty or missing field 4 becomes F and
				// is matched by name in the completed-status set. A match becomes the event's
				// status with its abbreviated name blanked; no match leaves the status unset.
				if (segment.getFieldList().size() > 4) {
					String compStatus = segment.getFieldString(4);
					if ((compStatus == null) || (compStatus.length() == 0))
						compStatus = "F";
					ReferenceDataValue rdv = findApproCode(completedStatusCodeSet.getReferenceDataValueList(), compStatus);
					if (rdv != null) {
						rdv.setAbbrevName("");
						event.setStatus(rdv);
	                }
				}
			} else
			if (segment.getName().equals(ZLB) || segment.getName().equals(ZLA)) {
				if (event == null) {
					// The message names the offending segment, its index in the reply and the
					// whole message.
					throw new PelteRoException("ZLB segment found without ZL9 segment before it "+segment+" number  "+i+" message "+message.toMessage() );
				}
				// The event is set up on a text segment only while getIdNoException returns zero
				// or less. It then gets the patient, the category's event code and definition, and
				// a sync id generated from the key built at its ZL9.
				if (event.getIdNoException() <= 0) {
					event.setPatientId(patid);
					event.setEventCode(new EventCode(categoryES.getId()));
					event.setSyncId(UniqueIdGenerator.getGlobalInstance().getUniqueId(log, new ReportUniqueId(stringForId)));
					event.setDefinitionId(categoryES.getSyncId());
	                sst = ss.start("New Report "+stringForId);
					sst.end();
					// With RadiologyResultsOrder set, the event is appended without a contains
					// check; otherwise an equal event already in the list is not added again.
					if (SiemensBackend.RadiologyResultsOrder.getValue()) {
						clinicalEventsList.add(event);
					} else {
						if (!clinicalEventsList.contains(event))
							clinicalEventsList.add(event);
					}
				}
				// The first text segment creates report 1 with the raw text as its body, while the
				// event value gets the ZLA-trimmed text. Later segments extend report 1 and copy
				// its whole body into the value.
				if (event.getDocumentList().size() == 0) {
					SastClinicalEvent report = genReport(category, event);
					report.setBody(segment.getFieldString(0));
					report.setId(event.getDocumentList().size() + 1);
					report.setType(event.getType());
					report.setDate(event.getDate());
					event.addDocument(report);
					event.setValue(getFormattedString(segment.getName(),report.getBody()));
				} else {
					SastClinicalEvent report = (SastClinicalEvent) event.getDocumentList().getObjectById(1);
					// Example: ZLB "a", then ZLA "^b", then ZLB "c" leave the body as "a\nb\tc".
					report.setBody(report.getBody() + getSeperatorStr(oldSegmentName,segment.getName()) + getFormattedString(segment.getName(),segment.getFieldString(0)));
					event.setValue(report.getBody());
				}
			}
			// Remembered so the next text segment can pick its separator.
			oldSegmentName = segment.getName();
		}
		debug(mapFlowSheetToData);
		/** Build the Lists */
		NoteDefinitionList ndList = (NoteDefinitionList) getDefList(mapFlowSheetToData, new NoteDefinitionList());
		NoteList nList = (NoteList) getInsanceList(mapFlowSheetToData, new NoteList());
		ResultDefinitionList rdList = (ResultDefinitionList) getDefList(mapFlowSheetToData, new ResultDefinitionList());
		ResultList rList = (ResultList) getInsanceList(mapFlowSheetToData, new ResultList());

		sst = ss.start("getMedOrdersFromResultsList ");
		// This runs before the micro step and removes the medication results and their definition
		// from rList and rdList. Neither the micro step, the token nor the static definition lists
		// see them.
		MedOrderList medOrderList  = getMedOrdersFromResultsList(rList,rdList,ss);
		sst.end("Got "+medOrderList.size());

		/** Glue Results */
		sst = ss.start("postProcessMicroResults "+rList.size());
		rList = postProcessMicroResults(rList,rdList, sst);
		sst.end(String.valueOf(rList.size()));

		// Everything is merged into the session's backend token, skipping ids it already holds, so
		// the copy that arrived first is kept.
		SiemensTokenImpl token = (SiemensTokenImpl) bsess.getBackendToken();
		sst = ss.start("Before Token Result :"+token.getResultList().size()+" ResultDef :"+token.getResultDefinitionList().size()+" Note :"+token.getNoteList().size()+" NoteDef"+token.getNoteDefinitionList());
		sst.end();
		token.getResultList().addAllIgnoreDuplicateIds(rList);
		token.getResultDefinitionList().addAllIgnoreDuplicateIds(rdList);
		token.getNoteList().addAllIgnoreDuplicateIds(nList);
		token.getNoteDefinitionList().addAllIgnoreDuplicateIds(ndList);
		token.getMedOrderList().addAllIgnoreDuplicateIds(medOrderList);
		sst = ss.start("After Token Result :"+token.getResultList().size()+" ResultDef :"+token.getResultDefinitionList().size()+" Note :"+token.getNoteList().size()+" NoteDef"+token.getNoteDefinitionList()+" MAR "+ medOrderList.size());
		sst.end();
		// The static definition lists of both definition handlers are extended under each
		// handler's class lock, and rehash is called on each after the add.
		synchronized(SiemensNoteDefinitionSyncMarkHandler.class) {
			SiemensNoteDefinitionSyncMarkHandler.defs.addAllIgnoreDuplicateIds(ndList);
			SiemensNoteDefinitionSyncMarkHandler.defs.rehash();
    	}
		synchronized (SiemensResultDefinitionSyncMarkHandler.class) {
			SiemensResultDefinitionSyncMarkHandler.defs.addAllIgnoreDuplicateIds(rdList);
			SiemensResultDefinitionSyncMarkHandler.defs.rehash();
		}
	}

	/**
	 * Gathers the events of every category whose event list holds the same class as the given
	 * list, so passing a NoteList collects only note categories; the given list is filled and
	 * returned.
	 */
	private ClinicalEventList getInsanceList(HashMap mapFlowSheetToData, ClinicalEventList list) throws PelteRoException {
		ClinicalEventList clinicalEventsList1;
		String s;
		LinkedList datas;
		Iterator iters = mapFlowSheetToData.keySet().iterator();
		while (iters.hasNext()) {
			s = (String) iters.next();
			datas = (LinkedList) mapFlowSheetToData.get(s);
			clinicalEventsList1 = (ClinicalEventList) datas.getLast();
			if (clinicalEventsList1.getAllowedClassName().equals(list.getAllowedClassName())) {
				list.addAllIgnoreDuplicateIds(clinicalEventsList1);
			}
		}
		return list;
	}

	/**
	 * Gathers the definitions of every category whose definition list holds the same class as the
	 * given list, reading the first element of each pair; the given list is filled and returned.
	 */
	private EventSetList getDefList(HashMap mapFlowSheetToData, EventSetList list) throws PelteRoException {
		EventSetList eventSetList1;
		String s;
		LinkedList datas;
		Iterator iters = mapFlowSheetToData.keySet().iterator();
		while (iters.hasNext()) {
			s = (String) iters.next();
			datas = (LinkedList) mapFlowSheetToData.get(s);
			eventSetList1 = (EventSetList) datas.getFirst();
			if (eventSetList1.getAllowedClassName().equals(list.getAllowedClassName())) {
				list.addAllIgnoreDuplicateIds(eventSetList1);
			}
		}
		return list;
	}

	/**
	 * Prints each category's definition count and event list to standard output without changing
	 * the map.
	 */
	private void debug(HashMap mapFlowSheetToData) {
		LinkedList datas;
		ClinicalEventList clinicalEventsList1;
		EventSetList eventSetList1;
		String s;
		Iterator iters = mapFlowSheetToData.keySet().iterator();
		while (iters.hasNext()) {
				s = (String) iters.next();
				datas = (LinkedList) mapFlowSheetToData.get(s);
				eventSetList1 = (EventSetList) datas.getFirst();
				clinicalEventsList1 = (ClinicalEventList) datas.getLast();
				System.out.println("Category "+s+" Values "+ " EventSetList :" +eventSetList1.size()+" ClinicalEventList :" + clinicalEventsList1);
		}
	}

	/**
	 * Takes the reference data set lists produced by GetDataTask from the session's blackboard and
	 * returns the set whose id the manager gives for CompletedStatus. translate calls this before
	 * parsing, and ZL9 segments with a fifth field rely on its result.
	 */
	private ReferenceDataSet getCompletedStatusCode(BackendSession bsess) throws PelteRoException {
		BlackBoard bboard = ((SyncSession) bsess.getSession()).getBlackBoard();
		Object obj1 = bboard.getOutput(GetDataTask.class, ReferenceDataSetList.class) ;
		ReferenceDataSetList refDataList = (ReferenceDataSetList) ((BELists)obj1).getLists("CERNER").getList(ReferenceDataSet.class);
		ReferenceDataSet completedStatusCodeSet = refDataList.getReferenceDataSetById(ReferenceDataSetManager.getInstance().lookupId("CompletedStatus"));
		return completedStatusCodeSet;
	}

	/**
	 * The category name comes from field 1, cut down by correctedCategory.
	 */
	private String getCategory(Segment segment) {
		String category = segment.getFieldString(1);
		category = correctedCategory(category);
		return category;
	}

	/**
	 * Uses field 0 as the id and field 1 as the name. If sdList already holds that id, the
	 * existing definition is returned and the new instance from genEventSet is dropped; a new
	 * definition is not added to sdList.
	 */
	private EventSet generateDefinition(Segment segment,String category, EventSetList sdList) throws PelteRoException {
		EventSet sd = null;
		String panelStr = segment.getFieldString(1);
		sd = genEventSet(category, panelStr);
		long sdId = segment.getFieldInt(0);
		if (!sdList.contains(sdId)) {
	        sd.setId(sdId);
	        sd.setName(panelStr);
	        sd.setAbbrevName(panelStr);
	        sd.setPrimitive(true);
		} else {
            sd = (EventSet) sdList.getObjectById(sdId);
		}
       return sd;
	}

	/**
	 * Uses field 2 as the id and the category as the name. A new definition is added to sdList,
	 * and a known id returns the stored definition.
	 */
	private EventSet generateDefinitionFromZl7(Segment segment,String category, EventSetList sdList) throws PelteRoException {
		EventSet sd = null;
		sd = genEventSet(category, category);
		long sdId = segment.getFieldInt(2);
		if (!sdList.contains(sdId)) {
	        sd.setId(sdId);
	        sd.setName(category);
	        sd.setAbbrevName(category);
	        sd.setPrimitive(true);
			sdList.add(sd);
		} else {
            sd = (EventSet) sdList.getObjectById(sdId);
		}
       return sd;
	}
	/**
	 * A note category gives a NoteDefinition, and any other category gives a ResultDefinition.
	 */
	private EventSet genEventSet(String category, String panelStr) throws PelteRoException {

		EventSetList es = genEventSetList(category);
		EventSet sd = null;
		if (es instanceof ResultDefinitionList) {
			sd = new ResultDefinition(panelStr);
		}
		else
		if (es instanceof NoteDefinitionList) {
			sd = new NoteDefinition(panelStr);
		}
		else {
			System.out.println("Category "+category+" Not found in either of Notes FlowSheet Names or TestResults FlowSheet Names");
            sd = new ResultDefinition(panelStr);
		}
		return sd;
	}


	/**
	 * Result categories get a Result.Report linked to the event, which must then be a Result; note
	 * categories get a Note.Report without a link.
	 */
	private SastClinicalEvent genReport(String category, SastClinicalEvent event) throws PelteRoException {
		EventSetList es = genEventSetList(category);
		SastClinicalEvent sd = null;
		if (es instanceof ResultDefinitionList) {
			sd = new Result.Report((Result) event);
		}
		else
		if (es instanceof NoteDefinitionList) {
			sd = new Note.Report();
		}
		else {
			System.out.println("genReport Category "+category+" Not found in either of Notes FlowSheet Names or TestResults FlowSheet Names");
			sd = new Result.Report((Result) event);
		}
		return sd;
	}

	/**
	 * The trimmed name is looked up in the test-result names first, then in the note names, and an
	 * unknown name falls back to results with a console message. Both arrays are sorted before the
	 * lookup because binarySearch needs sorted input; a name listed in both counts as a result.
	 */
	private EventSetList genEventSetList(String category) throws PelteRoException {
		Arrays.sort(SiemensBackend.TestResultFlowSheetNames.getValue());
		Arrays.sort(SiemensBackend.NotesFlowSheetNames.getValue());
		EventSetList sd = null;
		if (Arrays.binarySearch(SiemensBackend.TestResultFlowSheetNames.getValue(), category.trim())>=0) {
			sd = new ResultDefinitionList();
		}
		else
		if (Arrays.binarySearch(SiemensBackend.NotesFlowSheetNames.getValue(), category.trim())>=0) {
			sd = new NoteDefinitionList();
		}
		else {
			System.out.println("Category "+category+" Not found in either of Notes FlowSheet Names or TestResults FlowSheet Names");
            sd = new ResultDefinitionList();
		}
		return sd;
	}

	/**
	 * Mirrors genEventSetList with ResultList and NoteList, so getInsanceList's class filter
	 * matches the one used in getDefList.
	 */
	private ClinicalEventList genClinicalEventList(String category) throws PelteRoException {
		EventSetList es = genEventSetList(category);
		ClinicalEventList sd = null;
		if (es instanceof ResultDefinitionList) {
			sd = new ResultList();
		}
		else
		if (es instanceof NoteDefinitionList) {
			sd = new NoteList();
		}
		else {
			System.out.println("genClinicalEventList Category "+category+" Not found in either of Notes FlowSheet Names or TestResults FlowSheet Names");
			sd = new ResultList();
		}
		return sd;
	}


	/**
	 * Creates a Result or a Note by the same category test, so the event fits the event list made
	 * for that category.
	 */
	private SastClinicalEvent genClinicalEvent(String category) throws PelteRoException {
		EventSetList es = genEventSetList(category);
		SastClinicalEvent sd = null;
		if (es instanceof ResultDefinitionList) {
			sd = new Result();
		}
		else
		if (es instanceof NoteDefinitionList) {
			sd = new Note();
		}
		else {
			System.out.println("genClinicalEvent Category "+category+" Not found in either of Notes FlowSheet Names or TestResults FlowSheet Names");
			sd = new Result();
		}
		return sd;
	}

	/**
	 * Returns the text between the first and last character with code 94, or the whole string when
	 * none occurs. Example: occurrences at 3 and 8 give substring(4, 8). A single one at 3 makes i
	 * = 4 exceed j = 3, so i resets to 0 and substring(0, 3) is returned.
	 */
	private String correctedCategory(String category) {
		if (category.length()==0) return(category);
		String reStr = null;
		// Any exception from the cut is rethrown as an IndexOutOfBoundsException naming the
		// category.
		try {
			int i = category.indexOf(94);
			int j = category.lastIndexOf(94);
			if(j == -1 || j > category.length())
				j = category.length();
			if(++i > j)
				i = 0;
			reStr = category.substring(i, j);
		} catch(Exception e) {
			throw new IndexOutOfBoundsException("Error !! "+category);
		}
		return(reStr);
	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj) throws PelteRoException {

		String mrn = ((Patient)iterObj).getMedicalRecordNumber();

	 	// The sync mark is looked up by the patient's id; a missing list or missing mark falls
	 	// back to the day window.
	 	SyncMarkList syncMarkList = ((BackendArgsDef.ClinicalEventArgs) args).syncMarkList;
		SyncMark sm = null;
	    if (syncMarkList != null)
            sm = syncMarkList.getSyncMarkById(((Patient)iterObj).getId());

        // The window starts daysData plus one days before the end of today; for daysData 7 that is
        // eight days back.
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DATE, - ((BackendArgsDef.ClinicalEventArgs) args).daysData );
        past.add(Calendar.DATE,-1);

        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");
        String stringPast = sdf.format(past);
        String syncMarkTime = (sm==null)?stringPast:sdf.format(sm.getTime());

        // The MRN, the configured text flowsheet name and the start date in MMddyyyy are spliced
        // into fixed HL7 segments ended by carriage returns.
        String message = "MSH|^~\\&|MOBILIZER|EXAPP|HPK|EXMC|||ERQ\rSPR|QUERY TAG|T|LCR-FLOWSHEET-UNLOAD|@00010^" + mrn + "~@00011^MR~@00012^EXMC~@00050^"+ SiemensBackend.TextResultFlowSheetName.getValue()+"~@00051^" + syncMarkTime + "~@%OIOCCNO^15\r";

        SemanticStack sst = bsess.getLog().getStack();
        SemanticStack ssp = sst.start("For Patient " + mrn + " Date " + syncMarkTime);
        ssp.end();

        return new SiemensMessage("LCR-FLOWSHEET-UNLOAD", -1, message);
    }

	/**
	 * Each element is later passed as iterObj to createIdRequest and translate, which both cast it
	 * to Patient.
	 */
	public Iterator createIdIterator(BackendArgs args) throws PelteRoException
    {
        return args.getPatientList().toArrayList().iterator();
    }

	/**
	 * Builds a new ReferenceDataValue from the first value whose name equals the flag, sets its
	 * meaning from that value and returns it. A null flag or no match returns null.
	 */
	private ReferenceDataValue findApproCode(ReferenceDataValueList referenceDataValueList,String abnFlg) {
		if (abnFlg == null) {
			return null;
		}
		for (Iterator iter = referenceDataValueList.iterator(); iter.hasNext();) {
			ReferenceDataValue referenceDataValue = (ReferenceDataValue) iter.next();
			if (referenceDataValue.getName().equals(abnFlg)) {
				ReferenceDataValue rdv = new ReferenceDataValue(referenceDataValue);
				rdv.setMeaning(referenceDataValue.getMeaning());
				return rdv;
			}
		}
		return null;
	}

	/**
	 * Replaces the results of the micro definition with one glued result per patient number,
	 * appended after the other results. The definition is found by name, its results are removed,
	 * grouped and glued. Without such a definition the list comes back unchanged.
	 */
	private ResultList postProcessMicroResults(ResultList resultList, ResultDefinitionList rdList,
			SemanticStack ss) throws PelteRoException {
		SemanticStack sst = ss.start("postProcessMicroResults");
		SemanticStack ssp = null;
		ResultDefinition microDef1 = null;

		ResultList microResultList = null;

		ssp = sst.start("Try find Micro Def ");
		// The loop does not stop at a match, so when several names contain the text the last one
		// in list order is used.
		for (Iterator iterator = rdList.iterator(); iterator.hasNext();) {
			ResultDefinition definition = (ResultDefinition) iterator.next();
			if (definition.getName().indexOf(SiemensBackend.MicroResultName.getValue())!=-1) {
				microDef1 = definition;
			}
		}
		ssp.end((microDef1!=null)?""+microDef1.getId():"Not Found");
		if (microDef1 != null) {
			// Step- 1 Remove Special Microbiology Results;
			final ResultDefinition microDef = microDef1;
			ssp = sst.start("Try find MicroOnly Results");
			microResultList = (ResultList) resultList.getMatchList(new ResultList(),
							new PKSyncObjectList.Match() {
								public boolean match(PKSyncObject obj) throws PelteRoException {
									return ((Result)obj).getDefinitionId() == microDef.getId();
								}
			});
			ssp.end("Found "+microResultList);
			ssp = sst.start("Remove Micro From Original List "+resultList.size());
			for (Iterator iterator = microResultList.iterator(); iterator.hasNext();) {
				Result result = (Result) iterator.next();
				resultList.remove(result);

			}
			resultList.rehash();
			ssp.end("After Removing :"+ resultList.size()+" MicroOnly :"+ microResultList.size());
			ResultList finalMicroResults = new ResultList();
			// The index never advances: each pass takes element 0, removes it and every result
			// sharing its patient number, and the loop ends when the list is empty. Example:
			// numbers S1, S2, S1 give two passes, one gluing two results and one with a single
			// result.
			for (int i = 0; i < microResultList.size(); ) {
				Result result = (Result) microResultList.getObjectByIndex(i);
				ssp = sst.start("Try Doing "+result.getPatientNumber());
				// Collect all micro results of the same specimen
				final Result result1 = result;


				ResultList sameSpecimenResultList = (ResultList) microResultList.getMatchList(new ResultList(),
								new PKSyncObjectList.Match() {
									public boolean match(PKSyncObject obj) throws PelteRoException {
										return (result1.getPatientNumber().equals(((Result)obj).getPatientNumber()));
									}
				});

				// remove originals for each micro results
				for (Iterator iterator1 = sameSpecimenResultList.iterator(); iterator1.hasNext();) {
					Result result2 = (Result) iterator1.next();
					microResultList.remove(result2);
				}
				microResultList.rehash();
				Result finalMicroResult = null;
				if (sameSpecimenResultList.size()>0) {
					SemanticStack sstt = ssp.start("Glue");
					finalMicroResult = glueMicroResult(sameSpecimenResultList,sstt);
                    sstt.end();
					finalMicroResults.add(finalMicroResult);
				} else {
					finalMicroResults.add(result);
				}
				ssp.end((finalMicroResult!=null)?finalMicroResult.getPatientNumber():" Only One Report Found with  specmen Id #"+result.getPatientNumber());
			}
			//Step 2 ADD Final Results Back to the list;
			resultList.addAll(finalMicroResults);
		} else {
			System.out.println("Can not Find a Micro Result Ignoring..");
		}
        sst.end();
		return resultList;
	}

	/**
	 * Sorts the group by microNameComp and folds it into the first result, which is changed and
	 * returned. Its value becomes each member's type and value, and its type becomes the patient
	 * number. Example: Gram "g" then Culture "c1\nc2" give "Gram:\n\tg\nCulture:\n\tc1\n\tc2\n\n".
	 */
	private Result glueMicroResult(ResultList sameSpecimenResultList, SemanticStack ss) throws PelteRoException {

		SemanticStack sst = ss.start("glueMicroResult");
		SemanticStack ssp = null;

		StringBuffer buff = new StringBuffer();
		Result res = null;
		if (sameSpecimenResultList.size() > 0) {
			List sameSpecimenResultListList = sameSpecimenResultList.toArrayList();
			Collections.sort(sameSpecimenResultListList,microNameComp);
			res = (Result) sameSpecimenResultListList.get(0);
			buff.append(res.getType());
			buff.append(":\n\t");
			buff.append(res.getValue());
			buff.append("\n");
			ssp = sst.start(res.getType());
			ssp.end();

			res.setType(res.getPatientNumber());
			for (int i = 1; i < sameSpecimenResultListList.size(); i++) {
				Result currRes = (Result)sameSpecimenResultListList.get(i);
				buff.append(currRes.getType());
				buff.append(":\n");
				buff.append(formatValue(currRes.getValue(),1));
				buff.append("\n");
				// A member typed Report Status writes its value into the abbreviated name of the
				// first result's status object.
				if (currRes.getType().trim().equals("Report Status")) {
					res.getStatus().setAbbrevName(currRes.getValue());
					ssp = sst.start("New Status "+currRes.getValue()+" Spec#"+res.getPatientNumber()+" After Setting "+res.getStatusValue());
					ssp.end();
				}
				ssp = sst.start(currRes.getType());
				ssp.end();

			}
			res.setValue(buff.toString());
		}
		sst.end((res != null)?String.valueOf(res.getId()):"Unknown");
		return res;

	}

	/**
	 * Orders results by the position of their trimmed type in MicroResultSortOrder, ignoring case.
	 * Unlisted types get the array length and sort last, keeping their order since
	 * Collections.sort is stable, and a name listed twice uses its later index. Example: order {A,
	 * B} sorts types B, X, A as A, B, X.
	 */
	public static final Comparator microNameComp = new Comparator() {
		public int compare(Object o1, Object o2) {
			Result res1 = (Result)o1;
			Result res2 = (Result)o2;

			String[] sortOrderNames = SiemensBackend.MicroResultSortOrder.getValue();
            int res1i = sortOrderNames.length;
            for (int i = 0; i < sortOrderNames.length; i++) {
            	String sortOrderName = sortOrderNames[i];
				if (sortOrderName.equalsIgnoreCase(res1.getType().trim())) res1i = i;
			}
            int res12 = sortOrderNames.length;
            for (int i = 0; i < sortOrderNames.length; i++) {
            	String sortOrderName = sortOrderNames[i];
				if (sortOrderName.equalsIgnoreCase(res2.getType().trim())) res12 = i;
			}
			return new Integer(res1i).compareTo(new Integer(res12));
		}};

	/**
	 * Serializable holder for the report key string, which translate passes to UniqueIdGenerator
	 * to get an event's sync id.
	 */
	static class ReportUniqueId implements Serializable
	{

        public ReportUniqueId (String privateStr) {
            this.privateStr = privateStr;
        }

		public String getPrivateStr() {
			return this.privateStr;
		}

		String privateStr;
	}

	/**
	 * Returns a tab only for a ZLB directly after a ZLA and a newline otherwise; oldSegName must
	 * not be null.
	 */
	public String getSeperatorStr(String oldSegName,String segName) {
		String retStr = "\n";
		boolean isChanged = false;
		if (oldSegName.equals("ZLA") && segName.equals("ZLB")) {
			retStr = "\t"; isChanged = true;
		}
		return retStr;
	}

	/**
	 * Prefixes every line with the given number of tabs and ends each with a newline. Example:
	 * "a\nb" with 1 tab gives "\ta\n\tb\n", and an empty value gives "".
	 */
	private String formatValue(String value,int tabs) throws PelteRoException {
		try {
			StringReader sr = new StringReader(value);
			StringBuffer buff = new StringBuffer();
			BufferedReader br = new BufferedReader(sr);
			String currentLine = null;
			while((currentLine = br.readLine()) != null)
			{
				for (int i = 0; i < tabs; i++)
					buff.append("\t");
				buff.append(currentLine);
				buff.append("\n");
			}
			return buff.toString();
		} catch (IOException e) {
			throw new PelteRoException(" Error formatting value "+value,e);
		}
	}
	/**
	 * Drops one leading ^ from ZLA text; null, empty values and other segments come back
	 * unchanged.
	 */
	private String getFormattedString(String segName,String value) {
		if ((value == null) || value.length() == 0) return value;
		if (segName.equals("ZLA") && value.startsWith("^")) {
			return value.substring(1);
		} else {
			return value;
		}
	}

	/**
	 * Turns the medication results into MedOrders, using the last definition whose name contains
	 * MedicationFlowSheetName. Its results and the definition itself are removed from the given
	 * lists. Each removed result becomes an order with the same id, time, patient and value as
	 * display. Without such a definition, an empty list is returned and both lists stay unchanged.
	 */
	private MedOrderList getMedOrdersFromResultsList(ResultList resultList, ResultDefinitionList rdList,
			SemanticStack ss) throws PelteRoException {

		MedOrderList medOrderList = new MedOrderList();

		SemanticStack sst = ss.start("getMedOrdersFromResultsList");
		SemanticStack ssp = null;
		ResultDefinition marDef = null;

		ssp = sst.start("Try find MAR Def ");
		for (Iterator iterator = rdList.iterator(); iterator.hasNext();) {
			ResultDefinition definition = (ResultDefinition) iterator.next();
			System.out.println("definition.getName() "+definition.getName());
			if (definition.getName().indexOf(SiemensBackend.MedicationFlowSheetName.getValue())!=-1) {
				marDef  = definition;
			}
		}
		ssp.end((marDef!=null)?""+marDef.getId():"Not Found");
		if (marDef != null) {
			// Step- 1 Remove MAR Results;
			final ResultDefinition microDef = marDef;
			ssp = sst.start("Try find MAR Only Results");
			ResultList marResultList = (ResultList) resultList.getMatchList(new ResultList(),
							new PKSyncObjectList.Match() {
								public boolean match(PKSyncObject obj) throws PelteRoException {
									return ((Result)obj).getDefinitionId() == microDef.getId();
								}
			});
			ssp.end("Found "+marResultList);
			ssp = sst.start("Remove MAR From Original List "+resultList.size());
			for (Iterator iterator = marResultList.iterator(); iterator.hasNext();) {
				Result result = (Result) iterator.next();
				resultList.remove(result);
			}
			resultList.rehash();
			ssp.end("After Removing :"+ resultList.size()+" MAROnly :"+ marResultList.size());
			rdList.remove(marDef);
			rdList.rehash();

			for (int i = 0; i < marResultList.size(); i++) {
				Result result = (Result) marResultList.getObjectByIndex(i);
				ssp = sst.start("Try Doing "+result.getPatientNumber());
				MedOrder mOrder = new MedOrder();
				mOrder.setId(result.getId());
				mOrder.setDate(result.getClinicalSignificantTime());
				mOrder.setPatientId(result.getPatientId());
				mOrder.setDisplay(result.getValue());
				mOrder.setSetDefId(2);
				medOrderList.add(mOrder);
				ssp.end();
			}
		} else {
			System.out.println("Can not Find a MAR Result Ignoring..");
		}
        sst.end();
		return medOrderList;
	}

}
