/*
 * Builds and translates backend requests for clinical component events in one of two modes, fixed
 * when the handler is created by the AppLabKeeperSyncMarks setting. Without sync marks,
 * createIdRequest asks for event keys for the given patients over a date window, and
 * createDetailRequest fetches the listed events by their mapped backend ids. In that mode
 * translate converts the reply through DukeComponent.xml, and postTranslate then fills in local
 * event code, patient and status ids. With sync marks, no id request is built, and the detail
 * request and translation go through the inherited sync-mark support, keyed by the configured
 * event set.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.QueryDefinition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

    public class DukeComponentHandler extends SyncMarkHandler implements 
                BackendIdHandler, BackendDetailHandler {
    	/**
    	 * Set once in the constructor and read by createIdRequest, createDetailRequest and
    	 * translate, so changing the setting later does not affect a handler that already exists.
    	 */
    	private boolean useSyncMark;  
    	
        /**
         * Shared mutable formatter that gives only the date part; getIdRequest clones it before
         * use, because SimpleDateFormat instances must not be used by several threads at once.
         */
        public static SimpleDateFormat dfpkHackDate = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Appended to the formatted to-date so the window ends at the last millisecond of that
         * day, at a fixed -05:00 offset.
         */
        public static String paddingString = "T23:59:59.999-05:00";
        /**
         * Appended to the formatted from-date so the window starts at midnight of that day, at the
         * same fixed offset.
         */
        public static String paddingToString = "T00:00:00.0000-05:00";
        
        public DukeComponentHandler() throws PelteRoException {
            super("Component", 500, ComponentList.class, 
                  new QueryDefinition("DukeComponent.xml"));
            // Must run after the super call, because it calls an inherited setter on the parent
            // state.
            initForSyncMark();
        }
        private void initForSyncMark()
        {
        	useSyncMark = getUsingSyncMarks();
            if(useSyncMark)
            {
            	//syncmark handler supports returning less details then pklist.
            	setReturnEmptyDetailsForMissingIds(false);
            }
        }
        
        public BackendRequest createIdRequest(BackendSession bsess, BackendArgs bargs, Object iterobj) throws PelteRoException {
        	if(useSyncMark)
        	{
        		// In sync-mark mode no id request is built.
        		return null;
        	}
        	else
        	{
        		return getIdRequest(bargs, bsess);
        	}
        }
        
        /**
         * Only the date part of past is formatted, so its end-of-day time is dropped. For example,
         * with daysData 7 and today being day D, From is day D minus 7 at T00:00:00.0000-05:00,
         * and To is day D at T23:59:59.999-05:00.
         */
        private BackendRequest getIdRequest(BackendArgs bargs, BackendSession bsess) throws PelteRoException {
            BackendArgsDef.ClinicalEventArgs args = (BackendArgsDef.ClinicalEventArgs)bargs;
            // Fails early when the patient list is absent, before size() is called on it.
            XmlHandler.nullCheck(bargs.getPatientList(), "patientlist");
            
            PKTimestamp past = PKTimestamp.generateEndOfToday();
            past.add(Calendar.DATE, -args.daysData);
            
            // Add a check on patient count
            if (bargs.getPatientList().size() == 0 || args.maxInstances == 0)
                return null;
            
            // Reaching here means there is at least one patient and maxInstances is not 0; an
            // empty patient list or a cap of 0 gives a null request.
            BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoClinicalEventKey");
            
            // Add in the important ids since we know them.  
            if (args.importantIds != null) {
                // Each important id is a Component whose local id is mapped back to the backend
                // string id through the global UniqueIdGenerator, keyed by the remapped type.
                DukeBackend.addListWithIdMap(request, bsess, args.importantIds, 
                                                    "getClinicalIdListRequest",
                                                    "Payload/EventIds/EventId", LOG_AND_CONTINUE,
                                                    new DukeBackend.ValueFinder() {
                    public String getValue(PKSyncObject obj) throws PelteRoException {
                        return UniqueIdGenerator.getGlobalInstance().mapToString(
                                   bsess.getLog(), DukeBackend.remapType(obj), 
                                   ((Component)obj).getId() );                        
                    }
                }, this );                                                    
            }            
            
            // Patients are always added, mapped the same way from their local ids.
            DukeBackend.addListWithIdMap(request, bsess, bargs.getPatientList(), 
                                                        "getClinicalIdListRequest",
                                                        "Payload/PersonIds/PersonId", LOG_AND_CONTINUE,
                                                        new DukeBackend.ValueFinder() {
                public String getValue(PKSyncObject obj) throws PelteRoException {
                    return UniqueIdGenerator.getGlobalInstance().mapToString(
                            bsess.getLog(), DukeBackend.remapType(obj),
                            ((Patient)obj).getId() );
                }
            }, this );
            
            SimpleDateFormat dateFormat = (SimpleDateFormat) dfpkHackDate.clone();
            request.setExistingPathValue("Payload/FromDateTime", dateFormat.format(past) + paddingToString);                        
            request.setExistingPathValue("Payload/ToDateTime",   dateFormat.format(new Date()) + paddingString);
                                                                                
            String eventSetName = Configuration.AppLabKeeperEventSet.getValue();
            request.setExistingPathValue("Payload/EventSets/EventSet", eventSetName);
            
            // A negative maxInstances leaves this element as the request template has it; 0 never
            // gets here because it returned null above.
            if (args.maxInstances > 0) {
                request.setExistingPathValue("Payload/MaximumNumberOfEventsPerEventCode", 
                                             String.valueOf(args.maxInstances));
            }
            
            return request;
        }
        
        /**
         * The sync-mark path passes the configured event set name both as the only entry in the
         * set array and as the root name, and it does not use idlist.
         */
        public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, 
        		PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
        	if(useSyncMark)
        	{
        		 return createSyncMarkRequest(bsess, args, 
        				 new String[]{Configuration.AppLabKeeperEventSet.getValue()}, Configuration.AppLabKeeperEventSet.getValue());
        	}
        	else
        	{
        		return getDetailsRequest(bsess, args, idlist);
        	}
        }
        /**
         * Each Component in the chunk has its local id mapped back to its backend string id for
         * Payload/EventIds/EventId.
         */
        private BackendRequest getDetailsRequest(BackendSession bsess, BackendArgs args, 
                    PKList idlist) throws PelteRoException {
        	 BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoClinicalEvents");
             DukeBackend.addListWithIdMap(request, bsess, idlist, "getClinicalListRequest", 
                                            "Payload/EventIds/EventId", LOG_AND_CONTINUE, 
                                            new DukeBackend.ValueFinder() {
                 public String getValue(PKSyncObject obj) throws PelteRoException {
                     
                     return UniqueIdGenerator.getGlobalInstance().mapToString(
                             bsess.getLog(), DukeBackend.remapType(obj), 
                             ((Component)obj).getId() );
                 }
             }, this);                                
             
             return request;
        }

        /**
         * Picks the same branch as the request builders because all of them read useSyncMark, so
         * the reply shape matches the request.
         */
        public void translate(BackendSession bsess, BackendRequest request,
                BackendResponse response, PKList list,
                BackendArgs args, Object iterobj)  throws PelteRoException {
        	if(useSyncMark)
        	{
        		translateSyMark(bsess, (BackendArgsDef.ClinicalEventArgs)args, request, 
                        response, list, Configuration.AppLabKeeperEventSet.getValue());
        	}
        	else
        	{
        		translateDetails(bsess, request, response, list, args);
        	}
        }
        
        /**
         * After the inherited sync-mark translation, the list's cacheable flag is cleared.
         */
        private void translateSyMark(BackendSession bsess, BackendArgsDef.ClinicalEventArgs args, BackendRequest request, 
        		BackendResponse response, PKList list, String eventSetRoot) throws PelteRoException {
        	translateSyncMark( bsess, args, request, response, list, eventSetRoot);
        	list.setCacheable(false);
        }
        /**
         * Uses a new DukeComponent.xml query definition on each call; args must be
         * ClinicalEventArgs, or the cast in the postTranslate call fails.
         */
        private void translateDetails( BackendSession bsess, BackendRequest request, 
        		BackendResponse response,
                PKList list, BackendArgs args) throws PelteRoException {
        
            checkAndTranslate(bsess, request, response, 
                              new QueryDefinition("DukeComponent.xml"), true, 1, 0L, list);
           postTranslate((BackendArgsDef.ClinicalEventArgs)args, list, bsess);
        }
        

        /**
         * Acts only on detail requests. For each Component it maps the event code's definition
         * code to a local id under the ComponentDefinition type and maps the patient number to a
         * local patient id. It also sets the normal and completed status sync ids to 3 and 5 when
         * their id is 0. The new ComponentDefinition and Patient are used only to choose the remap
         * type.
         */
        void postTranslate(BackendArgsDef.ClinicalEventArgs args, PKList list, BackendSession bsess) throws PelteRoException {
        	System.out.println("Calling postTranslate!!");
            if (args.isDetailRequest()) {
                ComponentList cList = (ComponentList) list;
                ComponentDefinition pk= new ComponentDefinition();
                Patient pat = new Patient();
                for (int i=0; i<list.size(); i++) {
                    Component co = (Component) cList.getObjectByIndex(i);
                    EventCode ec = co.getEventCode();
                    ec.setId(UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(),
                            DukeBackend.remapType(pk), ec.getDefinitionCode() ));
                    System.out.println("Component Id " + co.getId() + " Event Code " + ec.getDefinitionCode() + " ID generated " + ec.getId());
                    
                    co.setPatientId( UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(),
                            DukeBackend.remapType(pat), co.getPatientNumber() ) );
                    
                    if(co.getNormalStatus().getIdNoException() == 0L)
                    	co.getNormalStatus().setSyncId(3L);
                    if(co.getCompletedStatus().getIdNoException() == 0L)
                    	co.getCompletedStatus().setSyncId(5L);
                }
            }
        }

		/**
		 * Ids are resolved from mnemonics only when the running backend is named Duke and the
		 * object has no id yet (0).
		 */
		public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
			if (Mobilizer.getInstance().getBackendName().equals("Duke")) {
                if (o.getIdNoException() == 0L) {
                    DukeBackend.mapMnemonicsToIds(log, o);
                }
            }
		}
		
		/**
		 * Reads the AppLabKeeperSyncMarks setting; initForSyncMark calls it while the constructor
		 * runs.
		 */
		public boolean getUsingSyncMarks()
		{
   		 	return Configuration.AppLabKeeperSyncMarks.getValue() ? true: false;
		}
    }
