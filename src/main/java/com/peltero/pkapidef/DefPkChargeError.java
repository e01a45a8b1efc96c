/*
 * Wraps a ChargeError record behind PkChargeError. Reads pass straight through, and write access
 * is checked before the one writable field, the description, is changed. The owning charge
 * transaction is returned through DefPkUtil with this wrapper's session and policy, while the
 * patient and billing provider ids are read-only here.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeError;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeError;
import com.peltero.pkapi.PkChargeTransaction;

public class DefPkChargeError extends ObjectBase implements PkChargeError {
   /**
    * Final, so the sync object handed to the base class and every accessor refer to the same error
    * record.
    */
   final ChargeError chargeerror;

   public DefPkChargeError(ChargeError chargeerror, Session asession,
         PkAccessPolicy policy) {
      super(asession, policy);
      this.chargeerror = chargeerror;
   }

   ChargeError fromPk() {
      return chargeerror;
   }

   @Override
   protected PKSyncObject getPKSyncObject() {
      return chargeerror;
   }

   @Override
   public Session getSession() {
      return asession;
   }

	@Override
	public String getDescription() throws PelteRoException {
     final String result;
     result = chargeerror.getDescription();
     return result;

	}

	@Override
	public void setDescription(String description) throws PelteRoException {
      checkWriteAccess();
      chargeerror.setDescription(description);

	}

	@Override
	public PkChargeTransaction getChargeTransaction() throws PelteRoException {
     final PkChargeTransaction result;
     // The same session and policy are passed on, so the returned transaction wrapper shares this
     // error's access context.
     result = DefPkUtil.toPkChargeTransaction(chargeerror.getChargeTransaction(),asession,policy);
     return result;

	}

	@Override
	public long getPatientId() throws PelteRoException {
     final long result;
     result = chargeerror.getPatientId();
     return result;

	}

	@Override
	public long getBillingProviderId() throws PelteRoException {
     final long result;
     result = chargeerror.getBillingProviderId();
     return result;

	}



}
