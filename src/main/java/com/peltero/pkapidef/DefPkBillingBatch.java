/*
 * Wraps one BillingBatch record behind PkBillingBatch, using the session and policy passed to
 * ObjectBase. Reads delegate to the record, and the department, billing router and charge
 * transactions are wrapped through DefPkUtil or UtilBase with this object's session and policy.
 * Writes call the inherited checkWriteAccess, then pass the value to the record, unwrapped where
 * needed.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingBatch;
import com.peltero.pkapi.PkBillingRouter;
import com.peltero.pkapi.PkDepartment;

import java.util.Collection;

public class DefPkBillingBatch extends ObjectBase implements PkBillingBatch {

	final BillingBatch billingbatch;

	public DefPkBillingBatch(BillingBatch billingbatch, Session asession , PkAccessPolicy policy) {
		super(asession, policy);
		this.billingbatch = billingbatch;
	}

	BillingBatch fromPk() {
		return this.billingbatch;
	}
		
	protected PKSyncObject getPKSyncObject() {
		return billingbatch;
	}
	
	public Session getSession() {
        return this.asession;
    }

	/**
	 * The department and the billing router can each be set either as a wrapper or as a bare id.
	 * Both forms are checked the same way, and keeping the two in step is left to BillingBatch.
	 */
	public void setDepartment(PkDepartment newDepartment)
		throws PelteRoException {
		
        checkWriteAccess();
		billingbatch.setDepartment(DefPkUtil.fromPkDepartment(newDepartment));
	}
	
	public void setDepartmentId(long newDepartmentId)
		throws PelteRoException {
		
        checkWriteAccess();
		billingbatch.setDepartmentId(newDepartmentId);
	}

	public PkDepartment getDepartment()
		throws PelteRoException {

        PkDepartment result = DefPkUtil.toPkDepartment(billingbatch.getDepartment(), asession, policy);
		return result;
	}

	public long getDepartmentId()
		throws PelteRoException {

		long result = billingbatch.getDepartmentId();
		return result;
	}
	
	public void setBillingRouter(PkBillingRouter newBillingRouter)
		throws PelteRoException {
		
        checkWriteAccess();
		billingbatch.setBillingRouter(DefPkUtil.fromPkBillingRouter(newBillingRouter));
	}
	
	public void setBillingRouterId(long newBillingRouterId)
		throws PelteRoException {
		
        checkWriteAccess();
		billingbatch.setBillingRouterId(newBillingRouterId);
	}

	public PkBillingRouter getBillingRouter()
		throws PelteRoException {

        PkBillingRouter result = DefPkUtil.toPkBillingRouter(billingbatch.getBillingRouter(), asession, policy);
		return result;
	}

	public long getBillingRouterId()
		throws PelteRoException {

		long result = billingbatch.getBillingRouterId();
		return result;
	}

	public void setChargeTransactionList(Collection newChgTransList)	
		throws PelteRoException {
		// Unlike the other setters, the conversion to ChargeTransactionList runs before
		// checkWriteAccess, so the collection is converted whatever the outcome of the check.
		ChargeTransactionList chgTransList = DefPkUtil.toChargeTransactionList(newChgTransList);
        checkWriteAccess();
		billingbatch.setChargeTransactionList(chgTransList);
	}
	
	public Collection getChargeTransactionList()
		throws PelteRoException {
		// Each call passes the record's current list through UtilBase.toPkCollection with this
		// object's session and policy.
		Collection result = UtilBase.toPkCollection(billingbatch.getChargeTransactionList(), asession, policy);
		return result;
	}

	public String getName() throws PelteRoException { 
		String result = billingbatch.getName();
		return result;
	}

	public void setName(String newName) throws PelteRoException { 
		checkWriteAccess();
		billingbatch.setName(newName);
	}
	
	public long getTransactionCount() throws PelteRoException { 
		long result = billingbatch.getTransactionCount();
		return result;
	}

	public void setCreatedById(long personnelId) throws PelteRoException { 			
		checkWriteAccess();
		billingbatch.setCreatedById(personnelId);
	}
	
	public long getCreatedById() throws PelteRoException { 
		long result = billingbatch.getCreatedById();
		return result;
	}

	public void setCreatedByName(String personnelName) throws PelteRoException { 
		checkWriteAccess();
		billingbatch.setCreatedByName(personnelName);
	}

	public String getCreatedByName() throws PelteRoException { 
		String result = billingbatch.getCreatedByName();
		return result;
	}

	/**
	 * The count is stored as given and is not recomputed from the charge transaction list, so
	 * setting one here does not change the other.
	 */
	public void setTransactionCount(long count) throws PelteRoException { 			
		checkWriteAccess();
		billingbatch.setTransactionCount(count);
	}

}
