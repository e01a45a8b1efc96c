/*
 * Fetches numeric lab panel details for given panel ids and stores the raw reply and a component
 * map in the session's PcsCookie. As reply objects are mapped, fixupObjectBeforeAddingToPKList
 * records each Component's id by event number. execCallBack first gets the element list; only on a
 * Success status does it save the list and the map to the cookie and then build the PanelList from
 * that list. With no ids, it resets the cookie's panel responses to an empty list.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPanelList extends PcsKeyedHandler implements XmlOperation, PcsExec {

    private final PanelList idList;
    private PanelList results; 
    /**
     * Filled during fixup and handed to the cookie, so it holds the components seen in this
     * handler's reply. A repeated event number keeps the last id.
     */
    private final Map componentMap = new HashMap();

    public GetPanelList(PcsBackend backend, PanelList idList) {
        super(backend);
        this.idList = idList;
    }

    public PKList getIdList() {
        return idList;
    }

    public String getQueryFileName() {
        return "PCSPanel.xml";
    }

    public PKList createPKList() {
        return new PanelList();
    }

    /**
     * Collect component ids by event number, and remember them in a map.
     */
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject object) 
        throws PelteRoException {
        super.fixupObjectBeforeAddingToPKList(log, object);
        if (object instanceof Component) {
            Component c = (Component) object;
            // The id is read after the base fixup, so the map holds whatever id that step leaves
            // on the component.
            componentMap.put(c.getEventNumber(), new Long(c.getId()));
        }
    }

    public String createXmlRequest(List ids, int start, int end) throws PelteRoException {
        SimpleXmlBuilder xml = makeEmptyXmlRequest("GetNumericLabResults");

        // first compile query and address list
        xml.start("PanelMnemonics");
        for (int i = start; i < end; i++) {
            Panel panelId = (Panel) ids.get(i);
            xml.addTextElement("PanelMnemonic", 
                UniqueIdGenerator.getGlobalInstance().mapToString(log,
                PcsBackend.getRemapTypeForObject(panelId), panelId.getId()));
        }
        xml.end();

        xml.end(); 
        return xml.toString();
    }

    public void execCallBack(SemanticStack ss) throws PelteRoException {
        // get both keys and details
        if (idList.size() > 0) { 
            List elList = 
                getElementListForXmlRequest("PanelList", this, ss);
            // Any other status leaves the cookie untouched and results null, which becomes an
            // empty list below.
            if (status.equals("Success")) { 
                PcsCookie backendCookie = (PcsCookie) backend.getSession().
                    getBackendCookie();  
                backendCookie.setPanelResponses(elList);
                backendCookie.setComponentMap(componentMap);
                results = (PanelList) 
                    getListFromElements(elList, "PanelList", this, true);
            }
        }
        else { 
            // always kill the cookie 
            PcsCookie backendCookie = (PcsCookie) backend.getSession().
                getBackendCookie();  
            // An empty list rather than null, so later readers of the panel responses find no
            // entries.
            backendCookie.setPanelResponses(new ArrayList());
            backendCookie.setComponentMap(componentMap);
        }
        if (results == null) { 
            results = (PanelList) createPKList();
        }
    }

    public PanelList exec(SemanticStack ss) throws PelteRoException {
        PcsHandler.exec(this, ss);
        return results;
    }
}
