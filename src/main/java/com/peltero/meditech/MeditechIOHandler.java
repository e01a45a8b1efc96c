/*
 * Supplies the I&O-specific pieces for MeditechClinicalDataHandler, which fetches them per
 * account: the key and detail transaction names, one shared query definition, a days-back payload
 * built from IOArgs, and the mnemonic as each record's identifier.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.PKList;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

/**
 * Gets I&Os for a visit
 */
public class MeditechIOHandler
  extends MeditechClinicalDataHandler {

  /**
   * Set by the first constructor call and reused afterwards.
   */
  static Class ioListClass;

  public MeditechIOHandler() throws PelteRoException {
    super("IO", 16, ioListClass == null ?
      (ioListClass = loadClass("com.peltero.datamodel.IOList")) :
      ioListClass, IteratorType.ACCOUNTS);
  }


  /**
   * Both phases use "MeditechIO.xml".
   */
  String getDetailQueryDefinitionName() {
    return "MeditechIO.xml";
  }

  String getIdQueryDefinitionName() {
    return "MeditechIO.xml";
  }

  String getDetailTransactionName() {
    return TransactionMap.TRANSACTION_IO;
  }

  String getIdTransactionName() {
    return TransactionMap.TRANSACTION_IO_KEY;
  }

  /**
   * The data that is returned to us is time-driven: the payload
   * holds a start date the configured number of days back, followed
   * by the visits in the list.
   */
  String getPayloadValue(BackendSession bsess, BackendArgs bargs, 
    PKList list) throws PelteRoException {

    PKTimestamp past = PKTimestamp.generateEndOfToday();
    // bargs must be an IOArgs or the cast fails, and with daysData of 7 the start is the end of
    // the day a week ago.
    past.add(Calendar.DAY_OF_MONTH, 
      -((BackendArgsDef.IOArgs)bargs).daysData);

    return createDaysBackArgString(past, list, bsess);
  }

  String getClinicalDataInstanceIdentifier(Object o) {
    IO inst = (IO)o;
    // The mnemonic identifies each I&O record.
    return inst.getMnemonic();
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
