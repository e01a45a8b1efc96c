package com.peltero.datamodel;

/**
 * The list PHpickerClient builds for HpickerProblem pick-list entries.
 */
public class HpickerProblemList extends HpickerList
{
    public HpickerProblemList () {
        super( HpickerProblem.class );
    }
}
