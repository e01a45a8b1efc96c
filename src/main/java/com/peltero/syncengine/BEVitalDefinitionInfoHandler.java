/*
 * Reconciles the persistent vital definition info records with the vital definitions already
 * assembled in this sync, and keeps one display preference for each live info. assembleList first
 * creates an info and an institution-owned preference for any assembled definition that has no
 * info. It then walks every info: infos that reference definitions no longer assembled are flagged
 * deleted, others are kept or revived, and each keeps or gets a preference. Changed infos and
 * preferences are persisted in the caller's transaction, and only the surviving infos are
 * returned. The static Class fields cache the list keys the first time classForName resolves them.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionInfo;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalDefinitionPref;
import com.peltero.datamodel.VitalDefinitionPrefList;
import com.peltero.persistencemodel.PVitalDefinitionInfoClient;
import com.peltero.persistencemodel.PVitalDefinitionPrefClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEVitalDefinitionInfoHandler implements BEClassHandler
{
    /**
     * Throws unless the PERSISTENT lists hold VitalDefinitionInfo, the assembled lists hold
     * VitalDefinition and the merged preference list exists; the definitions are taken from
     * assembled, not from the vitalDefinitionList argument.
     */
    public PKList assembleList( Transaction trans, Session session,
                                BELists beLists, PKLists assembled,
                                PKList vitalDefinitionList, SemanticStack ss )
        throws PelteRoException
    {
        User user = session.getUser();
        // This institution default is used only to reset institution-owned preferences whose day
        // count has drifted; new preferences take their day count from the user's merged
        // preferences instead.
        int defaultDays =
            user.getInstitution().getPreferenceList().getIntPreference(
                "VitalDaysData");

        PVitalDefinitionPrefClient prefClient =
            new PVitalDefinitionPrefClient();
        VitalDefinitionPrefList defPrefList =
            prefClient.getMergedPreferenceList(trans, user);

        VitalDefinitionInfoList populated = new VitalDefinitionInfoList();

        VitalDefinitionInfoList infoList;
        // Lists are keyed by Class; the first call resolves the class through classForName and
        // stores it in the static field, so later calls skip the lookup.
        infoList =
            (VitalDefinitionInfoList) beLists.getLists(
                "PERSISTENT").getList(
                    vitalDefinitionInfoClass != null
                        ? vitalDefinitionInfoClass
                        : (vitalDefinitionInfoClass =
                            classForName(
                                "com.peltero.datamodel.VitalDefinitionInfo")));
        VitalDefinitionList vitalDefList =
            (VitalDefinitionList) assembled.getList(
                vitalDefinitionClass != null
                    ? vitalDefinitionClass
                    : (vitalDefinitionClass =
                        classForName(
                            "com.peltero.datamodel.VitalDefinition")));

        if (infoList != null
            && vitalDefList != null
            && defPrefList != null)
        {
            PVitalDefinitionInfoClient infoClient =
                new PVitalDefinitionInfoClient();

            // First pass: make sure every assembled definition has an info, looked up by the
            // definition's id.
            Iterator defIter = vitalDefList.iterator();

            while (defIter.hasNext())
            {
                VitalDefinition def = (VitalDefinition) defIter.next();
                VitalDefinitionInfo info =
                    infoList.getVitalDefinitionInfo(def.getId());

                if (info == null)
                {
                    // A new info is a TYPE_SINGLE info named after its definition, with a fresh id
                    // from the info client; it and its preference are flagged changed so
                    // persistChanged writes them, and both are added to the lists so the second
                    // pass sees them.
                    info = new VitalDefinitionInfo();

                    info.setId(infoClient.getUniqueId( trans ));
                    info.setDefinition(def);
                    info.setName(def.getName());
                    info.setAbbrevName(def.getAbbrevName());
                    info.setType(VitalDefinitionInfo.TYPE_SINGLE);
                    info.setChanged(true);

                    VitalDefinitionPref pref =
                        createVitalDefinitionPref(user, info);

                    pref.setChanged(true);
                    defPrefList.add(pref);
                    info.setVitalDefinitionPref(pref);
                    infoList.add(info);
                }
            }

            // Second pass over every info, including the ones just added.
            Iterator infoIter = infoList.iterator();

            while (infoIter.hasNext())
            {
                VitalDefinitionInfo info = (VitalDefinitionInfo) infoIter.next();
                VitalDefinitionList infoDefList = info.getVitalDefinitionList();
                Iterator iter = infoDefList.iterator();

                while (iter.hasNext())
                {
                    VitalDefinition vdef = (VitalDefinition) iter.next();

                    // The outcome depends on the order of the info's definitions: for [A not
                    // assembled, B assembled] A flags the info deleted and B revives it, while for
                    // [B, A] the info ends up deleted.
                    if (!vitalDefList.contains(vdef))
                    {
                        vdef.setDeleted(true);
                        info.setDeleted(true);
                        info.setChanged(true);
                    }
                    else if (info.getDeleted())
                    {
                        info.setDeleted(false);
                        info.setChanged(true);
                    }
                }

                // Called after the loop so the info's list is not changed while it is being
                // iterated.
                infoDefList.removeDeleted();

                // Preferences are matched to infos by the info's sync id, the same key
                // createVitalDefinitionPref sets.
                VitalDefinitionPref pref =
                    (VitalDefinitionPref) defPrefList.getObjectById(
                        info.getSyncId());

                if (!info.getDeleted())
                {
                    // A live info without a preference gets a new one; an institution-owned
                    // preference with, say, 7 days when the default is 3 is reset to 3 and flagged
                    // changed, while preferences with any other owner type are left as they are.
                    if (pref == null)
                    {
                        pref = createVitalDefinitionPref(user, info);
                        pref.setChanged(true);
                        defPrefList.add(pref);
                    }
                    else if (pref.getOwnerType() == Owner.TYPE_INSTITUTION
                        && pref.getDaysData() != defaultDays)
                    {
                        pref.setDaysData(defaultDays);
                        pref.setChanged(true);
                    }

                    info.setVitalDefinitionPref(pref);
                    // Only infos still not deleted are returned to the caller.
                    populated.add(info);
                }
                else if (pref != null)
                {
                    // A deleted info's preference is flagged deleted and changed so the persist
                    // step records it.
                    pref.setDeleted(true);
                    pref.setChanged(true);
                }
            }

            // Infos are persisted before preferences, both in the same transaction.
            infoClient.persistChanged(trans, infoList);
            prefClient.persistChanged(trans, defPrefList);

            return populated;
        }
        else
        {
            // The message prints all three lists, so whichever is missing shows up as null.
            throw new PelteRoIllegalArgumentException(
                "BEVitalDefInfoHandler.assembleList: missing list: "
                    + infoList + '\n' + vitalDefList + '\n' + defPrefList);
        }
    }

    /**
     * Builds an institution-owned preference linked to the info by its sync id, with days taken
     * from the user's merged preferences; the caller must add it to the preference list and flag
     * it changed.
     */
    private VitalDefinitionPref createVitalDefinitionPref(
        User user, VitalDefinitionInfo info )
        throws PelteRoException
    {
        VitalDefinitionPref pref = new VitalDefinitionPref();

        pref.setSyncId(info.getSyncId());

        int daysData =
            user.getMergedPreferenceList().getIntPreference("VitalDaysData");

        pref.setDaysData(daysData);
        pref.setOwnerId(user.getInstitution().getId());
        pref.setOwnerType(Owner.TYPE_INSTITUTION);

        return pref;
    }
    /**
     * Static caches for the Class keys, filled lazily on first use.
     */
    static Class vitalDefinitionInfoClass;
    static Class vitalDefinitionClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, an Error, so the lazy
     * lookups need no throws clause.
     */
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
