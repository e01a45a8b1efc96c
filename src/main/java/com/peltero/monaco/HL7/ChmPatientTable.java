/*
 * Re-wraps an existing Table's handle as a patient table; row gives an accessor for one patient
 * row.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class ChmPatientTable extends Table
{
   public ChmPatientTable (Table ATable) throws ChameleonException
   {
      super (ATable.handle());

   }

   public ChmPatientTableRow row (int RowIndex) throws ChameleonException
   {
      return new ChmPatientTableRow (this, RowIndex);
   }
}
