/*
 * List of IOSummary objects, built on PKHashMapList with IOSummary as the element class.
 */
package com.peltero.datamodel;

public class IOSummaryList extends PKHashMapList {
    public IOSummaryList() {
        super(IOSummary.class);
    }

    public static long serialVersionUID = 3;
}
