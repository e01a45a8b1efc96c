/*
 * Re-wraps an existing Table's handle; row returns a Table5TableRow bound to the given row index.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class Table5Table extends Table
{
   public Table5Table (Table ATable) throws ChameleonException
   {
      super (ATable.handle());

   }

   public Table5TableRow row (int RowIndex) throws ChameleonException
   {
      return new Table5TableRow (this, RowIndex);
   }
}
