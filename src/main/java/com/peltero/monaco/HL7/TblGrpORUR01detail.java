/*
 * Re-wraps an existing Table's handle as the detail group, adding no accessors.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class TblGrpORUR01detail extends Table
{
   public TblGrpORUR01detail (Table ATable) throws ChameleonException
   {
      super (ATable.handle());

   }

}
