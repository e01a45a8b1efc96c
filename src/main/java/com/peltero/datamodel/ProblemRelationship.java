package com.peltero.datamodel;

import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;

/**
 * ProblemRelationships are related please see PersonnelRelationship for more info
 */
public class ProblemRelationship
    extends PersonnelRelationship{

    /**
     * Mapped Description of the <code>Recorder</code> relationship.
     */
    public static final String MEANING_RECORDER = "Recorder";

    /**
     * Mapped Description of the <code>Responsible</code> relationship.
     */
    public static final String MEANING_RESPONSIBLE = "Responsible";

    /**
     * Maps a back end id to the hand held id.
     */
    private long mapToHH(long beId)
    {
         return (ReferenceDataSetManager.getInstance().lookupPKId(beId));
    }

    /**
     * Maps a hand held id to the back end id.
     */
    private long mapToBE(long pkId)
    {
        return (ReferenceDataSetManager.getInstance().lookupBEId(pkId));
    }

    /**
     * Method which will return the Hand Held Type id
     * @return hhTypeId the Hand Held Type id
     * @throws PelteRoException
     */
    public long getHHTypeId() throws PelteRoException
    {
        long value =  mapToHH(getTypeId());
        // A mapping result of zero or less means no hand held id is mapped, so the raw type id is
        // returned. For example, if the lookup gives 0 for type 12, the result is 12.
        return value > 0 ? value : getTypeId(); 
    }

    /**
     * Method which will set the Hand Held Type id
     * @param hhCourseId the Hand Held Type id
     * @throws PelteRoException
     */
    public void setHHTypeId(long hhCourseId) throws PelteRoException
    {
        long mapped = mapToBE(hhCourseId);
        // This is the reverse of getHHTypeId: an id with no positive back end mapping is stored
        // unchanged.
        long value =  mapped > 0 ? mapped  : hhCourseId;
        setTypeId(value);
    }

    /**
     * Checks if this instance is a relationship with user
     * @param prsnl user
     * @throws PelteRoException
     */
    public boolean isUserRelationship(PKPersonnel prsnl)
        throws PelteRoException {
        // prsnl must not be null. The match is by personnel id only.
        return getPersonnelId() == prsnl.getId();
    }

}
