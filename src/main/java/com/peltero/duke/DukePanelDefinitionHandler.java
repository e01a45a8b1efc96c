/*
 * Loads panel definitions and their component definitions from the event set hierarchy named by
 * the AppLabKeeperEventSet setting. The id request and the detail request both target that one
 * event set and differ only in the request name. For detail replies, processReply converts panels
 * through DukePanelDefinition.xml and builds component definitions from primitive EventSet
 * elements. For id replies it builds one fixed-id panel and one component that carry the sync key,
 * and each panel then gets its matching component list. Panels fill the caller's list, and
 * component definitions are appended under a lock to a list held in the args.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.utils.Configuration;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

    /**
     * Handler implementation for panel definition.
     */

    public class DukePanelDefinitionHandler extends CernerHandler implements
                BackendIdHandler, BackendDetailHandler {
            
        /**
         * Read once when the handler is created; both requests and the objects built for id
         * replies use this name.
         */
        protected String eventSetName = Configuration.AppLabKeeperEventSet.getValue();
        
        public DukePanelDefinitionHandler() throws PelteRoException {
            super("PanelDefinition", 5000, PanelDefinitionList.class);
        }
        
        public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, 
                                              Object iterobj) throws PelteRoException {
            BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchyKey");
            request.setExistingPathValue(getEventSetPath(), eventSetName);
            return request;
        }
        
        /**
         * Path where both requests write the event set name; subclasses may override it.
         */
        protected String getEventSetPath() {
            return "Payload/EventSet/Name";
        }
        
        public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, 
                 PKList idlist, Object iterobj, 
                 SemanticStack ss) 
                   throws PelteRoException {            
            BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
            request.setExistingPathValue(getEventSetPath(), eventSetName);
            return request;
        }

        public void translate(BackendSession bsess, BackendRequest request, 
                 BackendResponse response, PKList list, BackendArgs bargs,
                 Object iterobj) throws PelteRoException { 
            
            // Args must be PanelDefinitionArgs. Component results go back through its
            // componentDefIdResult or componentDefResult list, not through list.
            BackendArgsDef.PanelDefinitionArgs args = (BackendArgsDef.PanelDefinitionArgs) bargs;
            
            ComponentDefinitionList cdsMerged;
            if (args.isIdRequest())
                cdsMerged = args.componentDefIdResult;
            else
                cdsMerged = args.componentDefResult;
            
            ComponentDefinitionList cds = new ComponentDefinitionList();
            PanelDefinitionList pds = (PanelDefinitionList)list;
            processReply(bsess, request, response, pds, cds, args);
            // Replies are first processed into a private list, and only the append is locked, so
            // concurrent translate calls sharing one args list do not interleave their writes to
            // it.
            synchronized (cdsMerged) {
                cdsMerged.addAll(cds);
            }
        }
            
        private void processReply(BackendSession bsess,
                                    BackendRequest request, BackendResponse response,
                                    PanelDefinitionList pdResults, ComponentDefinitionList cdResults, BackendArgs args) 
            throws PelteRoException {
            
            CernerXmlStatusValidator validator = CernerXmlStatusValidator.getInstance(true);
            Log log = bsess.getLog();
            // The reply status is validated before any of its content is read.
            validator.validate(log, request, response, 1L);
            Element responseElem = response.getElement();
                                                       
            PanelDefinitionList pds;
            ComponentDefinitionList cds = null;
            // For detail replies, panels come from the mapping file and component definitions from
            // genCompDef; both lists get the hierarchy key when it is present.
            if (args.isDetailRequest()) {
                XmlToObjectConverter conv = createConverter(bsess, converterPathname("DukePanelDefinition.xml"));
                pds = (PanelDefinitionList)conv.generatePKList(request.getString(),
                                        responseElem, false, false, this);
                cds = genCompDef(responseElem, bsess);
                String key = DOMHelper.getElementValue(responseElem, "Payload/EventSetHierarchy/Key");
                log.debugln(Log.BACKEND, 4, "Panel Def Data List.Key " + key);
                setKeyToTheList(pds, key);
                setKeyToTheList(cds, key);
            }
            else { 
                // create a dummy object to get the key for Sync
                String syncKey = DOMHelper.getElementValue(responseElem, "Payload/EventSetHierarchy/Key");
                // An id reply yields one PanelDefinition with id 100 and one ComponentDefinition
                // with id 101 that points at panel 100. Both are named after the event set and
                // hold the reply's key, so the sync key is recorded for the id pass.
                PanelDefinition pd = new PanelDefinition();
                pd.setSyncKey(syncKey);
                log.debugln(Log.BACKEND, 4, "Panel Def Id List.Key " + syncKey);
                pd.setId(100L);
                pd.setName(eventSetName);
                pds = new PanelDefinitionList();
                pds.add(pd);
                ComponentDefinition cd = new ComponentDefinition();       
                cd.setSyncKey(syncKey);
                cd.setId(101L);
                cd.setPanelDefinitionId(100L);
                cd.setName(eventSetName);
                cds = new ComponentDefinitionList();
                cds.add(cd);
            }
                             
            log.debugln(Log.BACKEND, 4, "PanelDefList.size " + pds.size());
            log.debugln(Log.BACKEND, 4, "Comp DefList.size " + cds.size());
            
            //  process the event set hierarchy
             for (Iterator iter = pds.iterator(); iter.hasNext();)
            {
                PanelDefinition pd = (PanelDefinition) iter.next();
                
                // Attaches to each panel the component definitions whose panel id matches it; in
                // the id case, component 101 attaches to panel 100.
                ComponentDefinitionList filledCds = cds.getComponentDefinitionList(pd.getId());
                pd.setDefinitionList(filledCds);
            }
            pdResults.addAll(pds);
            cdResults.addAll(cds);
        }
         
        /**
         * A null key leaves existing sync keys unchanged.
         */
        private void setKeyToTheList(PKSyncObjectList pds, String key)
        {
            if(key != null)
            {
                for (Iterator iter = pds.iterator(); iter.hasNext();)
                {
                    PKSyncObject object = (PKSyncObject) iter.next();
                    object.setSyncKey(key);
                }
            }
        }
        
        /**
         * Walks every EventSet element at any depth in the reply and keeps only those whose
         * Primitive text parses as true. Boolean.valueOf ignores case, so "TRUE" counts, but "1"
         * or any other text does not.
         */
        private ComponentDefinitionList genCompDef(Element responseElem, BackendSession bsess) throws PelteRoException {
            String primitive;
            ComponentDefinitionList cds = new ComponentDefinitionList();
            PanelDefinition pd = new PanelDefinition();
            NodeList nList = responseElem.getElementsByTagName("EventSet");
            for (int i = 0; i < nList.getLength(); i++) {
                Element elem = (Element) nList.item(i);
                primitive = DOMHelper.getElementValue(elem, "Primitive");
                Boolean p = Boolean.valueOf(primitive);
                if (p.booleanValue() ) {
                    ComponentDefinition cd = new ComponentDefinition();
                    String elementValue = DOMHelper.getElementValue(elem, "Value");
                    // The backend Value is mapped to a local id under the ComponentDefinition
                    // type. ParentValue is mapped under the PanelDefinition type, chosen through
                    // the empty pd above, which gives the id of the owning panel.
                    cd.setId( UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(),
                            DukeBackend.remapType(cd), elementValue ) );
                    cd.setName(DOMHelper.getElementValue(elem, "Name"));
                    cd.setAbbrevName(DOMHelper.getElementValue(elem, "Display"));
                    // CollatingSequence must be integer text; otherwise parseInt throws
                    // NumberFormatException and the whole reply fails.
                    cd.setSortOrder(Integer.parseInt(DOMHelper.getElementValue(elem, "CollatingSequence")));
                    cd.setPanelDefinitionId( UniqueIdGenerator.getGlobalInstance().mapToId(bsess.getLog(),
                            DukeBackend.remapType(pd), DOMHelper.getElementValue(elem, "ParentValue") ) );
                    // Add the event code to it
                    cd.addEventCode(new EventCode(cd.getId())); 
                    // Each kept definition gets one EventCode with its own id. Only the first
                    // definition that the list's contains check treats as equal is kept; later
                    // ones are printed to standard output and dropped.
                    if(!cds.contains(cd)) {
                        cds.add(cd);
                    } else {
                        System.out.println("Duplicate Id found !!! ComponentDef Id " + cd.getId() + " BE Id " + elementValue);
                    }
                }                
            }
            return cds;
        }
        
        /**
         * Follows the component handler's rule: ids are resolved from mnemonics only on the Duke
         * backend and only for objects whose id is 0.
         */
        public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
            if (Mobilizer.getInstance().getBackendName().equals("Duke")) {
                if (o.getIdNoException() == 0L) {
                    DukeBackend.mapMnemonicsToIds(log, o);
                }
            }
        }
    }
