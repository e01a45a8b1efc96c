/*
 * Builds the vitals list for the sync from the CERNER backend list, keeping only vitals whose
 * event code maps to an assembled vital definition. Each kept vital is stamped with its definition
 * id; unmatched ones are logged as warnings and dropped. The result is then pruned against the
 * assembled definition info list before it is returned.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEVitalHandler implements BEClassHandler
{
    /**
     * Relies on the assembled lists already holding VitalDefinition and VitalDefinitionInfo; the
     * vitalids argument is not consulted.
     */
    public PKList assembleList( Transaction trans, Session session,
                                BELists beLists, PKLists assembled,
                                PKList vitalids, SemanticStack ss )
        throws PelteRoException
    {
        PKList cernerList =
            beLists.getLists("CERNER").getList(
                vitalClass != null
                    ? vitalClass
                    : (vitalClass =
                        classForName("com.peltero.datamodel.Vital")));
        VitalDefinitionList vitalDefList =
            (VitalDefinitionList) assembled.getList(
                vitalDefinitionClass != null
                    ? vitalDefinitionClass
                    : (vitalDefinitionClass =
                        classForName(
                            "com.peltero.datamodel.VitalDefinition")));
        VitalDefinitionInfoList infoList =
            (VitalDefinitionInfoList) assembled.getList(
                vitalDefinitionInfoClass != null
                    ? vitalDefinitionInfoClass
                    : (vitalDefinitionInfoClass =
                        classForName(
                            "com.peltero.datamodel.VitalDefinitionInfo")));
        VitalList populated = new VitalList();

        Iterator i = cernerList.iterator();

        while (i.hasNext())
        {
            Vital vital = (Vital) i.next();
            // A null id means no assembled definition has this event code.
            Long vitalDefId = vitalDefList.getDefinitionId(vital.getEventCode());

            if (vitalDefId != null)
            {
                vital.setDefinitionId(vitalDefId);
                populated.add(vital);
            }
            else
                ss.getLog().warning(
                    "VitalList",
                    vital.getEventCode() + " not found; clinical data with ID "
                    + vital.getIdNoException() + " discarded.");
        }

        // Pruning runs after matching, so it sees only vitals that already carry a definition id.
        populated.prune(infoList);

        return populated;
    }
    /**
     * Static caches for the Class keys, filled lazily by classForName.
     */
    static Class vitalClass;
    static Class vitalDefinitionClass;
    static Class vitalDefinitionInfoClass;

    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage( ) );
        }
    }
}
