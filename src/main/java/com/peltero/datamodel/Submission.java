/*
 * Sync object carrying an action code and three id arrays for references, tables and modules, with
 * a toString that prints all four after the parent's text.
 */
package com.peltero.datamodel;

public class Submission extends PKSyncObject{

        private long[] refID=null;
        private long[] tableID=null;
        private long[] moduleID=null;
        private int action=0;

    /**
     * Getters return the stored array itself and setters keep the caller's array, so later changes
     * on either side show through.
     */
    public long[] getRefID() {
    	return this.refID;
    }
    public long[] getTableID() {
    	return this.tableID;
    }
    public long[] getModuleID() {
    	return this.moduleID;
    }
    public void setRefID(long [] newRefID) {
   		this.refID=newRefID;
    }
     public void setTableID(long [] newTableID) {
  		this.tableID=newTableID;
    }
    public void setModuleID(long [] newModuleID) {
		this.moduleID=newModuleID;
    }
    public int getAction() {
        return this.action;
    }
    public void setAction(int newAction) {
    	this.action = newAction;
    	return;
    }

	public String toString( ) {
		StringBuffer buf = new StringBuffer( );
		buf.append( "Submission with: " );
		buf.append( super.toString( ) ); 

		buf.append( " Action: " );
		buf.append( action );
		
		buf.append( " RefId: " );
		// Arrays.toString prints a null array as null, so toString works before any setter has
		// run.
		buf.append( java.util.Arrays.toString( refID ) );
		
		buf.append( " TableId: " );
		buf.append( java.util.Arrays.toString( tableID ) );
		
		buf.append( " ModuleId: " );
		buf.append( java.util.Arrays.toString( moduleID ) );
		
		return buf.toString( );
	}

}
