/*
 * Holds a name and an abbreviated name as public fields; UpdateBillingAreaNumber reads one
 * instance per CSV row.
 */
package com.peltero.brighams.idxData;

public class BA {

    public String name;

    public String abbrevName;

    public BA() {
    }

}
