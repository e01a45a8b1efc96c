/*
 * Fetches vital definitions from Cerner one configured event set name at a time, in an id phase
 * and a detail phase. The id phase iterates over the configured names and sends a hierarchy-key
 * request for each. The detail phase sends a full hierarchy request for the single definition in
 * the id list. translate turns each reply into VitalDefinition objects and remaps them through
 * CernerNameMap under IDNAMESPACE. For detail replies it also removes the entry named after the
 * requested set.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.utils.ArrayIterator;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.Iterator;

class CernerVitalDefinitionHandler extends CernerHandler implements
        BackendIdHandler, BackendDetailHandler,
        AbstractBackendHandler.IdIteratorCreator {
    /**
     * Read once per handler instance from configuration; each entry drives one id request through
     * createIdIterator.
     */
    private String[] eventSetNames = Configuration.AppVitalsKeeperVitalsEventSet.getValue();
    
    // id namespace used when remapping vital definition names
    static final String IDNAMESPACE = "VitalIODefinition";
    
    /**
     * The list class is loaded on first construction and cached in the static field, so later
     * instances skip the Class.forName lookup.
     */
    public CernerVitalDefinitionHandler() throws PelteRoException {
        super("VitalDefinition", 1, 
                (vitalDefinitionListClass != null) ? vitalDefinitionListClass 
                        : (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList")));
        
        setIdIteratorCreator(this);
    }

    /**
     * Gives CernerNameMap a definition's name for remapping; every definition reports parent id 0
     * and ignores parent updates.
     */
    private static final CernerNameMap.Adapter VitalDefinitionAdapter = new CernerNameMap.Adapter() {
        public String getName(PKSyncObject obj) throws PelteRoException {
            return ((VitalDefinition) obj).getName();
        }
        public long getParentId(PKSyncObject obj) throws PelteRoException {
            return 0;
        }

        public void setParentId(PKSyncObject obj, long id) throws PelteRoException {
            // Nothing to do, no top level event set.
        }
    };

    /**
     * Each element of the iterator is passed as iterobj to createIdRequest, so the cast to String
     * there relies on these being the configured names.
     */
    public Iterator createIdIterator(BackendArgs args) throws PelteRoException {
        return new ArrayIterator(eventSetNames);
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchyKey");
        request.setExistingPathValue("Payload/EventSet/Name", (String)iterobj);
        return request;
    }

    /**
     * The list being detailed must be the very object passed as the iteration object, and
     * extractEventSetName then requires it to hold exactly one definition.
     */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idList, Object iterobj, SemanticStack ss) throws PelteRoException {
        Logic.assertTrue(idList == iterobj);
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
        String eventSetName = extractEventSetName((PKList) iterobj);
        request.setExistingPathValue("Payload/EventSet/Name", eventSetName);
        return request;
    }

    private String extractEventSetName(PKList idList) {
        Logic.assertTrue(idList.size() == 1);
        VitalDefinition def = (VitalDefinition) idList.iterator().next();
        return def.getName();
    }

    /**
     * The reply to the detail request contains the requested set itself; its name is re-read from
     * iterobj to find it after remapping, and a missing entry fails with
     * PelteRoInvalidObjectException rather than leaving the list unchanged.
     */
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
        defaultTranslator(bsess, request, response, "VitalDefinition.xml", list, true);
        CernerNameMap.remap(VitalDefinitionAdapter, IDNAMESPACE, list);
        if (args.isDetailRequest()) {
            // Remove the root event set (the one with the same name as requested). Cerner gives this to us
            // for some reason, and we don't need it.
            VitalDefinitionList defList = (VitalDefinitionList)list;
            String eventSetName = extractEventSetName((PKList) iterobj);
            VitalDefinition root = (VitalDefinition) defList.getDefinitionByName(eventSetName);
            if (root == null) {
                throw new PelteRoInvalidObjectException("No root event set");
            }
            defList.remove(root);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an error so it can be used inside the
     * constructor's super call.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class vitalDefinitionListClass;
}
