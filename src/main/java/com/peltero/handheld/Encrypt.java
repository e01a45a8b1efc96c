/*
 * Holds a default encryption type with optional PalmOS and WinCE overrides and returns the one
 * that applies to a client.
 */
package com.peltero.handheld;

import com.peltero.control.ClientType;

public class Encrypt {

	private String type;
	private String wince;
	private String palm;
	
	public void setType(String value) {
		type = value;
	}

	public void setWinCE(String value) {
		wince = value;
	}
	
	public void setPalmOS(String value) {
		palm = value;
	}
	
	public String getTypeForClient(ClientType ct) {
		if (ct == null)
			return type;
		// Unset platform overrides fall back to the default type.
		if (ct.getPlatform() == ClientType.Platform.PALMOS)
			return palm != null ? palm : type;
		else if (ct.getPlatform() == ClientType.Platform.WINCE)
			return wince != null ? wince : type;
		return type;
	}

}
