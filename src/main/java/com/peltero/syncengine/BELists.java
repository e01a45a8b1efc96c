/*
 * Keeps one PKLists per source name in a Hashtable, together with the log and user that every copy
 * carries along. clone and deepClone rebuild the map from deep clones of each PKLists, and
 * shallowClone does the same with shallow clones. getBELists filters by allowed class,
 * insertBELists merges another instance in, and getPKLists flattens every source into one PKLists.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.User;

import java.util.Hashtable;
import java.util.Iterator;

public class BELists implements Cloneable {
    
    private Hashtable lists = new Hashtable();
    private Log log;
    private User user;

    public BELists(Log log, User user) {
        this.log = log;
        this.user = user;
    }

    /**
     * Copies only log and user; the new instance starts with an empty map, which clone and
     * shallowClone then fill.
     */
    public BELists(BELists start) {
        this(start.log, start.user);
    }
    
    public Object clone() throws CloneNotSupportedException {
        BELists dolly = new BELists(this);
        PKLists pklists = null;
        for(Iterator i = lists.values().iterator(); i.hasNext(); ) {
            pklists = (PKLists) i.next();
            PKLists newLists = (PKLists) pklists.deepClone();
            // The copy is stored under its own getSource() value rather than under the key it had
            // here, so the two must agree for the clone to keep the same keys.
            dolly.insertLists(newLists, newLists.getSource());
        }
        return dolly;        
    }
    
    public Object deepClone() throws CloneNotSupportedException {
    	return clone();
    }
    
    public Object shallowClone() throws CloneNotSupportedException {
    	BELists dolly = new BELists(this);
    	PKLists pklists = null;
    	for(Iterator i = lists.values().iterator(); i.hasNext(); ) {
    		pklists = (PKLists) i.next();
    		PKLists newLists = (PKLists) pklists.shallowClone();
    		dolly.insertLists(newLists, newLists.getSource());
    	}
    	return dolly;        
    }

    public PKLists getLists(String source) {
        return (PKLists) lists.get(source);
    }

    public void insertLists(PKLists newLists, String source) {
        this.lists.put(source, newLists);
    }
    
    public void removeLists(String source) {
    	this.lists.remove(source);
    }
    
    public Iterator iterator() {
        return lists.values().iterator();
    }

    public void replaceLists(BELists newList) {
        // putAll overwrites entries that have the same source and keeps the rest; the PKLists
        // objects themselves are shared with newList, not copied.
        lists.putAll(newList.lists);
    }

    public synchronized BELists getBELists(PKList list) {
        BELists ret = new BELists(log, user);

        for(Iterator i = lists.keySet().iterator(); i.hasNext(); ) {
            String src = (String) i.next();
            // Every source gets an entry in the result even when none of its lists match, in which
            // case that entry is empty.
            PKLists pkLists = new PKLists(src);
            
            PKLists orig = this.getLists(src);
            ret.insertLists(pkLists, src);
            
            for(Iterator j = orig.iterator(); j.hasNext(); ) {
                PKList pk = (PKList) j.next();
                // Class objects are compared by identity: with a MedOrder argument list, only
                // lists whose allowed class is exactly MedOrder are kept, not lists for
                // subclasses.
                if(pk.getAllowedClass() == list.getAllowedClass())
                    pkLists.insertList(pk);
            }
        }
        
        return ret;
    }

    public synchronized void insertBELists(BELists merge) {
        for(Iterator i = merge.lists.keySet().iterator(); i.hasNext(); ) {
            String src = (String) i.next();
            PKLists orig = merge.getLists(src);
            PKLists pkLists = this.getLists(src);
            
            // A source unknown here gets a fresh PKLists registered before the merge, so the lists
            // from merge always have a target.
            if(pkLists == null) {
                pkLists = new PKLists();
                this.insertLists(pkLists, src);
            }
            for(Iterator j = orig.iterator(); j.hasNext(); ) {
                PKList pk = (PKList) j.next();
                pkLists.insertList(pk);
            }
        }
    }
    
    public synchronized PKLists getPKLists() {
        PKLists ret = new PKLists();
        for(Iterator i = lists.keySet().iterator(); i.hasNext(); ) {
            String src = (String) i.next();
            PKLists orig = this.getLists(src);
         
            for(Iterator j = orig.iterator(); j.hasNext(); ) {
                PKList pk = (PKList) j.next();
                ret.insertList(pk);
            }
        }
        return ret;
    }

    public synchronized String toString() {
        String ret = "BELists: ";
        for(Iterator i = this.iterator(); i.hasNext(); ) {
            PKLists lists = (PKLists) i.next();
            ret = ret + ": " + lists.toString() +"\n";
        }
        return ret;
    }
}
