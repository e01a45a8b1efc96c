/*
 * Starts Poll on a background thread named "Monaco Poll" when the servlet container initialises
 * the servlet, using a fixed base directory. destroy interrupts that thread, which stops at its
 * next sleep.
 */
package com.peltero.monaco.transform;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class PollingServlet extends HttpServlet {

   static Logger log = Logger.getLogger(PollingServlet.class);

   private Thread pollThread;

   public void init(ServletConfig servletConfig) throws ServletException {
      System.out.println("Libpath: " + System.getProperty("java.library.path"));
      log.info("Starting up");

      Runnable r = new Runnable() {
         public void run() {
            try {
               // Any exception ends the thread after its stack trace is printed; the servlet
               // itself does not restart polling.
               new Poll().poll(new File("C:\\interface\\monaco"));
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      };
      pollThread = new Thread(r, "Monaco Poll");
      pollThread.start();
   }

   public void destroy() {
      if (pollThread != null) {
         pollThread.interrupt();
         pollThread = null;
      }
      super.destroy();
   }
}
