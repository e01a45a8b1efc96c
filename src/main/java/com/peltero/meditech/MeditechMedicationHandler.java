/*
 * Fetches medications per account and, unlike the other clinical handlers here, builds its own
 * payload instead of using createDaysBackArgString. The payload carries two cutoff dates, one for
 * med orders and one for MAR data, each taken from its own user preference. These are followed by
 * each account's mnemonic, with every field joined by "|".
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Medication;
import com.peltero.datamodel.PKList;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;
import java.util.Iterator;

/**
 * Reads Medications from the backend
 */
public class MeditechMedicationHandler
  extends MeditechClinicalDataHandler {

  /**
   * Set by the first constructor call and reused afterwards.
   */
  static Class medicationListClass;
  
  public MeditechMedicationHandler()
    throws PelteRoException {

    super("Medication", 16, medicationListClass == null ?
      (medicationListClass = loadClass("com.peltero.datamodel.MedicationList")) :
      medicationListClass, IteratorType.ACCOUNTS);
  }

  String getDetailQueryDefinitionName() {
    return "MeditechMedication.xml";
  }

  String getIdQueryDefinitionName() {
    return "MeditechMedication.xml";
  }

  String getDetailTransactionName() {
    return TransactionMap.TRANSACTION_MEDICATION;
  }

  String getIdTransactionName() {
    return TransactionMap.TRANSACTION_MEDICATION_KEY;
  }

  /**
   * The payload arguments for a medication calculate a start
   * time for the MedOrders as well as the MAR data. They also 
   * include the mnemonic of each account in the list.
   */
  String getPayloadValue(BackendSession bsess, BackendArgs bargs, 
    PKList list) throws PelteRoException {

    int daysOfMedOrderData = (int)bsess.getSession().getUser()
    .getMergedPreferenceList().getLongPreference(
      "MedListDaysData");

    PKTimestamp medorderDays = PKTimestamp.generateEndOfToday();
    medorderDays.add(Calendar.DAY_OF_MONTH, -daysOfMedOrderData);
    // Formatted with dfMeditechDate, the same format used for the MAR date below.
    String medOrderDate = medorderDays.toString(PKTimestamp.dfMeditechDate);

    int daysOfMARData = (int)bsess.getSession().getUser()
      .getMergedPreferenceList().getLongPreference(
        "MedListMarDaysData");

    PKTimestamp marDays = PKTimestamp.generateEndOfToday();
    // This range is independent of the med order range, so the two cutoffs can differ.
    marDays.add(Calendar.DAY_OF_MONTH, -daysOfMARData);
    String marDate = marDays.toString(PKTimestamp.dfMeditechDate);

    StringBuffer ret = new StringBuffer();
    
    // Each field is prefixed with "|", so with accounts A and B the payload reads
    // "|<medOrderDate>|<marDate>|A|B", and an empty list yields just the two dates.
    ret.append(new StringBuffer().append("|").append(medOrderDate)
      .append("|").append(marDate).toString());

    // The list must be an AccountList or the cast fails.
    AccountList acctList = (AccountList)list;
    Iterator accts = acctList.iterator();
    
    while (accts.hasNext()) {
      Account acct = (Account)accts.next();
      ret.append(new StringBuffer().append("|")
	.append(MeditechUtils.getAccountMnemonic(bsess.getLog(), acct))
	.toString());
    }

    return ret.toString();
  }

  String getClinicalDataInstanceIdentifier(Object o) {
    Medication m = (Medication)o;
    return m.getMnemonic();
  }


  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
