/*
 * Re-wraps an existing Table's handle as a comment table so that callers can get typed row
 * accessors through row.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class ChmCommentTable extends Table
{
   public ChmCommentTable (Table ATable) throws ChameleonException
   {
      super (ATable.handle());

   }

   public ChmCommentTableRow row (int RowIndex) throws ChameleonException
   {
      return new ChmCommentTableRow (this, RowIndex);
   }
}
