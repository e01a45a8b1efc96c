package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.monaco.jbr.JbrCodeSet;
import com.peltero.monaco.jbr.JbrCodeSetAlias;
import com.peltero.utils.Logic;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Reports the whole COMPONENT_CODES code set as a single root definition, giving one sync key for
 * the whole set instead of one per code.
 */
public class ComponentDefinitionIdHandler extends MonacoHandler implements MonoExec
{
    private ComponentDefinitionList results = new ComponentDefinitionList();

    public ComponentDefinitionIdHandler(BackendSession bsess)
    {
        super(bsess);
    }

    @java.lang.Override
    public void execCallBack(Session hsess, SemanticStack ss) throws PelteRoException, HibernateException
    {
        // Get the code set for the component codes
        JbrCodeSetAlias codeSetAlias = (JbrCodeSetAlias)hsess.get(JbrCodeSetAlias.class, "COMPONENT_CODES");
        // Without the alias no root is added and the list stays empty.
        if (codeSetAlias != null) {
            JbrCodeSet codeSet = codeSetAlias.getCodeSet();

            // Pretend that the code set is the sole component definition - and configure it such that its sync key is its version.
            ComponentDefinition root = new ComponentDefinition();
            Logic.assertTrue(codeSet != null);
            // The root's id is the code set's own id, not the id of any code in it.
            root.setId(codeSet.getId());
            root.setName(codeSet.getName());
            root.setSyncKey(String.valueOf(codeSet.getVersion()));
            root.setAbbrevName("PKROOT"); // abbrev must be 'PKROOT' (case-sensitive)
            results.add(root);
        }
    }

    public ComponentDefinitionList fetch(SemanticStack ss) throws PelteRoException
    {
        exec(this, ss);
        return results;
    }
}
