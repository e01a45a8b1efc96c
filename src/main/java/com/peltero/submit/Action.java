package com.peltero.submit;

import com.peltero.central.PelteRoException;

/**
 * What a submitted request asks for. The handheld sends the action as a number in the MT record,
 * 0 to submit and 2 to delete, the add and delete codes of the handheld protocol.
 */
public class Action {

    public String toString()
    {
        return val + "(" + description + ")";
    }

    /**
     * @throws PelteRoException for a code that is neither SUBMIT nor DELETE
     */
    public static Action getInstance(int val) throws PelteRoException
    {
        if (val == SUBMIT.val)
            return SUBMIT;
        if (val == DELETE.val)
            return DELETE;
        throw new PelteRoException("Unknown submit action: " + val);
    }

    private Action(int val, String description)
    {
        this.val = val;
        this.description = description;
    }

    public static final Action SUBMIT = new Action(0, "Submit");
    public static final Action DELETE = new Action(2, "Delete");

    private final int val;
    private final String description;
}
