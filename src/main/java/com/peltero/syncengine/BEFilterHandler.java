/*
 * Replaces each filter id with the persistent filter of the same object id, skipping ids with no
 * match and turning any PelteRoException into a critical error. Before a filter is added, its name
 * is rewritten. A whole-number name is read as a number of days back from now and replaced by that
 * date.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

public class BEFilterHandler implements BEClassHandler {

  /**
   * Shared by all calls, and SimpleDateFormat is not thread-safe on its own, so every use is
   * synchronized on it.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
  static Class filterClass; 
  
  public PKList assembleList(
    Transaction trans,
    Session session,
    BELists beLists,
    PKLists assembled,
    PKList filterIds,
    SemanticStack ss)
    throws PelteRoCriticalException {

    PKList persist =
      beLists.getLists("PERSISTENT").getList(filterClass == null ? (filterClass = classForName("com.peltero.datamodel.Filter")) : filterClass);

    FilterList populated = new FilterList();
    for (Iterator i = filterIds.iterator(); i.hasNext();) {
      Filter filter = (Filter) i.next();

      try {
        Filter persistFilter = (Filter) persist.getObjectById(filter.getObjectId());

        if (persistFilter != null) {
          persistFilter.setName(getFilterName(persistFilter.getName()));
          populated.add(persistFilter);
        }
      } catch (PelteRoException e) {
        throw new PelteRoCriticalException(
          "BEAssembler.assembleFilterList : Could not add Filter to list.\n",
          e);
      }
    }
    return populated;
  }

  // A numeric name is a count of days back and is shown as that date
  private static String getFilterName(String name) {
    try {
      int i = Integer.parseInt(name);
      Calendar cal = Calendar.getInstance();
      // Steps back 24 hours per day, so a name of 7 yields the date 168 hours before now,
      // formatted as MM/dd/yy.
      cal.add(Calendar.HOUR, -24 * i);
      synchronized (sdf) {
        return sdf.format(cal.getTime());
      }
    } catch (NumberFormatException e) {
      // Any name that is not a plain integer, null included, is returned unchanged.
      return name;
    }
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
