/*
 * Gives typed entry points into an ORUR01 message: the header table and the patients group,
 * reached through sub-table positions (0, 0) and (0, 1) of the message table.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Engine;
import com.interfaceware.chameleon.Message;

public class ORUR01Message extends Message
{
   public ORUR01Message (Engine AEngine) throws ChameleonException
   {
      super (AEngine, 0);
   }

   /**
    * Package-private, so only code in this package, such as HL7Engine.parseMessage, can attach the
    * message to a table handle that has already been parsed.
    */
   ORUR01Message (Engine AEngine, int TableHandle) throws ChameleonException
   {
      super (AEngine, 0, TableHandle);
   }

   public HeaderTable Header() throws ChameleonException
   {
      return new HeaderTable (subTable (0, 0));
   }

   public HeaderTableRow Header (int RowIndex) throws ChameleonException
   {
      return new HeaderTableRow (subTable (0, 0), RowIndex);
   }
   public TblGrpORUR01patients patients() throws ChameleonException
   {
      return new TblGrpORUR01patients (subTable (0, 1));
   }

   public TblGrpORUR01patientsRow patients (int RowIndex) throws ChameleonException
   {
      return new TblGrpORUR01patientsRow (subTable (0, 1), RowIndex);
   }
}
