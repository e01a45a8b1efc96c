/*
 * A PkObject carrying a name/value pair together with a user name, a long log id and a site
 * string, each behind its own getter and setter that can throw PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkLogEntry extends PkObject{
    public String getName() throws PelteRoException;
    public void setName(String name) throws PelteRoException;

    public String getValue() throws PelteRoException;
    public void setValue(String value) throws PelteRoException;

    public String getUserName() throws PelteRoException;
    public void setUserName(String username) throws PelteRoException;

    public long getLogId() throws PelteRoException;
    public void setLogId(long logId) throws PelteRoException;
    
    public String getSite() throws PelteRoException;
    public void setSite(String sSite) throws PelteRoException;

}
