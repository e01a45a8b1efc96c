/*
 * Watches an inbound directory under a base directory and feeds every file found there to a
 * Transformer that has loaded the monaco.vmd script from the same base directory. Each file that
 * parses and moves cleanly goes to processed; any file whose parsing or move throws goes to
 * rejected. The loop sleeps five seconds between passes and never returns normally; it only leaves
 * through an exception, such as an interrupted sleep.
 */
package com.peltero.monaco.transform;

import com.interfaceware.chameleon.ChameleonException;
import com.peltero.monaco.jbr.JbrDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Poll {

   private static Logger log = Logger.getLogger(Poll.class);

   public static void main(String[] args) throws Exception {
      new Poll().poll(new File("."));
   }

   public void poll(File baseDir)
      throws HibernateException, ChameleonException, IOException, InterruptedException {
      log.setLevel(Level.DEBUG);

      Properties props = new Properties();
      props.setProperty("hibernate.show_sql", "true");
      // The database must be configured before any message is parsed, because each message opens
      // its own Hibernate session.
      JbrDatabase.configure(props);

      File inbound = new File(baseDir, "inbound").getCanonicalFile();
      File processed = new File(baseDir, "processed").getCanonicalFile();
      File rejected = new File(baseDir, "rejected").getCanonicalFile();

      // Create polled directory if needed
      if (!inbound.exists())
         inbound.mkdir();
      if (!processed.exists())
         processed.mkdir();
      if (!rejected.exists())
         rejected.mkdir();
      log.info("Polling " + inbound);

      Transformer t = new Transformer();
      t.load(new File(baseDir, "monaco.vmd").getCanonicalPath());

      // Interrupting the polling thread ends this loop at the next Thread.sleep, which throws
      // InterruptedException out of poll.
      while (true) { // poll the inbound directory
         File[] files = inbound.listFiles();

         for (int i = 0; i < files.length; i++) {
            File file = files[i];

            try {
               log.info("Processing " + file);

               t.parseMessage(file);

               // Move file to processed directory
               File processedFile = new File(processed, file.getName());
               // A same-named file is removed first, since File.renameTo can fail on some
               // platforms when the target already exists.
               if (processedFile.exists()) {
                  log.warn("Deleting file with same name: " + processedFile);
                  processedFile.delete();
               }
               if (!file.renameTo(processedFile)) { // Move file
                  log.warn("Cannot rename " + file + " to " + processedFile
                     + "; deleteing");
                  if(!file.delete()){
                     log.error("Cannot delete " + file);
                  }
               }

               // Nulling file marks success, so the finally block skips the rejected move; if
               // parsing or the move throws, file is still set and ends up in rejected.
               file = null;
            } catch (Exception ex) {
               // The exception is logged and swallowed so that one bad file does not stop the poll
               // loop.
               log.error(ex);
                  
            } finally {
               // Move the file to the rejected folder if processing failed
               if (file != null) {
                  File rejectedFile = new File(rejected, file.getName());
                  if (rejectedFile.exists()) {
                     log.warn("Deleting file with same name: " + rejectedFile);
                     rejectedFile.delete();
                  }
                  if (!file.renameTo(rejectedFile)) { // Move file
                     log.warn("Cannot rename " + file + " to " + rejectedFile
                        + "; deleteing");
                     if(!file.delete()){
                        log.error("Cannot delete file " + file);
                     }
                  }
               }
            }
         }

         // Five-second pause between directory scans.
         Thread.sleep(5000);
      }
   }
}
