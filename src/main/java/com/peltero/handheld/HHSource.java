package com.peltero.handheld;

import com.peltero.control.ClientType;

/** 
 * The source type used for fetching data in order to construct a handheld record.  This class contains methods
 * for getting the source type for each class of machine, with optional per-platform overrides.
 */
public class HHSource {
	private String 	type;
	private String 	wince;
	private String 	palm;

	public static final String CRAM = "c";
	public static final String DATASTORE = "d";
	public static final String HEAP = "m";
	
	public HHSource() {
	}
	public HHSource(String s) {
		this.setType(s); 
	}
	public void setType(String s){
		this.type = s;
	}
	public void setWinCE(String s){
		// WindowsCE can only be overridden to the datastore source.
		if (!DATASTORE.equals(s)){
			throw new IllegalArgumentException("Can only set source type for WindowsCE to " + DATASTORE);
		}
		this.wince = s; 
	}
	public void setPalmOS(String s){ 
		this.palm = s; 
	}
	
	public String getTypeForClient(ClientType ct){
		// Without a client type, the default type is used.
		if (ct == null)
			return this.type;
		if (ct.getPlatform() == ClientType.Platform.PALMOS){
			// A platform override wins. When none is set, the default type applies.
			return (palm != null) ? palm : type; 
		}
		else if (ct.getPlatform() == ClientType.Platform.WINCE){
			return (wince != null) ? wince : type; 
		}
		else {
			return (this.type); 
		}
	}
    public boolean syncsWholeTable(ClientType clientType){
        String type = this.getTypeForClient(clientType);
        // With no type resolved, the whole table is not synced.
        if (type == null){
            return false;
        }
        return type.equals(CRAM);
    }
    
  /**
   * Returns the default, WinCE and Palm types as a String
   */
	public String toString() {
		return "Type : " + this.type + "WinCE : " + this.wince + " Palm : " + this.palm; 
	} 
   
}
