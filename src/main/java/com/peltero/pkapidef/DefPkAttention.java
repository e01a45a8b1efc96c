/*
 * Wraps a single Attention record so it can be handed out through the PkAttention interface,
 * pairing it with the Session and PkAccessPolicy passed to ObjectBase. Every getter reads straight
 * from the wrapped object and returns its value unconverted. Every setter first calls the
 * inherited checkWriteAccess and only then writes through, so whatever that check enforces happens
 * before any field changes. No state is copied or cached here: the wrapper and the Attention share
 * one set of fields, so a change made through either is seen by both.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Attention;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAttention;
import com.peltero.utils.PKTimestamp;

public class DefPkAttention extends ObjectBase implements PkAttention {

	/**
	 * The one data object behind this wrapper; it is final, so a wrapper never switches to another
	 * record after construction.
	 */
	final Attention attention;

	public DefPkAttention(Attention attention, Session asession , PkAccessPolicy policy) {
		super(asession, policy);
		this.attention = attention;
	}

	/**
	 * Package-private, so code outside com.peltero.pkapidef can reach the record only through the
	 * methods below, which gate every write with checkWriteAccess.
	 */
	Attention fromPk() {
		return this.attention;
	}
	
	/**
	 * Hands out the wrapped Attention under its PKSyncObject type; this compiles only because
	 * Attention is a PKSyncObject.
	 */
	protected PKSyncObject getPKSyncObject() {
		return attention;
	}
	
    /**
     * asession is the inherited field that the ObjectBase constructor receives from the session
     * given here.
     */
    public Session getSession() {
		return this.asession;
	}

	public boolean getRequiresAttention() throws PelteRoException { 
		boolean result = attention.getRequiresAttention();
		return result;
	}

	/**
	 * This is the write pattern every setter below follows: checkWriteAccess runs first, then the
	 * value is passed through unchanged, so this class applies no range or null checks of its own.
	 */
	public void setRequiresAttention(boolean reqsAttention) throws PelteRoException { 
		checkWriteAccess();
		attention.setRequiresAttention(reqsAttention);
	}
	
	public boolean getDirty() throws PelteRoException { 
		boolean result = attention.getDirty();
		return result;
	}

	public void setDirty(boolean dirty) throws PelteRoException { 
		checkWriteAccess();
		attention.setDirty(dirty);
	}

	public boolean getSeen() throws PelteRoException { 
		boolean result = attention.getSeen();
		return result;
	}

	public void setSeen(boolean newSeen) throws PelteRoException { 
		checkWriteAccess();
		attention.setSeen(newSeen);
	}
	
	public String getLinkType() throws PelteRoException { 
		String result = attention.getLinkType();
		return result;
	}

	public void setLinkType(String newType) throws PelteRoException { 
		checkWriteAccess();
		attention.setLinkType(newType);
	}
	
	public long getLinkId() throws PelteRoException { 
		long result = attention.getLinkId();
		return result;
	}

	public void setLinkId(long newId) throws PelteRoException { 
		checkWriteAccess();
		attention.setLinkId(newId);
	}
	
	public PKTimestamp getCreationTime() throws PelteRoException { 
		PKTimestamp result = attention.getCreationTime();
		return result;
	}

	public void setCreationTime(PKTimestamp newTime) throws PelteRoException { 
		checkWriteAccess();
		attention.setCreationTime(newTime);
	}
	
	public PKTimestamp getExpirationTime() throws PelteRoException { 
		PKTimestamp result = attention.getExpirationTime();
		return result;
	}

	public void setExpirationTime(PKTimestamp newTime) throws PelteRoException { 
		checkWriteAccess();
		attention.setExpirationTime(newTime);
	}
	
	public long getPriority() throws PelteRoException { 
		long result = attention.getPriority();
		return result;
	}

	public void setPriority(long newPriority) throws PelteRoException { 
		checkWriteAccess();
		attention.setPriority(newPriority);
	}
    
    /**
     * No matching getter is exposed, so this value can be set through this wrapper but not read
     * back from it.
     */
    public void setHHSeen(long newSeen) throws PelteRoException { 
        checkWriteAccess();
        attention.setHHSeen(newSeen);
    }
	
	
    public String getLabel() throws PelteRoException {
        String result = attention.getLabel();
        return result;
    }

    public String getMessage() throws PelteRoException {
        String result = attention.getMessage();
        return result;
    }

    public long getModuleId() throws PelteRoException {
        long result = attention.getModuleId();
        return result;
    }

    public long getPatientId() throws PelteRoException {
        long result = attention.getPatientId();
        return result;
    }

    /**
     * The user id is the Attention's PK personnel id, so getUserId and setUserId read and write
     * that one field under a different name.
     */
    public long getUserId() throws PelteRoException {
        long result = attention.getPKPersonnelId();
        return result;
    }

    public PKTimestamp getTime() throws PelteRoException {
        PKTimestamp result = attention.getTime();
        return result;
    }

    public long getTypeId() throws PelteRoException {
        long result = attention.getTypeId();
        return result;
    }

    public void setLabel(String newLabel) throws PelteRoException {
        checkWriteAccess();
        attention.setLabel(newLabel);
    }

    public void setMessage(String newMessage) throws PelteRoException {
        checkWriteAccess();
        attention.setMessage(newMessage);
    }

    public void setModuleId(long newModuleId) throws PelteRoException {
        checkWriteAccess();
        attention.setModuleId(newModuleId);
    }

    public void setPatientId(long newPatientId) throws PelteRoException {
        checkWriteAccess();
        attention.setPatientId(newPatientId);
    }

    public void setUserId(long Id) throws PelteRoException {
        checkWriteAccess();
        attention.setPKPersonnelId(Id);
    }

    public void setTime(PKTimestamp newTime) throws PelteRoException {
        checkWriteAccess();
        attention.setTime(newTime);
    }

    public void setTypeId(long newTypeId) throws PelteRoException {
        checkWriteAccess();
        attention.setTypeId(newTypeId);
    }

    public String getUserFullName()throws PelteRoException {
        String result = attention.getUserFullName();
        return result;
    }
    
    /**
     * Takes a raw long rather than a PKTimestamp, unlike setTime and setCreationTime, and passes
     * it on exactly as given.
     */
    public void setHHTime(long currentTime) throws PelteRoException {
        checkWriteAccess();
        attention.setHHTime(currentTime);
    }

    public void setUserFullName(String newUserFullName) throws PelteRoException {
        checkWriteAccess();
        attention.setUserFullName(newUserFullName);
    }


    public void setUserName(String username) throws PelteRoException {
        checkWriteAccess();
        attention.setUserName(username);
    }

    public String getUserName() throws PelteRoException {
        String result = attention.getUserName();
        return result;
    }

    public void setLogId(long logId) throws PelteRoException {
        checkWriteAccess();
        attention.setLogId(logId);
    }

    public long getLogId() throws PelteRoException {
        long result = attention.getLogId();
        return result;
    }


    /**
     * Delegates straight to the Attention, so the rule for matching mod is decided there and not
     * in this class.
     */
    public boolean isFromModule(long mod) throws PelteRoException {
        boolean result = attention.isFromModule(mod);
        return result;
    }

}
