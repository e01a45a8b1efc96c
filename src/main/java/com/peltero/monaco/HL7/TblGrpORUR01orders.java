/*
 * Re-wraps an existing Table's handle as the orders group, adding no accessors.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class TblGrpORUR01orders extends Table
{
   public TblGrpORUR01orders (Table ATable) throws ChameleonException
   {
      super (ATable.handle());

   }

}
