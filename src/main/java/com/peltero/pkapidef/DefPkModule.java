/*
 * Wraps one storage-layer Module behind the PkModule interface, with the session and access policy
 * handed to the base class. Every getter reads straight from the wrapped module with no check.
 * Every setter first calls checkWriteAccess and only then forwards the new value, so a check that
 * throws leaves the module unchanged. The wrapper keeps no copy of any field: all reads and writes
 * go to the single module reference fixed at construction, so two wrappers around the same module
 * see each other's changes.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkModule;

public class DefPkModule extends ObjectBase implements PkModule {

    /**
     * The one storage object that all accessors read from and write to; it is final, so a wrapper
     * never switches to another module after construction.
     */
    final Module module;

    /**
     * Session and policy go to the base class first. The module reference is stored as given, with
     * no null check here, so a null module only fails later on the first accessor call.
     */
    public DefPkModule(com.peltero.datamodel.Module module,
                       Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.module = module;
    }

    /**
     * Package-private; returns the wrapped storage module itself, not a copy or a new wrapper.
     */
    com.peltero.datamodel.Module fromPk() {
        return module;
    }

    /**
     * Returns the same object as fromPk, typed as PKSyncObject; being protected, it is reachable
     * only from subclasses and this package.
     */
    protected PKSyncObject getPKSyncObject() {
        return module;
    }

    /**
     * Returns the session kept through the base constructor, not one taken from the module.
     */
    public Session getSession() {
        return asession;
    }

    public boolean getCanBeInactivated()
            throws com.peltero.central.PelteRoException {
        // Reads go straight through to the module; no getter in this class makes a write-access or
        // read-access check.
        boolean _result=  module.getCanBeInactivated();
        return _result;
    }

    public byte[] getExecutable()
            throws com.peltero.central.PelteRoException {
        // The array comes back as the module returns it; this wrapper neither copies nor inspects
        // it.
        byte[] _result=  module.getExecutable();
        return _result;
    }

    public java.lang.String getName()
            throws com.peltero.central.PelteRoException {
        java.lang.String _result=  module.getName();
        return _result;
    }

    public java.lang.String getVersion()
            throws com.peltero.central.PelteRoException {
        java.lang.String _result=  module.getVersion();
        return _result;
    }

    public void setCanBeInactivated(boolean newCanBeInactivated)
            throws com.peltero.central.PelteRoException {
        // The write check comes before the delegated set, so when it throws the module's value is
        // never changed; every setter below keeps this same order.
        checkWriteAccess();
        module.setCanBeInactivated( newCanBeInactivated);
    }

    public void setExecutable(byte[] newExecutable)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        // The array is passed on as received; this wrapper keeps no reference to it.
        module.setExecutable( newExecutable);
    }

    public void setName(java.lang.String newName)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setName( newName);
    }

    public void setVersion(java.lang.String newVersion)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setVersion( newVersion);
    }

    public int getAction()
            throws com.peltero.central.PelteRoException {
        int _result=  module.getAction();
        return _result;
    }

    public boolean getActive()
            throws com.peltero.central.PelteRoException {
        boolean _result=  module.getActive();
        return _result;
    }

    public long getCreatorId()
            throws com.peltero.central.PelteRoException {
        long _result=  module.getCreatorId();
        return _result;
    }

    public java.lang.String getCreatorIdString()
            throws com.peltero.central.PelteRoException {
        java.lang.String _result=  module.getCreatorIdString();
        return _result;
    }

    public java.lang.String getDescription()
            throws com.peltero.central.PelteRoException {
        java.lang.String _result=  module.getDescription();
        return _result;
    }

    public boolean getDowngrade()
            throws com.peltero.central.PelteRoException {
        boolean _result=  module.getDowngrade();
        return _result;
    }

    public boolean getEnterprise()
            throws com.peltero.central.PelteRoException {
        boolean _result=  module.getEnterprise();
        return _result;
    }

    public long getOwnerId()
            throws com.peltero.central.PelteRoException {
        long _result=  module.getOwnerId();
        return _result;
    }

    public int getOwnerType()
            throws com.peltero.central.PelteRoException {
        int _result=  module.getOwnerType();
        return _result;
    }

    public int getType()
            throws com.peltero.central.PelteRoException {
        int _result=  module.getType();
        return _result;
    }

    public boolean isRequired()
            throws com.peltero.central.PelteRoException {
        boolean _result=  module.isRequired();
        return _result;
    }

    public boolean isActive()
            throws com.peltero.central.PelteRoException {
        boolean _result=  module.isActive();
        return _result;
    }

    public void setAction(int newAction)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setAction( newAction);
    }

    public void setActive(boolean newActive)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setActive( newActive);
    }

    public void setCreatorId(long newCreatorId)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setCreatorId( newCreatorId);
    }

    public void setDescription(java.lang.String newDescription)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setDescription( newDescription);
    }

    public void setDowngrade(boolean newDowngrade)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setDowngrade( newDowngrade);
    }

    public void setEnterprise(boolean newEnterprise)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setEnterprise( newEnterprise);
    }

    public void setOwnerId(long newOwnerId)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setOwnerId( newOwnerId);
    }

    public void setOwnerType(int newOwnerType)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setOwnerType( newOwnerType);
    }

    public void setType(int newType)
            throws com.peltero.central.PelteRoException {
        checkWriteAccess();
        module.setType( newType);
    }


    /**
     * Flags are read and written as one whole int; no bits are masked or combined in this class.
     */
    public int getFlags() throws PelteRoException
     {
        int _result=  module.getFlags();
        return _result;
     }


    public void setFlags(int flags) throws PelteRoException {
        checkWriteAccess();
        module.setFlags(flags);
    }


    /**
     * Has no matching setter here; the answer is whatever the wrapped module reports.
     */
    public boolean hasPatientContext() throws PelteRoException
     {
        boolean _result=  module.hasPatientContext();
        return _result;
     }


    public long getLastModifiedTime()
    throws PelteRoException {
        return module.getLastModifiedTime();

    }


    /**
     * The timestamp is stored exactly as given. None of the other setters in this class touch it,
     * so a caller that wants the stored time to move must call this itself.
     */
    public void setLastModifiedTime(long newTime)
    throws PelteRoException {
        checkWriteAccess();
        module.setLastModifiedTime(newTime);

    }

    public String getClientType() throws PelteRoException {
        return module.getClientType();

    }
    /**
     * The client type string is forwarded unchanged, including null or empty values, after the
     * usual write check.
     */
    public void setClientType(String ct) throws PelteRoException {
        checkWriteAccess();
        module.setClientType(ct);
    }
}
