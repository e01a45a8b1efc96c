/*
 * Defines an intake/output event type with an action code, a category, print and publish
 * preferences, and an accumulable flag. Constants fix the ids, names, abbreviations and sort
 * orders of the net, intake and output entries.
 */
package com.peltero.datamodel;

public class IODefinition extends PKClinicalEventDefinition
{

    public static final int ACTION_IGNORE = 0;
    public static final int ACTION_INTAKE = 1;
    /**
     * Intake and output carry opposite signs, 1 and -1, and 0 means ignore.
     */
    public static final int ACTION_OUTPUT = -1;

    public static final long ID_NET_INTAKE = 1;
    public static final long ID_INTAKE = 2;
    public static final long ID_OUTPUT = 3;

    public static final String NAME_NET_INTAKE = "Net";
    public static final String NAME_INTAKE = "Intake";
    public static final String NAME_OUTPUT = "Output";

    public static final String ABBREVNAME_NET_INTAKE = "Net";
    public static final String ABBREVNAME_INTAKE = "In";
    public static final String ABBREVNAME_OUTPUT = "Out";

    public static final int SORTORDER_NET_INTAKE = 1;
    public static final int SORTORDER_INTAKE = 2;
    public static final int SORTORDER_OUTPUT = 3;

    /**
     * By default, the action is ignore, the category is null, print and publish are false, and
     * accumulable is true.
     */
    private int action = ACTION_IGNORE;
    private String category = null;
    private boolean print;
    private boolean publish;
    private boolean accumulable = true;

    public int getAction() { return action; }
    
    /**
     * Any int is stored; nothing here ties it to the three ACTION_ constants.
     */
    public void setAction (int action) { this.action = action; }

    public String getCategory () { return category; }

    public void setCategory(String category) { this.category = category; }

    public String toString () {
        return new StringBuffer ()
            .append ("IODefinition with: ")
            .append (super.toString ())
            .append (" action: ").append (action)
            .append (" Category: ").append (category)
            .toString ();
    }

    public boolean getPrintPref () { return this.print; }

    public void setPrintPref (boolean print) { this.print = print; }
    
    public boolean getPublish () { return this.publish; }

    public void setPublish (boolean publish) { this.publish = publish; }

    public boolean isAccumulable () { return this.accumulable; }
    
    public void setAccumulable (boolean b) { this.accumulable = b; }
	
}
