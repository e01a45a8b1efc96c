/*
 * Turns lab-result HL7 messages into lab records through a LabHandler. Each message gets its own
 * Hibernate session and transaction, and a new handler. Inside that session the message is walked
 * patient, order, result and then comment, feeding each row to LabHandler.build. The file helpers
 * read a message file into a string for the engine's parseMessage.
 */
package com.peltero.monaco.transform;

import com.interfaceware.chameleon.ChameleonException;
import com.interfaceware.chameleon.Transport;
import com.peltero.monaco.HL7.ChmCommentTableRow;
import com.peltero.monaco.HL7.ChmComponentTableRow;
import com.peltero.monaco.HL7.ChmObservationTableRow;
import com.peltero.monaco.HL7.HL7Engine;
import com.peltero.monaco.HL7.ORUR01Message;
import com.peltero.monaco.jbr.JbrDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

public class Transformer extends HL7Engine {

   public static Logger log = Logger.getLogger(Transformer.class);

   public Transformer() throws ChameleonException {
   }

   public void onORUR01Message(ORUR01Message msg, Transport ignore)
      throws ChameleonException {

      // A fresh handler per message keeps the MRN, lab and component state of one message from
      // leaking into the next.
      LabHandler handler = new LabHandler();
      Transaction tx = null;

      try {
         try {
            // The inner finally rolls back when commit was not reached. The outer finally closes
            // the session only when the normal close below was skipped by an exception.
            try {
               handler.session = JbrDatabase.openSession();
               tx = handler.session.beginTransaction();
               onORUR01Message(handler, msg);
               tx.commit();
               // Clearing tx after commit stops the finally block from rolling back a committed
               // transaction.
               tx = null; // so we can check at end
            } finally {
               if (tx != null)
                  tx.rollback(); // roll back on error
               tx = null;
            }
            handler.session.close();
            // Nulling the session tells the outer finally that it is already closed, so it is not
            // closed twice.
            handler.session = null;
         } finally {
            if (handler.session != null)
               handler.session.close();
         }
      } catch (HibernateException ex) {
         ex.printStackTrace();
         // Hibernate failures are rethrown as ChameleonException, the only checked exception this
         // callback declares.
         throw new ChameleonException(ex.toString());
      }
   }

   /**
    * Only patient 0 and its first PID row are used. Each order's first OBR is built before its
    * results, because build(obx) attaches components to the lab set by build(obr). Each NTE row is
    * then appended to the component of the OBX just built.
    */
   public void onORUR01Message(LabHandler handler, ORUR01Message msg)
      throws ChameleonException, HibernateException {

      log.debug("TimeStamp:" + msg.Header(0).TimeStamp());
      log.debug("FromSystem:" + msg.Header(0).FromSystem());
      log.debug("FromFacility:" + msg.Header(0).FromFacility());
      log.debug("Patients count: " + msg.patients().countOfRow());
      log.debug("Patient Id: " + msg.patients(0).ChmPatient(0).PatientId());
      log.debug("Patinet DOB: " + msg.patients(0).ChmPatient(0).BirthDate());

      // This must come first, since build(pid) stores the MRN that each following OBR copies onto
      // its lab.
      handler.build(msg.patients(0).ChmPatient(0));
      int obrCount = msg.patients(0).orders().countOfRow();
      log.debug("obr count: " + obrCount);
      for (int i = 0; i < obrCount; i++) {
    	  ChmObservationTableRow obr = msg.patients(0).orders(i).ChmObservation(0);
         handler.build(obr);
         log.debug("Obr code: " + obr.CodeId() + "^" + obr.CodeText());
         int detailCount = msg.patients(0).orders(i).detail().countOfRow();
         log.debug("Detail count: " + detailCount);
         for (int j = 0; j < detailCount; j++) {
        	ChmComponentTableRow obx = msg.patients(0).orders(i).detail(j).ChmComponent(0);
        	log.debug("Obx code: " + obx.CodeId() + "^" + obx.CodeText());
            handler.build(obx);
            int commentCount = msg.patients(0).orders(i).detail(j).ChmComment().countOfRow();
            log.debug("comment count: " + commentCount);
            for (int c = 0; c < commentCount; c++){
               ChmCommentTableRow nte = msg.patients(0).orders(i).detail(j).ChmComment(c);
               log.debug("Nte: " + nte.TypeId() + "^" + nte.TypeText() + "|" + nte.Comment());
               handler.build(nte);
            }
         }
      }
   }
   /**
    * Reads one character at a time in the platform default encoding, which is what FileReader
    * uses.
    */
   public String readFile(File fileName) throws IOException { 
      FileReader fileReader = null;
      try {
          fileReader = new FileReader(fileName);
          BufferedReader reader = new BufferedReader(fileReader);
          StringBuffer buf = new StringBuffer();
          int ch;
          while ((ch = reader.read()) != -1) {
              buf.append((char)ch);
          }
          reader.close();
          return buf.toString();
      } finally {
          if (fileReader != null) {
              fileReader.close();
          }
      }
   }
   
   /**
    * The file's whole text is handed to the engine with no Transport.
    */
   public void parseMessage(File file) throws IOException, ChameleonException { 
      String msg = readFile(file);
      parseMessage(msg, null);
   }
   
   public void println(String s){
      Chameleon.log.debug(s);
   }
   
   /**
    * Command-line entry point that parses the single file named by args[0]. It expects monaco.vmd
    * in the working directory and configures the database with null properties.
    */
   public static void main(String[] args) throws Exception   {
      // Setup the database.
      JbrDatabase.configure(null);
      
      //read in the vmd script
      Transformer t = new Transformer();
      t.load("monaco.vmd");
      
      // Now call on the parse report
      log.info("Parsing file " + args[0]);
      t.parseMessage(new File(args[0]));
      
   }
}
