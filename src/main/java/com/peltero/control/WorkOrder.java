/*
 * Collects sync actions as prioritized items and turns them into the action list sent to the
 * client. Callers add module app-update items (which bump per-kind counters) and plain actions,
 * and may bump an ignore counter; realize then adds control actions chosen from those counters,
 * the platform and the session flags. It sorts everything by ascending priority and writes each
 * action as text ending in CRLF into a ByteBuffer. A map from creator id string to the first item
 * added for that module serves action-flag lookups and per-priority purges.
 */
package com.peltero.control;

import com.peltero.apps.Framework;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Module;
import com.peltero.handheld.ByteBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkOrder {
    public static final int PRIORITY_MOBILIZER_APP = 5;
    public static final int PRIORITY_HEAD = 7;
    public static final int PRIORITY_SHARED_LIB = 10;
    public static final int PRIORITY_PRE_SUBMIT = 15;
    public static final int PRIORITY_SUBMIT = 20;
    public static final int PRIORITY_STANDARD_APP = 25;
    public static final int PRIORITY_PRE_UPDATE = 30;
    public static final int PRIORITY_UPDATE = 35;
    public static final int PRIORITY_CONF = 40;    
    public static final int PRIORITY_ENDS = 100;
    
    public static class Item {
	/**
	 * Subtraction cannot overflow because priorities are the small constants above;
	 * Collections.sort is stable, so equal priorities keep their insertion order.
	 */
	public static Comparator COMPARATOR_PRIORITY = new Comparator(){
	    public int compare(Object o1, Object o2) {
		Item item1 = (Item)o1;
		Item item2 = (Item)o2;
		return item1.priority - item2.priority;
	    }
	};
	
	private String	action;
	private int	priority;
	
	public Item(String action, int priority) {
	    this.action = action;
	    this.priority = priority;
	}
	
	public String getAction() {
	    return this.action;
	}
	
	public String getFormattedAction() {
	    return action + ("\r\n");
	}
    } 
    
    public static class AppItem extends Item { 
	private int actionFlag;
	
	public AppItem(String moduleCreatorString, int actionFlag, int priority) throws PelteRoException {
	    // App-update actions are the prefix APUP followed by the module's creator id string.
	    super("APUP" + moduleCreatorString, priority);
	    this.actionFlag = actionFlag;
	}
	
	public AppItem(Module module, int actionFlag, int priority) throws PelteRoException {
	    this(module.getCreatorIdString(), actionFlag, priority);
	}
    }
    
    private ArrayList	itemList 		= new ArrayList();
    /**
     * Holds only AppItems, keyed by creator id string; getActionFlag's cast depends on that.
     */
    private HashMap	byModuleId		= new HashMap();
    private final boolean suppressDeletes;
    private final boolean suppressAppUpdate;
    private final boolean relogin;
    private final boolean realtimeWorkorder;
    
    private int		sharedLibCount;
    private int		mobilizerCount;
    private int		standardAppCount;
    private int		ignoreCount;   
    
    WorkOrder(boolean suppressDeletes, boolean suppressAppUpdate, boolean relogin, boolean realtimeWorkorder, boolean requireEnds) {
        this.suppressDeletes	= suppressDeletes;
        this.suppressAppUpdate	= suppressAppUpdate;
        this.relogin		= relogin;
        this.realtimeWorkorder	= realtimeWorkorder;
    }
    
    private void addItem(Item item) throws PelteRoException {
	itemList.add(item);
    }
    
    public void addItem(String action, int priority) throws PelteRoException {
        Item item = new Item(action, priority);
        addItem(item);
    }
    
    /**
     * With suppressDeletes, flag 2 items are dropped; with suppressAppUpdate, relogin drops the
     * module and otherwise a FAKE item with flag 0 is added without bumping any counter, so
     * isNormalSync still sees it as normal.
     */
    public void addItem(Module module, int actionFlag) throws PelteRoException {
	AppItem item = null;
	
	// action flag 2 is a delete
	if (actionFlag == 2 && suppressDeletes)
	    return;
	
	int priority;
        // If suppressing APUPs
        if (suppressAppUpdate) {
            if (relogin)
                return;
            // If doing a FAKE APUP
            else {
                priority = PRIORITY_MOBILIZER_APP;
                item = new AppItem("FAKE", 0, PRIORITY_SHARED_LIB);
            }
        }
        // Otherwise, do a real APUP
        else {
            if (module.getCreatorId() == Framework.MODULE_ID) {
                priority = PRIORITY_MOBILIZER_APP;
                mobilizerCount++;
            }
            // module type 4 is a shared library
            else if (module.getType() == Module.TYPE_SHAREDLIBRARY) {
                priority = PRIORITY_SHARED_LIB;
                sharedLibCount++;
            }
            else {
                priority = PRIORITY_STANDARD_APP;
                standardAppCount++;
            }

	    item = new AppItem(module, actionFlag, priority);
        }
	
	addItem(item);
	
	// A second item for the same creator goes into itemList, but the map keeps the first one.
	if (!byModuleId.containsKey(module.getCreatorIdString()))
	    byModuleId.put(module.getCreatorIdString(), item);
    }
    
    /**
     * Only items reachable through byModuleId are removed from itemList, and the matching counter
     * is reset; any priority other than the three app kinds throws.
     */
    private void purgeModules(int priority) {
	for (Iterator iter = byModuleId.entrySet().iterator(); iter.hasNext();) {
	    Map.Entry entry = (Map.Entry)iter.next();
	    Item item = (Item)entry.getValue();
	    if (item.priority == priority) {
		iter.remove();
		itemList.remove(item);
	    }
	}

	if (priority == PRIORITY_MOBILIZER_APP)
	    mobilizerCount = 0;
	else if (priority == PRIORITY_SHARED_LIB)
	    sharedLibCount = 0;
	else if (priority == PRIORITY_STANDARD_APP)
	    standardAppCount = 0;
	else
	    throw new IllegalArgumentException("Bad priority: " + priority);
    }
    
    public int getSharedLibCount() { return sharedLibCount; }
    public int getStandardAppCount() { return standardAppCount; }
    public int getMobilizerCount() { return mobilizerCount; }

    /**
     * Each call appends control items to itemList, so calling it twice repeats them.
     */
    public ByteBuffer realize(Log log, SyncSession session) throws PelteRoException {
	ClientType clientOs = session.getClientType();
	boolean isWinCE = clientOs.getPlatform() == ClientType.Platform.WINCE;
        if (session.getRequireEnds())
            addItem("ENDS",PRIORITY_ENDS);
	
	// A mobilizer upgrade, or a shared library on WinCE, sends only the app items (standard apps
	// purged on WinCE) plus ENDS if required; no HEAD, SUBM, UPDT or CONF is added.
	if (mobilizerCount > 0 || (sharedLibCount > 0 && isWinCE)) {
	    // For WinCE, purge standard app APUPs if there is new ship or shared lib
	    if (isWinCE)
		purgeModules(PRIORITY_STANDARD_APP);
	}
	else {
	    // If there is an ignored widget, do the entire head
	    if (ignoreCount > 0) {
		addItem("HEAD", PRIORITY_HEAD);
	    }
	    // No shared lib or ship upgrade so just do the standard APUPs
	    else if (standardAppCount > 0) {
		// Example: one standard app, not realtime, confirm kept, no ENDS gives HEAD (15), SUBM
		// (20), APUP (25), HEAD (30), UPDT (35), CONF (40) after sorting.
		addItem("HEAD", PRIORITY_PRE_SUBMIT);
	    }
	    // A realtime workorder only gets the REAL action
	    if (realtimeWorkorder) {
		addItem("REAL", PRIORITY_UPDATE);
	    }
	    // Otherwise we're doing standard, do them all and confirm
            else {
                addItem("SUBM", PRIORITY_SUBMIT);
                if (standardAppCount > 0) {
                    addItem("HEAD", PRIORITY_PRE_UPDATE);
                }
                addItem("UPDT", PRIORITY_UPDATE);
                if(!session.getShouldSkipUpdateConfirm())
                    addItem("CONF", PRIORITY_CONF);
            }
	}
	
	Collections.sort(itemList, Item.COMPARATOR_PRIORITY);
	
	ByteBuffer bytes = new ByteBuffer();
	for (Iterator iter = itemList.iterator(); iter.hasNext();){
	    Item item = (Item)iter.next();
	    bytes.appendStringNoTermination(item.getFormattedAction());
	}
	bytes.append("");
	
	return bytes;
    }
    
    /**
     * Returns true if the workorder is not doing anything odd.
     */
    public boolean isNormalSync()
    {
	// FAKE items and plain actions do not count here, only the three app counters and ignored
	// widgets.
	return ((mobilizerCount + sharedLibCount + standardAppCount + ignoreCount) == 0);
    }
    
    public int getActionFlag(String moduleId) {
	AppItem item = (AppItem)byModuleId.get(moduleId);
	// Returns -1 when no app item was recorded for the module.
	return (item == null ? -1 : item.actionFlag);
    }
    
    public void incIgnoreCount() {
        ignoreCount++;
    }
    
}
