/*
 * Hash-map-backed list typed to IOSummariesByDef through its class literal.
 */
package com.peltero.datamodel;

public class IOSummariesByDefList extends PKHashMapList {
    public IOSummariesByDefList() {
        super(IOSummariesByDef.class);
    }
}
