/*
 * Translates note definition responses for the note-keeper event set and, before the translated
 * list is collapsed, stores clones of every definition in the HTTP-style session under NoteDefKey.
 * The order inside translate is fixed: the base class fills outList, the clones are taken from
 * that flat list, and only then is outList collapsed. ChristusNoteHandler later reads the stored
 * list back through the same key.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.NoteDefinition;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;

import java.util.Iterator;

public class ChristusNoteDefinitionHandler extends CodigentEventSetHandler
{

    /**
     * Session key shared with ChristusNoteHandler, which looks the uncollapsed list up under this
     * exact string.
     */
    public static final String NoteDefKey = "NoteDefinitionListWithoutCollapse";
    public ChristusNoteDefinitionHandler() throws PelteRoException
    {
        super(
            "NoteDefinition",
            com.peltero.datamodel.NoteDefinitionList.class,
            "CodigentNoteDefinition.xml",
            XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue()
        ));
    }

    public void translate(
        BackendSession bsess,
        BackendRequest request,
        BackendResponse response,
        PKList outList,
        BackendArgs args,
        Object iterobj) throws PelteRoException
    {
        // The base translation must run first, because the copy loop below reads the definitions
        // it puts into outList.
        super.translate(bsess, request, response, outList, args, iterobj);
        // keep an uncollapsed copy of the definitions in the session for the note handler
        NoteDefinitionList ndl = new NoteDefinitionList();
        try
        {
        	Iterator iter = outList.iterator();
        	System.out.println("outList " + outList.size());
        	while(iter.hasNext()){
        		NoteDefinition definition = (NoteDefinition) iter.next();
        		// Cloning gives the session list its own objects instead of sharing the ones in
        		// outList, which collapseAndInsertRoot reshapes below.
        		NoteDefinition ndf1 = (NoteDefinition)definition.clone();
        		ndl.add(ndf1);
        	}

        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
            // Both failure kinds are printed and then rethrown wrapped, so nothing is stored in
            // the session when any clone fails.
            throw new PelteRoException(e);
        } catch (PelteRoException e)
        {
            e.printStackTrace();
            throw new PelteRoException(e);
        }
        bsess.getSession().putValue(NoteDefKey, ndl);
        EventSetList list = (EventSetList) outList;
        // Runs after the session copy, so only outList is collapsed; the cast requires outList to
        // be an EventSetList or a ClassCastException is thrown.
        list.collapseAndInsertRoot();
    }
    
    protected String[] getEventSetNames()
    {
        // A single event set, named by configuration.
        return new String[] {CodigentBackend.getNoteKeeperEventSetName()};
    }
    
}
