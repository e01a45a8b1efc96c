/*
 * Wraps a storage-layer LogEntry as a PkLogEntry for API callers, tied to the session and access
 * policy passed to ObjectBase. Getters read straight from the wrapped entry. Each setter first
 * calls checkWriteAccess and only then writes, so a refused check throws PelteRoException before
 * the entry changes. The same entry is handed to package code by fromPk and to the base class by
 * getPKSyncObject.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.LogEntry;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkLogEntry;

public class DefPkLogEntry extends ObjectBase implements PkLogEntry
{
    /**
     * The wrapped entry; every getter and setter here works on this one object, so writes land on
     * the shared LogEntry itself.
     */
    final LogEntry logentry; 

    public DefPkLogEntry(LogEntry logentry, Session asession, PkAccessPolicy policy)  
    {
        super(asession, policy);
        this.logentry = logentry;
    }

    /**
     * Gives package code the storage object behind this API wrapper.
     */
    LogEntry fromPk()
    {
        return logentry;
    }
    
    /*
     * Return underlying PKSyncObject
     */
    protected PKSyncObject getPKSyncObject()
    {
        return logentry; 
    }

    /**
     * Returns the session context this API object was retrieved
     * through.
     * 
     * @return the session context.
     */
    public Session getSession()
    {
        return asession;
    }

    /**
     * Returns the name of the LogEntry obj
     * 
     * @return name of the logentry obj. 
     */
    public String getName() throws PelteRoException
    {
        String result = logentry.getName(); 

        return result; 
    }

    public void setName(String name) throws PelteRoException
    {
        // The check comes before the write, so a caller without write access leaves the name as it
        // was.
        checkWriteAccess();

        logentry.setName(name);
    }

    public String getValue () throws PelteRoException 
    {
        String result = logentry.getValue(); 

        return result; 
    }

    public void setValue(String nvalue) throws PelteRoException 
    {
        checkWriteAccess(); 

        logentry.setValue(nvalue); 
    }

    public String getUserName() throws PelteRoException
    {
        String result = logentry.getUserName();

        return result; 
    }

    public void setUserName(String username) throws PelteRoException
    {
        checkWriteAccess(); 
        
        logentry.setUserName(username); 
    }

    public long getLogId() throws PelteRoException
    {
        long result = logentry.getLogId(); 

        return result; 
    }

    public void setLogId(long id) throws PelteRoException 
    {
        checkWriteAccess(); 

        logentry.setLogId(id); 
    }

    public String getSite() throws PelteRoException
    {
        String result  = logentry.getSite(); 

        return result; 
    }

    public void setSite(String site) throws PelteRoException
    {
        checkWriteAccess(); 

        logentry.setSite(site); 
    }
}
