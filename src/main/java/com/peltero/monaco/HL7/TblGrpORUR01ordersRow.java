/*
 * Opens the two sub-tables of one order row: observations at column 0 and the detail group at
 * column 1, both taken from row m_RowIndex.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class TblGrpORUR01ordersRow extends Table
{
   private int m_RowIndex;

   public TblGrpORUR01ordersRow (Table ATable, int RowIndex) throws ChameleonException
   {
      super (ATable.handle());

      m_RowIndex = RowIndex;
   }
   public ChmObservationTable ChmObservation() throws ChameleonException
   {
      return new ChmObservationTable (subTable (m_RowIndex, 0));
   }

   public ChmObservationTableRow ChmObservation (int RowIndex) throws ChameleonException
   {
      return new ChmObservationTableRow (subTable (m_RowIndex, 0), RowIndex);
   }      public TblGrpORUR01detail detail() throws ChameleonException
   {
      return new TblGrpORUR01detail (subTable (m_RowIndex, 1));
   }

   /**
    * Returns a detail row accessor that itself extends Table, so the nesting continues through its
    * own subTable calls.
    */
   public TblGrpORUR01detailRow detail (int RowIndex) throws ChameleonException
   {
      return new TblGrpORUR01detailRow (subTable (m_RowIndex, 1), RowIndex);
   }
}
