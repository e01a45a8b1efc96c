/*
 * Answers both GET and POST with an XML health report built in one buffer: a fixed version, a
 * timestamp, memory totals, transaction pool counts, a thread list and a second timestamp, all
 * wrapped in a health element whose status is green when the Mobilizer instance exists and red
 * otherwise.
 */
package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AliveServlet extends HttpServlet {
  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
      throws ServletException, IOException {
    performTask(request, response);
  }

  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
      throws ServletException, IOException {
    performTask(request, response);
  }


  public void init() throws ServletException {
  }

  public void performTask(HttpServletRequest request,
                          HttpServletResponse response)
      throws ServletException, IOException {
    response.setContentType("text/xml");
    Writer out = response.getWriter();

    try {
    StringBuffer body = new StringBuffer();

    body.append("<version>2.4.6</version>");
    body.append("<time>" +  PKTimestamp.now().toISO8601String() + "</time>\n");

    body.append("<memory>\n");
    // Each probe has its own catch of Throwable and a finally that closes its element, so one
    // failing probe adds an error element and the rest of the report still comes out well-formed.
    try {
    body.append("<total>" + Log.toMegabytes(Runtime.getRuntime().totalMemory()) + "</total>\n");
    body.append("<free>" + Log.toMegabytes(Runtime.getRuntime().freeMemory()) + "</free>\n");
    }
    catch (Throwable e) {
      body.append("<error>Trouble finding memory</error>\n");
    }
    finally {
      body.append("</memory>\n");
    }

    body.append("<dbtransactions>\n");
    try {
    body.append("<inuse>" + TransactionPool.getInstance().inuseCount() + "</inuse>\n");
    body.append("<ready>" +  TransactionPool.getInstance().readyCount() + "</ready>\n");
    }
    catch (Throwable e) {
      body.append("<error>Trouble determining db transactions</error>\n");
    }
    finally {
      body.append("</dbtransactions>\n");
    }


    body.append("<threaddump>\n");
    try {
    // CDATA keeps markup characters in the thread list from being parsed as XML.
    body.append("<![CDATA[" + Log.getThreadList() + "]]>\n");
    }
    catch (Throwable e) {
      body.append("<error>Trouble determining thread list</error>\n");
    }
    finally {
      body.append("</threaddump>\n");
    }

    // Compared with the first timestamp, this one shows how long gathering the report took.
    body.append("<time>" + PKTimestamp.now().toISO8601String() + "</time>\n");

    if (Mobilizer.getInstance() != null) {
      out.write("<health><status>green</status>" + body.toString() +
             "</health>\n");

      }
      else {
        out.write("<health><status>red</status>" + body.toString() +
               "</health>\n");
      }

    } catch (PelteRoException ex) {
      // PelteRoException from the report steps is rethrown as ServletException so the container
      // handles it.
      throw new ServletException(ex);
    }

  }
}
