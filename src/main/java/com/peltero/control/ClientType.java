/*
 * Parses a client description of the form platform%subplatform into a Platform and, for WinCE, a
 * required SubPlatform. A missing platform, an unknown platform or a WinCE entry without a
 * subplatform raises PelteRoException. Platforms come from a fixed pair of shared instances, and
 * subplatforms are interned by name in a synchronized map so equal names yield one object.
 */
package com.peltero.control;

import com.peltero.central.PelteRoException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ClientType {
    /**
     * These are the same String objects that Platform stores as its types, so they match
     * Platform.toString() both by equality and by reference.
     */
    public static final String PALMOS = Platform.PALMOSString;
    public static final String WINCE = Platform.WINCEString;

    private Platform platform;
    private SubPlatform subPlatform;
    private static final String separator = "%";

    private ClientType(String raw) throws PelteRoException {
        // StringTokenizer drops empty tokens, so "WinCE%PocketPC" and "WinCE%%PocketPC" both give
        // WINCE with subplatform PocketPC; tokens after the subplatform are ignored.
        StringTokenizer st = new StringTokenizer(raw, separator);
        if (st.hasMoreTokens()) {
            platform = Platform.getInstance(st.nextToken());
            if(platform == Platform.PALMOS) {
                subPlatform = null; // Platform PalmOS -> No subPlatform
            }
            if(platform == Platform.WINCE) {
                if (st.hasMoreTokens()) {
                    subPlatform = SubPlatformPPC.getInstance(st.nextToken());
                } else {
                    throw new PelteRoException("Couldn't find subplatform in " + raw);
                }
            }
        } else {
            throw new PelteRoException("Couldn't find platform in " + raw);
        }
    }
    
    /**
     * A PalmOS client prints as "PalmOS%null" because its subplatform stays null.
     */
    public String toString() {
        return platform + separator + subPlatform;
    }

    public static ClientType parseClientType(String raw) throws PelteRoException {
        return new ClientType(raw);
    }
    
    public boolean isNetworkByteOrder() {
        return platform.isNetworkByteOrder();
    }

    public Platform getPlatform() {
        return platform;
    }
    
    public SubPlatform getSubPlatform() {
        return subPlatform;
    }
    

    
    public static class Platform {
        private static String PALMOSString = "PalmOS";
        private static String WINCEString = "WinCE";
        /**
         * Both platforms share a text limit of 30720 (30 × 1024); only PalmOS is flagged for
         * network byte order.
         */
        public static Platform PALMOS = new Platform(PALMOSString, 30720, true);
        public static Platform WINCE = new Platform(WINCEString, 30720, false);

        private String type;
        private int textLimit;
        private boolean networkByteOrder;

        private Platform(String type, int textLimit, boolean networkByteOrder) {
            this.type = type; this.textLimit = textLimit; this.networkByteOrder= networkByteOrder;
        }
        
        public String getType() {
            return type;
        }

        public int getTextLimit() {
            return textLimit;
        }

        public boolean isNetworkByteOrder() {
            return networkByteOrder;
        }

        public String toString() {
            return type;
        }
        
        /**
         * Matching ignores case but always returns one of the two shared instances, which is what
         * lets the constructor compare platforms with ==.
         */
        public static Platform getInstance(String p) throws PelteRoException {
            if (WINCEString.equalsIgnoreCase(p)) return WINCE;
            if (PALMOSString.equalsIgnoreCase(p)) return PALMOS;
            throw new PelteRoException("No Platform for " + p);
        }
    }
    
    public static abstract class SubPlatform {
        private String type;

        private SubPlatform(String s) {
            type = s;
        }

        public String toString() { return type; }
    }

    public static class SubPlatformPPC extends SubPlatform {
        private SubPlatformPPC(String s) {super(s); }
        private static final Map subPlatforms = new HashMap();
        /**
         * Unlike platforms, subplatform names are matched by exact case; each distinct name
         * creates one instance that stays in the map for later lookups.
         */
        static SubPlatformPPC getInstance(String p) {
            synchronized(subPlatforms) {
                SubPlatformPPC ret = (SubPlatformPPC) subPlatforms.get(p);
                if (ret == null) {
                    ret = new SubPlatformPPC(p);
                    subPlatforms.put(p, ret);
                }
                return ret;
            }
        }
    }
    
}
