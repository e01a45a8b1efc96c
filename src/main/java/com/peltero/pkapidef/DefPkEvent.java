/*
 * Wraps a data-model Event so callers see it through the PkEvent interface, bound to the session
 * and access policy given at construction. Each getter reads straight from the wrapped event, with
 * no caching or conversion. Each setter first calls checkWriteAccess and only then writes through
 * to the event, so a check that throws leaves the event unchanged. The wrapper holds a reference
 * to the event rather than its own copy of the fields, so writes are seen by every other holder of
 * the same Event object.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEvent;
import com.peltero.utils.PKTimestamp;

public class DefPkEvent extends ObjectBase implements PkEvent {
    /**
     * The wrapped model object; it is final, so one wrapper always fronts the same event, and
     * every accessor below reads or writes it.
     */
    final Event event;

    public DefPkEvent(final Event event, final Session asession, final PkAccessPolicy policy) {
        super(asession, policy);
        this.event=event;
    }

    /**
     * Package-private unwrap: returns the model event itself, so code in this package can pass the
     * underlying event wherever a model object is needed.
     */
    Event fromPk() { return this.event; }

    /**
     * Hook for ObjectBase: supplies the same wrapped event as its sync object.
     */
    protected PKSyncObject getPKSyncObject() { return this.event; }

    public Session getSession() { return this.asession; }

    public String getLabel()
        throws PelteRoException {
        final String result = this.event.getLabel();
        return result;
    }

    public String getMessage()
        throws PelteRoException {
        final String result = this.event.getMessage();
        return result;
    }

    public long getModuleId()
        throws PelteRoException {
        final long result = this.event.getModuleId();
        return result;
    }

    public long getPatientId()
        throws PelteRoException {
        final long result = this.event.getPatientId();
        return result;
    }

    /**
     * The public user id is the event's personnel id, and setUserId writes that same field, so the
     * two always stay paired.
     */
    public long getUserId()
        throws PelteRoException {
        final long result = this.event.getPKPersonnelId();
        return result;
    }

    public PKTimestamp getTime()
        throws PelteRoException {
        final PKTimestamp result = this.event.getTime();
        return result;
    }

    public long getTypeId()
        throws PelteRoException {
        final long result = this.event.getTypeId();
        return result;
    }

    public void setLabel(final String newLabel)
        throws PelteRoException {
        checkWriteAccess();
        this.event.setLabel(newLabel);
    }

    public void setMessage(final String newMessage)
        throws PelteRoException {
        checkWriteAccess();
        this.event.setMessage(newMessage);
    }

    public void setModuleId(final long newModuleId)
        throws PelteRoException {
        checkWriteAccess();
        this.event.setModuleId(newModuleId);
    }

    public void setPatientId(final long newPatientId)
        throws PelteRoException {
        checkWriteAccess();
        this.event.setPatientId(newPatientId);
    }

    public void setUserId(final long Id)
        throws PelteRoException {
        checkWriteAccess();
        this.event.setPKPersonnelId(Id);
    }

    public void setTime(final PKTimestamp newTime)
        throws PelteRoException {
        checkWriteAccess();
        this.event.setTime(newTime);
    }

    public void setTypeId(final long newTypeId)
        throws PelteRoException {
        checkWriteAccess();
        this.event.setTypeId(newTypeId);
    }

    public String getUserFullName() throws PelteRoException {
        final String result = this.event.getUserFullName();
        return result;
    }
    
    /**
     * Write-only here, since this wrapper has no matching getter; the long is passed to the event
     * unchanged.
     */
    public void setHHTime(final long currentTime) throws PelteRoException {
        checkWriteAccess();
        this.event.setHHTime(currentTime);
    }
    
    public void setUserFullName(final String newUserFullName) throws PelteRoException {
        checkWriteAccess();
        this.event.setUserFullName(newUserFullName);
    }
    public void setUserName(final String username) throws PelteRoException {
        checkWriteAccess();
        this.event.setUserName(username);
    }
    
    public String getUserName() throws PelteRoException {
        final String result = this.event.getUserName();
        return result;
    }

    public void setLogId(final long logId) throws PelteRoException {
        checkWriteAccess();
        this.event.setLogId(logId);
    }

    public long getLogId() throws PelteRoException {
        final long result = this.event.getLogId();
        return result;
    }

    /**
     * Delegates the module test to the event rather than comparing getModuleId here, so whatever
     * rule the event applies is the one used.
     */
    public boolean isFromModule(final long mod) throws PelteRoException {
        final boolean result = this.event.isFromModule(mod);
        return result;
    }
}
