/*
 * Builds one component definition for each code in the code set that the alias COMPONENT_CODES
 * points to. fetch runs execCallBack through MonacoHandler.exec, which opens a Hibernate session
 * for the callback and closes it afterwards, then returns the list that the callback filled. The
 * results list is never cleared, so a second fetch on the same instance returns the entries of
 * both runs.
 */
package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.EventCode;
import com.peltero.monaco.jbr.JbrCode;
import com.peltero.monaco.jbr.JbrCodeSet;
import com.peltero.monaco.jbr.JbrCodeSetAlias;

import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class ComponentDefinitionDataHandler extends MonacoHandler implements MonoExec
{
    private ComponentDefinitionList results = new ComponentDefinitionList();

    public ComponentDefinitionDataHandler(BackendSession bsess)
    {
        super(bsess);
    }

    @java.lang.Override
    public void execCallBack(Session hsess, SemanticStack ss) throws PelteRoException, HibernateException
    {
        // Get the code set for the component codes
        JbrCodeSetAlias codeSetAlias = (JbrCodeSetAlias)hsess.get(JbrCodeSetAlias.class, "COMPONENT_CODES");
        // A missing alias is not an error; the result simply stays empty.
        if (codeSetAlias != null) {
            JbrCodeSet codeSet = codeSetAlias.getCodeSet();
            for (Iterator iter = codeSet.getValues().iterator(); iter.hasNext();) {
                JbrCode code = (JbrCode)iter.next();
                ComponentDefinition def = new ComponentDefinition();
                def.setId(code.getId());
                def.setName(code.getName());
                // Every definition takes the code set's version as its sync key, so a new version
                // of the set changes the key of all of them at once.
                def.setSyncKey(String.valueOf(codeSet.getVersion()));
                // The abbreviated name just repeats the code's name.
                def.setAbbrevName(code.getName());
                // Each definition gets exactly one event code, whose id equals the definition's
                // id, which is the code's id.
                def.addEventCode(new EventCode(def.getId()));
                results.add(def);
            }

        }
    }

    public ComponentDefinitionList fetch(SemanticStack ss) throws PelteRoException
    {
        exec(this, ss);
        return results;
    }
}
