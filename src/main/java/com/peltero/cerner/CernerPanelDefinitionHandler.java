/*
 * Fetches panel definitions and their component definitions from a Cerner event-set hierarchy and
 * turns the XML replies into object lists. The id and detail requests both put the configured
 * event set name into the same request path. translate parses each reply into a panel list and a
 * component list and remaps their names and parent ids through CernerNameMap. It then attaches
 * each panel's components to that panel and appends the components to a list held by the args that
 * all calls share, under a lock.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CernerPanelDefinitionHandler extends CernerHandler implements
        BackendIdHandler, BackendDetailHandler {

    /**
     * Read from configuration when the handler is constructed; both request builders write this
     * same value into the request.
     */
    protected String eventSetName = Configuration.AppLabKeeperEventSet.getValue();

    /**
     * Remaps panel definitions by name only; panels have no parent, so the parent id is always 0
     * and setParentId does nothing.
     */
    private static final CernerNameMap.Adapter panelDefinitionAdapter = new CernerNameMap.Adapter() {
        public String getName(PKSyncObject obj) throws PelteRoException {
            return ((PanelDefinition)obj).getName();
        }

        public long getParentId(PKSyncObject obj) throws PelteRoException {
            return 0L;
        }

        public void setParentId(PKSyncObject obj, long id) throws PelteRoException {
        }
    };

    /**
     * Exposes only a component's panel definition id, read and written, so that the id is remapped
     * through the "PanelDefinition" map; getName returns null because naming is handled by
     * componentDefinitionAdapter.
     */
    private static final CernerNameMap.Adapter componentDefinitionParentAdapter = new CernerNameMap.Adapter() {
        public String getName(PKSyncObject obj) throws PelteRoException {
            return null;
        }

        public long getParentId(PKSyncObject obj) throws PelteRoException {
            return ((ComponentDefinition)obj).getPanelDefinitionId();
        }

        public void setParentId(PKSyncObject obj, long id) throws PelteRoException {
            ((ComponentDefinition)obj).setPanelDefinitionId(id);
        }
    };

    private static final CernerNameMap.Adapter componentDefinitionAdapter = new CernerNameMap.Adapter() {
        public String getName(PKSyncObject obj) throws PelteRoException {
            return ((ComponentDefinition)obj).getName();
        }

        public long getParentId(PKSyncObject obj) throws PelteRoException {
            return 0L;
        }

        public void setParentId(PKSyncObject obj, long id) throws PelteRoException {
        }
    };

    public CernerPanelDefinitionHandler() throws PelteRoException {
        super("PanelDefinition", 5000, PanelDefinitionList.class);
        // These two property names are the same ones passed to getBasicRequest by createIdRequest
        // and createDetailRequest.
        this.setXsltPropertyNames(1L, "ReadPelteRoEventSetHierarchyKey");
        this.setXsltPropertyNames(2L, "ReadPelteRoEventSetHierarchy");
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
            throws PelteRoException {
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchyKey");
        // The id request is narrowed only by event set name; args and iterobj play no part beyond
        // getBasicRequest.
        request.setExistingPathValue(getEventSetPath(), eventSetName);
        return request;
    }

    /**
     * Protected, so a subclass can override the path that both request builders fill in.
     */
    protected String getEventSetPath() {
        return "Payload/EventSet/Name";
    }

    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterobj, SemanticStack ss)
            throws PelteRoException {
        // The idlist is not used, so the detail request asks for the same event set hierarchy as
        // the id request rather than for specific ids.
        BackendRequest request = getBasicRequest(bsess, args, "ReadPelteRoEventSetHierarchy");
        request.setExistingPathValue(getEventSetPath(), eventSetName);
        return request;
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs bargs, Object iterobj)
            throws PelteRoException {
        BackendArgsDef.PanelDefinitionArgs args = (BackendArgsDef.PanelDefinitionArgs) bargs;
        // Id and detail calls collect components into different shared lists on the args, so
        // results of the two phases stay apart.
        final ComponentDefinitionList cdsMerged = args.isIdRequest() ? args.componentDefIdResult : args.componentDefResult;
        // process each reply separately to keep the linkage between PanelDefinition and ComponentDefinition
        ComponentDefinitionList cds = new ComponentDefinitionList(); // this is where the data from a single call is stored
        PanelDefinitionList pds = (PanelDefinitionList) list;
        processReply(bsess, request, response, pds, cds);
        // post-merge data from this call into the shared arg list
        synchronized (cdsMerged) {
            // Only the merge is locked; parsing fills the local list first, so concurrent
            // translate calls on the same args hold the lock only briefly.
            cdsMerged.addAll(cds);
        }
    }

    private void processReply(BackendSession bsess, BackendRequest request, BackendResponse response,
                                    PanelDefinitionList pdResults, ComponentDefinitionList cdResults)
            throws PelteRoException {
        CernerXmlStatusValidator validator = CernerXmlStatusValidator.getInstance(true);
        Log log = bsess.getLog();
        // The status check runs before any parsing of the response element.
        validator.validate(log, request, response, 1L);
        // first is PanelDefinition
        Element responseElem = response.getElement();
        XmlToObjectConverter conv = createConverter(bsess, converterPathname("PanelDefinition.xml"));
        
        PanelDefinitionList pds = (PanelDefinitionList) conv.generatePKList(request.getString(), responseElem, true, false, this);
        // next is ComponentDefinition
        conv = createConverter(bsess, converterPathname("ComponentDefinition.xml"));
        // Both converters read the same response element, so one reply yields both panels and
        // components.
        ComponentDefinitionList cds = (ComponentDefinitionList) conv.generatePKList(request.getString(), responseElem, true, false, this);
        CernerNameMap.remap(panelDefinitionAdapter, "PanelDefinition", pds);
        // Component parent ids go through the same "PanelDefinition" map as the panel ids above,
        // so the links still match after remapping.
        CernerNameMap.remap(componentDefinitionParentAdapter, "PanelDefinition", cds);
        CernerNameMap.remap(componentDefinitionAdapter, "ComponentDefinition", cds);
        Iterator iter = pds.iterator();
        while ( iter.hasNext() ) {
            PanelDefinition pd = (PanelDefinition) iter.next();
            // The lookup is keyed by the already remapped panel id, which is why the remap calls
            // must come before this loop.
            ComponentDefinitionList filledCds = cds.getComponentDefinitionList(pd.getId());
            pd.setDefinitionList(filledCds);
        }
        // move data over to "return" args
        pdResults.addAll(pds);
        // pdResults is the caller's list from translate, while cdResults is the per-call list that
        // translate later merges into the shared one.
        cdResults.addAll(cds);
    }

}
