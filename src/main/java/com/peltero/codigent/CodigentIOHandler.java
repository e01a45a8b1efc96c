/*
 * Reads I/O clinical events for the configured I/O event set and keeps only those whose value is
 * numeric. The constructor gives the parent handler the IO list type, the CodigentIO.xml query
 * definition and the clinical event servlet URL. translate converts the response with that query
 * definition and filters the result.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;
import com.peltero.xmltranslator.QueryDefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

class CodigentIOHandler extends CodigentClinicalEventHandler {

  public CodigentIOHandler() throws PelteRoException {
    super("IO",
      IOList.class,new QueryDefinition("CodigentIO.xml"),
      XmlHandler.makeUrl(Configuration.BackendServletClinicalEvent.getValue()));
  }

  protected String[] getEventSetNames() {
    return new String[] { CodigentBackend.getIOEventSetName() };
  }


  public void translate(
    BackendSession bsess,
    BackendRequest request,
    BackendResponse response,
    PKList list,
    BackendArgs args,
    Object iterobj) throws PelteRoException
  {
    // Only id requests are expected; a detail call fails this assertion.
    Logic.assertTrue(args.isIdRequest(),"Data-only backend should never see detail call");

    SemanticStack ss = bsess.getLog().getStack();
    SemanticStack sst = ss.start("translate");

    ArrayList array = queryDefId.convertElement(response.getElement(),true, this);

    Iterator iter = array.iterator();
    while(iter.hasNext()) {
      IO io = (IO) iter.next();
      if(io.getValue() != null) {
        // only values that parse as numbers are kept
        try
        {
          // BigDecimal serves as the numeric test. "12.5" parses and is added, while "abc" throws
          // and is logged with its id and value. Null values are skipped without a log entry.
          new BigDecimal(io.getValue());
          list.add(io);
        } catch(Exception e) {
         SemanticStack badValueStack =  sst.start(
          "Bad IO value " +
          " " + io.getId() +
          " value :" + io.getValue());
          badValueStack.end();
        }
      }
    }
    sst.end("translate " + list);
  }
} // CodigentIOHandler
