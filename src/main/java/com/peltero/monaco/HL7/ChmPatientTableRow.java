/*
 * Reads and writes the seven columns of one patient row, each at a fixed column index shared by
 * its setter and getter. Columns 0 to 3 hold the id and the three name parts, column 4 holds the
 * birth date, and columns 5 and 6 hold the sex and the race id.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonDateTime;
import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class ChmPatientTableRow
{
   /**
    * A Table built over the parent's handle; every accessor reads or writes through it at
    * m_RowIndex.
    */
   private Table m_Table;
   private int m_RowIndex;

   public ChmPatientTableRow (Table ATable, int RowIndex) throws ChameleonException
   {
      // Wraps the parent table's handle; columns are read and written at m_RowIndex.
      m_Table = new Table(ATable.handle());

      m_RowIndex = RowIndex;
   }
public void setPatientId(String Value) throws ChameleonException
{
   m_Table.setString (0, m_RowIndex, Value);
}
public String PatientId() throws ChameleonException
{
   return m_Table.getString (0, m_RowIndex);
}
public void setFirstName(String Value) throws ChameleonException
{
   m_Table.setString (1, m_RowIndex, Value);
}
public String FirstName() throws ChameleonException
{
   return m_Table.getString (1, m_RowIndex);
}
public void setMiddleName(String Value) throws ChameleonException
{
   m_Table.setString (2, m_RowIndex, Value);
}
public String MiddleName() throws ChameleonException
{
   return m_Table.getString (2, m_RowIndex);
}
public void setLastName(String Value) throws ChameleonException
{
   m_Table.setString (3, m_RowIndex, Value);
}
public String LastName() throws ChameleonException
{
   return m_Table.getString (3, m_RowIndex);
}
/**
 * Birth date is the one column typed as ChameleonDateTime, so it uses setDate and getDate, while
 * every other column here uses the string calls.
 */
public void setBirthDate(ChameleonDateTime Value) throws ChameleonException
{
   m_Table.setDate (4, m_RowIndex, Value);
}
public ChameleonDateTime BirthDate() throws ChameleonException
{
   return m_Table.getDate (4, m_RowIndex);
}
public void setSex(String Value) throws ChameleonException
{
   m_Table.setString (5, m_RowIndex, Value);
}
public String Sex() throws ChameleonException
{
   return m_Table.getString (5, m_RowIndex);
}
public void setRaceId(String Value) throws ChameleonException
{
   m_Table.setString (6, m_RowIndex, Value);
}
public String RaceId() throws ChameleonException
{
   return m_Table.getString (6, m_RowIndex);
}
}
