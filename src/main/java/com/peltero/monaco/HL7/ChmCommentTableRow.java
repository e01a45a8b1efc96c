/*
 * Reads and writes one row of a comment table by fixed column index: 0 is Comment, 1 is TypeText
 * and 2 is TypeId, all as strings.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class ChmCommentTableRow
{
   /**
    * A separate Table object built from the same handle as the table passed in; every accessor
    * goes through it.
    */
   private Table m_Table;
   /**
    * The row that every getter and setter addresses; it is stored without any range check.
    */
   private int m_RowIndex;

   public ChmCommentTableRow (Table ATable, int RowIndex) throws ChameleonException
   {
      // Wraps the parent table's handle; columns are read and written at m_RowIndex.
      m_Table = new Table(ATable.handle());

      m_RowIndex = RowIndex;
   }
public void setComment(String Value) throws ChameleonException
{
   m_Table.setString (0, m_RowIndex, Value);
}
public String Comment() throws ChameleonException
{
   return m_Table.getString (0, m_RowIndex);
}
public void setTypeText(String Value) throws ChameleonException
{
   m_Table.setString (1, m_RowIndex, Value);
}
public String TypeText() throws ChameleonException
{
   return m_Table.getString (1, m_RowIndex);
}
public void setTypeId(String Value) throws ChameleonException
{
   m_Table.setString (2, m_RowIndex, Value);
}
public String TypeId() throws ChameleonException
{
   return m_Table.getString (2, m_RowIndex);
}
}
