/*
 * Holds a Table over the given table's handle and a row index, but offers no column accessors of
 * its own.
 */
package com.peltero.monaco.HL7;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Table;

public class Table5TableRow
{
   private Table m_Table;
   private int m_RowIndex;

   public Table5TableRow (Table ATable, int RowIndex) throws ChameleonException
   {
      m_Table = new Table(ATable.handle());

      m_RowIndex = RowIndex;
   }
}
