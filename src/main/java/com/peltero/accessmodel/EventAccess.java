/*
 * Declares event-list queries by log id, or by one user or a PKPersonnelList within a PKTimestamp
 * range from fromDate to toDate. Every query returns an EventList.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.utils.PKTimestamp;

public interface EventAccess
{
    public EventList getListByLogId( long logID ) throws PelteRoException;
    public EventList getListByUserAndTime( PKPersonnel personnel, PKTimestamp fromDate, PKTimestamp toDate ) throws PelteRoException;
    public EventList getListByUserListAndTime( PKPersonnelList personnelList, PKTimestamp fromDate, PKTimestamp toDate ) throws PelteRoException;
}
