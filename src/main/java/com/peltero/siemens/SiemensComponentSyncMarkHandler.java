/*
 * Turns a patient's HL7 flowsheet reply into Component results plus the panel and component
 * definitions that group them, and builds the query that asks for that reply. createIdIterator
 * supplies the patients, createIdRequest builds one query per patient starting at its sync mark
 * date, and translate walks the reply's segments in order. ZL7 segments set the current category
 * or panel, ZL8 adds a component definition under that panel, ZL9 starts a component and ZLB fills
 * it in, so the meaning of each segment depends on the ones before it. The definitions found are
 * finally merged into SiemensPanelDefinitionHandler's static lists under a lock.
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
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.SyncMarkList;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.Segment;
import com.peltero.syncengine.BELists;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Handler class for portal components for FLOWSHEETS sent in HL7 message format from Siemens backend.
 */
public class SiemensComponentSyncMarkHandler extends SiemensHandler implements
		AbstractBackendHandler.IdIteratorCreator {

	
	/**
	 * Segment names that translate compares against segment.getName() to pick a branch.
	 */
	public static final String ZL9 = "ZL9";
	public static final String ZL8 = "ZL8";
	public static final String ZLB = "ZLB";
	public static final String ZL7 = "ZL7";

	//category vs. panel definition 
	public static final int CATEGORY_TYPE_ID = SiemensBackend.LabFlowSheetCategoryId.getValue();

	//panel definition vs. component definition 
	public static final int PANEL_DEF_TYPE_ID = SiemensBackend.LabFlowSheetPanelId.getValue();

	/**
	 * Class objects filled by loadClass on first use and reused on later calls.
	 */
	static Class componentListClass;
	static Class componentArgsClass;
	static Class getDataTaskClass;
	static Class referenceDataSetListClass;
	static Class referenceDataSetClass;
	static Class siemensPanelDefinitionHandlerClass;

	public SiemensComponentSyncMarkHandler()
	throws PelteRoException {

		// Base name "Component", default chunking size 5000, and ComponentList as the list class.
		super("Component", 5000, (componentListClass == null ? (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) : componentListClass) );

		setBackendArgsClass((componentArgsClass == null ? (componentArgsClass = loadClass("com.peltero.backenddatahandler.BackendArgsDef$ComponentArgs")): componentArgsClass));

		// Registers this handler as its own IdIteratorCreator, so createIdIterator supplies the
		// objects passed to createIdRequest and translate as iterObj.
		setIdIteratorCreator(this);
	}

	public void translate(BackendSession bsess, BackendRequest request,
			BackendResponse response, PKList list, BackendArgs args,
			Object iterObj) throws PelteRoException {

		// Each start/end pair on this stack records one step of the translation in the session
		// log.
		SemanticStack ss = bsess.getLog().getStack();
		SemanticStack sst = null;

		Log log = bsess.getLog();
		SyncSession sess = (SyncSession) bsess.getSession();
		BlackBoard bboard = sess.getBlackBoard();
		// Reads the reference data lists produced earlier by GetDataTask from the session
		// blackboard, so that task's output must already be there.
		Object output = bboard.getOutput((getDataTaskClass == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) : getDataTaskClass), (referenceDataSetListClass == null ? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")) : referenceDataSetListClass));
		ReferenceDataSetList refDataList = (ReferenceDataSetList) ((BELists)output).getLists("CERNER").getList((referenceDataSetClass == null ? (referenceDataSetClass = loadClass("com.peltero.datamodel.ReferenceDataSet")) : referenceDataSetClass));
		// Status code sets looked up by name; ZL9 and ZLB segments map their flags onto values
		// from these sets.
		ReferenceDataSet normalcyStatusCodeSet = refDataList.getReferenceDataSetById(ReferenceDataSetManager.getInstance().lookupId("NormalcyStatus"));
		ReferenceDataSet completedStatusCodeSet = refDataList.getReferenceDataSetById(ReferenceDataSetManager.getInstance().lookupId("CompletedStatus")); 
		
		// The response must be a SiemensMessage, or this cast fails.
		HL7Message message = ((SiemensMessage)response).getMessage();

		// iterObj is the Patient from createIdIterator; its sync id becomes the patient id of
		// every component built here.
		Patient patient = (Patient)iterObj;
		long patid = patient.getSyncId();

		sst = ss.start("Getting Segments");

		List labSegments = message.getSegments();


		sst.end("Found " + labSegments.size());



		// Local lists for this reply only; they are merged into the shared static lists at the
		// end.
		PanelDefinitionList pdList = new PanelDefinitionList();
		ComponentDefinitionList compDefList = new ComponentDefinitionList();

		// State carried from one segment to the next: later segments attach to the most recent
		// category, panel, definition and component.
		String category = null;
		PanelDefinition pd = null;
		ComponentDefinition compDef = null;
		Component comp = null;
		int sortOrder = -1;
		String stringForId = null;

		for (int i = 0; i < labSegments.size(); i++) {
			Segment segment = (Segment) labSegments.get(i);

			// A ZL7 whose first field equals CATEGORY_TYPE_ID names the category given to every
			// panel created after it.
			if ((segment.getName().equals(ZL7))
					&& (segment.getFieldInt(0) == CATEGORY_TYPE_ID)) {
				category = getCategory(segment);
				sst = ss.start("New Category " + category);
				sst.end();

			} else if ((segment.getName().equals(ZL7))
					&& (segment.getFieldInt(0) == PANEL_DEF_TYPE_ID)) {

				// A ZL7 of panel type creates or reuses a panel and resets sortOrder, so the
				// component definitions under each panel are numbered from 0.
				pd = generatePanelDefinition(segment, category, pdList);
				sst = ss.start("New PanelDef " + pd.getName());
				sst.end();


				sortOrder = 0;

			} else if (segment.getName().equals(ZL8)) {

				// Field 0 is the definition id and field 1 its name, used for the abbreviated name
				// as well.
				compDef = new ComponentDefinition();
				compDef.setSyncId(segment.getFieldInt(0));
				compDef.setName(segment.getFieldString(1));
				compDef.setAbbrevName(segment.getFieldString(1));
				compDef.setSortOrder(sortOrder);
				if(pd!=null){
					compDef.setPanelDefinitionId(pd.getSyncId());// Set Panel Definition for Component Definition
				}
				else{
					/* Create and set new panelDefinition to assign to this new component Def. */
					pd = generatePanelDefinitionComp(compDef, category, pdList);
					sst = ss.start("New PanelDef " + pd.getName());
					sst.end();


					sortOrder = 0;
					compDef.setSortOrder(sortOrder);
					compDef.setPanelDefinitionId(pd.getSyncId());

				}
				compDef.addEventCode(new EventCode(compDef.getId()));

				// A definition already in compDefList is not added a second time, but it is still
				// attached to the current panel below.
				if (!compDefList.contains(compDef)) {
					compDefList.add(compDef);
				}

				pd.setDefinition(compDef);

				sst = ss.start("New CompDef " + compDef.getName());
				sst.end();
				// Three ZL8 segments after one panel get sort orders 0, 1 and 2.
				sortOrder++;


			} else if (segment.getName().equals(ZL9)) {
				// Each ZL9 replaces comp, so the ZLB segments that follow fill this new component;
				// field 1 is its clinically significant time.
				comp = new Component();			
				comp.setClinicalSignificantTime(segment.getFieldDateTime(1));

				// Key for the component's sync id: with definition id 12 and fields "A" and "B" it
				// is "12.A.B".
				stringForId = new String(compDef.getId() + "." + segment.getFieldString(0) +"."+segment.getFieldString(1));
				// The completed status is set only when the segment has more than four fields; an
				// empty status counts as "F", and an unmatched code gives null.
				if(segment.getFieldList().size()>4){
					String compStatus = segment.getFieldString(4);
					if(compStatus == null || compStatus.length() ==0 ){
						compStatus = "F";
					}
					ReferenceDataValue  rdv = findApproCode(completedStatusCodeSet.getReferenceDataValueList(), compStatus);
					comp.setCompletedStatus(rdv);
				}		
			} else if (segment.getName().equals(ZLB)) {
				// A ZLB can only fill a component started by an earlier ZL9.
				if (comp == null) {
					throw new PelteRoException(
							"ZLB segment found without ZL9 segment before it " + segment + " number  " + i + " message " + message.toMessage());
				}
				// A component with no positive id yet is filled from this segment; otherwise the
				// segment only extends the component's value or comment.
				if (comp.getIdNoException() <= 0) {
					String normalRang = null;
					// Field 7 holds the normal range, split at its first hyphen, so "3.5-5.0"
					// gives low "3.5" and high "5.0".
					if(segment.getFieldList().size()>7){
						normalRang =segment.getFieldString(7);		
						String []ranges =parseNormalRanges(normalRang);
						comp.setNormalHigh(ranges[1]);
						comp.setNormalLow(ranges[0]);
					}
					comp.setPatientId(patid);
					if(segment.getFieldList().size()>6){
						comp.setUnits(segment.getFieldString(6));
					}
					comp.setValue(segment.getFieldString(0));
					comp.setEventCode(new EventCode(compDef.getId()));

					// The sync id comes from the global UniqueIdGenerator, keyed by the string
					// built from the ZL9 segment.
					comp.setSyncId(UniqueIdGenerator.getGlobalInstance().getUniqueId(log,new ComponentUniqueId(stringForId)));

					comp.setOrderId(0);

					if(segment.getFieldList().size()>2) {
						comp.setSpecimen(segment.getFieldString(2));
					}
					// Field 3 is the normalcy flag; a missing or empty flag is looked up as
					// "Normal".
					String normalcyStatusStr = null;
					if(segment.getFieldList().size()>3){
						normalcyStatusStr = segment.getFieldString(3);
					}
					if(normalcyStatusStr == null ||normalcyStatusStr.length() ==0 ){ 
						normalcyStatusStr = "Normal";
					}
					ReferenceDataValue  rdv = findApproCode(normalcyStatusCodeSet.getReferenceDataValueList(), normalcyStatusStr);
					comp.setNormalStatus(rdv);

					sst = ss.start("New Comp " + stringForId + " Syncid " + stringForId);
					sst.end();


					// list is the caller's result list; a component it already contains is not
					// added again.
					if (!list.contains(comp)) {
						list.add(comp);
					}
					/*
					 Further ZLB segments for the same component are added to its value or set as its comment.
					 */
				} else {
					Comment comment = null;
					// With a specimen other than "NM" the text is appended to the value after
					// "\n\r"; with no specimen or "NM" the text becomes the component's comment
					// instead.
					if(comp.getSpecimen()!=null && !comp.getSpecimen().equals("NM")) {

						comp.setValue(comp.getValue() + "\n\r" + segment.getFieldString(0));

					}else{
						comment = new Comment();
						comment.setText(segment.getFieldString(0));
						comp.setComment(comment);
					}
				}
			}
		}
		sst = ss.start("Total PanelDefs " + pdList.size());
		sst.end();

		sst = ss.start("Total CompDefs " + compDefList.size());
		sst.end();

		sst = ss.start("Total Comp " + list.size());
		sst.end();
		/* Handle combining panelDefs lists here. */
		synchronized (siemensPanelDefinitionHandlerClass == null ? (siemensPanelDefinitionHandlerClass = loadClass("com.peltero.siemens.SiemensPanelDefinitionHandler")) : siemensPanelDefinitionHandlerClass) {
			// Panels in both lists get the component definitions of both, and the result is added
			// to the shared list, skipping ids it already holds.
			SiemensPanelDefinitionHandler.panelDefs.addAllIgnoreDuplicateIds(mergePanelDefinitionList(SiemensPanelDefinitionHandler.panelDefs, pdList));
			SiemensPanelDefinitionHandler.compDefs.addAllIgnoreDuplicateIds(compDefList);
		}
	}



	/**
	 * Returns field 1 with the code around it removed by correctedCategory.
	 */
	private String getCategory(Segment segment) {

		String category = segment.getFieldString(1);

		category = correctedCategory(category);

		return category;
	}

	/**
	 * Field 1 gives the panel name and field 2 its id; a panel already in pdList with that id is
	 * returned as it is, keeping its first name and category.
	 */
	private PanelDefinition generatePanelDefinition(
			Segment segment, String category, PanelDefinitionList pdList) throws PelteRoException {
		String panelStr = segment.getFieldString(1);
		panelStr = correctedCategory(panelStr);
		long panelId = segment.getFieldInt(2);
		PanelDefinition pd = null;
		if (!pdList.contains(panelId)) {
			pd = new PanelDefinition();
			pd.setId(panelId);
			pd.setName(panelStr);
			pd.setAbbrevName(panelStr);

			pd.setCategory(category);
			pdList.add(pd);
		} else {
			pd = pdList.getPanelDefinitionById(panelId);
		}
		return pd;
	}
	/**
	 * Builds a panel from a component definition, taking its id and name; an existing panel with
	 * that id in pdList is reused.
	 */
	private PanelDefinition generatePanelDefinitionComp(
			ComponentDefinition compDef, String category, PanelDefinitionList pdList) throws PelteRoException {
		String panelStr = compDef.getName();
		long panelId = compDef.getId();
		PanelDefinition pd = null;
		if (!pdList.contains(panelId)) {
			pd = new PanelDefinition();
			pd.setId(panelId);
			pd.setName(panelStr);
			pd.setAbbrevName(panelStr);

			pd.setCategory(category);
			pdList.add(pd);
		} else {
			pd = pdList.getPanelDefinitionById(panelId);
		}
		return pd;
	}

	/**
	 * Returns {low, high} split at the first hyphen; text without a hyphen becomes the low value
	 * and the high value is "".
	 */
	private String[] parseNormalRanges(String normalRang) {
		String []strs = new String[2];
		//look for a hyphen
		int i= normalRang.indexOf('-');
		if(i==-1){
			//no hyphen
			strs[0] = normalRang;
			strs[1] = "";
		}else{
			strs[0] = normalRang.substring(0, i);
			strs[1] = normalRang.substring(i+1);
		}
		return strs;
	}

	/**
	 * Keeps the text between the first and last caret, so "12^Chemistry^X" gives "Chemistry"; with
	 * one caret, "12^Chem" gives "Chem", and with none the whole string comes back.
	 */
	private String correctedCategory(String category) {
		int i = category.indexOf('^');
		int j = category.lastIndexOf('^');
		if (j == -1 || j <= i) {
			j = category.length();
		}

		return category.substring(i + 1, j);
	}
	/* Builds the flowsheet unload query for the patient, starting at the
	 * sync mark, or the configured number of days back when there is none.
	 */
	public BackendRequest createIdRequest(BackendSession bsess,
			BackendArgs args, Object iterObj) throws PelteRoException {

		Patient patient = (Patient)iterObj;
		String mrn = patient.getMedicalRecordNumber();
		// args must be ClinicalEventArgs; the sync mark is looked up by patient id, and a null
		// list means no sync mark.
		SyncMarkList syncMarkList = ((BackendArgsDef.ClinicalEventArgs)args).syncMarkList;
		SyncMark sm = null;
		if(syncMarkList!=null){
			sm = syncMarkList.getSyncMarkById(patient.getId());
		}
		int maxInstances = ((BackendArgsDef.ClinicalEventArgs)args).maxInstances;
		
		//set maxdays
		PKTimestamp past = PKTimestamp.generateEndOfToday();
		// The fallback start is daysData days before the end of today plus one more day, so
		// daysData 7 gives eight days back, formatted as MMddyyyy.
		past.add(Calendar.DATE, -(((BackendArgsDef.ClinicalEventArgs)args).daysData));
		//go back one more day
		past.add(Calendar.DATE, -1);

		SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy"); 

		String stringPast = sdf.format(past);
		//handle null sync mark
		String syncMarkTime = sm==null?stringPast:sdf.format(sm.getTime());
		
		//check sync mark time
		System.out.println("SyncMark Time " + syncMarkTime);
		SiemensMessage smsg = null;


		/* Actual message text/or contents to be sent goes here. */
		String message =
			"MSH|^~\\&|MOBILIZER|MOBSRC|HPK|EXMC|||ERQ\r" +
			"SPR|QUERY TAG|T|LCR-FLOWSHEET-UNLOAD|@00010^" + mrn +
			"~@00011^MR~@00012^EXMC~@00050^" + SiemensBackend.LabFlowSheetName.getValue() + "~@00051^" + syncMarkTime + '\r';

		SemanticStack sst = bsess.getLog().getStack();
		SemanticStack ssp = sst.start("For Patient " + mrn + " Date " + syncMarkTime);

		ssp.end();
		smsg = new SiemensMessage("LCR-FLOWSHEET-UNLOAD", -1, message);

		return smsg;
	}

	/**
	 * One element per patient in the args' patient list; each is passed as iterObj to
	 * createIdRequest and translate.
	 */
	public Iterator createIdIterator(BackendArgs args)
	throws PelteRoException {
		Iterator iter = null;
		iter = args.getPatientList().toArrayList().iterator();


		return iter;
	}

	/**
	 * Matches the flag against value names exactly, case included, and returns a copy with its
	 * meaning set; null when the flag is null or no name matches.
	 */
	private ReferenceDataValue findApproCode(
			ReferenceDataValueList referenceDataValueList, String abnFlg) {
		if(abnFlg == null) return null;
		Iterator iter = referenceDataValueList.iterator();
		while (iter.hasNext()) {
			ReferenceDataValue referenceDataValue = (ReferenceDataValue)iter.next();
			if (referenceDataValue.getName().equals(abnFlg)) {
				ReferenceDataValue rdv = new ReferenceDataValue(referenceDataValue);
				rdv.setMeaning(referenceDataValue.getMeaning());
				return rdv;
			}
		}
		return null;
	}
	
	/* Merges both lists; panel definitions present in the second list get
	 * the component definitions of both combined.
	 */
	public static PanelDefinitionList mergePanelDefinitionList( PanelDefinitionList panelDefList1, PanelDefinitionList panelDefList2) throws PelteRoException {
		PanelDefinitionList pdList = new PanelDefinitionList();
		PanelDefinitionList pdListAll = new PanelDefinitionList();
		// All of list1 comes first, then the entries of list2 whose ids are not yet present.
		pdListAll.addAll(panelDefList1);
		pdListAll.addAllIgnoreDuplicateIds(panelDefList2);
		
		for(java.util.Iterator iterator = pdListAll.iterator(); iterator.hasNext();){
			
			PanelDefinition definition = (PanelDefinition)iterator.next();
			// For a panel also in list2, the component definitions of both are combined, skipping
			// duplicate ids, and both panel objects get that combined list.
			if(panelDefList2.contains(definition)){
				PanelDefinition def2 = panelDefList2.getPanelDefinitionById(definition.getId());
				ComponentDefinitionList comDef =definition.getComponentDefinitionList();
				ComponentDefinitionList comDef2 =def2.getComponentDefinitionList();
				comDef.addAllIgnoreDuplicateIds(comDef2);
				definition.setDefinitionList(comDef);
				def2.setDefinitionList(comDef);
				pdList.add(definition);
			}else{
				pdList.add(definition);
			}
		}
		return pdList;
	}

	/**
	 * Key object handed to UniqueIdGenerator; it holds the string built from the definition id and
	 * ZL9 fields.
	 */
	static class ComponentUniqueId implements Serializable {
		String privateStr;

		public ComponentUniqueId(String privateStr) {
			this.privateStr = privateStr;
		}

		public String getPrivateStr() {
			return privateStr;
		}

	}
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so callers such as the
	 * constructor's super call need not catch it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

}
