package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

/**
 *  An object representing an Event in the Event log. <p>
 *
 */

public class Event extends PKSyncObject implements Cloneable
{
   /**
    * The type ID for patient merge events.
    */
   public static final long TYPE_ID_PATIENT_MERGE = PKUtils.getLongFromString("rpat");
   /**
    * Type ids are computed from short code strings when the class loads; compare getTypeId()
    * against these constants rather than against the strings.
    */
   public static final long TYPE_BATTERY = PKUtils.getLongFromString("_Bat");
   public static final long TYPE_MEMORY = PKUtils.getLongFromString("_Mem");
   public static final long TYPE_LOG = PKUtils.getLongFromString("sLog");
   public static final long TYPE_ERRORS = PKUtils.getLongFromString("pErr");
   public static final long TYPE_SERIAL = PKUtils.getLongFromString("_Ser");
   public static final long TYPE_SYSTEM = PKUtils.getLongFromString("_Sys");
   
   public static final String CANCELLED_ERR = "Cancel";
   
   /**
    * Set to the current time by the constructor, and setTime rejects null, so getTime() never
    * returns null.
    */
   private PKTimestamp Time;
   private String Label;
   private String Message;
   private long PatientId;
   private long logId;
   private long TypeId;
   private long ModuleId;
   
   private String UserFullName;
   
   private String userName;
   
   /** Constructor */
   public Event()
   {
      super();
      // Called before any setter, so an Event has a time even if setTime is never used.
      setTimeToNow();
   }

   /**
    * Gets the Label of the Event Log
    *
    * @return The Label of the Event Log.
    */


   public String getLabel()
   {
      return this.Label;
   }

   /**
    * Gets the Message of the Event Log
    *
    * @return The Message of the Event Log.
    */


   public String getMessage()
   {
      return this.Message;
   }

   /**
    * Gets the ModuleId of the Event Log
    *
    * @return The ModuleId of the Event Log.
    */


   public long getModuleId()
   {
      return this.ModuleId;
   }

   /**
    * Gets the Patient case Id of the Event Log
    *
    * @return The Patient case Id of the Event Log.
    */


   public long getPatientId()
   {
      return this.PatientId;
   }

   /**
    * Gets the Id of the PKPersonnel associated with
    * the Event Log.
    *
    * @return The Id of the PKPersonnel associated with the Event Log.
    *
    * @throws PelteRoInvalidIdException If there is no PKPersonnel associated with the Event Log.
    */


   public long getPKPersonnelId() throws PelteRoInvalidIdException
   {
      // The personnel id is the base class's sync user id; both names refer to one value.
      return getSyncUserId();
   }

   /**
    * Gets the Time associated with the Event Log.
    *
    * @return The Time associated with the Event Log.
    */


   public PKTimestamp getTime()
   {
      return this.Time;
   }

   /**
    * Gets the TypeId associated with the Event Log.
    *
    * @return The TypeId associated with the Event Log.
    */


   public long getTypeId()
   {
      return TypeId;
   }

   /**
    * Sets the Label of the Event Log
    *
    * @param newLabel label of the event log.
    *
    * @throws PelteRoIllegalArgumentException When newLabel is null.
    */


   public void setLabel(final String newLabel) throws PelteRoIllegalArgumentException
   {
      if (newLabel != null)
      {
         this.Label = newLabel;
      }
      else
      {
         throw new PelteRoIllegalArgumentException("EventLog.setLabel: Label cannot be null");
      }
   }

   /**
    * Sets the Message associated with the Event Log.
    *
    * @param newMessage string representation of the Message.
    */


   public void setMessage(final String newMessage)
   {
      this.Message = newMessage;
   }

   /**
    * Sets the ModuleId associated with the Event.
    *
    * @param newModuleId id of the module associated with the Event.
    *
    * @throws PelteRoInvalidIdException When newModuleId < 0.
    */


   public void setModuleId(final long newModuleId) throws PelteRoInvalidIdException
   {
      // Zero is accepted; only negative ids are rejected, and the old value is kept on failure.
      if (newModuleId >= 0)
      {
         this.ModuleId = newModuleId;
      }
      else
      {
         throw new PelteRoInvalidIdException("EventLog.setModuleId: ModuleId must be >=0");
      }
   }

   /**
    * Sets the Patient associated with the Event
    *
    * @param newPatientId id of the Patient.
    *
    * @throws PelteRoInvalidIdException when newPatientId < 0
    */


   public void setPatientId(final long newPatientId) throws PelteRoInvalidIdException
   {
      if (newPatientId >= 0)
      {
         this.PatientId = newPatientId;
      }
      else
      {
         throw new PelteRoInvalidIdException("EventLog.setPatientId: PatientId must be >=0");
      }
   }

   /**
    * Sets the PKPersonnel associated with the Event.
    */
   public void setPKPersonnelId(final long Id) throws PelteRoInvalidIdException
   {
      this.setSyncUserId(Id);
   }

   /**
    * Sets the Time associated with the Event.
    *
    * @param newTime Time associated with the Event.
    *
    * @throws PelteRoIllegalArgumentException when the newTime associated
    * with the Event is null
    */
   public void setTime(final PKTimestamp newTime) throws PelteRoIllegalArgumentException
   {
      if (newTime != null)
      {
         this.Time = newTime;
      }
      else
      {
         throw new PelteRoIllegalArgumentException("EventLog.setTime: Time cannot be null");
      }
   }

   /**
    * Sets the TypeId associated with the Event.
    *
    * @param newTypeId type Id
    *
    * @throws PelteRoInvalidIdException when newTypeId < 0.
    */


   public void setTypeId(final long newTypeId) throws PelteRoInvalidIdException
   {
      if (newTypeId >= 0)
      {
         this.TypeId = newTypeId;
      }
      else
      {
         throw new PelteRoInvalidIdException("EventLog.setTypeId: TypeId must be >=0");
      }
   }


   /**
    * Gets the CreatorId of the Event Log
    *
    * @return The CreatorId of the Event Log.
    */


   public long getCreatorId()
   {
      // CreatorId and ModuleId share one field: setting either one changes what both getters
      // return.
      return this.ModuleId;
   }

   public String getUserFullName()
   {
      return this.UserFullName;
   }

   /**
    * Sets the CreatorId associated with the Event.
    *
    * @param newCreatorId id of the creator associated with the Event.
    *
    * @throws PelteRoInvalidIdException When newCreatorId < 0.
    */


   public void setCreatorId(final long newCreatorId) throws PelteRoInvalidIdException
   {
      if (newCreatorId >= 0)
      {
         // Overwrites ModuleId, so isFromModule compares against the creator id after this call.
         this.ModuleId = newCreatorId;
      }
      else
      {
         throw new PelteRoInvalidIdException("EventLog.setCreatorId: CreatorId must be >=0");
      }
   }

   public void setHHTime(final long currentTime) throws PelteRoIllegalArgumentException
   {
      // Goes through setTime, so the same null check applies to the built timestamp.
      PKTimestamp time = new PKTimestamp(currentTime);
      this.setTime(time);
   }

   private void setTimeToNow()
   {
       // Writes the field directly, skipping the null check in setTime.
       PKTimestamp rightNow = PKTimestamp.newInstance();
       this.Time = rightNow;
   }

   public void setUserFullName(final String newUserFullName)
   {
      this.UserFullName = newUserFullName;
   }
   
   /**
    * Sets the username of the person associated with this event.
    */
   public void setUserName(final String username)
   {
	   this.userName = username;
   }
   
   /**
    * Gets this username.
    */
   public String getUserName()
   {
	   return this.userName;
   }
   
   public void setLogId(final long logId)
   {
	   this.logId = logId;
   }
   
   public long getLogId()
   {
	   return logId;
   }

   /**
    * Tests the event to see if it came from a particular module or not
    * @param mod Id of the module that we're checking for
    * @return Returns true if the event's ModuleId matches the one given
    */
   public boolean isFromModule(final long mod)
   {
      // Because ModuleId also holds the creator id, this also matches an event whose creator id
      // equals mod.
      return mod == getModuleId();
   }
   
   /**
    * Returns a string representation of this object containing the time, message
    * (padded to 200 characters), user id, module id and label
    *
    * @return A String representation of the event
    */
   public String toString()
   {
	   // The padded text is used only in the returned string; Message itself is not changed.
	   // For example, a 5-character message gains 195 spaces.
	   // Messages of 200 or more characters are left as they are.
	   String paddedMessage = Message;
	   if(Message != null && Message.length()<200){
		   StringBuffer tempBuffer = new StringBuffer();
		   tempBuffer.append(Message);
		   for(int i =0; i<200-Message.length();i++){
			   tempBuffer.append(" ");
		   }
		   paddedMessage = tempBuffer.toString();
	   }
	   
      // UserName, logId, TypeId and PatientId are not included in this text.
      return "Event:" + Time + " Message:" +
             paddedMessage + " UserId:" + SyncUserId +
                 " ModuleId " + ModuleId + " Label " + Label + super.toString();
   }
}
