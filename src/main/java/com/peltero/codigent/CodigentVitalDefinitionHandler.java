/*
 * Loads vital-sign definitions from the backend's event-set hierarchy. createIdRequest asks for
 * the hierarchy under the configured vitals event set. translate drops the hierarchy entries ahead
 * of the root entry, converts the rest through VitalDefinition.xml and names any unnamed
 * definitions. It then replaces the root definition with a generated diastolic blood pressure
 * definition and renames the "Blood Pressure:" definition to systolic. The root name comes from
 * configuration twice: once into eventSetName at construction, and again on each getEventSetRoot
 * call.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.cerner.CernerHandler;
import com.peltero.cerner.CernerNameMap;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKClinicalEventSetDefinition;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

class CodigentVitalDefinitionHandler extends CernerHandler implements BackendIdHandler {

    static final String IDNAMESPACE = "VitalIODefinition";
    /**
     * Read once per instance at construction; an empty configured array throws there.
     */
    private String eventSetName = Configuration.AppVitalsKeeperVitalsEventSet.getValue()[0];
    /**
     * Id used both for the generated diastolic definition and for its single event code.
     */
    public static final long MAGIC_BLOOD_Diastolic_id = 999999L;
    
    /**
     * Reports each definition's name, gives every definition a parent id of 0 and ignores parent
     * updates, so definitions appear without parents. The casts require VitalDefinition objects.
     */
    private static final CernerNameMap.Adapter VitalDefinitionAdapter = new CernerNameMap.Adapter() {
        public String getName(PKSyncObject eventSetDef) throws PelteRoException {
            return ((VitalDefinition)eventSetDef).getName();
        }
        public long getParentId(PKSyncObject eventSetDef) throws PelteRoException {
            return 0;
        }
        public void setParentId(PKSyncObject eventSetDef, long id) throws PelteRoException { }
    };
	static Class vitalDefinitionListClass;

    public CodigentVitalDefinitionHandler() throws PelteRoException {
        // The list class is loaded by name on first construction and reused afterwards.
        super("VitalDefinition", 1, vitalDefinitionListClass == null ? (vitalDefinitionListClass = classForName("com.peltero.datamodel.VitalDefinitionList")) : vitalDefinitionListClass);
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
        // Requests the hierarchy for the single event set named by eventSetName.
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
        request.setExistingPathValue("Payload/EventSets/EventSet/Name", eventSetName);
        return request;
    }

    /**
     * Reads configuration on every call, so it can differ from eventSetName if the configuration
     * changes after construction.
     */
    public String getEventSetRoot() {
        return Configuration.AppVitalsKeeperVitalsEventSet.getValue()[0];
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
        Element rootElement = response.getElement();
        // The Vector is gathered before any removal, and removing a node from the DOM does not
        // change the Vector, so the loop below can remove as it goes.
        Vector elements = DOMHelper.getElements(rootElement, "Payload/EventSetHierarchy/EventSet");
        Element parentElement = DOMHelper.getElement(rootElement, "Payload/EventSetHierarchy");

        Iterator iter = elements.iterator();
        boolean found = false;
        // Removes each EventSet sibling until the first one named after the root and keeps that
        // one and all after it. For example, with A, Vitals, B and root "Vitals", only A goes.
        // With no match, every one is removed and the error below is thrown.
        while (iter.hasNext()) {
            Element element = (Element)iter.next();
            String str = DOMHelper.getElementValue(element, "Name");
            if (str != null && str.equals(getEventSetRoot())) {
                found = true;
                break;
            }
            parentElement.removeChild(element);
        }
        if ( !found ) {
            throw new PelteRoException("Can not find "+getEventSetRoot()+" element in the hierarchy response "+DOMHelper.element2String(response.getElement()));
        }
        XmlToObjectConverter xmlConverter = createConverter(bsess, converterPathname("VitalDefinition.xml"));
        VitalDefinitionList tempVitalDefListList = (VitalDefinitionList)xmlConverter.generatePKList(request.getString(), rootElement, true, true, this);
        
        iter = tempVitalDefListList.iterator();
        while ( iter.hasNext() ) {
            VitalDefinition definition = (VitalDefinition)iter.next();
            // A null or empty name becomes "Unknown " plus the id, e.g. id 42 gives "Unknown 42",
            // which is also used as the abbreviation.
            if (definition.getName() != null && definition.getName().length() != 0) continue;
            definition.setName("Unknown "+definition.getId());
            definition.setAbbrevName(definition.getName());
        }
        
        iter = tempVitalDefListList.iterator();
        while (iter.hasNext()) {
            VitalDefinition definition = (VitalDefinition)iter.next();
        }
        // replace the root with a magic diastolic blood pressure definition
        
        list.addAll(tempVitalDefListList);
        // The cast holds because the handler's list class is VitalDefinitionList.
        VitalDefinitionList defList = (VitalDefinitionList)list;
        // The lookup uses eventSetName; without that definition the whole translation fails with
        // PelteRoInvalidObjectException.
        VitalDefinition root = (VitalDefinition)defList.getDefinitionByName(eventSetName);
        if ( root != null ) {
            defList.remove(root);
            // The generated definition sorts last with order 9999, has sync key "1" and carries
            // one event code whose id is its own.
            VitalDefinition vitalDef = new VitalDefinition();
            vitalDef.setId(MAGIC_BLOOD_Diastolic_id);
            vitalDef.setName("Diastolic Blood Pressure");
            vitalDef.setAbbrevName(vitalDef.getName());
            vitalDef.setSortOrder(9999);
            vitalDef.setSyncKey("1");
            EventCode ec = new EventCode();
            ec.setId(vitalDef.getId());
            vitalDef.addEventCode(ec);
            // Finds the first definition whose trimmed name equals "Blood Pressure:" ignoring
            // case, so " blood pressure: " matches but "Blood Pressure" without the colon does
            // not.
            VitalDefinition vd = (VitalDefinition)defList.getMatchObject(new PKSyncObjectList.Match() {
                                     public boolean match(PKSyncObject obj) {
                                         String name = ((PKClinicalEventSetDefinition)obj).getName();
                                         if ( name != null ) {
                                             return name.trim().equalsIgnoreCase("Blood Pressure:");
                                         }
                                         return false;
                                     }
                                 });
            // Renamed in place when found; if none matches, the diastolic definition is still
            // added.
            if ( vd != null ) {
                vd.setName("Systolic Blood Pressure");
                vd.setAbbrevName(vd.getName());
            }

            // Added only after the search, so the match cannot return the generated definition.
            defList.add(vitalDef);
        } else {
            throw new PelteRoInvalidObjectException("No root event set");
        }
    }
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the class can be loaded inside the
     * super call.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
