/*
 * Exposes one charge common header record through the PkChargeCommonHeader interface by delegating
 * every accessor to a wrapped ChargeCommonHeader. Reads pass straight through. Each setter first
 * calls the inherited checkWriteAccess, so writes are gated by the PkAccessPolicy given at
 * construction while reads are not. The same record is also handed to the base class as its sync
 * object.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeCommonHeader;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeCommonHeader;

public class DefPkChargeCommonHeader extends ObjectBase implements PkChargeCommonHeader {
   /**
    * Final, so the wrapper stays bound to one header for its whole life, and getPKSyncObject,
    * fromPk and every accessor all see the same instance.
    */
   final ChargeCommonHeader chargecommonheader;

   public DefPkChargeCommonHeader(ChargeCommonHeader chargecommonheader,
         Session asession, PkAccessPolicy policy) {
      super(asession, policy);
      this.chargecommonheader = chargecommonheader;
   }

   /**
    * Package-private, so only code in pkapidef can take the raw record back out of the wrapper.
    */
   ChargeCommonHeader fromPk() {
      return chargecommonheader;
   }

   @Override
   protected PKSyncObject getPKSyncObject() {
      return chargecommonheader;
   }

   @Override
   public Session getSession() {
      return asession;
   }

	@Override
	public long getFieldId() throws PelteRoException {
     final long result;
     result = chargecommonheader.getFieldId();
     return result;

	}

	@Override
	public void setFieldId(long fieldId) throws PelteRoException {
      // Write access is checked before delegating, which is the order every setter here follows;
      // the getters make no such check.
      checkWriteAccess();
      chargecommonheader.setFieldId(fieldId);

	}

	@Override
	public long getFieldValueId() throws PelteRoException {
     final long result;
     result = chargecommonheader.getFieldValueId();
     return result;

	}

	@Override
	public void setFieldValueId(long fieldValueId) throws PelteRoException {
      checkWriteAccess();
      chargecommonheader.setFieldValueId(fieldValueId);

	}

	@Override
	public String getFieldValueText() throws PelteRoException {
     final String result;
     result = chargecommonheader.getFieldValueText();
     return result;

	}

	@Override
	public void setFieldValueText(String fieldValueText) throws PelteRoException {
      checkWriteAccess();
      chargecommonheader.setFieldValueText(fieldValueText);

	}

	@Override
	public long getPatientId() throws PelteRoException {
     final long result;
     result = chargecommonheader.getPatientId();
     return result;

	}

	@Override
	public void setPatientId(long patientId) throws PelteRoException {
      checkWriteAccess();
      chargecommonheader.setPatientId(patientId);

	}



}
