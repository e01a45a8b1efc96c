/*
 * Hash-map-backed list typed to VitalSummary through its class literal.
 */
package com.peltero.datamodel;

public class VitalSummaryList extends PKHashMapList {
    public VitalSummaryList() {
        super(VitalSummary.class);
    }
}
