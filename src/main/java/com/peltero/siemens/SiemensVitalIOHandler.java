/*
 * Converts a per-patient flowsheet reply made of HL7-style segments into vital-sign and
 * intake/output records and their definitions, and builds the query that asks for that reply.
 * createIdIterator yields one Patient per step; createIdRequest builds the query for that patient,
 * and translate splits the reply into two ZGX...ZGY blocks, ordered by the VitalFirst setting. IO
 * blocks pair each ZIX template with the ZPX rows that follow it, and vital blocks turn each ZTX
 * row into one or two Vital objects. Results are merged into the session token's lists and into
 * the static definition lists of the two definition handlers, always skipping ids that are already
 * present.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.SyncMarkList;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.duke.DukeBackend;
import com.peltero.siemens.hl7.HL7Message;
import com.peltero.siemens.hl7.Segment;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Acts as its own id-iterator creator, so the base handler gets both the patient iteration and
 * each patient's request from this class.
 */
public class SiemensVitalIOHandler
    extends SiemensHandler
    implements AbstractBackendHandler.IdIteratorCreator
{
    /**
     * Marks the start of a flowsheet block; findZGXSegStart matches it case-insensitively and the
     * block sublist includes it.
     */
    public static final String ZGX = "ZGX";
    /**
     * Marks the end of a block; the sublist stops just before it, so it is never processed.
     */
    public static final String ZGY = "ZGY";
    /**
     * Template segment: gives the item type, start date and three shift times, and is used by the
     * ZPX segments that follow it.
     */
    public static final String ZIX = "ZIX";
    /**
     * Per-day value segment: gives one value per shift, matched by position to the latest ZIX
     * template.
     */
    public static final String ZPX = "ZPX";
    /**
     * Vital-sign row: field 0 name, 2 value, 3 date, 4 time, 7 units, 9 rate.
     */
    private static final String ZTX = "ZTX";

    public static final String IO_CATEGORY = "IO";
    public static final String VITAL_CATEGORY = "Vital";
    /**
     * Codes returned by findCurrentType; any flowsheet name that is not the IO name counts as
     * VITAL_TYPE.
     */
    private static int IO_TYPE = 0;
    private static int VITAL_TYPE = 1;

    /**
     * Added by setTime to every shift time parsed from a ZIX template, so each IO record and its
     * sync id carry shift time plus 15 minutes.
     */
    public static final int TIME_ADJUSTMENT = 15; //minutes

    public SiemensVitalIOHandler()
        throws PelteRoException
    {
        // The VitalList class is looked up once through loadClass and cached in the static
        // vitalListClass for later instances.
        super("Vital", 50000,
              vitalListClass != null ? vitalListClass : (vitalListClass = loadClass("com.peltero.datamodel.VitalList")));
        setIdIteratorCreator(this);
    }

    /**
     * Handles one patient's reply: iterobj is the Patient from createIdIterator and response must
     * be a SiemensMessage. Segments are split into IO and vital blocks, each block becomes new
     * lists, and the lists are then merged into the session token and the shared definition
     * caches.
     */
    public void translate(BackendSession bsess,
                          BackendRequest request,
                          BackendResponse response,
                          PKList dataList,
                          BackendArgs args,
                          Object iterobj)
        throws PelteRoException
    {
        //self
        SemanticStack ss = bsess.getLog().getStack();
        //dummy
        SemanticStack sst = null;
        HL7Message message = ((SiemensMessage)response).getMessage();
        String patNum = ((Patient)iterobj).getPatientNumber();
        long patID = ((Patient)iterobj).getSyncId();
        //get add the segments
        sst = ss.start("Getting Segments PatNum :" + patNum);
        List allsegs = message.getSegments();
        List zlgsegs = message.getSegmentsByName(ZGX);
        // Count used only for the log entry; a null segment list is logged as 0.
        int i = allsegs != null ? allsegs.size() : 0;

        sst.end("Found "+i);
        // Without any ZGX segment there are no blocks to cut out, so nothing is added to the
        // token.
        if(allsegs == null || zlgsegs.size() == 0)
            return;
        //vital def list
        VitalDefinitionList vitalDefList;
        //vital list
        VitalList vitalList;
        //IO definition list
        IODefinitionList ioDefList;
        //IO List
        IOList ioList;
        List vitalSegs = null;
        List ioSegs = null;
        //Seperate out the IO and Vital Segs.
        if(SiemensBackend.VitalFirst.getValue()) {
            sst = ss.start("Get IO Segments");
            ioSegs = getIOSegments(allsegs,SiemensBackend.VitalFirst.getValue());
            sst.end("Got "+ioSegs.size());
            sst = ss.start("Get Vital Sign Segments");
            vitalSegs = getVitalSegments(allsegs,SiemensBackend.VitalFirst.getValue());
            sst.end("Got "+vitalSegs.size());
        }
        // Both calls get the same flag, so getVitalSegments and getIOSegments always take opposite
        // blocks: with VitalFirst false IO is the first ZGX...ZGY block and vitals the second, and
        // with it true the order is swapped.
        sst = ss.start("Get Vital Sign Segments");
        vitalSegs = getVitalSegments(allsegs,SiemensBackend.VitalFirst.getValue());
        sst.end("Got "+vitalSegs.size());
        sst = ss.start("Get IO Segments");
        ioSegs = getIOSegments(allsegs,SiemensBackend.VitalFirst.getValue());
        sst.end("Got "+ioSegs.size());

        sst = ss.start("Process IOs");

        // Fresh lists per call; duplicates against earlier patients or earlier loads are handled
        // only when merging into the token.
        ioDefList = new IODefinitionList();
        ioList = new IOList();
        SemanticStack ssk = sst.start("processIOSegs");
        processIOSegs(ioDefList,ioList,ioSegs,ssk,bsess,patID);
        ssk.end("ioList : " + ioList + " DefList : " + ioDefList);
        sst.end();

        sst = ss.start("Process Vitals");
        vitalDefList = new VitalDefinitionList();
        vitalList = new VitalList();
        ssk = sst.start("processVitalSegs");
        processVitalSegs(vitalDefList,vitalList,vitalSegs,ssk,bsess,patID);
        ssk.end("ioList : " + vitalList + " DefList : " + vitalDefList);
        //now update the token with all info
        SiemensTokenImpl token = (SiemensTokenImpl)bsess.getBackendToken();
        ssk = ss.start("Before Token "+
                       "Vitals :"+token.getVitalList().size()+
                       " VitalDef :"+token.getVitalDefList().size()+
                       " IO :"+token.getIoList().size()+
                       " IODef" + token.getIoDefList());
		ssk.end();

        updateToken(token, vitalList, vitalDefList, ioList, ioDefList);
        ssk = ss.start("After Token "+
                       "Vitals :"+token.getVitalList().size()+
                       " VitalDef :"+token.getVitalDefList().size()+
                       " IO :"+token.getIoList().size()+
                       " IODef" + token.getIoDefList());
		ssk.end();
        //also update the Inmemory lists.
        updateDefInHandler(vitalDefList,ioDefList);
        sst.end();
    }
    /**
     * Lazily loaded Class objects of the two definition handlers, used as locks in
     * updateDefInHandler.
     */
    private static Class vitalDefinitionHandlerClass,ioDefinitionHandlerClass;

    /**
     * Adds this reply's definitions to the static defs lists of the vital and IO definition
     * handlers. Each update runs while holding the handler's Class object, the same lock a static
     * synchronized method of that class takes, and rehash is called after the adds while that lock
     * is still held.
     */
    private void updateDefInHandler(VitalDefinitionList vitalDefList, IODefinitionList ioDefList) throws PelteRoException
    {
        synchronized(
            vitalDefinitionHandlerClass != null ? vitalDefinitionHandlerClass :
            (vitalDefinitionHandlerClass = loadClass("com.peltero.siemens.SiemensVitalDefinitionHandler"))) {
            SiemensVitalDefinitionHandler.defs.addAllIgnoreDuplicateIds(vitalDefList);
            SiemensVitalDefinitionHandler.defs.rehash();
        }
        synchronized(
            ioDefinitionHandlerClass != null ? ioDefinitionHandlerClass :
            (ioDefinitionHandlerClass = loadClass("com.peltero.siemens.SiemensIODefinitionHandler"))) {
            SiemensIODefinitionHandler.defs.addAllIgnoreDuplicateIds(ioDefList);
            SiemensIODefinitionHandler.defs.rehash();
        }
    }

    /**
     * Merges the four new lists into the token; entries whose id is already in a token list are
     * skipped, so reloading a patient does not duplicate records.
     */
    private void updateToken(SiemensTokenImpl token, VitalList vitalList,
                             VitalDefinitionList vitalDefList,
                             IOList ioList,
                             IODefinitionList ioDefList)
        throws PelteRoException
    {
        token.getVitalList().addAllIgnoreDuplicateIds(vitalList);
        token.getVitalDefList().addAllIgnoreDuplicateIds(vitalDefList);
        token.getIoList().addAllIgnoreDuplicateIds(ioList);
        token.getIoDefList().addAllIgnoreDuplicateIds(ioDefList);
    }

    /**
     * Builds one Vital per ZTX segment in the vital block. A blood-pressure row also adds a second
     * Vital straight into vitalList. Other segments, including the leading ZGX, are skipped by the
     * name check.
     */
    private void processVitalSegs(VitalDefinitionList  vitalDefList,
                                  VitalList vitalList,
                                  List ioSegs,
                                  SemanticStack ss,
                                  BackendSession bsess,
                                  long patID)
        throws PelteRoException
    {
        SemanticStack sst = ss.start("processVitalSegs");

        for(int i=0; i < ioSegs.size(); i++) {
            Segment segment = (Segment) ioSegs.get(i);
            //does this guy have the right name
            if(segment.getName().equals(ZTX)) {
                SemanticStack ssp = sst.start("Got ZTX seg");
                Vital currVital = createVitalforEntry(segment,bsess,patID,vitalDefList,ssp,vitalList);
                // The returned vital is added without a contains check; only the diastolic half of
                // a split row is checked.
                vitalList.add(currVital);
                ssp.end("Segment :"+segment.toMessage() + "Generated list "+vitalList.size());
            }
        }
        sst.end();
    }

    /**
     * Reads one ZTX row and fills a Vital, adding its definition to vitalDefList unless an equal
     * one is present. For a row named BP with value 120/80, the returned vital is "Systolic BP"
     * with 120 and a second vital "Diastolic BP" with 80 is put in vitalList here. Both share the
     * row's time and units.
     */
    private Vital createVitalforEntry(Segment segment,
                                      BackendSession bsess,
                                      long patID,
                                      VitalDefinitionList vitalDefList,
                                      SemanticStack ss,
                                      VitalList vitalList)
        throws PelteRoException
    {
        SemanticStack sst = ss.start("createVitalforEntry");
        String name = segment.getFieldString(0);
        String units = segment.getFieldString(7);
        String value = segment.getFieldString(2);
        //Date in [3] time in [4]
        PKTimestamp timeS = getVitalTime(segment);
        //rate = [9]
        String rate = segment.getFieldString(9);

        boolean needsSplit = needsSplit(name, value, ss);
        Vital vital = new Vital();
        if(!needsSplit) {
            long defId = createVital(vital, timeS, units, bsess, name, patID, value);
        VitalDefinition vd = createVitalDef(name, segment, defId);
        SemanticStack ssp = sst.start("Creating New Def");
            ssp.end("Name :"+name + " AbbrevName :"+vd.getAbbrevName()
                    + " id :" +defId);
        // Definitions are deduplicated with contains, so many rows for one vital name give a
        // single definition in the list.
        if(!vitalDefList.contains(vd)) {
            vitalDefList.add(vd);
        }
        } else {
            String systolicName = getSystolicName(name);
            String systolicValue = getSystolicValue(value);
            String diastolicName = getDiastolicName(name);
            String diastolicValue = getDiastolicValue(value);
            long defId = createVital(vital, timeS, units, bsess, systolicName, patID, systolicValue);
            VitalDefinition vd = createVitalDef(systolicName, segment, defId);
            SemanticStack ssp = sst.start("Creating New Def");
            ssp.end("Name :"+systolicName + " AbbrevName :"+vd.getAbbrevName()
                    + " id :" +defId);
            if(!vitalDefList.contains(vd)) {
                vitalDefList.add(vd);
            }
            // The diastolic half needs its own object: its sync id and event code come from its
            // own name, so it differs from the systolic one.
            Vital vital1 = new Vital();
            defId = createVital(vital1, timeS, units, bsess, diastolicName, patID, diastolicValue);

            vd = createVitalDef(diastolicName, segment, defId);
            ssp = sst.start("Creating New Def");
            ssp.end("Name :"+diastolicName + " AbbrevName :"+vd.getAbbrevName()
                    + " id :" +defId);
            if(!vitalDefList.contains(vd)) {
                vitalDefList.add(vd);
            }
            if(!vitalList.contains(vital1)) {
                vitalList.add(vital1);
            }
        }
        sst.end();
        return vital;
    }

    /**
     * Fills a Vital and returns the definition id that mapToId gives for the vital's name. The
     * sync id key is patient id, a dot, the name and the time in Cerner string form, so each
     * name-and-time pair per patient gets its own key. A null or empty value is stored as "0.0".
     */
    private long createVital(Vital vital, PKTimestamp timeS, String units, BackendSession bsess, String name, long patID, String value)
        throws PelteRoException
    {
        vital.setClinicalSignificantTime(timeS);
        vital.setUnits(units);
        vital.setSyncId(UniqueIdGenerator.getGlobalInstance().getUniqueId(bsess.getLog(),
                                                                          new VitalUniqueId(patID+"."+name+vital.getClinicalSignificantTime().toCernerString())));
        long defId = UniqueIdGenerator.getGlobalInstance().mapToId(
            bsess.getLog(), DukeBackend.remapType(new VitalDefinition()),name);
        vital.setPatientId(patID);
        vital.setEventCode(new EventCode(defId));
        if (value == null || value.length() == 0) { value = "0.0"; }
        vital.setValue(value);
        return defId;
    }

    /**
     * Name and abbreviated name are both the full vital name, such as "Systolic BP", and the
     * single event code carries the same id as the definition.
     */
    private VitalDefinition createVitalDef(String name, Segment segment, long defId) throws PelteRoInvalidIdException
    {
        VitalDefinition vd = new VitalDefinition();
        vd.setName(name);
        vd.setAbbrevName(name);
        vd.setId(defId);


        vd.addEventCode(new EventCode(defId));
        return vd;
    }

    /**
     * Builds the vital's clinical time from the ZTX date and time fields, with no shift offset,
     * unlike IO times.
     */
    private PKTimestamp getVitalTime(Segment segment)
        throws PelteRoException
    {
        try {
            String date = segment.getFieldString(3);
            String time = segment.getFieldString(4);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            // Date from field 3 and time from field 4 are concatenated and parsed as yyyyMMddHHmm.
            // A parse failure becomes a PelteRoException naming the segment.
            Date dt = sdf.parse(date + time);
            PKTimestamp pktS = PKTimestamp.newInstance();
            pktS.setTime(dt.getTime());
            return pktS;
        }
        catch(ParseException e) {
            throw new PelteRoException("Error Setting the time "+segment.toMessage());
        }
    }

    /**
     * Walks the IO block in order, so each ZPX row is read against the most recent ZIX template
     * before it. A ZPX row needs a ZIX earlier in the block, since list stays null until then.
     */
    private void processIOSegs(IODefinitionList defList,IOList ioList,
                               List ioSegs,
                               SemanticStack ss,
                               BackendSession bsess,
                               long patID)
        throws PelteRoException
    {
        SemanticStack sstk = ss.start("processIOSegs");
        List list = null;
        for(int i=0; i < ioSegs.size(); i++) {
            Segment segment = (Segment) ioSegs.get(i);
            SemanticStack sst = sstk.start("Process "+segment.toMessage());
            String segName = segment.getName();
            //If ZIX segment then it is the template else its newer stuff
            if(segName.equals(ZIX)) {
                SemanticStack ssp = sst.start("Got ZLX seg");
                list = createIOSTemplate(segment,ssp);
                ssp.end("Segment :"+segment.toMessage() + "Generated list "+list.size());
            } else if(segName.equals(ZPX)) {
                SemanticStack ssp = sst.start("Got ZPX seg");
                List actualIns = createIOSforDay(segment,bsess,patID,list,defList,ssp);
                ioList.addAll(actualIns);
                ssp.end();
            }
            sst.end();
        }
        sstk.end();
    }

    /**
     * Builds up to three IO records, one per shift, from a ZPX row. Field 2 is split on '~' into
     * at least three shift values, and shift i uses template i. A shift is used only when
     * SiemensPatientHandler.getComponents gives it more than one part; its second part is the
     * value. Shifts without a value are left out, so the list may hold zero to three records.
     */
    private List createIOSforDay(Segment segment,BackendSession bsess,long patID,
								 List ioTemplates,IODefinitionList defList,SemanticStack ss)
        throws PelteRoException
    {
        SemanticStack sst = ss.start("createIOSforDay");

        IO firstShift   = new IO();
        IO secondShift  = new IO();
        IO thirdShift   = new IO();
    	IODefinition def1,def2,def3;

        LinkedList list = new LinkedList();

        String type     = segment.getFieldString(0);
        String shiftsValue[]   = getComponents(segment.getFieldString(2));
        // Logs the first part of each of the three shift values; this needs at least three
        // '~'-separated entries in field 2.
        SemanticStack ssp =sst.start("Type :"+type
                                     +" Shift Values "
                                     + SiemensPatientHandler.getComponents(shiftsValue[0])[0] + " "
                                     + SiemensPatientHandler.getComponents(shiftsValue[1])[0] +" "
                                     + SiemensPatientHandler.getComponents(shiftsValue[2])[0]);
        ssp.end();

        ssp = sst.start("Start updateIO ");
        if((SiemensPatientHandler.getComponents(shiftsValue[0])).length > 1 && (SiemensPatientHandler.getComponents(shiftsValue[0])[1])!= null) {

            def1 = updateIO(bsess,firstShift,(IO)ioTemplates.get(0),SiemensPatientHandler.getComponents(shiftsValue[0])[1] ,type,patID, ssp);
            list.addLast(firstShift);
    		addedToDef(defList, def1);

        }
        if((SiemensPatientHandler.getComponents(shiftsValue[1])).length > 1 && (SiemensPatientHandler.getComponents(shiftsValue[1])[1])!= null)  {
            def2 = updateIO(bsess,secondShift,(IO)ioTemplates.get(1),SiemensPatientHandler.getComponents(shiftsValue[1])[1] ,type,patID, ssp);
            list.addLast(secondShift);
    		addedToDef(defList, def2);

        }
        if((SiemensPatientHandler.getComponents(shiftsValue[2])).length > 1 && (SiemensPatientHandler.getComponents(shiftsValue[2])[1])!= null)  {
            def3 = updateIO(bsess,thirdShift,(IO)ioTemplates.get(2),SiemensPatientHandler.getComponents(shiftsValue[2])[1] ,type,patID, ssp);
            list.addLast(thirdShift);
    		addedToDef(defList, def3);
        }
        ssp.end();
        sst.end();
        return list;
    }

	/**
	 * Adds the definition only when no equal one is already in the list.
	 */
	private void addedToDef(IODefinitionList defList, IODefinition def1) 
		throws PelteRoException
	{
		if(!defList.contains(def1)) {
			defList.add(def1);
		}
	}
	
	/**
	 * Fills one shift record from its template and returns a new IODefinition for it. The event
	 * number becomes template type, a dot and the ZPX type. Time comes from the template shift
	 * time. The definition id comes from mapToId keyed on that event number, and the record's
	 * event code and definition id both use it.
	 */
	private IODefinition updateIO(
		BackendSession bsess,
		IO firstShift,
		IO template,
		String value,
		String type,
		long patID,
		SemanticStack ss) throws PelteRoException
    {
        SemanticStack sst = ss.start("updateIO Value: "+value.trim());
        firstShift.setEventNumber(
			template.getEventNumber()+"."+type);
        // A value that BigDecimal cannot parse is stored as "0".
        firstShift.setValue(getValidValueForIO(value));
        firstShift.setClinicalSignificantTime(template.getClinicalSignificantTime());
        SemanticStack ssp = sst.start("Generate Id");
        // The sync id comes from patient id, event number and shift time. Reloading the same shift
        // yields the same id, so addAllIgnoreDuplicateIds drops the repeat.
        String id = patID+"."+firstShift.getEventNumber()+firstShift.getClinicalSignificantTime().toDateTimeString();
        ssp.end(id);
        firstShift.setSyncId(UniqueIdGenerator.getGlobalInstance().getUniqueId(bsess.getLog(),new IOUniqueId(id)));
        firstShift.setPatientId(patID);
        IODefinition idDefinition = new IODefinition();
        idDefinition.setCategory(IO_CATEGORY);
        // Name, such as the ZPX type, a space and the ZIX type; the abbreviated name is the same
        // string.
        idDefinition.setName(getName(type,template));
        // The action is taken from the template's event number, which is the ZIX type, so only a
        // ZIX type of INTAKE or OUTPUT gives a counted action.
        idDefinition.setAction(getActionFromString(template.getEventNumber()));
        idDefinition.setAbbrevName(getName(type,template));
        long defId = UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(),
                                   DukeBackend.remapType(new IODefinition()),
                                   firstShift.getEventNumber());
        idDefinition.setId(defId);
        idDefinition.addEventCode(new EventCode(defId));
        firstShift.setEventCode(new EventCode(defId));
        firstShift.setDefinitionId(defId);
        sst.end("defId :"+defId);
        return idDefinition;
    }

    private String getName(String type , IO template)
    {
        return type+" "+template.getEventNumber();

    }
    /**
     * Turns a ZIX row into three template IOs, in shift order. Field 0 is the type, field 1 the
     * start date, and field 4 the shift list split on '~'. Each shift's time is the first part
     * from SiemensPatientHandler.getComponents, appended to the start date. The row must hold at
     * least three shifts, and only the first three are used.
     */
    private List createIOSTemplate(Segment segment,SemanticStack ssp)
        throws PelteRoException
    {
        SemanticStack sst = ssp.start("createIOSTemplate");
        //get list of ios obj
        IO firstShift   = new IO();
        IO secondShift  = new IO();
        IO thirdShift   = new IO();
        //Just copy them to the list
        String type     = segment.getFieldString(0);
        String startDate= segment.getFieldString(1);
        String shiftStr   = segment.getFieldString(4);
        String shifts[]	   = getComponents(shiftStr);
        SemanticStack ssk = sst.start("Type :"+type+" startDate :"
                                      +startDate +" shiftStr :"
                                      + shiftStr +" Times :"+SiemensPatientHandler.getComponents(shifts[0])[0]+" "
                                      + SiemensPatientHandler.getComponents(shifts[1])[0]+ " "
                                      + SiemensPatientHandler.getComponents(shifts[2])[0]);
        ssk.end();
        setTime(firstShift,startDate+SiemensPatientHandler.getComponents(shifts[0])[0]);
        setTime(secondShift,startDate+SiemensPatientHandler.getComponents(shifts[1])[0]);
        setTime(thirdShift,startDate+SiemensPatientHandler.getComponents(shifts[2])[0]);
        firstShift.setEventNumber(type);
        secondShift.setEventNumber(type);
        thirdShift.setEventNumber(type);

        LinkedList list = new LinkedList();

        list.addLast(firstShift);
        list.addLast(secondShift);
        list.addLast(thirdShift);
        sst.end();
        return list;
    }

    /**
     * Parses the joined date and time as yyyyMMddHHmm and adds TIME_ADJUSTMENT minutes; a shift
     * time of 0700 becomes 07:15 on the start date. A value that cannot be parsed throws a
     * PelteRoException containing the string.
     */
    private void setTime(IO firstShift, String dateTimeStr)
        throws PelteRoException
    {
        try {
            //      CCYYMMDDHHMM
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            Date dt = sdf.parse(dateTimeStr);
            Calendar cal  = Calendar.getInstance();
            cal.setTime(dt);
            //adjust for the date
            cal.add(Calendar.MINUTE,TIME_ADJUSTMENT);
            PKTimestamp pktS = PKTimestamp.newInstance();
            pktS.setTime(cal.getTime().getTime());
            firstShift.setClinicalSignificantTime(pktS);
        }
        catch(ParseException e) {
            throw new PelteRoException("Error Setting the time "+dateTimeStr);
        }
    }


    /**
     * Returns the IO block: the first ZGX...ZGY block when vitals are not first, otherwise the
     * block starting at the first ZGX found after the first ZGY. With segments ZGX, ZIX, ZPX, ZGY,
     * ZGX, ZTX, ZGY at positions 0 to 6, the blocks are 0 to 2 and 4 to 5.
     */
    private List getIOSegments(List allsegs,boolean isVitalFirst)
        throws PelteRoException
    {
        if(!isVitalFirst) {
            int IOStart = findZGXSegStart(allsegs,0);
            int IOEnd   = findZGXSegEnd(allsegs,IOStart);
            return getSubList(IOStart,IOEnd,allsegs);
        } else {
            // The second block's search starts at the first ZGY from the list start, found even if
            // no ZGX comes before it.
            int ioend     = findZGXSegEnd(allsegs,0);
            int vitalStart= findZGXSegStart(allsegs,ioend);
            int vitalEnd  = findZGXSegEnd(allsegs,vitalStart);
            return getSubList(vitalStart,vitalEnd,allsegs);
        }
    }

    /**
     * Mirror of getIOSegments: it picks the other of the two blocks for the same flag.
     */
    private List getVitalSegments(List allsegs,boolean isVitalFirst)
        throws PelteRoException
    {
        if(!isVitalFirst) {
            int ioend     = findZGXSegEnd(allsegs,0);
            int vitalStart= findZGXSegStart(allsegs,ioend);
            int vitalEnd  = findZGXSegEnd(allsegs,vitalStart);
            return getSubList(vitalStart,vitalEnd,allsegs);
        } else {
            int IOStart = findZGXSegStart(allsegs,0);
            int IOEnd   = findZGXSegEnd(allsegs,IOStart);
            return getSubList(IOStart,IOEnd,allsegs);
        }
    }

    /**
     * Copies segments from start inclusive to end exclusive, so the ZGX is kept and the ZGY is
     * dropped. A -1 bound gives an empty list, and end equal to start also gives an empty list.
     */
    private List getSubList(int vitalStart, int vitalEnd, List allsegs)
    {

        LinkedList returnList = new LinkedList();
        if(vitalStart == -1 || vitalEnd == -1) {
            return returnList;
        }
        for(int i = vitalStart; i < vitalEnd; i++) {
            Segment segment = (Segment)allsegs.get(i);
            returnList.addLast(segment);
        }
        return returnList;
    }


    /**
     * Index of the first ZGX at or after start, or -1 if there is none.
     */
    private int findZGXSegStart(List allSegs, int start)
        throws PelteRoException
    {
        //find the ZGX starting index
        for(int i = start; i < allSegs.size(); i++) {
            Segment seg = (Segment)allSegs.get(i);
            if(seg.getName().equalsIgnoreCase(ZGX)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first ZGY at or after start, or -1 if start is -1 or there is none. A ZGY at
     * index start itself counts.
     */
    private int findZGXSegEnd(List allSegs, int start)
        throws PelteRoException
    {
        //find the ending ZGY index
        //Get the starting point
        if(start == -1)
            return -1;
        for(int i = start; i < allSegs.size(); i++) {
            Segment seg = (Segment)allSegs.get(i);
            if(seg.getName().equalsIgnoreCase(ZGY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Classifies a ZGX header by its field 0: it returns IO_TYPE only if that field matches the
     * configured IO flowsheet name. Both the vital flowsheet name and any other name give
     * VITAL_TYPE, and a non-ZGX segment throws.
     */
    public int findCurrentType(Segment seg)
        throws PelteRoException
    {
        if(seg.getName().equals(ZGX)) {
            String typeStr = seg.getFieldString(0);
            if(typeStr.equalsIgnoreCase(SiemensBackend.IOFlowSheetName.getValue())) {
                return IO_TYPE;
            } else if(typeStr.equalsIgnoreCase(SiemensBackend.VitalFlowSheetName.getValue())) {
                return VITAL_TYPE;
            }
            return VITAL_TYPE;
        } else {
            throw new PelteRoException("Current Type can not be determined This is not a ZLG segment"+seg.toMessage());
        }
    }

    /**
     * Builds the flowsheet query for one patient. The start date and time come from the patient's
     * sync mark, found by the patient's id and moved back 10 minutes. With no mark, the start is
     * the end of today minus the VitalDaysData preference in days, so a value of 3 asks for
     * roughly the last three days. The date is formatted MMddyy and the time HHmm.
     */
    public BackendRequest createIdRequest(BackendSession bsess,
                                          BackendArgs args,
                                          Object iterObj)
        throws PelteRoException
    {
        String patientNumber = ((Patient)iterObj).getPatientNumber();
        SyncMarkList syncMarkList = ((BackendArgsDef.ClinicalEventArgs)args).syncMarkList;
        SyncMark sm = null;
        if (syncMarkList != null) {
            sm = syncMarkList.getSyncMarkById(((Patient)iterObj).getId());
            if (sm != null)
                // subtracting 10 min from the synch mark
                sm.getTime().add(Calendar.MINUTE, -10);
        }

        int daysData = bsess.getSession().getUser()
            .getMergedPreferenceList()
            .getIntPreference("VitalDaysData");
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DATE, -daysData);
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
        SimpleDateFormat sdfHHMM = new SimpleDateFormat("HHmm");
        String stringPast = sdf.format(past);
        String stringPastTime = sdfHHMM.format(past);
        String syncMarkDate = (sm == null ? stringPast : sdf.format(sm.getTime()));
        String syncMarkTime = (sm == null ? stringPastTime : sdfHHMM.format(sm.getTime()));
        // Segments end in carriage returns. The SPR segment carries the query tag, the patient
        // number and the start date and time as '~'-separated name^value pairs; the start time is
        // also appended after the MSH header.
        String message = "MSH|^~\\@|"
            +"MOBILIZER"
            +"|SENDR|HPK|SITEA|CCYYMMDDHHMM||ERQ|YYMMDDHHMM001|D|2.3"
            +syncMarkTime
            +"\r"
            +"SPR|QUERY TAG|T|COR-FLOWSHEET-UNLOAD|PT-NO^"
            +patientNumber
            +"~YR-PATHWAY-DSPLY-IND^VIO"
            +"~RE-BDATE^"+syncMarkDate
            +"~RE-BTIME^"+syncMarkTime
            +"\r";
        return new SiemensMessage("VITAL AND IO",-1L,message);
    }

    /**
     * One step per patient in the argument's patient list; each Patient is later passed as iterObj
     * to createIdRequest and translate.
     */
    public Iterator createIdIterator(BackendArgs args) throws PelteRoException
    {
        return args.getPatientList().toArrayList().iterator();
    }

    /**
     * Splits on '~' with StringTokenizer, which drops empty tokens: "a~~b" gives [a, b]. When
     * there are no tokens, as for "" or "~", the result is a one-element array holding the
     * original text, so callers always get at least one element.
     */
    public static String[] getComponents(String text)
    {
        //get a stringTokenizer with tokens seperated by ~ and
        StringTokenizer st = new StringTokenizer(text,"~");
        if(st.countTokens() > 0) {
            String retStr[] = new String[st.countTokens()];
            int i = 0;
            while(st.hasMoreElements()) {
                String s = (String)st.nextElement();
                retStr[i]=s;
                i++;
            }
            return retStr;
        } else {
            String retStr[] = new String[1];
            retStr[0] = text;
            return retStr;
        }
    }

    /**
     * Returns the trimmed input if BigDecimal can parse it, such as " 250 " giving "250" or
     * "1.5E3" kept as is. Null or any other text gives "0".
     */
    private String getValidValueForIO(String input)
    {
        if(input != null) {
            String trimmed = input.trim();
            try {
                BigDecimal valBig = new BigDecimal(trimmed);
                return trimmed;
            } catch(Exception e) {
                return "0";
            }
        } else {
            return "0";
        }

    }

    /**
     * Maps INTAKE or OUTPUT, ignoring case and surrounding spaces, to the matching IODefinition
     * action; null and all other text map to ACTION_IGNORE. Each lookup is also printed to
     * standard output.
     */
    private int getActionFromString(String action)
    {
        int retInt = IODefinition.ACTION_IGNORE;
        if(action != null) {
            if(action.trim().equalsIgnoreCase("INTAKE")) {
                retInt = IODefinition.ACTION_INTAKE;
            } else if(action.trim().equalsIgnoreCase("OUTPUT")) {
                retInt = IODefinition.ACTION_OUTPUT;
            } else {
                retInt = IODefinition.ACTION_IGNORE;
            }
        } else {
            retInt = IODefinition.ACTION_IGNORE;
        }
        System.out.println("Try Getting Action for :"+action+ ": action "+retInt);
        return retInt;
    }

    /**
     * A row is split only if its name starts with BP, in any case, and its value contains '/';
     * "BP" with "120" stays a single vital.
     */
    private boolean needsSplit(String name, String value, SemanticStack sst)
    {
        if(name.toUpperCase().startsWith("BP") && (value.indexOf('/') != -1)) {
            SemanticStack ssk = sst.start("Try Spliting");
            ssk.end(name+" value "+value);
            return true;
        }
        return false;
    }

    private String getSystolicName(String name)
    {
        return("Systolic " + name);
    }

    private String getDiastolicName(String name)
    {
        return("Diastolic " + name);
    }

    /**
     * Text before the first '/', so "120/80" gives "120".
     */
    private String getSystolicValue(String value)
    {
        int i = value.indexOf("/");
        if(i != -1) {
            return value.substring(0,i);
        } else {
            return value;
        }
    }

    /**
     * Text after the first '/', so "120/80/x" gives "80/x".
     */
    private String getDiastolicValue(String value)
    {
        int i = value.indexOf("/");
        if(i != -1) {
            return value.substring(i+1);
        } else {
            return value;
        }
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so it can be
     * used inside the constructor's super call and synchronized expressions without a try block.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className); 
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Cached VitalList class for the constructor; it stays null until the first instance is built.
     */
    static Class vitalListClass;
    /**
     * Serializable wrapper for the key string passed to getUniqueId for IO records; vital keys use
     * VitalUniqueId, a separate class.
     */
    static class IOUniqueId implements Serializable
    {
        String privateStr;
        public IOUniqueId(String privateStr) {
            this.privateStr = privateStr;
        }
        public String getPrivateStr() {
            return privateStr;
        }
    }

    /**
     * Serializable wrapper for the key string passed to getUniqueId for vital records, built in
     * createVital from patient id, name and time.
     */
    static class VitalUniqueId implements Serializable
    {
        String privateStr;
        public VitalUniqueId(String privateStr) {
            this.privateStr = privateStr;
        }
        public String getPrivateStr() {
            return privateStr;
        }
    }
}
