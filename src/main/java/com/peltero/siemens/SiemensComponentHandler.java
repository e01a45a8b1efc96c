package com.peltero.siemens;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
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
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.Segment;
import com.peltero.syncengine.BELists;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;
import java.util.List;

/**
 * Handler for GetComponents Tasks.
 * This implements IdIteratorCreator so we have to create the request for it
 * to get the Ids
 *
 *
 */
public class SiemensComponentHandler extends SiemensHandler
    implements
        AbstractBackendHandler
            .IdIteratorCreator
{
    public static final String ZL9 = "ZL9";
    public static final String ZL8 = "ZL8";
    public static final String ZLB = "ZLB";
    public static final String ZL7 = "ZL7";
    /**
     * Values of ZL7 field 0 that separate a category segment from a panel definition segment.
     */
    public static final int CATEGORY_TYPE_ID = 2;
    public static final int PANEL_DEF_TYPE_ID = 3;
    
    public SiemensComponentHandler() throws PelteRoException
    {
        // Class lookups are cached lazily in statics. An unsynchronized race only repeats
        // Class.forName, which yields the same Class.
        super("Component", 5000,
              (componentListClass == null)
              ? (componentListClass = classForName("com.peltero.datamodel.ComponentList"))
              : componentListClass);
        setBackendArgsClass(
            (componentArgsClass == null)
            ? (componentArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ComponentArgs"))
            : componentArgsClass);
        setIdIteratorCreator(this);
    }

    /**
     * translate is the method that is responsible for parsing
     * the Response message, and populating the data structure.
     * The parameters passed in include
     * bsess- Session information stored in BESession
     * request- The backendrequest used for all usable info to generate request
     * response- The Response from the backend server
     * list - the PKList that is filled with objects
     * args- args that are passed in to start the request, usually for
     * pagination
     * iterobj - this is the object that defines what has been sent in
     * (ie. a Patient? Appt?)
     *
     * Siemens LCR-FLOWSHEET-UNLOAD Tranlator
     *
     * @param bsess Session information
     * @param request the backend request
     * @param response Response from the backend server
     * @param list the PKList that is filled with objects
     * @param args args that are passed in to start the request
     * @param iterobj this is the object that defines what has been sent in
     */

    public void translate(
            BackendSession bsess,
            BackendRequest request,
            BackendResponse response,
            PKList list,
            BackendArgs args,
            Object iterobj) throws PelteRoException
    {
        SemanticStack ss = bsess.getLog().getStack();
        SemanticStack sst = null;
        Log log = bsess.getLog();
        BlackBoard bboard = ((SyncSession) bsess.getSession()).getBlackBoard();

        Object beListsObj = bboard.getOutput(
            (getDataTaskClass == null
             ? (getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask"))
             : getDataTaskClass),
            (referenceDataSetListClass == null
             ? (referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList"))
             : referenceDataSetListClass));
        // The reference sets are read from the "CERNER" group of the GetDataTask output on the
        // blackboard.
        ReferenceDataSetList refDataList =
            (ReferenceDataSetList) ((BELists) beListsObj)
                .getLists("CERNER")
                .getList(
            (referenceDataSetClass == null
             ? (referenceDataSetClass = classForName("com.peltero.datamodel.ReferenceDataSet"))
             : referenceDataSetClass));

        ReferenceDataSet normalcyStatusCodeSet = refDataList.getReferenceDataSetById(
            ReferenceDataSetManager.getInstance().lookupId("NormalcyStatus"));
        ReferenceDataSet completedStatusCodeSet = refDataList.getReferenceDataSetById(
            ReferenceDataSetManager.getInstance().lookupId("CompletedStatus"));

        // The response must be a SiemensMessage and iterobj a Patient, otherwise a
        // ClassCastException is thrown.
        HL7Message message = ((SiemensMessage) response).getMessage();
        long patid = ((Patient) iterobj).getSyncId();

        sst = ss.start("Getting Segments");
        List labSegments = message.getSegments();
        sst.end("Found " + labSegments.size());

        PanelDefinitionList pdList = new PanelDefinitionList();
        ComponentDefinitionList compDefList = new ComponentDefinitionList();

        String category = null;

        PanelDefinition pd = null;

        ComponentDefinition compDef = null;
        Component comp = null;
        // Order matters. A category applies to every following panel until the next category. A
        // panel applies to every following ZL8, and its ZL8s get sort orders 0, 1, 2 and so on.
        // Components take their event code from the most recent ZL8.
        int sortOrder = -1;

        /*
         * Go through the segments.
         * ZL7 - Category or PanelDef are the main structure, ZL8 indicate component definitions
         * within the current PanelDef.
         *
         * ZL7 - subType 2 (Category)
         * ZL7[1] - Category String (Hematology)
         * ZL7 - subType 3 (PanelDef)
         * ZL7[1] - PanelDef String (Hematology), ZL7[2] - Panel Id (123)
         * ZL8 - Component Definitions
         * ZL9 - starts a new Component
         * ZLB - Component Result(s)
         */
        for (int i = 0; i < labSegments.size(); i++)
        {
            Segment segment = (Segment) labSegments.get(i);
            if (segment.getName().equals(ZL7)
                && segment.getFieldInt(0) == CATEGORY_TYPE_ID)
            {
                category = getCategory(segment);
                sst = ss.start("New Category "+category);
                sst.end();
            }
            else if (segment.getName().equals(ZL7)
                && segment.getFieldInt(0) == PANEL_DEF_TYPE_ID)
            {
                pd = generatePanelDefinition(segment, category, pdList);
                sst = ss.start("New PanelDef "+pd.getName());
                sst.end();
                // reset the order
                sortOrder = 0;
            }
            else if (segment.getName().equals(ZL8))
            {
                compDef = new ComponentDefinition();
                compDef.setSyncId(segment.getFieldInt(0));
                compDef.setName(segment.getFieldString(1));
                compDef.setAbbrevName(segment.getFieldString(1));
                compDef.setSortOrder(sortOrder);
                
                // A ZL8 before any panel definition aborts the whole translation.
                if (pd == null)
                    throw new PelteRoException(
                        "Comp def found without panel def "
                        + segment + " number  " + i + " message " + message.toMessage());
                compDef.setPanelDefinitionId(pd.getSyncId());

                compDef.addEventCode(new EventCode(compDef.getId()));
                // Added once per definition as judged by contains; the panel is linked to it in
                // either case.
                if (!compDefList.contains(compDef))
                    compDefList.add(compDef);
                pd.setDefinition(compDef);
                sst = ss.start("New CompDef "+compDef.getName());
                sst.end();
                sortOrder++;
            }
            else if (segment.getName().equals(ZL9))
            {
                // SIEMENS start creating components
                comp = new Component();

                comp.setClinicalSignificantTime(segment.getFieldDateTime(1));
                // The size checks guard optional trailing fields; reading field 4 needs at least 5
                // fields.
                if (segment.getFieldList().size() > 4)
                {
                    String compStatus = segment.getFieldString(4);
                    if (compStatus == null || compStatus.length() == 0)
                    {
                        compStatus = "F";
                    }
                    ReferenceDataValue rdv =
                        findApproCode(
                            completedStatusCodeSet.getReferenceDataValueList(),
                            compStatus);
                    comp.setCompletedStatus(rdv);
                }
            }
            else if (segment.getName().equals(ZLB))
            {
                if (comp == null)
                    throw new PelteRoException(
                    "ZLB segment found without ZL9 segment before it "
                    + segment + " number  " + i + " message " + message.toMessage());
                // first result segment of this component
                if (comp.getIdNoException() <= 0)
                {
                    if (segment.getFieldList().size() > 7)
                    {
                        String normalRang = segment.getFieldString(7);
                        // "3.5-5.0" gives low "3.5" and high "5.0"; "<10" gives low "<10" and high
                        // "". The split is at the first '-', so "-1-5" gives low "" and high
                        // "1-5".
                        String[] ranges = parseNormalRanges(normalRang);
                        comp.setNormalHigh(ranges[1]);
                        comp.setNormalLow(ranges[0]);
                    }
                    comp.setPatientId(patid);

                    if (segment.getFieldList().size() > 6)
                        comp.setUnits(segment.getFieldString(6));

                    comp.setValue(segment.getFieldString(0));
                    comp.setEventCode(new EventCode(compDef.getId()));

                    comp.setSyncId(
                        UniqueIdGenerator.getGlobalInstance().getUniqueId(
                            log,
                            comp));
                    comp.setOrderId(0);

                    // field 2, SIEMENS wants specimen here!
                    if (segment.getFieldList().size() > 2)
                    {
                        comp.setSpecimen(segment.getFieldString(2));
                    }

                    String normalcyStatusStr = null;

                    if (segment.getFieldList().size() > 3)
                    {
                        normalcyStatusStr = segment.getFieldString(3);
                    }
                    if (normalcyStatusStr == null
                        || normalcyStatusStr.length() == 0)
                    {
                        // A missing or empty flag defaults to "Normal". findApproCode matches
                        // names exactly and yields null when nothing matches.
                        normalcyStatusStr = "Normal";
                    }
                    ReferenceDataValue rdv =
                        findApproCode(
                            normalcyStatusCodeSet.getReferenceDataValueList(),
                            normalcyStatusStr);
                    comp.setNormalStatus(rdv);

                    // The list may already hold an equal component.
                    if (!list.contains(comp))
                        list.add(comp);
                }
                // appending the comments of the externaldata to the value,
                // as the remarks field is not there in the component cache
                else if (
                    comp.getSpecimen() != null
                        && !comp.getSpecimen().equals("NM"))
                {
                    // Later ZLB segments of a component whose specimen is set and is not "NM" are
                    // appended to its value, separated by "\n\r".
                    comp.setValue(
                        comp.getValue()
                            + "\n\r"
                            + segment.getFieldString(0));
                }
                else
                {
                    // Otherwise each later ZLB replaces the comment, so only the last one is kept.
                    Comment comment = new Comment();
                    comment.setText(segment.getFieldString(0));
                    comp.setComment(comment);
                }
            }
        }
        sst = ss.start("Total PanelDefs "+pdList.size());
        sst.end();
        sst = ss.start("Total CompDefs "+compDefList.size());
        sst.end();
        sst = ss.start("Total Comp "+list.size());
        sst.end();
        // Locking the SiemensPanelDefinitionHandler Class object serializes merges into the shared
        // static panelDefs and compDefs across concurrent translations. Other writers to those
        // lists must lock the same object.
        synchronized (panelDefinitionHandlerClass == null
             ? (panelDefinitionHandlerClass = classForName("com.peltero.siemens.SiemensPanelDefinitionHandler"))
             : panelDefinitionHandlerClass)
        {
            // New panels are merged with the existing ones first, and then added, skipping ids
            // already present.
            SiemensPanelDefinitionHandler.panelDefs.addAllIgnoreDuplicateIds(
                SiemensComponentSyncMarkHandler.mergePanelDefinitionList(
                    SiemensPanelDefinitionHandler.panelDefs,
                    pdList));
            SiemensPanelDefinitionHandler.compDefs.addAllIgnoreDuplicateIds(
                compDefList);
        }
    }

    /*
     * get the category from the segment
     * @param segment to parse
     */
    private String getCategory(Segment segment) throws PelteRoException
    {
        String category = segment.getFieldString(1);
        // cut off the ^0^ that appears before and after the string
        category = correctedCategory(category);

        return category;
    }

    /*
     * generate the panel definition from the segment
     * and set the id number 
     * @param segment to parse
     * @param category the categoryname
     * @param pdList the PanelDefList being processed
     */
    private PanelDefinition generatePanelDefinition(
        Segment segment,
        String category,
        PanelDefinitionList pdList) throws PelteRoException
    {
        String panelStr = segment.getFieldString(1);
        // cut off the ^0^ that appears before and after the string
        panelStr = correctedCategory(panelStr);

        // Read as an int and widened to long.
        long panelId = segment.getFieldInt(2);

        PanelDefinition pd = new PanelDefinition();
        pd.setId(panelId);
        pd.setName(panelStr);
        pd.setAbbrevName(panelStr);
        pd.setCategory(category);
        // Deduplicated by panel id. For a repeated id, the returned PanelDefinition is not in
        // pdList, yet the following ZL8 segments still attach to it.
        if (!pdList.contains(panelId))
            pdList.add(pd);
        return pd;
    }

    /*
     * parse the normal range field (split into
     * high and low)
     * @param normalRang to parse
     */
    private String[] parseNormalRanges(String normalRang)
    {
        String[] strs = new String[2];
        int i = normalRang.indexOf('-');
        if (i == -1)
        {
            strs[0] = normalRang;
            strs[1] = "";
        }
        else
        {
            strs[0] = normalRang.substring(0, i);
            strs[1] = normalRang.substring(i + 1);
        }
        return strs;
    }

    /*
     * remove the ^ from category field
     * @param category ZL7 field 1 to parse
     */
    private String correctedCategory(String category)
    {
        int i = category.indexOf('^');
        int j = category.lastIndexOf('^');
        if (j <= i || j > category.length())
            j = category.length();

        // For "0^Hematology^0", i = 1 and j = 12, giving "Hematology".
        return category.substring(i + 1, j);
    }

    /**
     * generate the request
     * @param Session information needed for request
     * @param args any extra args for generating the request, not used
     * @param the object to use to generate the request (like a Patient
     * or an Appt)
     * @returns the request to query for ids to synchronize
     */
    public BackendRequest createIdRequest(
        BackendSession bsess,
        BackendArgs args,
        Object iterObj) throws PelteRoException
    {
        String mrn = ((Patient) iterObj).getMedicalRecordNumber();
        // HL7 text: segments end with '\r', fields are split by '|', and MSH-2 declares '^' as the
        // component separator and '~' as the repetition separator. The MRN is placed into the SPR
        // query field.
        String message =
            "MSH|"
                + "^~\\&|"
                + "MOBILIZER|"
                + "PTKPR|"
                + "HPK|"
                + "KUMC|"
                + "|"
                + "|"
                + "ERQ"
                + '\r'
                + "SPR|"
                + "QUERY TAG|"
                + "T|"
                + "LCR-FLOWSHEET-UNLOAD|"
                + "@00010^"
                + mrn
                + "~@00011^MR~@00012^KUMC~@00050^LAB ALL~@00051^03012004"
                + '\r';

        return new SiemensMessage("LCR-FLOWSHEET-UNLOAD", -1L, message);
    }

    /**
     * This function generates a list to iterate over based on the args
     * Since this is simple, we just generate the patient list
     *
     * @param args any args for pagination
     * @returns a list to iterate over
     */
    public Iterator createIdIterator(BackendArgs args)
        throws PelteRoException
    {
        // One Patient per step; each one is passed as iterObj to createIdRequest and translate.
        return args.getPatientList().toArrayList().iterator();
    }

    private ReferenceDataValue findApproCode(
        ReferenceDataValueList referenceDataValueList,
        String abnFlg)
    {
        // A null name yields null, leaving the status unset.
        if (abnFlg == null)
            return null;

        for (Iterator iter = referenceDataValueList.iterator();
            iter.hasNext();
            )
        {
            ReferenceDataValue referenceDataValue =
                (ReferenceDataValue) iter.next();
            if (referenceDataValue.getName().equals(abnFlg))
                return referenceDataValue;
        }
        return null;
    }

	static Class componentListClass;
	static Class componentArgsClass;
    static Class getDataTaskClass;
    static Class referenceDataSetListClass;
    static Class referenceDataSetClass;
    static Class panelDefinitionHandlerClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turned into an Error, so handlers for PelteRoException do not catch a missing
            // class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
