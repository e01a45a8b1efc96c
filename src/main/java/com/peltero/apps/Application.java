package com.peltero.apps;

import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.PKLists;
import com.peltero.utils.PKUtils;

import java.io.Serializable;
import java.util.ArrayList;

/** Base class for an application module. Subclasses register their
 * preferences and name the lists they need updated.
 */
public abstract class Application implements Serializable {
	
	// base values for assigning unique IDs to preferences/settings for handhelds

	static final int CK_BASE = 1000; // ChargeKeeper
	/**
	 * Module bases are 100 apart, so a module's offsets must stay below 100 or they collide with
	 * the next module's IDs; e.g. ChargeKeeper's HEADER_BASE is 1000 + 80 = 1080, below DX_BASE
	 * 1100.
	 */
	static final int DX_BASE = 1100; // DxKeeper
	
	static final int LK_BASE = 1200; // lab result keeper
	
	static final int FW_BASE = 1300; // form writer
	static final int PI_BASE = 1400; // patient insurance
	static final int VK_BASE = 1500; // vitals keeper
	static final int RX_BASE = 1610; // prescription keeper
	static final int RK_BASE = 1710;
	static final int OS_BASE = 1810;
	static final int NK_BASE = 1910; // note keeper
	static final int AK_BASE = 2010; // AllergyKeeper
	public static final int CK_RESERVED = 20000;
	
	private long moduleId;
    private boolean isInitialized=false;
    
	/** Lazily loaded SubmitBizLogicTask class. */
	static Class submitBizLogicTaskClass;
	
	public Application(long moduleId) {
		this.moduleId = moduleId;
	}
	
	/** Abstract method that should do one-time work for the app. This
	 * method will only be called once by init().
	 */
	protected abstract void initialize() throws PelteRoException;

	public PKLists listsToUpdate() {
		return new PKLists();
	}
	
	public final void init() throws PelteRoException {
		if (!isInitialized) {
			// The flag is set before initialize() runs, so a throwing initialize() is never
			// retried and a nested init() call does nothing.
			isInitialized = true;
		    initialize();
		}
	}
	
	public long getModuleId() {
		return moduleId;
	}
	
	public final boolean isInitialized() { return isInitialized; }
	
	/** Converts a four-character identifier to a long.
	 */ 
	protected static long hhenc(String fourByteCIdentifier) {
        return PKUtils.getLongFromString(fourByteCIdentifier);
    }
	
	protected void registerPreference(PmBase metadata) throws PelteRoException {
		// The module ID is stamped on every preference, replacing any value the caller set.
		metadata.setModuleId(moduleId);
        PreferenceManager.getInstance().registerPreferenceInternal(metadata);
	}

    /**
     * Test this Application to see if it is properly configured.
     * @param exceptions Any exceptions that occurred during the test will be
     * added to this array.
     * @return True if the exception list is empty
     */
    public boolean testApp(SyncSession session, ArrayList exceptions) {
    	PKLists updateLists = listsToUpdate();
    	// An empty list skips the fetch entirely, so the result depends only on what the caller
    	// already put in exceptions.
    	if (updateLists.size() > 0) {
    		try {
    			PKLists initialLists = getUpdate(session, session.getLog(), updateLists);
    			addTests(initialLists, exceptions);
        	} catch (PelteRoException e) {
        		exceptions.add(e);
        	}
    	}
    	// Entries added before the call also count, so a non-empty list passed in gives false.
    	return exceptions.size() <= 0;
    }

	public PKLists getUpdate(SyncSession session, Log log, PKLists toUpdate) throws PelteRoException {
		BlackBoard bb = new CernerBlackBoard(session);
        // The blackboard is stored on the session before it runs.
        session.setBlackBoard(bb);
        bb.initialize(toUpdate, BlackBoard.Type.SYNCLISTS, null);
		bb.run();
		// The task class is loaded by name on first use and kept in the static field for later
		// calls.
		return bb.getPKListsFromTask(
			submitBizLogicTaskClass == null ?
			(submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")):
			submitBizLogicTaskClass
		);
	}

	public void addTests(PKLists lists, ArrayList exceptions) {
	}

	static Class loadClass(String className) {
		try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error, so callers catching PelteRoException do not see a
            // missing class.
            throw new NoClassDefFoundError(e.getMessage());
        }
	}
	
}
