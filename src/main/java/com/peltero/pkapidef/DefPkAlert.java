/*
 * Wraps an Alert data object behind the PkAlert interface and binds it to the session and access
 * policy that ObjectBase holds. Getters read straight through to the wrapped Alert without any
 * access check. Each setter first calls checkWriteAccess() and only then forwards the new value.
 * If that check throws, the forwarding line never runs and the Alert keeps its old value.
 * getPKSyncObject hands the same Alert instance to the base class, so base-class work and these
 * setters act on one shared object.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAlert;
import com.peltero.utils.PKTimestamp;

/**
 * <p>
 * Title: PelteRo
 * </p>
 * <p>
 * Description: Represents an Alert in the PelteRo system. Wraps the underlying Alert data object and checks
 * write access before every change.
 * </p>
 * 
 */
public class DefPkAlert extends ObjectBase implements PkAlert {

    /**
     * The single wrapped Alert; being final, this wrapper can never be pointed at another object,
     * and every read and write in the class goes to it.
     */
    final Alert alert;

    public DefPkAlert(Alert alert, Session asession, PkAccessPolicy policy) {
        // Session and policy go to ObjectBase, which keeps them as the asession and policy fields
        // this class and checkWriteAccess rely on.
        super(asession, policy);
        this.alert = alert;
    }

    // --------------------------------------------- Access to Dato

    Alert fromPk() {
        // Package-private route back to the raw Alert for code in this package; changes made on
        // the returned object do not pass through checkWriteAccess.
        return alert;
    }

    protected PKSyncObject getPKSyncObject() {
        // Returns the same instance as fromPk, so the base class sees exactly the changes the
        // setters make.
        return alert;
    }

    public Session getSession() {
        return asession;
    }

    // --------------------------------------------------------------- Getters
    // and Setters

    public boolean getSeen() throws PelteRoException {
        boolean result = alert.getSeen();
        return result;
    }

    public void setSeen(boolean newSeen) throws PelteRoException {
        // The write check must come before the delegate call; reversing the order would change the
        // Alert even when the check then throws.
        checkWriteAccess();
        this.alert.setSeen(newSeen);
    }

    public String getLinkType() throws PelteRoException {
        String result = alert.getLinkType();
        return result;
    }

    public void setLinkType(String newType) throws PelteRoException {
        checkWriteAccess();
        this.alert.setLinkType(newType);
    }

    public long getLinkId() throws PelteRoException {
        long result = alert.getLinkId();
        return result;
    }

    public void setLinkId(long newId) throws PelteRoException {
        checkWriteAccess();
        this.alert.setLinkId(newId);
    }

    public PKTimestamp getCreationTime() throws PelteRoException {
        PKTimestamp result = alert.getCreationTime();
        return result;
    }

    public void setCreationTime(PKTimestamp newTime) throws PelteRoException {
        checkWriteAccess();
        this.alert.setCreationTime(newTime);
    }

    public PKTimestamp getExpirationTime() throws PelteRoException {
        PKTimestamp result = alert.getExpirationTime();
        return result;
    }

    public void setExpirationTime(PKTimestamp newTime) throws PelteRoException {
        checkWriteAccess();
        this.alert.setExpirationTime(newTime);
    }

    public long getPriority() throws PelteRoException {
        long result = alert.getPriority();
        return result;
    }

    public void setPriority(long newPriority) throws PelteRoException {
        checkWriteAccess();
        this.alert.setPriority(newPriority);
    }

    /**
     * Takes a long, unlike the boolean setSeen, and has no matching getter in this class; the
     * value is passed on unchanged.
     */
    public void setHHSeen(long newSeen) throws PelteRoException {
        checkWriteAccess();
        this.alert.setHHSeen(newSeen);
    }

    public String getLabel() throws PelteRoException {
        String result = alert.getLabel();
        return result;
    }

    public String getMessage() throws PelteRoException {
        String result = alert.getMessage();
        return result;
    }

    public long getModuleId() throws PelteRoException {
        long result = alert.getModuleId();
        return result;
    }

    public long getPatientId() throws PelteRoException {
        long result = alert.getPatientId();
        return result;
    }

    public long getUserId() throws PelteRoException {
        // The user id is stored in the Alert's personnel id field; setUserId writes the same
        // field, so a set followed by a get returns the same number.
        long result = this.alert.getPKPersonnelId();
        return result;
    }

    public PKTimestamp getTime() throws PelteRoException {
        PKTimestamp result = alert.getTime();
        return result;
    }

    public long getTypeId() throws PelteRoException {
        long result = alert.getTypeId();
        return result;
    }

    public void setLabel(String newLabel) throws PelteRoException {
        checkWriteAccess();
        this.alert.setLabel(newLabel);
    }

    public void setMessage(String newMessage) throws PelteRoException {
        checkWriteAccess();
        this.alert.setMessage(newMessage);
    }

    public void setModuleId(long newModuleId) throws PelteRoException {
        checkWriteAccess();
        this.alert.setModuleId(newModuleId);
    }

    public void setPatientId(long newPatientId) throws PelteRoException {
        checkWriteAccess();
        this.alert.setPatientId(newPatientId);
    }

    public void setUserId(long id) throws PelteRoException {
        checkWriteAccess();
        // Writes the personnel id read by getUserId, not a separate user field.
        this.alert.setPKPersonnelId(id);
    }

    public void setTime(PKTimestamp newTime) throws PelteRoException {
        checkWriteAccess();
        this.alert.setTime(newTime);
    }

    public void setTypeId(long newTypeId) throws PelteRoException {
        checkWriteAccess();
        this.alert.setTypeId(newTypeId);
    }

    public String getUserFullName() throws PelteRoException {
        // Returns the stored display name as set through setUserFullName; nothing here looks it up
        // from the user id.
        String result = this.alert.getUserFullName();
        return result;
    }

    public void setHHTime(long currentTime) throws PelteRoException {
        checkWriteAccess();
        // Like setHHSeen, a long passed through unchanged after the write check, with no getter
        // here.
        this.alert.setHHTime(currentTime);
    }

    public void setUserFullName(String newUserFullName) throws PelteRoException {
        checkWriteAccess();
        this.alert.setUserFullName(newUserFullName);
    }

    public void setUserName(String username) throws PelteRoException {
        checkWriteAccess();
        this.alert.setUserName(username);
    }

    public String getUserName() throws PelteRoException {
        String result = this.alert.getUserName();
        return result;
    }

    public void setLogId(long logId) throws PelteRoException {
        checkWriteAccess();
        this.alert.setLogId(logId);
    }

    public long getLogId() throws PelteRoException {
        long result = this.alert.getLogId();
        return result;
    }

    public boolean isFromModule(long mod) throws PelteRoException {
        // Read-only query with no write check; how the module id is compared is decided entirely
        // by Alert.isFromModule.
        boolean result = alert.isFromModule(mod);
        return result;
    }

}
