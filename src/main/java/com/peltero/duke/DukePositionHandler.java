/*
 * Builds position requests for the inherited position handler. Id-list requests are restricted to
 * the PelteRo group class, and detail requests list each position's mapped string id. The
 * constructor gives the parent both request names along with the id and detail query definitions.
 * Because translate is not overridden, reply translation stays with the parent. Objects parsed
 * without an id get one from mnemonic mapping.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerPositionHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Position;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

import org.w3c.dom.Element;

public class DukePositionHandler extends CernerPositionHandler {
	
	public DukePositionHandler () throws PelteRoException {
		        super("ReadPatientManagerPositionListKey", "ReadPatientManagerPositionList",
                new QueryDefinition("DukePositionId.xml"),
                new QueryDefinition("DukePosition.xml"));
		}
   @Override
public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args,
       Object iterObj) throws PelteRoException {
           // As with personnel, positions are restricted to the "PelteRo" group class.
           BackendRequest request = getBasicRequest(bsess, args, "ReadPatientManagerPositionListKey");
           request.setPathValue("Payload/PrsnlGroupClass/Meaning", "PelteRo");
           return request;
       }
   @Override
public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterObj, SemanticStack ss)
   	throws PelteRoException {
   		// Unlike the id request, the request built here is not returned itself. Its element
   		// gathers every position, and a new XmlMessage is built from that element under the same
   		// name.
   		BackendRequest request = getBasicRequest(bsess, args, "ReadPatientManagerPositionList");
    		Element element = request.getElement();
   		 Iterator iter = idlist.iterator();
    		     while (iter.hasNext()) {
    		         PKSyncObject syncobj = (PKSyncObject)iter.next();
    		         try {
    		             // Each position gets a Payload/Positions/Position element whose Value
    		             // holds the string id mapped from its numeric id.
    		             Element posElem = DOMHelper.createElement(element, "Payload/Positions/Position", true);
    		             String strid = UniqueIdGenerator.getGlobalInstance().mapToString(bsess.getLog(),
    		            		 DukeBackend.remapType(syncobj), ((Position)syncobj).getId());
    		             DOMHelper.setElementValue(posElem, "Value", true, strid);
    		         } catch (Exception e) {
    		             // Any failure is rethrown as PelteRoException, so one bad entry stops the
    		             // whole request. This includes a ClassCastException when an item is not a
    		             // Position.
    		             throw new PelteRoException("getPositionListRequest :", e);
    		         }
    		     }
    		     return new XmlMessage("ReadPatientManagerPositionList", -1, element);
   		}
   @Override
public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
      // Uses the same guard as the other handlers: only objects with id 0 are mapped, and only
      // while the active backend name matches.
      if (Mobilizer.getInstance().getBackendName().equals("Duke") && o.getIdNoException() == 0) 
      {
              DukeBackend.mapMnemonicsToIds(log, o); 
      }
   }

}
