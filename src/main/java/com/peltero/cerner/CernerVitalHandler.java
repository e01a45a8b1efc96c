/*
 * Fetches vitals from Cerner through the sync-mark support of CernerSyncMarkHandler, using only a
 * detail phase. The detail iterator splits the work into chunks, each pairing one configured event
 * set name with a group of patients, sized by getChunkingSize(). Each chunk becomes one sync-mark
 * request. The reply to that request is translated with the chunk's event set name, and the
 * resulting list is marked not cacheable.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

/**
 * Cerner backend handler class for vitals.
 */

class CernerVitalHandler extends CernerSyncMarkHandler implements BackendIdHandler, BackendDetailHandler, AbstractBackendHandler.DetailIteratorCreator {
    /** list containg all the eventset names*/
    private String[] eventSetNames = null;
    
    /** Constructor */
    public CernerVitalHandler() throws PelteRoException {
        // The vital list class is loaded on first construction and kept in the static field for
        // later instances.
        super("Vital", 1, 
                (vitalListClass != null) ? vitalListClass 
                        : (vitalListClass = loadClass("com.peltero.datamodel.VitalList")), 
                new QueryDefinition("Vital.xml"));
        
        setReturnEmptyDetailsForMissingIds(false);
        // Same configured event set names as the vital definition handler; each one yields its own
        // chunks.
        eventSetNames = Configuration.AppVitalsKeeperVitalsEventSet.getValue();
    }
    
    /** calls super.translatesync method to translate and sets the cachable variable to false */
    public void translate(BackendSession bsess, BackendRequest request,BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
        // Only detail replies are translated. Here args must be ClinicalEventArgs and iterobj an
        // EventSetPatientChunk, or the casts throw ClassCastException.
        if(args.isDetailRequest()) {
            String eventSetName = ((EventSetPatientChunk)iterobj).eventSetName;
            super.translateSyncMark(bsess, (BackendArgsDef.ClinicalEventArgs)args, request, response, list, eventSetName, iterobj );
            list.setCacheable(false); // vitals are not cached
        }
    }
    
    /** no id request is needed for vitals */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj) throws PelteRoException {
        return null;
    }
    
    /**calls super.createsyncmark method to create the request for sync mark */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss)  throws PelteRoException {
        // iterObj is one element from createDetailIterator, so it carries both the event set name
        // and the patients for this request.
        EventSetPatientChunk chunk = (EventSetPatientChunk)iterObj;
        String eventSetName = chunk.eventSetName;
        PatientList patients = chunk.patients;
        return super.createSyncMarkRequest(bsess, args, eventSetName, patients);
    }
    
    /** createsdetaliterator through super's method of create event set patient chunck iterator */
    public Iterator createDetailIterator(BackendSession bess, BackendArgs args, PKList idlist) throws PelteRoException {
        return createEventSetPatientChunkIterator(args, eventSetNames, getChunkingSize());
    }
    
    static Class vitalListClass;
    /**
     * Turns the checked ClassNotFoundException into an error so it can be called inside the
     * constructor's super call.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
