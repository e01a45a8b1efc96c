/*
 * Links procedure-field pickers by picker id instead of parent id. A node whose id equals its
 * picker id is top level, and every other node is grouped under its picker id. Each top-level node
 * then gets its group's ids, sorted by sort order, as its child array. The recently-used and root
 * handling of HpickerList is not used here.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * This class holds all methods and data related to a HpickerProcedureFieldList
 *
 */

public class HpickerProcedureFieldList extends HpickerList
{
    public HpickerProcedureFieldList () {

        // Passes HpickerProcedureField as the element class through HpickerList's Class
        // constructor, loading it once and caching it.
        super( hpickerProcedureFieldClass == null ? (hpickerProcedureFieldClass = classForName("com.peltero.datamodel.HpickerProcedureField")) : hpickerProcedureFieldClass );

    }

    /**
     * Overrides the parent's method without calling it, so no recently-used branch or root is
     * added and no read-only flags are set.
     */
    public void applyBizLogic (Transaction trans, Session session, PKLists assembled,
                               PKLists applied, SemanticStack ss ) throws PelteRoException
    {
        // backpatch parent/child relationships

        Map groupedLists = new HashMap();
        Iterator i; // reuse for variable aliasing

        // group child pickers by their picker id
        i = iterator ();
        // First pass: every element is cast to HpickerProcedureField, so any other Hpicker in this
        // list throws ClassCastException.
        while (i.hasNext ()) {
            HpickerProcedureField hpicker = (HpickerProcedureField) i.next ();
            // Top-level nodes are skipped so a node is never listed as its own child.
            if (hpicker.getId () == hpicker.getPicker ()) {
                ;                       // top level
            } else {
                List thisList = getList (groupedLists, hpicker.getPicker ());
                thisList.add (hpicker);
            }
        }

        // based on full list, apply order, and convert into array
        i = iterator ();
        // Second pass: only top-level nodes get children. A node whose picker id names no
        // top-level node is grouped but never attached.
        while (i.hasNext ()) {
            HpickerProcedureField hpicker = (HpickerProcedureField) i.next ();
            if (hpicker.getId () == hpicker.getPicker ()) {
                // getList creates an empty group when needed, so a top-level node with no children
                // gets a zero-length array, not null.
                List thisList = getList (groupedLists, hpicker.getPicker ());
                // Ascending sort order; for example, children with sort orders 3, 1 and 2 end up
                // as 1, 2, 3.
                Collections.sort (thisList, Hpicker.COMPARATOR_SORTORDER);
                long[] children = new long [ thisList.size () ];
                int index = 0;
                Iterator j = thisList.iterator ();
                while (j.hasNext ()) {
                    HpickerProcedureField child = (HpickerProcedureField) j.next ();
                    children [ index ] = child.getId ();
                    index ++;
                }
                hpicker.setChildrenIds (children);
            }
        }
    }

    /**
     * Gets the list for an id, creating and storing an empty ArrayList the first time.
     */
    private List getList (Map lists, long id) {
        Long key = new Long(id);
        if (! lists.containsKey (key)) {
            lists.put (key, new ArrayList ());
        }
        return (List) lists.get (key);
    }

    static Class hpickerProcedureFieldClass; static Class classForName (String className) { try { return Class.forName(className); } catch (ClassNotFoundException x) { throw new NoClassDefFoundError(x.getMessage()); } }
}
