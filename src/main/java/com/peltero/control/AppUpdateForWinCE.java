/*
 * Builds the binary reply that sends one application module to a Windows CE client.
 * getApplicationBinaryInfo reads the action flag from the session's work order and, unless it is
 * 2, loads the module for the WINCE platform and wraps its executable in a CEAppZip; buildResponse
 * then writes the module header and, for each file the module lists, the matching file data from
 * the directory mapping for the client's sub platform. The client type and zip live in fields, so
 * the info step must run before buildResponse.
 */
package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Module;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheldutils.CEAppZip;
import com.peltero.handheldutils.CEDirMapping;
import com.peltero.handheldutils.CEFile;
import com.peltero.handheldutils.CEModule;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Iterator;

class AppUpdateForWinCE {
  private int action_flag;
  private CEAppZip ceAppZip;
  private ClientType clientType;

  private Log log;

  private void getApplicationBinaryInfo (SyncSession session,
					 String applicationId) throws
	  PelteRoException {

    clientType = session.getClientType();
    WorkOrder workOrder = session.getWorkOrder();
    action_flag = workOrder.getActionFlag(applicationId);
    // A negative flag rejects the request as naming a module the work order does not specify.
    if (action_flag < 0) {
      throw new PelteRoException(
	      "AppUpdateForWinCE.getApplicationBinaryInfo: Received an app update request for an unspecified module:" +
	      applicationId);

    }
    if (action_flag == 2) {
      return;
    }

    Transaction trans = null;
    try {
      trans = TransactionPool.getInstance().getTransaction();

      //Initialize package variables
      PModuleClient pmc = new PModuleClient();
      Module module = pmc.getByApplicationId(trans,
					     PKUtils.getLongFromString(
	applicationId), ClientType.Platform.WINCE.toString());

      CEAppZip ceAppBinary = new CEAppZip(module.getExecutable());
      this.ceAppZip = ceAppBinary;

      //End transaction
      trans.end();
      trans = null;
    }
    finally {
      if (trans != null) {
        trans.abort();
      }
    }
  }

  public PKResponse generateResponse(SyncSession session,
				     String applicationId) throws
          PelteRoException {

     log = session.getLog();
    //Server reads in application binary from database
    getApplicationBinaryInfo(session, applicationId);

    // With flag 2 the zip is never loaded on a fresh instance, so the log records a module delete
    // instead of name and version.
    if (ceAppZip != null) {
    log.entry("Application",
	   ceAppZip.getName() + "v" + ceAppZip.getVersion() + " " +
	   ceAppZip.getModule().getDescription() + "[" + applicationId + "]");
    }
    else {
    	log.entry("Application", "Delete module :[" + applicationId + "]");
    }

    PKResponse r = buildResponse(applicationId);

    return r;
  }

  /**
   * This method builds the application binary response.
   * Throws if no binaries exist for the client's sub platform.
   */

  private PKResponse buildResponse(String applicationId) throws
          PelteRoCriticalException {
    ByteBuffer buf = new ByteBuffer();
    buf.append32Bits(PKUtils.getLongFromString(applicationId));
    buf.append16Bits(action_flag);
    if (action_flag != 2) {
      buf.append(ceAppZip.getVersion());
      buf.append(ceAppZip.getName());
      CEModule ceModule = ceAppZip.getModule();
      buf.append(ceModule.getDescription());
      buf.append16Bits(ceModule.getFlags());
      CEFile moduleRegFile = ceModule.getModuleReg();
      buf.append(moduleRegFile.getContent());
      // A single zero byte follows the registry file content, ahead of the 16-bit file count.
      buf.append8Bits( (byte) 0);
      ArrayList files = ceModule.getFiles();
      Iterator iter = files.iterator();
      // The count comes from the module's file list, and the loop below writes exactly one entry
      // per file in that list, in that order.
      buf.append16Bits(files.size());

      String subPlatform = clientType.getSubPlatform().toString();
      CEDirMapping ceDirMapping = ceModule.getMappingDir(subPlatform);
      // Without a mapping for the sub platform there is no file data to send, so the reply fails
      // with a critical exception rather than going out partly built.
      if (ceDirMapping == null) {
        throw new PelteRoCriticalException(
          "Cannot find appropriate binaries for " + clientType +
          " for application: " + applicationId);
      }

      while (iter.hasNext()) {
        CEFile ceFile = (CEFile) iter.next();
        ArrayList ceFilesWithData = ceDirMapping.getFiles();
        Iterator iterForData = ceFilesWithData.iterator();
        CEFile ceFileWithData = null;
        // Names match case-insensitively and the first match wins; the target comes from the
        // module's file entry while checksum, length and content come from the mapped data file.
        while (iterForData.hasNext() && ceFileWithData == null) {
          CEFile dataFile = (CEFile) iterForData.next();
          if (ceFile.getName().equalsIgnoreCase(dataFile.getName())) {
            ceFileWithData = dataFile;
          }
        }

        buf.append(ceFile.getTarget());
        buf.append32Bits(ceFileWithData.getCheckSum());
        buf.append32Bits(ceFileWithData.getContent().length);
        buf.append(ceFileWithData.getContent());
      }

    }

    return new PKResponseBinary(buf);
  }
}
