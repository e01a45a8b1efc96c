package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * This interface defines an occurrence of an event. Some event type ids are
 * defined and maintained as constants on this interface, while many other types
 * of events types are defined and maintained dynamically.
 * 
 * <p>
 * Note: That if the association to PkEventTypes is maintained in a properties
 * file or DB table, then there is no need to code these constants.
 * 
 */
public interface PkEvent extends PkObject, PkEventConst
{

  /**
   * Retrieve the event label. This may describe the event.
   */
  public String getLabel() throws PelteRoException;

  /**
   * Retrieve the event message.
   */
  public String getMessage() throws PelteRoException;

  /**
   * Retrieve the ID of the module which owns the object(s) bound to this event.
   */
  public long getModuleId() throws PelteRoException;

  /**
   * Retrieve the ID of the patient associated with this event.
   */
  public long getPatientId() throws PelteRoException;

  /**
   * Retrieve the ID of the user who raised this event.
   */
  public long getUserId() throws PelteRoException;

  /**
   * Retrieve the time at which this event was dispatched.
   */
  public PKTimestamp getTime() throws PelteRoException;

  /**
   * Retrieve the type id of this event. Note that some type ids may be reserved
   * for built in types.
   */
  public long getTypeId() throws PelteRoException;

  /**
   * Set the event label. This may describe the event.
   */
  public void setLabel(String label) throws PelteRoException;

  /**
   * Set the event message.
   */
  public void setMessage(String message) throws PelteRoException;

  /**
   * Set the ID of the module which owns the object(s) associated with this
   * event.
   */
  public void setModuleId(long moduleId) throws PelteRoException;

  /**
   * Set the ID of the patient associated with this event.
   */
  public void setPatientId(long patientId) throws PelteRoException;

  /**
   * Set the ID of the user who raised this event.
   */
  public void setUserId(long userId) throws PelteRoException;

  /**
   * Set the time at which this event was dispatched.
   */
  public void setTime(PKTimestamp time) throws PelteRoException;

  /**
   * Set the type id of this event. Note that some type ids may be reserved
   * for built in types.
   */
  public void setTypeId(long typeId) throws PelteRoException;

  /**
   * Get the name of the user
   */
  public String getUserFullName() throws PelteRoException;

  /**
   * Set the time for this HH object.
   */
  public void setHHTime(long time) throws PelteRoException;

  /**
   * Set the user name for the event
   */
  public void setUserFullName(String fullname) throws PelteRoException;

  /**
   * Set the User name for event
   */
  public void setUserName(String userName) throws PelteRoException;

  /**
   * Get the user name for event
   */
  public String getUserName() throws PelteRoException;

  /**
   * Set the log id for the HH object.
   */
  public void setLogId(long logId) throws PelteRoException;

  /**
   * Get log id for the HH object
   */
  public long getLogId() throws PelteRoException;

  /**
   * Determine if this event is from a given module.
   */
  public boolean isFromModule(long moduleId) throws PelteRoException;
}
