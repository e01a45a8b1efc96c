package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * FIXME: Some machinery is missing here. Specifically, need to support filtering
 * the call on an id list.
 *
 */
public class CernerPositionHandler extends CernerHandler implements BackendIdHandler, BackendDetailHandler {
    // fields
    private String idCallName;
    private String detailCallName;
    private QueryDefinition idQueryDef;
    private QueryDefinition detailQueryDef;
    
    // Cerner transaction name for all ids call
    private final static String CERNER_ID_CALL = "ReadPatientManagerPrsnlListKey";
    
    // Cerner transaction name for detail call
    private final static String CERNER_DETAIL_CALL = "ReadPatientManagerPrsnlList";
    
    /**
     * Default constructor
     */
    public CernerPositionHandler() throws PelteRoException {
        // The default setup reads ids with CERNER_ID_CALL and details with CERNER_DETAIL_CALL,
        // each with its own query definition file.
        this(CERNER_ID_CALL, CERNER_DETAIL_CALL, new QueryDefinition("PositionId.xml"), new QueryDefinition(
                "Position.xml"));
    }
    
    /**
     * Constructor used by subclass Allows more creative tinkering with the
     * inputs
     */
    protected CernerPositionHandler(String idCallName, String detailCallName, QueryDefinition idQueryDef, QueryDefinition detailQueryDef) throws PelteRoException {
        // The list class is loaded once and cached in the static field, so later instances reuse
        // the same Class object.
        super("Position", 5000, (positionListClass == null ? (positionListClass = loadClass("com.peltero.datamodel.PositionList"))
                : positionListClass));
        this.idCallName = idCallName;
        this.detailCallName = detailCallName;
        this.idQueryDef = idQueryDef;
        this.detailQueryDef = detailQueryDef;
    }
    
    /**
     *
     * FIXME: This is missing the filter that specifies that only a given set of
     * IDs should be loaded.
     *
     * Create the ID request
     */
    
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
        final BackendRequest request = getBasicRequest(bsess, args, idCallName);
        // Every id request is restricted to the personnel group class with meaning "PKPDA"; there
        // is no filter on an id list.
        request.setPathValue("Payload/PrsnlGroupClass/Meaning", "PKPDA");
        return request;
    }
    
    /**
     * Create the Detail request
     */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
        final BackendRequest request = getBasicRequest(bsess, args, detailCallName);
        // Only the detail call gets the PrsnlId element, and it carries the current user's id.
        if (detailCallName == CERNER_DETAIL_CALL) {
            //If the requested call is the detail call. Add the PrsnlId element.
            String useridStr = String.valueOf(args.getUser().getId());
            request.setPathValue("Payload/PrsnlIds/PrsnlId", useridStr);
            
        }
        Element element = request.getElement();
        
        PKSyncObject syncobj;
        // cast the object and extract the id
        for (final Iterator iter = idlist.iterator(); iter.hasNext();) {
            syncobj = (PKSyncObject) iter.next();
            String idstr = String.valueOf(syncobj.getId());
            
            try {
                // Create the Position element.
                Element posElem = DOMHelper.createElement(element, "Payload/Positions/Position", true);
                // Set the Id element.
                DOMHelper.setElementValue(posElem, "Value", true, idstr);
            } catch (Exception e) {
                // Any DOM failure while building the payload is rethrown as a
                // PelteRoException, so one bad entry aborts the whole request.
                throw new PelteRoException("getPositionListRequest :", e);
            }
            
        }
        
        // The returned message is built from the request's element, so it carries everything set
        // on the request above.
        return new XmlMessage(detailCallName, -1L, element);
    }
    
    /**
     * Create the translator process.
     */
    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList outList, BackendArgs args, Object iterobj)
    throws PelteRoException {
        // The query definition must match the request kind, because id and detail replies are
        // translated with different definitions.
        final QueryDefinition queryDef = args.isIdRequest() ? idQueryDef : detailQueryDef;
        checkAndTranslate(bsess, request, response, queryDef, false, 1, 0L, outList);
    }
    static Class positionListClass;
    
    /**
     * A missing class is turned into NoClassDefFoundError, so construction fails with an Error
     * instead of a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
