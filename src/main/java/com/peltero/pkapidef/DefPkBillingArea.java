/*
 * Wraps one BillingArea record behind the PkBillingArea interface, using the session and policy
 * handed to ObjectBase. Plain fields pass straight through. Related objects are converted with
 * DefPkUtil: the department and the batch schedule are wrapped on read, and the schedule is
 * unwrapped on write. Each setter calls the inherited checkWriteAccess before it changes the
 * record.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingArea;
import com.peltero.pkapi.PkBillingBatchSchedule;
import com.peltero.pkapi.PkDepartment;

public class DefPkBillingArea extends ObjectBase implements PkBillingArea {

	final BillingArea billingarea;

	public DefPkBillingArea(BillingArea billingarea, Session asession , PkAccessPolicy policy) {
		super(asession, policy);
		this.billingarea = billingarea;
	}

	BillingArea fromPk() {
		return this.billingarea;
	}
	
	protected PKSyncObject getPKSyncObject() {
		return billingarea;
	}
	
    public Session getSession() {
		return this.asession;
	}

	public String getName() throws PelteRoException { 
		String result = billingarea.getName();
		return result;
	}

	public String getAbbrevName() throws PelteRoException { 
		String result = billingarea.getAbbrevName();
		return result;
	}

	/**
	 * The department is wrapped through DefPkUtil.toPkDepartment with this object's session and
	 * policy, so it is tied to the same session and policy as this area.
	 */
	public PkDepartment getDepartment() throws PelteRoException { 
		PkDepartment result = DefPkUtil.toPkDepartment(billingarea.getDepartment(),asession,policy);
		return result;
	}

	public PkBillingBatchSchedule getBillingBatchSchedule() throws PelteRoException { 
		PkBillingBatchSchedule result = DefPkUtil.toPkBillingBatchSchedule(billingarea.getBillingBatchSchedule(),asession,policy);
		return result;
	}

	public void setBillingBatchSchedule(PkBillingBatchSchedule batchSchedule)
		throws PelteRoException { 
		checkWriteAccess();
		// The schedule goes through DefPkUtil.fromPkBillingBatchSchedule first, so the record
		// receives the converted value rather than the wrapper.
		billingarea.setBillingBatchSchedule(DefPkUtil.fromPkBillingBatchSchedule(batchSchedule));
	}

	public long getDepartmentId() throws PelteRoException { 
		long result = billingarea.getDepartmentId();
		return result;
	}

	public void setName(String newName) throws PelteRoException { 
		checkWriteAccess();
		billingarea.setName(newName);
	}

	public void setAbbrevName(String newAbbrevName) throws PelteRoException { 
		checkWriteAccess();
		billingarea.setAbbrevName(newAbbrevName);
	}

	/**
	 * Changes only the stored id. getDepartment reads through the record's own getDepartment, so
	 * whether it follows the new id is up to BillingArea.
	 */
	public void setDepartmentId(long newDepartmentId) throws PelteRoException { 
		checkWriteAccess();
		  
		billingarea.setDepartmentId(newDepartmentId);
	}
	
	public String getBillingAreaNumber() throws PelteRoException { 
		String result = billingarea.getBillingAreaNumber();
		return result;
	}

	public void setBillingAreaNumber(String newNumber) throws PelteRoException { 
		checkWriteAccess();
		billingarea.setBillingAreaNumber(newNumber);
	}

}
