/*
 * Sync object recording a named time mark with a time window in days and a patient number;
 * equality compares id, time, name and window, and toString renders them as text.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;

public class SyncMark extends PKSyncObject
{
  private PKTimestamp time;
  private String name;
  private int timeWindowDays;
  private String patientNumber;


  /**
   *  SyncMark
   *
   **/
  public SyncMark()
  {
  }

 /**
   *
   * @param other java.lang.Object
   * @return boolean
   */
  public boolean equals(java.lang.Object other)
  {
    // Marks are equal only when id, time, name and time window all match, and patientNumber plays
    // no part. An id lookup that throws counts as unequal.
    if (!(other instanceof SyncMark))
      return false;
    SyncMark syncMark = (SyncMark) other;
    try
    {
      if (getId() != syncMark.getId()) return false;
    }
    catch(PelteRoInvalidIdException pki)
    {
      return false;
    }
    // A null time or name on either side makes the result false, so such a mark is unequal even to
    // itself.
    if (time == null || syncMark.getTime() == null)
      return false;
    if (!time.equals(syncMark.getTime()))
      return false;

    if (name == null || syncMark.getName() == null)
      return false;
    if (!name.equals(syncMark.getName()))
      return false;
    if(timeWindowDays != syncMark.getTimeWindowDays())
      return false;

    return true;
  }

 /**
  *
  * @return PKTimestamp
  */
 public PKTimestamp getTime()
  {
    return time;
  }

 /**
  *
  * @return String
  */
 public String getName()
  {
    return name;
  }

 /**
  *
  * @return int
  */
 public int getTimeWindowDays()
  {
    return timeWindowDays;
  }

 /**
  *
  * @param newTime PKTimestamp
  */
 public void setTime(PKTimestamp newTime)
  {
    time = newTime;
  }

 /**
  *
  * @param name String
  */
 public void setName(String name)
  {
    this.name = name;
  }

 /**
  *
  * @param timeWindowDays int
  */
 public void setTimeWindowDays(int timeWindowDays)
  {
    this.timeWindowDays = timeWindowDays;
  }

 public String toString( )
  {
    StringBuffer buf = new StringBuffer( );
    buf.append( "SyncMark for " );
    buf.append( name ).append(" ");
    buf.append( getSyncIdNoException() ).append("is ");
    // time must be non-null here, because its toString is called directly.
    buf.append( time.toString( ) );
    buf.append( " + with Time Window " );
    buf.append( timeWindowDays );

    return buf.toString( );

  }
  public String getPatientNumber(){
	  return patientNumber;
  }
  public void setPatientNumber(String patientNumber){
	  this.patientNumber = patientNumber;
  }
 }
