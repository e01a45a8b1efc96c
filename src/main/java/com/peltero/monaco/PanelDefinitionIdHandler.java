/*
 * Looks up the code set behind the "LAB_CODES" alias and returns one root PanelDefinition for the
 * set itself, not for its codes. The entry carries the set's id, name and version, and the fixed
 * abbreviation "PKROOT". fetch runs exec with this handler as callback and returns the field that
 * the callback filled.
 */
package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.monaco.jbr.JbrCodeSet;
import com.peltero.monaco.jbr.JbrCodeSetAlias;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class PanelDefinitionIdHandler extends MonacoHandler implements MonoExec {

    private PanelDefinitionList results = new PanelDefinitionList();

        
    public PanelDefinitionIdHandler (BackendSession bsess) {
        super (bsess);
    }
    
    public void execCallBack (Session hsess, SemanticStack ss) 
        throws PelteRoException, HibernateException
    {
        JbrCodeSetAlias codeSetAlias = 
            (JbrCodeSetAlias) hsess.get(JbrCodeSetAlias.class, "LAB_CODES");

        // A missing alias yields an empty list rather than an error.
        if (codeSetAlias != null) {
            JbrCodeSet codeSet = codeSetAlias.getCodeSet();
            
            PanelDefinition root = new PanelDefinition();
            root.setId(codeSet.getId());

            root.setName(codeSet.getName());
            // The version string acts as the sync key, so it changes whenever the code set's
            // version changes.
            root.setSyncKey(String.valueOf(codeSet.getVersion()));
            root.setAbbrevName("PKROOT");

            results.add(root);
        }


    }
 
        
    public PanelDefinitionList fetch(SemanticStack ss) throws PelteRoException {
        exec(this, ss);
        return results;
    }

}
