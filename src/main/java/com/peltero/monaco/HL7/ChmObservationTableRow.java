/*
 * Reads and writes one observation row by fixed column index: code id and code text at 0 and 1,
 * the event date at 2 and the order number at 3.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonDateTime;
import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class ChmObservationTableRow
{
   /**
    * A Table built over the parent's handle and shared by all eight accessors.
    */
   private Table m_Table;
   private int m_RowIndex;

   public ChmObservationTableRow (Table ATable, int RowIndex) throws ChameleonException
   {
      // Wraps the parent table's handle; columns are read and written at m_RowIndex.
      m_Table = new Table(ATable.handle());

      m_RowIndex = RowIndex;
   }
public void setCodeId(String Value) throws ChameleonException
{
   m_Table.setString (0, m_RowIndex, Value);
}
public String CodeId() throws ChameleonException
{
   return m_Table.getString (0, m_RowIndex);
}
public void setCodeText(String Value) throws ChameleonException
{
   m_Table.setString (1, m_RowIndex, Value);
}
public String CodeText() throws ChameleonException
{
   return m_Table.getString (1, m_RowIndex);
}
/**
 * Column 2 is the only date column here, so it goes through setDate and getDate with a
 * ChameleonDateTime instead of a string.
 */
public void setEventDate(ChameleonDateTime Value) throws ChameleonException
{
   m_Table.setDate (2, m_RowIndex, Value);
}
public ChameleonDateTime EventDate() throws ChameleonException
{
   return m_Table.getDate (2, m_RowIndex);
}
public void setOrderNumber(String Value) throws ChameleonException
{
   m_Table.setString (3, m_RowIndex, Value);
}
public String OrderNumber() throws ChameleonException
{
   return m_Table.getString (3, m_RowIndex);
}
}
