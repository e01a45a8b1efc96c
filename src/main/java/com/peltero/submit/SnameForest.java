/*
 * Builds and caches trees of Sname nodes from dotted name strings, one tree per first component.
 * getSname splits a string on dots, strips a leading "get" or "is" from each component, gets or
 * creates the root through getTree, then walks or grows child nodes below it. Each node created is
 * registered in allSnames under its full name, which doubles as a lookup cache. clearObjectHints
 * and clearCurrentObjects reset per-node state on every registered node.
 */
package com.peltero.submit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

class SnameForest {
    
    /**
     * trees holds only roots, keyed by full name; allSnames holds every node, roots included,
     * keyed by full name.
     */
    private final Map trees;
    private final Map allSnames;
    
    // Prefixes stripped from each component of an sname string, and the
    // delimiter between components.
    private static final String OLD_SNAME_PREFIX      = "get";
    private static final String OLD_SNAME_IS_PREFIX   = "is";
    private static final String DELIMITER             = ".";

    SnameForest () {
        trees    = new HashMap();
        allSnames = new HashMap();
    }
    
    // At the very least, every Sname should have a unique fullName in this
    // forest.
    Sname getSname(final String  snameString) {
    
        // The first component names the root.
        Sname       root          = null;
        Sname currSname           = null;
        String            thisFieldName;
        Sname                  thisSname;

        final StringTokenizer  st = new StringTokenizer(snameString, DELIMITER);
        
        // Saves a lot of string work when the same sname
        // is requested over and over...
        currSname = (Sname) allSnames.get(snameString);
        
        // The cache hits only when snameString equals a stored full name, so "Order.getItemList"
        // misses here but still walks to the same node as "Order.ItemList".
        if (currSname != null) return currSname;
        
        while (st.hasMoreElements()) {
            thisFieldName = st.nextToken();
            
            // For example, "getItemList" becomes "ItemList"; the "is" prefix is tried only when
            // "get" did not match.
            if (thisFieldName.startsWith(OLD_SNAME_PREFIX))
                thisFieldName=thisFieldName.substring(OLD_SNAME_PREFIX.length());
                
            else if (thisFieldName.startsWith(OLD_SNAME_IS_PREFIX))
                thisFieldName=thisFieldName.substring(OLD_SNAME_IS_PREFIX.length());

            if (root == null) {
                root      = getTree(thisFieldName);
                currSname = root;
                
                continue;
            }
            
            // Existing children are reused; the Sname constructor links a new node into
            // currSname's children.
            thisSname = currSname.getChild(thisFieldName);
            
            if (thisSname == null) {
                thisSname = new Sname (thisFieldName, root, currSname);
                
                addToAllSnames(thisSname);
            }
            
            currSname = thisSname;
        }

        // An input with no components returns null.
        return currSname;
    }

    private Sname getTree(final String rootName) {
        
        // Tokens from getSname never contain the delimiter, so this throws only for other callers.
        if (rootName.indexOf(DELIMITER) >= 0) {
            throw new IllegalArgumentException(
                "getTree: rootName \"" + rootName + 
                "\" can have only one component.");
        }
        
        Sname sname = (Sname) trees.get(rootName);
        
        if (sname == null) {
            sname = new Sname(rootName, null, null);
            trees.put(sname.getFullName(), sname);
            addToAllSnames(sname);
        }
        
        return sname;
    }

    private void addToAllSnames(final Sname sname) {
         // getSname checks getChild before creating a node, so it never reaches this throw.
         if (allSnames.containsKey(sname.getFullName()))
            throw new IllegalArgumentException(
                "Attempted to add " + sname.getFullName() + " more than once.");
            
        else allSnames.put(sname.getFullName(), sname);
    }
    
    void clearObjectHints() {
        for (final Iterator ii = allSnames.values().iterator(); ii.hasNext(); )
            ((Sname) ii.next()).clearObjectHints();
    }

    void clearCurrentObjects() {
        for (final Iterator ii = allSnames.values().iterator(); ii.hasNext(); )
            ((Sname) ii.next()).clearCurrentObject();
    }

    public String toString() {
        String ret = "";
        
        for (final Iterator tt = trees.keySet().iterator(); tt.hasNext(); ) {
            Sname iSname = (Sname) trees.get((String)tt.next());
            ret += iSname.toString();
        }
        
        return ret;
    }
}
