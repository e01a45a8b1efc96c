/*
 * Uploads every .zip file in the WinCE apps directory except hhce.zip as handheld apps, in one
 * transaction. Each matching file becomes a CEAppZip, and the whole list goes to uploadHHApps. The
 * transaction is ended on success; any exception is printed and the transaction is aborted in
 * finally.
 */
package com.peltero.repositoryupkeep;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.handheldutils.CEAppZip;
import com.peltero.repository.Transaction;

import java.io.File;
import java.util.ArrayList;

public class
UploadWinCEBinary
{
  public static void
  main(String[] args)
  {
    Transaction trans = null;
    try {
      Mobilizer.getInstance().initialize(args,21);
      trans = new Transaction();
      trans.start();

      File appDir = new File(Const.WINCEAPPSPATH);
      // If the directory is missing, listFiles returns null and the loop's length read throws into
      // the catch, which aborts.
      File[] appList = appDir.listFiles();
      ArrayList apps = new ArrayList();
      Session session = Mobilizer.getInstance().createSession("UploadWinCEBinary");

      for (int i = 0; i < appList.length; i++) {
        File file = appList[i];
        String lcFileName = file.getName().toLowerCase();
        // The name is lowercased first, so HHCE.ZIP is skipped too and App.ZIP is included.
        if (file.isFile() && lcFileName.endsWith(".zip") && !lcFileName.equals("hhce.zip")) {
          Log.systemDebugln("Uploading :"+file);
          CEAppZip app = new CEAppZip(file);
          apps.add(app);
        }
      }
      ModuleAccess moduleAccess = Accessors.getInstance().getModuleAccess(session);
      moduleAccess.uploadHHApps(trans,apps,false);
      trans.end();
      // A null trans marks success, so finally skips the abort.
      trans = null;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      if (trans != null)
        trans.abort();
    }
  }

}
