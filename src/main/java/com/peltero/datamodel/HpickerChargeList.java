package com.peltero.datamodel;

/**
 * The list PHpickerClient builds for HpickerCharge pick-list entries.
 */
public class HpickerChargeList extends HpickerList
{
    public HpickerChargeList () {
        super( HpickerCharge.class );
    }
}
