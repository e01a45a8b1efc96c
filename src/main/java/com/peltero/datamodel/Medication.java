package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;

import java.util.Comparator;

public class Medication extends ClinicalEvent
{
	private PKTimestamp administrationDateTime;
	private long orderId;
	private String orderMnemonic;
	private String administrationDose; 
	private Personnel admin = new Personnel();
	private String adminMnemonic;
  private String note;
	private int statusFlags;  
  private long marStatusId;
  /**
   * The FLAG_ values are separate bits and can be combined; for example, HELD | NOT_GIVEN gives
   * 0x5.
   */
  public static final int FLAG_HELD = 0x1;
  public static final int FLAG_DC = 0x2;
  public static final int FLAG_NOT_GIVEN = 0x4;
  private ReferenceDataValue marStatus = new ReferenceDataValue();
  
	public PKTimestamp getAdministrationDateTime()
	{
		return administrationDateTime;
	}
	/**
	 * @param administrationDateTime The administrationDateTime to set.
	 */
	public void setAdministrationDateTime(PKTimestamp administrationDateTime)
	{
		this.administrationDateTime = administrationDateTime;
	}
	/**
	 * @param orderId The orderId to set.
	 */
	public void setOrderId(long orderId)
	{
		this.orderId = orderId;
	}
	/**
	 * @return Returns the orderId.
	 */
	public long getOrderId()
	{
		return orderId;
	}
	/**
	 * @param orderAbbrevName The orderAbbrevName to set.
	 */
	public void setOrderMnemonic(String orderAbbrevName)
	{
		this.orderMnemonic = orderAbbrevName;
	}
	/**
	 * @return Returns the orderAbbrevName.
	 */
	public String getOrderMnemonic()
	{
		return orderMnemonic;
	}
	/**
	 * @param administrationDose The administrationDose to set.
	 */
	public void setAdministrationDose(String administrationDose)
	{
		this.administrationDose = administrationDose;
	}
	/**
	 * @return Returns the administrationDose.
	 */
  
  //alias with the misspelled name
  public String getAdminstrationDose()
  {
    return getAdministrationDose();
  }
  
  //alias with the misspelled name
  public void setAdminstrationDose(String adminstrationDose)
  {
    setAdministrationDose(adminstrationDose);
  }
  
	public String getAdministrationDose()
	{
		return administrationDose;
	}
	/**
	 * @param id The id to set.
	 */
	public void setAdminId(long id) throws PelteRoInvalidIdException
	{
    // An id of zero or less is ignored, and the admin keeps whatever id it already had.
    if (id > 0)
		  admin.setId(id);
	}
	/**
	 * @return Returns the id.
	 */
	public long getAdminId()
	{
		return admin.getIdNoException();
	}
  /**
   * @param mnemonic The adminMnemonic to set.
   */
  public void setAdminMnemonic(String mnemonic)
  {
    this.adminMnemonic = mnemonic;
  }
  /**
   * @return Returns the adminMnemonic.
   */
  public String getAdminMnemonic()
  {
    return adminMnemonic;
  } 
  
  public void setAdmin(ReferenceDataValue admin) throws PelteRoInvalidIdException
  {
    // Only a value whose abbreviation is "PERFORM", in any case, sets the admin. Any other value
    // leaves the admin unchanged. The abbreviation must not be null.
    if (admin != null && "PERFORM".equals(admin.getAbbrevName().toUpperCase()))
      setAdminId(admin.getSyncRepositoryId());
  }
  
	/**
	 * @param lastName The adminLastName to set.
	 */
	public void setAdminLastName(String lastName) throws PelteRoIllegalArgumentException
	{
		admin.setLastName(lastName);
	}
	/**
	 * @return Returns the admin's name, last name first.
	 */
	public String getAdminName()
	{
		return admin.getLastFirstName();
	}
	/**
	 * @param firstName The adminFirstName to set.
	 */
	public void setAdminFirstName(String firstName) throws PelteRoIllegalArgumentException
	{
		admin.setFirstName(firstName);
	}
 
  /**
   * @return Returns the note.
   */
  public String getNote()
  {
    return note;
  }
  /**
   * @param note The note to set.
   */
  public void setNote(String note)
  {
    this.note = note;
  }
  
  public int getStatusFlags()
  {
    return statusFlags;
  }
  
  public void setStatusFlags(int statusFlags)
  {
    this.statusFlags = statusFlags;
  }
  
  public void addStatusFlag(int flag)
  {
    // Adds bits and never clears them. Use setStatusFlags to clear.
    statusFlags |= flag;
  }
  
  public boolean isStatusFlagSet(int flag)
  {
    // With a combined mask this is true if any one of its bits is set. For example, flags 0x4
    // tested with 0x5 gives true.
    return (statusFlags & flag) != 0;
  }

  public void setMarStatusName(String marStatusName)
  {
    marStatus.setName(marStatusName);
  }
  
  public void setMarStatusId(long marStatusId) throws PelteRoInvalidIdException
  {
    marStatus.setId(marStatusId);
  }
  
  public ReferenceDataValue getMarStatus()
  {
    return marStatus;
  }
  
  /**
   * Replaces the held value, so setMarStatusName and setMarStatusId then change the new object.
   */
  public void setMarStatus(ReferenceDataValue marStatus)
  {
    this.marStatus = marStatus;
  }
  
  public String toString()
  {
    return "(" + super.toString() + " adminTime: " + administrationDateTime + " orderId: " + orderId
      + " orderMnemoninc: " + orderMnemonic + " adminDose: " + administrationDose + " admin: "
      + admin + " adminMnemonic: " + adminMnemonic + " note: " + note + " statusFlags: " + statusFlags
      + " marStatusId: " + marStatusId + " marStatus: " + marStatus + ")";
  }
  
  /**
   * Orders by administration time. Both medications must have a non-null administration time.
   */
  public static final Comparator COMPARATOR_ADMINDATETIME = new Comparator() 
  {
    public int compare(Object a, Object b) 
    { 
      return ((Medication)a).administrationDateTime.compareTo(((Medication)b).administrationDateTime); 
    } 
  };
  private static final String PERFORM = "PERFORM";
}
