/*
 * Opens the two sub-tables of one patient group row: orders at column 0 and patient data at column
 * 1, both taken from row m_RowIndex.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class TblGrpORUR01patientsRow extends Table
{
   private int m_RowIndex;

   public TblGrpORUR01patientsRow (Table ATable, int RowIndex) throws ChameleonException
   {
      super (ATable.handle());

      m_RowIndex = RowIndex;
   }
   public TblGrpORUR01orders orders() throws ChameleonException
   {
      return new TblGrpORUR01orders (subTable (m_RowIndex, 0));
   }

   /**
    * Chains down one level: patients(i).orders(j).ChmObservation(k) walks patient row i, then
    * order row j, then observation row k.
    */
   public TblGrpORUR01ordersRow orders (int RowIndex) throws ChameleonException
   {
      return new TblGrpORUR01ordersRow (subTable (m_RowIndex, 0), RowIndex);
   }      public ChmPatientTable ChmPatient() throws ChameleonException
   {
      return new ChmPatientTable (subTable (m_RowIndex, 1));
   }

   public ChmPatientTableRow ChmPatient (int RowIndex) throws ChameleonException
   {
      return new ChmPatientTableRow (subTable (m_RowIndex, 1), RowIndex);
   }
}
