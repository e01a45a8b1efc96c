/*
 * Turns the codes in the code set reached through the "LAB_CODES" alias into PanelDefinition
 * entries. fetch passes this handler to exec, which supplies a Hibernate session to execCallBack.
 * execCallBack does the lookup and appends to the results field, and fetch then returns that
 * field. The list is never cleared, so a second fetch on the same handler appends the codes again.
 */
package com.peltero.monaco;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.monaco.jbr.JbrCode;
import com.peltero.monaco.jbr.JbrCodeSet;
import com.peltero.monaco.jbr.JbrCodeSetAlias;

import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class PanelDefinitionDataHandler extends MonacoHandler implements MonoExec {

    /**
     * Filled by execCallBack and returned as-is by fetch, so it is shared between the two calls.
     */
    private PanelDefinitionList results = new PanelDefinitionList();

        
    public PanelDefinitionDataHandler (BackendSession bsess) {
        super (bsess);
    }
    
    public void execCallBack (Session hsess, SemanticStack ss) 
        throws PelteRoException, HibernateException
    {
        JbrCodeSetAlias codeSetAlias = 
            (JbrCodeSetAlias) hsess.get(JbrCodeSetAlias.class, "LAB_CODES");

        // An unknown alias leaves results empty instead of raising an error.
        if (codeSetAlias != null) {
            JbrCodeSet codeSet = codeSetAlias.getCodeSet();
            Iterator iter = codeSet.getValues().iterator();
            while (iter.hasNext()) {
                JbrCode code = (JbrCode) iter.next();
                PanelDefinition def = new PanelDefinition();
                def.setId(code.getId());

                String name = code.getName();
                def.setName(name);
                // Every definition gets the same sync key, the code set's version as text, so a
                // new version changes all keys at once.
                def.setSyncKey(String.valueOf(codeSet.getVersion()));
                def.setAbbrevName(code.getName());

                results.add(def);
            }
        }
    }
 
    /**
     * Buckets a name by its uppercased first letter: "melon" gives 'M', which is below 'N', so
     * "G-M". Null, empty, characters below 'A' and characters above 'Z' give null.
     */
    private String toCategory(String name) {
        if (name == null || name.length() == 0)
            return null;
        char c = Character.toUpperCase(name.charAt(0));
        
        if (c < 'A') 
            return null;
        else if (c < 'G')
            return "A-F";
        else if (c < 'N')
            return "G-M";
        else if (c < 'T')
            return "N-S";
        else if (c <= 'Z')
            return "T-Z";
        else 
            return null;
    }
        
    /**
     * Returns the accumulated list after exec has driven execCallBack.
     */
    public PanelDefinitionList fetch(SemanticStack ss) throws PelteRoException {
        exec(this, ss);
        return results;
    }

}
