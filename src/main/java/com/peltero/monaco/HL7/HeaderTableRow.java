/*
 * Reads and writes one header row: the timestamp as a date at column 0, then the sending system
 * and the facility as strings at columns 1 and 2.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonDateTime;
import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class HeaderTableRow
{
   /**
    * A Table built over the parent's handle; all six accessors go through it.
    */
   private Table m_Table;
   private int m_RowIndex;

   public HeaderTableRow (Table ATable, int RowIndex) throws ChameleonException
   {
      // Wraps the parent table's handle; columns are read and written at m_RowIndex.
      m_Table = new Table(ATable.handle());

      m_RowIndex = RowIndex;
   }
/**
 * Column 0 is a date column, so it uses setDate rather than setString.
 */
public void setTimeStamp(ChameleonDateTime Value) throws ChameleonException
{
   m_Table.setDate (0, m_RowIndex, Value);
}
public ChameleonDateTime TimeStamp() throws ChameleonException
{
   return m_Table.getDate (0, m_RowIndex);
}
public void setFromSystem(String Value) throws ChameleonException
{
   m_Table.setString (1, m_RowIndex, Value);
}
public String FromSystem() throws ChameleonException
{
   return m_Table.getString (1, m_RowIndex);
}
public void setFromFacility(String Value) throws ChameleonException
{
   m_Table.setString (2, m_RowIndex, Value);
}
public String FromFacility() throws ChameleonException
{
   return m_Table.getString (2, m_RowIndex);
}
}
