/*
 * Base for the Meditech handlers that adds request building on top of XmlHandler. It offers a
 * personnel-list request whose Payload element carries personnel ids and optional positions, and
 * an overload of getBasicRequest that takes a TransactionMap entry and applies its URL. Subclasses
 * look those entries up through getTransactionEntry, which reads the transaction map held by
 * MeditechBackend.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PositionList;
import com.peltero.utils.Logic;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

/**
 * The superclass for the Meditech handlers.
 */
public abstract class MeditechHandler extends XmlHandler {

  public static String PAYLOAD_ELEMENT = "Payload";
  public static String TRANSACTION_NAME_ELEMENT = "TransactionName";

  public MeditechHandler(String baseName, int defaultChunkingSize, 
			 Class listClass)
    throws PelteRoException {

    // The same value goes to both chunking-size arguments of XmlHandler.
    super(baseName, defaultChunkingSize, defaultChunkingSize, listClass);
  }

  protected BackendRequest personnelRequest(BackendSession bsess, 
					    BackendArgs bargs, 
					    PersonnelList personnelList,
					    PositionList positionList)
    throws PelteRoException {

    BackendRequest request = getBasicRequest(bsess, bargs, 
      "ReadPatientManagerPrsnlList");

    Log log = bsess.getLog();

    Element filterNode = DOMHelper.createElement(request.getElement(), PAYLOAD_ELEMENT,false);
    // A non-empty personnel list is a precondition of this request, while positions are optional.
    Logic.assertTrue(personnelList != null && personnelList.size() > 0);

    addListToElement(filterNode, log, personnelList, "ReadPatientManagerPrsnlList", "PrsnlIds/PrsnlId", CONTINUE);

    // Positions are added only when present, so a null or empty list leaves just the personnel ids
    // in the payload.
    if (positionList != null && positionList.size() > 0) {
      addListToElement(filterNode, log, positionList, "getPersonnelListRequest", "Positions/Position/Value", 
		       CONTINUE);
    }

    // Signals the request that its element was edited in place by the steps above.
    request.elementChanged();
    return request;
  }



  protected TransactionMap.Entry getTransactionEntry(String transName)
    throws PelteRoException {

    return MeditechBackend.transactionMap.lookupTransaction(transName);
  }

  public BackendRequest getBasicRequest(BackendSession bsess,
					BackendArgs bargs,
					TransactionMap.Entry entry)
    throws PelteRoException {

    BackendRequest r = super.getBasicRequest(bsess, bargs,
      entry.getTransactionName());
    
    String url = entry.getUrl();
    // When the entry has no URL, the request keeps the one set by the superclass.
    if (url != null) {
      r.setUrl(url);
    }

    return r;
  }
}
