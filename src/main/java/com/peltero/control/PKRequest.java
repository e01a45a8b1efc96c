package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Base64;
import com.peltero.utils.MultipartRequest;

import java.util.HashSet;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
* This class is a wrapper for all the different type of requests and
* keeps all the request data out of the web server specific classes.
*/

public class PKRequest {
    
    /**
    *  The multipart object for the request.
    */
    private MultipartRequest multi;
    
    /**
    *  The URL the request is being sent to.
    */
    private String url;
    
    /**
    *  The remote address from which the request was created.
    */
    private String remoteAddr;
    
    /**
    *  The authorization header sent with the request.  Non-null if
    * transaction based autnenticated sent in the header.
    */
    private String authorization;
    
    /** The protocol sent to the server.
    */
    private String protocolVersion;
    
    /** The sync type the client is requesting.*/
    private String clientType;
    
    /** The sync id sent by the client. */
    private String syncId;
    
    /** Emulator of the program */
    private String emulator;
    
    /** The user name and password sent in the authorization header.  Null
    * unless transaction based authentication is being used
    */
    private String nameAndPassword;
    
    /**
     * The device Id as generated from the device.
     */
    private String deviceId;
    
    /**
    *  Restriction list of tables with which the user wants
    *  to sync.
    */
    private HashSet restrictTables;
    
    /** 
     *  A list of tables which the handheld
     *  wants to submit to disk.
     */
    private HashSet submitTables;
    /**
    *  A list of flags which indicates the mode the handheld
    *  is interested in.
    */
    private HashSet syncFlags;
    
    /**
     * Reads every field once from the multipart attribute, which the request must carry. The url
     * field is always the fixed text "Not supported".
     */
    PKRequest(HttpServletRequest request) {
        multi = (MultipartRequest)request.getAttribute("MultipartRequest");
        remoteAddr = request.getRemoteAddr();
        url = "Not supported";
        authorization = request.getHeader("Authorization");
        protocolVersion = multi.getParameter("protocol_version");
        clientType = multi.getParameter("ClientType");
        syncId = multi.getParameter("syncid");
        emulator = multi.getParameter("emulator");
        deviceId = multi.getParameter("deviceid");
        restrictTables = makeMultilineList(multi.getParameter("restrict_tables"));
        String tmp = multi.getParameter("sync_tables");
	// When "sync_tables" is present, it replaces "restrict_tables" entirely; the two lists are not
	// merged.
	if (tmp != null) { restrictTables = makeMultilineList(tmp); }
        submitTables = makeMultilineList(multi.getParameter("submit_tables"));
        syncFlags = makeMultilineList(multi.getParameter("sync_flags"));
    }
    
    /**
     * Returns null when no file has that name.
     */
    public byte[] getFile(String fileName) {
        return (byte[])multi.files.get(fileName);
    }
    
    public Hashtable getFiles() {
        return this.multi.files;
    }
    
    public String getRemoteAddr() {
        return remoteAddr;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getAuthorization() {
        return authorization;
    }
    
    public String getDeviceId() {
        return deviceId;
    }
    
    /**
     * The user name is the text before the first colon and the password is everything after it, so
     * a password may contain colons. For example, "bob:a:b" gives "bob" and "a:b".
     */
    public String getUserName()
    throws PelteRoException {
        String nap = getNameAndPassword();
        int index = nap.indexOf(":");
        if (index < 0)
            throw new PelteRoException("Trouble parsing name and password.");
        return nap.substring(0, index);
    }
    
    public String getPassword()
    throws PelteRoException {
        String nap = getNameAndPassword();
        int index = nap.indexOf(":");
        return nap.substring(index + 1);
    }
    
    /**
     * The credentials are decoded on the first call and cached. The method is synchronized, so
     * concurrent callers decode them only once. The Authorization header must be present.
     */
    public synchronized String getNameAndPassword()
    throws PelteRoException {
          
        if (nameAndPassword == null) {
            try {
                if (getAuthorization() == null)
                    throw new PelteRoException("User name and password is not send as a part of the request.");
                    
                // Drops the first six characters, which is the length of "Basic ", then trims. For
                // example, "Basic abc= " becomes "abc=".
                String userInfo = getAuthorization().substring(6).trim();
                nameAndPassword = Base64.decode(userInfo);
            } catch (java.io.IOException e) {
                throw new PelteRoException("Trouble parsing name and password.", e);
            }
            
        }
        
        return nameAndPassword;
    }
    
    public String getProtocolVersion() {
        return protocolVersion;
    }
    
    public String getSyncId() {
        return syncId;
    }
    
    public String getEmulator() {
        return emulator;
    }
    
    public String getClientType() {
        return clientType;
    }
    
    public HashSet getRestrictTables() {
        return restrictTables;
    }
    
    /**
    *  This control flag indicates which of the tables
    * has been asked to be submitted to disk by the handheld.
    */
    public HashSet getSubmitTables() {
      return this.submitTables;
    }
    
    /**
    *  This flag indicates the mode of interest of this sync.
    */
    public HashSet getSyncFlags() {
      return this.syncFlags;
    }
    
    /**
     * Splits on '\n' into a set of non-empty lines. One trailing '\r' is removed from each line,
     * and duplicates collapse. Returns null, not an empty set, for null, empty or all-blank input.
     * For example, "a\r\nb\n\na" gives {"a","b"}.
     */
    private HashSet makeMultilineList(String str) {
        int index2 = 0;
        int index1 = 0;
        HashSet ret = new HashSet();

        if (str != null && str.length() > 0) {
      do {
        // Get next line and identify where it ends
        index2 = str.indexOf('\n', index1);

        // Skip blank lines
                
        if (index1 == index2) {
          // When index1 equals index2 the line is empty, so the loop skips past its '\n'.
          index1++;
          continue;
        }

        String substr;
                
        if (index2 == -1)
          substr = str.substring(index1);
                else
          substr = str.substring(index1, index2);

        if (substr.length() > 0) {
                    // If ends with carriage return, remove it
                    
          if (substr.charAt(substr.length() - 1) == '\r')
            substr = substr.substring(0, substr.length() - 1);
                    
          if (substr.length() > 0)
            ret.add(substr);
        }
        // After the last line, index2 is -1, so index1 becomes 0 and the check below ends the
        // loop.
        index1 = index2 + 1;
                
        if (index2 < 0)
          break;
      } while (true);
        }

        if (ret.size() == 0)
      return null;

        return ret;
    }
    
    
}
