/*
 * A clinical event that adds an administration date-time, a dose String and a long order id; the
 * date-time and dose accessors match those on PkMedOrder.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

public interface PkMedication extends PkClinicalEvent {
	public PKTimestamp getAdministrationDateTime() throws PelteRoException;
	public void setAdministrationDateTime(PKTimestamp administrationDateTime) throws PelteRoException;

	public void setOrderId(long orderId)throws PelteRoException;
	public long getOrderId()throws PelteRoException;

	public void setAdministrationDose(String admDose) throws PelteRoException;
	public String getAdministrationDose() throws PelteRoException;

}
