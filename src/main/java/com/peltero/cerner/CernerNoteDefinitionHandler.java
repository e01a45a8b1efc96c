package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.NoteDefinition;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Event set handler for note definitions. The root event sets come from AppNoteEventSetRoot.
 */
public class CernerNoteDefinitionHandler extends CernerEventSetHandler
{
    static Class noteDefinitionListClass;
    
    public CernerNoteDefinitionHandler() throws PelteRoException
    {
        super("NoteDefinition",
            (noteDefinitionListClass == null) ?
                (noteDefinitionListClass = 
                    classForName("com.peltero.datamodel.NoteDefinitionList"))
                : noteDefinitionListClass,
				"NoteDefinition.xml");
    }
    
    /**
     * On detail requests, drops the top-level definitions (parentId 0) and lifts their direct
     * children to the top. It then lets collapseAndInsertRoot add a root back. Id requests pass
     * through unchanged. Example: root 10 has children 11 and 12, and 13 sits under 11. Afterwards
     * 11 and 12 have parentId 0, and 13 still points to 11.
     */
    protected void translated(BackendSession bsess, BackendArgs args, PKList l)
        throws PelteRoException
    {
        // Removes the root definitions and promotes their children to roots.
        EventSetList outList = (EventSetList)l;
        if (args.isDetailRequest())
        {
            ArrayList roots = new ArrayList();
            // Find all elements with parentId = 0 (root), check that they are not
            // primitive, and put them in a separate list.
            for (Iterator iter = outList.iterator(); iter.hasNext(); )
            {
                NoteDefinition def = (NoteDefinition)iter.next();
                long parentId = def.getParentId();
                if (parentId == 0)
                {
                    // A root definition must not be primitive; the assertion fails otherwise.
                    Logic.assertTrue(!def.getPrimitive());
                    roots.add(def);
                    // Get rid of these from def list.
                    iter.remove();
                }
            }
            // For each def:
            for (Iterator iter = outList.iterator(); iter.hasNext(); ) 
            {
                // This is a second pass so that every root is known before any reparenting, even
                // when a child comes before its root in the list.
                NoteDefinition def = (NoteDefinition)iter.next();
                long parentId = def.getParentId();
                // Check to see if the parentId is the id of one of our roots.
                if (isInRoots(parentId, roots))
                {       
                    // Set the parentId to be 0; so it will come in as a root.
                    def.setParentId(0);
                }
            }
            // We got rid of all of our old roots, so insert a root again.
            outList.collapseAndInsertRoot();
        }
    }
    
    /**
     * Linear scan of the removed roots, matching on id.
     */
    private boolean isInRoots(long id, ArrayList roots)
    {
        for (int i = 0; i < roots.size(); i++)
        {
            NoteDefinition def = (NoteDefinition)roots.get(i);
            if (def.getIdNoException() == id)
                return true;
        }
        return false;
    }
        
    protected String[] getEventSetNames()
    {
    	return Configuration.AppNoteEventSetRoot.getValue();
    }
    
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Shouldn't happen.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
