/*
 * Re-wraps an existing Table's handle as the patients group, adding no accessors.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class TblGrpORUR01patients extends Table
{
   public TblGrpORUR01patients (Table ATable) throws ChameleonException
   {
      super (ATable.handle());

   }

}
