/*
 * Parses a flat wire message into a fresh Table, dispatches on the message index that the parse
 * returns, and releases the table afterwards. Index 0 wraps the table in an ORUR01Message and
 * passes it to onORUR01Message, whose default only prints a notice.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Engine;
import com.interfaceware.chameleon.Table;
import com.interfaceware.chameleon.Transport;

public class HL7Engine extends Engine
{
   public HL7Engine() throws ChameleonException
   {
      super ();
   }

   /**
    * Synchronized, so concurrent calls on one engine parse one at a time.
    */
   public synchronized void parseMessage (String FlatWire, Transport ATransport) throws ChameleonException
   {
      Table ATable = new Table();

      try
      {
         int MessageIndex = super.parse (FlatWire, ATable);
         switch (MessageIndex)
         {
            case 0:  // ORUR01
            {
               ORUR01Message AORUR01Message = new ORUR01Message (this, ATable.handle());
               onORUR01Message (AORUR01Message, ATransport);
               break;
            }
            // Any other index throws with the table's name; the finally block still releases the
            // table.
            default:
               throw new ChameleonException ("Unknown message: " + ATable.tableName());
         }
      }
      finally
      {
         // Release the parsed table once the message has been handled.
         ATable.release();
      }
   }

   public void onORUR01Message (ORUR01Message Message, Transport ATransport) throws ChameleonException
   {
      println ("Message ORUR01 received.  Override method HL7Engine.onORUR01Message to handle it.");
   }
}
