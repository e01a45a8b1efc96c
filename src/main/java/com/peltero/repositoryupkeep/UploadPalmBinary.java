package com.peltero.repositoryupkeep;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.handheldutils.AppBinary;
import com.peltero.repository.Transaction;
import com.peltero.utils.PkAppMapping;

import java.io.File;
import java.util.ArrayList;

/**
 * Used to upload Palm Binary apps to the database.  It looks for any .prc file and uploads it!
 */
public class UploadPalmBinary {

  public static void main(String[] args) {
    Transaction trans = null;
    try {
      //  Set up the Mobilizer(this is neccesary if u want to use the ModuleAccess)
      Mobilizer.getInstance().initialize(args,5);

      //  Create Transaction to database
      trans = new Transaction();
      trans.start();

      File appDir = new File(Const.PALMAPPSPATH);
      // If the directory is missing or unreadable this is null, the loop throws, and the
      // transaction is aborted below.
      File[] appList = appDir.listFiles();
      PkAppMapping appMapping = new PkAppMapping(Const.PALMAPPSPATH);
      ArrayList apps = new ArrayList();
      for (int i = 0; i < appList.length; i++) {
        File file = appList[i];
        if (file.isFile() && file.getName().toLowerCase().endsWith(".prc")) {
          Log.systemDebugln("Uploading :"+file);
          // The name is the text before the first dot, so "Foo.v2.prc" looks up "Foo".
          String appName = file.getName().substring(0,file.getName().indexOf("."));
          PkAppMapping.Entry entry = appMapping.getAppInfoByName(appName);
          // A PRC without a mapping entry is skipped rather than failing the whole upload.
          if (entry == null) {
            Log.systemDebugln("\n\n\nERROR: Ignoring PRC with no entry in PkApplicationMapping.xml: "+file+"\n\n\n");
            continue;
          }
          AppBinary palmBinary = new AppBinary(file,entry);
          apps.add(palmBinary);
        }
      }
      //  Create Session to mobilizer to get access to moduleAccess
      Session session = Mobilizer.getInstance().createSession("UploadPalmBinary");
      ModuleAccess moduleAccess = Accessors.getInstance().getModuleAccess(session);
      // All collected apps go in one call; they are committed only by trans.end below.
      moduleAccess.uploadHHApps(trans,apps,false);
      trans.end();
      trans = null;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (trans != null) {
        trans.abort();
      }
    }
  }
}
