/*
 * Opens the two sub-tables of one detail group row: components at column 0 and comments at column
 * 1, both taken from row m_RowIndex of this table.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class TblGrpORUR01detailRow extends Table
{
   private int m_RowIndex;

   public TblGrpORUR01detailRow (Table ATable, int RowIndex) throws ChameleonException
   {
      super (ATable.handle());

      m_RowIndex = RowIndex;
   }
   public ChmComponentTable ChmComponent() throws ChameleonException
   {
      return new ChmComponentTable (subTable (m_RowIndex, 0));
   }

   /**
    * RowIndex selects a row inside the component sub-table, while m_RowIndex picks which detail
    * row that sub-table comes from; ChmComment works the same way.
    */
   public ChmComponentTableRow ChmComponent (int RowIndex) throws ChameleonException
   {
      return new ChmComponentTableRow (subTable (m_RowIndex, 0), RowIndex);
   }      public ChmCommentTable ChmComment() throws ChameleonException
   {
      return new ChmCommentTable (subTable (m_RowIndex, 1));
   }

   public ChmCommentTableRow ChmComment (int RowIndex) throws ChameleonException
   {
      return new ChmCommentTableRow (subTable (m_RowIndex, 1), RowIndex);
   }
}
