/*
 * Re-wraps an existing Table's handle as the message header table; row gives an accessor for one
 * header row.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class HeaderTable extends Table
{
   public HeaderTable (Table ATable) throws ChameleonException
   {
      super (ATable.handle());

   }

   public HeaderTableRow row (int RowIndex) throws ChameleonException
   {
      return new HeaderTableRow (this, RowIndex);
   }
}
