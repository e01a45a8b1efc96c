package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;

import java.util.Iterator;

/**
 * BEPanelDefinitionHandler handles the assembling of
 * panel definitions objects from the cerner information
 */
public class BEPanelDefinitionHandler implements BEClassHandler {
    /**
     * Filled by classForName on first use, then shared by all calls.
     */
    static Class panelDefinitionClass;

    /**
     * assembleList looks up each requested panel definition in the
     * cerner list of PanelDefinition objects and adds it to the result.
     * @param trans the repository transaction
     * @param session the current session
     * @param inLists holds the cerner and persistent lists
     * @param outLists the lists assembled so far
     * @param objectIdsToProcess the PanelDefinition objects whose ids are to be assembled
     * @param status semantic stack for status reporting
     * @return the list of cerner PanelDefinition objects
     * @throws PelteRoCriticalException if a panel definition
     * could not be found or added
     */

    public PKList assembleList(
        com.peltero.repository.Transaction trans,
        Session session,
        BELists inLists,
        PKLists outLists,
        PKList objectIdsToProcess,
        SemanticStack status)
        throws PelteRoCriticalException {

        // Only the cerner list is read. Panel definitions are returned as cerner holds them, with
        // nothing merged from persistence.
        PKList cernerlist = inLists.getLists ("CERNER").getList(panelDefinitionClass==null ? (panelDefinitionClass=classForName("com.peltero.datamodel.PanelDefinition")):panelDefinitionClass);
        PanelDefinitionList populated = new PanelDefinitionList ();
        // The result follows the order of objectIdsToProcess. Each entry is used only for its
        // object id.
        for (Iterator idIter = objectIdsToProcess.iterator (); idIter.hasNext (); ) {
            PanelDefinition panelDef = (PanelDefinition) idIter.next ();
            try {
                // The cerner object is added, not the requested one.
                PanelDefinition cernerPanelDef = (PanelDefinition)cernerlist.getObjectById (panelDef.getObjectId ());
                populated.add (cernerPanelDef);
            } catch (PelteRoIllegalArgumentException pe) {
                // Both failure kinds become critical and end the whole call. Their messages differ
                // so the log tells an add failure from a lookup failure.
                throw new PelteRoCriticalException ("BEAssembler.assemblePanelDefinitionList: Could not add PanelDefinition to list. ", pe);
            } catch (PelteRoInvalidIdException pe2) {
                throw new PelteRoCriticalException ("BEAssembler.assemblePanelDefinitionList: Could not find PanelDefinition to add tolist. ",pe2);
            }
        }
        return populated;
    }

    // Loads a class by name, rethrowing a missing class as an error.
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
