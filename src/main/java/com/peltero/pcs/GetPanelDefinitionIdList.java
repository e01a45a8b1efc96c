package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// do we really need this key list -- couldn't we just get all the details in one call?
public class GetPanelDefinitionIdList extends PcsHandler implements PcsExec {

    GetPanelDefinitionIdList(PcsBackend backend) {
        super(backend);
    }

    private PanelDefinitionList results; 

    /** 
     * PCS deals with the eventCodes that are included in a panel.
     * PelteRo deals with the panel itself.
     * But, some eventCodes are shared between panels and there's no
     * unique id for the panel, so duplicate names are skipped.
     */
    public void execCallBack(SemanticStack ss) throws PelteRoException {  

        // Panel responses are the ones GetPanelList cached in the session cookie; null means none
        // were cached, and the result is an empty list.
        PcsCookie backendCookie = (PcsCookie) backend.getSession().
                getBackendCookie();  
        List elList = backendCookie.getPanelResponses();

        if (elList == null) { 
            results = new PanelDefinitionList();
            return;
        }

        List protoList = new ArrayList();
        protoList = getListFromElements(elList, "PanelDefinitionIdList", 
            protoList, "PCSECProxyPD.xml", true);
        System.out.println("MARVIN: Number of panel defs: " + protoList.size());

        Set usedCodes = new HashSet();
        results = new PanelDefinitionList();
        Iterator i = protoList.iterator();
        while (i.hasNext()) { 
            ECProxy proto = (ECProxy) i.next();
            PanelDefinition pd = new PanelDefinition();
            // The proxy name is the key for removing duplicates. The first proxy with a name wins,
            // and later ones with that name are dropped even if their display text differs.
            if (usedCodes.contains(proto.getName())) { 
                continue; 
            }
            
            // The id is the proxy name mapped as an EventCode mnemonic. The class is loaded on
            // first use and kept in the static field.
            pd.setId(
                PcsBackend.mapMnemonicForType(log, eventCodeClass == null ? (eventCodeClass = loadClass("com.peltero.datamodel.EventCode")) : eventCodeClass, proto.getName()));
            pd.setName(proto.getDisplay());
            // The abbreviated name is always the same as the display name.
            pd.setAbbrevName(pd.getName());
            results.add(pd);
            usedCodes.add(proto.getName());
        }
        System.out.println("MARVIN: returning: " + results);
    }

    public PanelDefinitionList exec(SemanticStack ss) throws PelteRoException { 
        PcsHandler.exec(this, ss); 
        return results;
    }

    // convenience
    static Class loadClass(String className) {
        try { 
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) { 
            // A missing class is rethrown as an unchecked Error, so callers need no checked
            // exception.
            throw new NoClassDefFoundError(cnfe.getMessage()); 
        }
    }
    static Class eventCodeClass; 
}
