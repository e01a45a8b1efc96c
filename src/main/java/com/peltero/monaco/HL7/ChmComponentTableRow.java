/*
 * Reads and writes the eight string columns of one component row, addressing each by a fixed
 * column index and the row index given at construction. Getters and setters come in pairs that
 * share an index, so a value set through setUnitsId is read back through UnitsId at column 3.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class ChmComponentTableRow
{
   /**
    * A Table object built over the parent's handle; all sixteen accessors call through it.
    */
   private Table m_Table;
   /**
    * Fixed for the life of this object, so reading another row needs a new accessor from
    * ChmComponentTable.row.
    */
   private int m_RowIndex;

   public ChmComponentTableRow (Table ATable, int RowIndex) throws ChameleonException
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
public void setValue(String Value) throws ChameleonException
{
   m_Table.setString (2, m_RowIndex, Value);
}
public String Value() throws ChameleonException
{
   return m_Table.getString (2, m_RowIndex);
}
public void setUnitsId(String Value) throws ChameleonException
{
   m_Table.setString (3, m_RowIndex, Value);
}
public String UnitsId() throws ChameleonException
{
   return m_Table.getString (3, m_RowIndex);
}
public void setUnitsText(String Value) throws ChameleonException
{
   m_Table.setString (4, m_RowIndex, Value);
}
public String UnitsText() throws ChameleonException
{
   return m_Table.getString (4, m_RowIndex);
}
/**
 * Column 5 stores the normal range as a string, so any parsing of its bounds is left to the
 * caller.
 */
public void setNormalRange(String Value) throws ChameleonException
{
   m_Table.setString (5, m_RowIndex, Value);
}
public String NormalRange() throws ChameleonException
{
   return m_Table.getString (5, m_RowIndex);
}
public void setCompletedStatus(String Value) throws ChameleonException
{
   m_Table.setString (6, m_RowIndex, Value);
}
public String CompletedStatus() throws ChameleonException
{
   return m_Table.getString (6, m_RowIndex);
}
public void setNormalcyStatus(String Value) throws ChameleonException
{
   m_Table.setString (7, m_RowIndex, Value);
}
public String NormalcyStatus() throws ChameleonException
{
   return m_Table.getString (7, m_RowIndex);
}
}
