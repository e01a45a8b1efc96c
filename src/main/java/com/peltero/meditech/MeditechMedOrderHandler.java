/*
 * Fetches med orders per account like the other clinical handlers, but takes its look-back from
 * the user's preferences instead of the request arguments. After the standard translation it links
 * each order to its ordering provider. It does this by looking up the order's provider mnemonic in
 * the user number map from MeditechUtils and copying the matching personnel id.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.SetInstance;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads MedOrders from the backend
 */
public class MeditechMedOrderHandler
  extends MeditechClinicalDataHandler {

  static Class medOrderListClass;
  
  public MeditechMedOrderHandler()
    throws PelteRoException {

    super("MedOrder", 16, medOrderListClass == null ?
      (medOrderListClass = loadClass("com.peltero.datamodel.MedOrderList")) :
      medOrderListClass, IteratorType.ACCOUNTS);
  }

  String getDetailQueryDefinitionName() {
    return "MeditechMedOrder.xml";
  }

  String getIdQueryDefinitionName() {
    return "MeditechMedOrder.xml";
  }

  String getDetailTransactionName() {
    return TransactionMap.TRANSACTION_MEDORDER;
  }

  String getIdTransactionName() {
    return TransactionMap.TRANSACTION_MEDORDER_KEY;
  }

  String getPayloadValue(BackendSession bsess, BackendArgs bargs, 
    PKList list) throws PelteRoException {

    // The "MedListDaysData" preference is read as a long and narrowed to int, and bargs is not
    // consulted.
    int daysData = (int)bsess.getSession().getUser()
      .getMergedPreferenceList().getLongPreference(
        "MedListDaysData");

    PKTimestamp past = PKTimestamp.generateEndOfToday();
    past.add(Calendar.DAY_OF_MONTH, -daysData);
    
    return createDaysBackArgString(past, list, bsess);
  }

  String getClinicalDataInstanceIdentifier(Object o) {
    SetInstance inst = (SetInstance)o;
    // Cast to SetInstance rather than MedOrder, and the backend mnemonic serves as the identifier.
    return inst.getBackendMnemonic();
  }


  public void translate(BackendSession bsess, BackendRequest request,
    BackendResponse response, PKList list, BackendArgs args,
    Object iterobj) throws PelteRoException {

    // Use the superclass's translation to get base translations
    // of XML into objects
    super.translate(bsess, request, response, list, args, iterobj);

    // Use the user number map to look up
    // the ptk id of the ordering provider in a MedOrder
    HashMap userNumberMap = MeditechUtils
      .getUserNumberMap(bsess, bsess.getLog().getStack());

    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      MedOrder mo = (MedOrder)iterator.next();
      // Orders without a provider mnemonic are left untouched.
      if (mo.getOrderingProviderMnemonic() != null) {
	Personnel pers = 
	  MeditechUtils.getPersonnelFromUserNumber(userNumberMap,
	    mo.getOrderingProviderMnemonic());
	// If the mnemonic is not in the map, the ordering provider id stays as translated.
	if (pers != null) {
	  mo.setOrderingProviderId(pers.getId());
	}
      }
    }

  }
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
