package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.handheld.HHStoredState;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;
import com.peltero.utils.TableId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * HHState is a special card that stores state info about the
 * handheld's sync progress.
 */
public class PHHState extends PKPersistentObject{

	/**
	 * One definition is shared by every PHHState; the static block below fills in its columns
	 * once, when the class loads.
	 */
	private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

	private static final String TABLENAME = "hhstate";
	
	public static final String USERID = "USERID";
	public static final String DEVICEID = "DEVICEID";
	public static final String TABLEID = "TABLEID";
	public static final String SYNCSTAMP = "SYNCSTAMP";
	public static final String TABLESTATE = "TABLESTATE";
	
	/**
	 * The device and table columns are NOT NULL id fields, so dummy rows store these placeholders
	 * instead of null. The getters turn them back into null.
	 */
	private static final String FAKE_DEVICE_NAME="NO_DEVICE";
	private static final String FAKE_TABLE_NAME="NO_TABLE";
	
	/**
	 * USERID, DEVICEID, TABLEID and SYNCSTAMP are all NOT NULL id fields. TABLESTATE holds the
	 * serialized HHStoredState.
	 */
	static
	{
		definition.setName(TABLENAME);

		PKFieldDefinition userId = new PKFieldDefinition(USERID);
		userId.setIdField(true);
		userId.setNotNull(true); //note: use a fake user of 0 for dummy rows
		userId.setType(java.sql.Types.INTEGER);
		
		PKFieldDefinition deviceId = new PKFieldDefinition(DEVICEID);
		deviceId.setIdField(true);
		deviceId.setNotNull(true); // note: use FAKE_DEVICE_NAME for dummy rows
		deviceId.setType(java.sql.Types.VARCHAR);
		deviceId.setSize(256);

		PKFieldDefinition tableId = new PKFieldDefinition(TABLEID);
		tableId.setIdField(true);
		tableId.setNotNull(true); //note: use FAKE_TABLE_NAME for dummy rows
		tableId.setType(java.sql.Types.VARCHAR);
		tableId.setSize(16);

		PKFieldDefinition syncStamp = new PKFieldDefinition(SYNCSTAMP);
		syncStamp.setIdField(true);
		syncStamp.setNotNull(true);
		syncStamp.setType(java.sql.Types.INTEGER);

		PKFieldDefinition tableState = new PKFieldDefinition(TABLESTATE);
		tableState.setType(java.sql.Types.BLOB);
		
		// replace the default unique constraints with one on user, device and table
		definition.clearUniqueConstraints();
		definition.addField(userId);
		definition.addField(deviceId);
		definition.addField(tableId);
		definition.addField(syncStamp);
		definition.addField(tableState);
		// SYNCSTAMP is left out of the key, so there is at most one row per user, device and
		// table, whatever its stamp.
		definition.addUniqueConstraint
        (
                definition.getField(USERID),
                definition.getField(DEVICEID),
                definition.getField(TABLEID) 
        );	}
	
	/**
	 * Constructor for a dummy object with no user, device, table
	 * or sync stamp
	 */
	public PHHState(){
		// The (Long) cast is needed. A bare null would match both four-argument constructors and
		// fail to compile as ambiguous.
		this((Long)null, null, null, null);
	}
	
	/**
	 * Convience constructor using a user, device, and table id
	 * @param user
	 * @param deviceId
	 * @param tableId
	 */
	public PHHState(PKPersonnel user, String deviceId, TableId tableId){
		this(user, deviceId, tableId, null);
	}
	
	/**
	 * Convience constructor using a syncStamp, user, device, and table id
	 * @param syncStamp
	 * @param user
	 * @param deviceId
	 * @param tableId
	 */
	public PHHState(PKPersonnel user, String deviceId, TableId tableId, Long syncStamp){
		// A null user gives a null id, which setUserId stores as the fake user 0.
		this(user == null ? null : new Long(user.getIdNoException()), deviceId, tableId, syncStamp);
	}
	
	/**
	 * Main constructor that the other constructors delegate to.
	 * @param userId
	 * @param deviceId
	 * @param tableId
	 * @param syncStamp
	 */
	public PHHState(Long userId, String deviceId, TableId tableId, Long syncStamp){
		super(definition);
		// Every state card is created with sync id 1.
		setSyncId(1L);
		setUserId(userId == null ? null : userId);
		setDeviceId(deviceId);
		// The table is stored as its toString() text. A null table becomes FAKE_TABLE_NAME in
		// setTableId.
		setTableId(tableId == null ? null : tableId.toString());
		setSyncStamp(syncStamp);
	}
	
	
	/**
	 * Sets the user for this card
	 * @param userId - the Long value to set this column field to, or null for the fake user 0
	 */
	public void setUserId(Long userId) {
		try {
			// USERID is NOT NULL, so null is stored as 0.
			if (null == userId) userId = new Long(0);
			setValue(USERID, userId);
		} catch (PKRepositoryException e) {
			// The checked repository exception is rethrown unchecked, so callers of the setters
			// and getters need not declare it.
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Gets the user for this card
	 * @return the PKPersonnel id this column field is set to
	 */
	public Long getUserId(){
		try {
			return (Long)getValue(USERID);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	/**
	 * Sets the possibly-dummy name of the device this card refers to
	 * @param deviceId - the string value to set this column field to
	 */
	public void setDeviceId(String deviceId) {
		try {
			// A device really named NO_DEVICE cannot be told apart from "no device"; it reads back
			// as null.
			String deviceName = deviceId == null ? FAKE_DEVICE_NAME : deviceId;
			setValue(DEVICEID, deviceName);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	/**
	 * Gets the device name for this card
	 * @return the name for this device
	 */
	public String getDeviceId() {
		try {
			String val = (String)getValue(DEVICEID);
			// Undoes the placeholder from setDeviceId, so callers see null for dummy rows.
			if (val != null && val.equals(FAKE_DEVICE_NAME)) 
				val = null;
			return val;
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	
	/**
	 * Sets the possibly-dummy name of the table this card refers to
	 * @param tableId - the string value to set this column field to
	 */
	public void setTableId(String tableId) {
		try {
			String tableName = tableId == null ? FAKE_TABLE_NAME : tableId;
			setValue(TABLEID, tableName);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	/**
	 * Gets the table name for this card
	 * @return the name for this card
	 */
	public String getTableId(){
		try {
			String val = (String)getValue(TABLEID);
			// Undoes the placeholder from setTableId, so callers see null for dummy rows.
			if (val != null && val.equals(FAKE_TABLE_NAME)) 
				val = null;
			return val;
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	
	/**
	 * Sets possibly-null syncStamp for this card
	 * @param syncStamp - the Long value to set this column field to
	 */
	public void setSyncStamp(Long syncStamp){
		try {
			setValue(SYNCSTAMP,syncStamp);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	/**
	 * Gets the possibly-null syncStamp for this card
	 * @return the syncStamp this card field is set to
	 */
	public Long getSyncStamp(){
		try {
			return (Long)getValue(SYNCSTAMP);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	
	/**
	 * Sets the Handheld storage format for this card
	 * @param hhState - The in-memory implimentation of how the handheld represents this information in memory
	 */
	public void setStoredState(HHStoredState hhState){
		byte[] bytes = null;
		try {
			// Standard Java serialization. A null hhState still produces bytes (a serialized
			// null), which getStoredState reads back as null.
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(b);
			out.writeObject(hhState);
			// ObjectOutputStream buffers its data; without this flush, toByteArray could miss the
			// tail of the object.
			out.flush();
			b.close();
			bytes = b.toByteArray();
		} catch (java.io.IOException e) {
			// For example, a non-serializable field inside hhState raises NotSerializableException
			// here.
			throw new IllegalArgumentException(e.toString());
		}
		setStoredState(bytes);
	}

	/**
	 * Sets the in-memory bytes format of the handheld representation for this card
	 * @param bytes - The in-memory implimentation of how the handheld represents this information in memory
	 */
	public void setStoredState(byte[] bytes){
		// The TABLESTATE column itself allows null, but this setter refuses it; only
		// getStoredState returns null for an unset column.
		if (null == bytes) {
			throw new IllegalArgumentException("Cannot set HHState to be NULL.");
		}
		try {
			setValue(TABLESTATE, bytes);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Gets the in-memory handheld respresentation for this card
	 * @return the in-memory handheld represenation of this card, or null if none is stored
	 * @throws InvalidClassException when the stored HHStoredState cannot be read by the current class
	 * @throws ClassNotFoundException when a stored class cannot be found
	 */
	public HHStoredState getStoredState() throws ClassNotFoundException, InvalidClassException, PelteRoException{
		try{
			// The column stays null until a stored state has been set.
			Object value = getValue(TABLESTATE);
			if(null == value) {
				return null;
			}
			else {
				ByteArrayInputStream b = new ByteArrayInputStream((byte[])value);
				ObjectInputStream in = new ObjectInputStream(b);
				Object ret = in.readObject();
				b.close();
				// Throws ClassCastException if the bytes hold some other type.
				return (HHStoredState)ret;
			}
		} catch (InvalidClassException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			throw e;
		} catch (java.io.IOException e) {
			// Any other stream failure, such as truncated bytes, is wrapped in the checked
			// PelteRoException.
			throw new PelteRoException(e);
		}
	}
}
