/*
 * Builds the binary reply that sends one application module to a Palm OS client. generateResponse
 * first calls getApplicationBinaryInfo, which reads the module's action flag from the session's
 * work order and, unless the flag is 2, loads the module from the database and fills the instance
 * fields; buildResponse then serializes those fields, so both steps must run in that order on the
 * same instance.
 */
package com.peltero.control;

import com.peltero.apps.Framework;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Module;
import com.peltero.handheld.ByteBuffer;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Hashtable;

class AppUpdateForPalm {
  private int action_flag;
  private String appVersionNumber;
  private int appType;
  private String appName;
  private String appDescription;
  private long appBinaryLength;
  private long appBinaryChecksum;
  private byte[] appBinary;
  private Log log = null;


  private void getApplicationBinaryInfo(SyncSession session,
                                        String applicationId) throws
      PelteRoException {
    Log log = session.getLog();
    SemanticStack ss = log.getStack();
    SemanticStack ssPointer = ss.start("Getting Application binary info ");
    WorkOrder workOrder = session.getWorkOrder();
    action_flag = workOrder.getActionFlag(applicationId);
    // A negative flag means the work order has no entry for this module, which is treated as an
    // error.
    if (action_flag < 0) {
      throw new PelteRoException(
          "ApplicationUpdateServlet.getApplicationBinaryInfo: Received an app update request for an unspecified module:" +
          applicationId);

    }

    // Flag 2 needs no module data, so the database is skipped and buildResponse writes only the id
    // and flag.
    if (action_flag == 2) {
      return;
    }
    Transaction trans = null;
    try {
      trans = TransactionPool.getInstance().getTransaction();
      // Initialize package variables
      PModuleClient pmc = new PModuleClient();
      SemanticStack ssPointer1 = ss.start("Getting binary from database ");
      Module module = pmc.getByApplicationId(trans,
                                             PKUtils.getLongFromString(
          applicationId), ClientType.Platform.PALMOS.toString());
      ssPointer1.end();
      appType = module.getType();
      appDescription = module.getDescription();
      if (appDescription == null) {
        appDescription = "unknown"; // never send a null description
      }
      appBinaryLength = module.getExecutable().length;
      appName = module.getName();
      appVersionNumber = module.getVersion();
      appBinary = module.getExecutable();
      appBinaryChecksum = getCheckSum(module.getExecutable());
      ArrayList xmlFragments = module.getXmlFragments();

      Hashtable newerHash = session.getXmlHeaderFiles();
      // The module's XML fragments are parsed into the session's header file table, so this step
      // changes session state as well as these fields.
      HHXmlController.parseXML(xmlFragments, newerHash);
      ssPointer.end();
      // End transaction
      trans.end();
      trans = null;
    }
    finally {
      if (trans != null) {
        trans.abort();
      }
    }
  }

  //Get the total of all the bytes
  public long getCheckSum(byte[] binary) {
    long checksum = 0;
    int i = 0;
    for (i = 0; i < binary.length; i++) {
      // Java bytes are signed, so bytes 0x01 and 0xFF add 1 + (-1) = 0; the sum is of signed
      // values, not of 0 to 255.
      checksum += binary[i];
    }
    return checksum;
  }

  public PKResponse generateResponse(SyncSession session, String applicationId) throws PelteRoException {
    log = session.getLog();

    getApplicationBinaryInfo(session, applicationId);

    log.entry("Application",
	      appName + "v" + appVersionNumber +
	      " " + appDescription + "[" + applicationId + "]");

    // generate the byte buffer

    PKResponse r = buildResponse(applicationId);

    // When the requested id is the framework module's id, this reply also marks the sync as
    // finished.
    if ((PKUtils.getStringFromLong(Framework.MODULE_ID))
	.equals(applicationId)) {

      // mark the sync as finished for this request id
       r.setSyncFinished(true);
     }
    return r;

  }


  private PKResponse buildResponse(String applicationId) {
    ByteBuffer buf = new ByteBuffer();
    // Layout: 32-bit id, 16-bit flag, then for any flag other than 2 the version, name,
    // description, 16-bit type, 32-bit checksum, 32-bit length and the binary.
    buf.append32Bits(PKUtils.getLongFromString(applicationId));
    buf.append16Bits(action_flag);
    if (action_flag != 2) {
      buf.append(appVersionNumber);
      buf.append(appName);
      buf.append(appDescription);
      buf.append16Bits(appType);
      buf.append32Bits(appBinaryChecksum);
      buf.append32Bits(appBinaryLength);
      buf.append(appBinary);
    }

    return new PKResponseBinary(buf);
  }
}
