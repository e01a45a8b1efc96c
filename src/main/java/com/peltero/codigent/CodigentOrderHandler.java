/*
 * Fetches orders for a list of patients. createIdRequest builds a ReadOrdersByPersonIds request
 * with each patient's sync id and account ids plus one catalog-type meaning per configured
 * catalog, and points it at the order servlet. No detail request is built: translate converts id
 * responses with a query file and answers detail calls with the list passed in as iterobj. The
 * catalogs array set at construction must be non-null, which checkInitialized enforces.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Iterator;

import org.w3c.dom.Element;

public class CodigentOrderHandler extends CernerHandler
    implements BackendIdHandler, BackendDetailHandler {

    /**
     * These catalog-type meanings go into every id request, and the public constructor reads them
     * from the order-status code-subset configuration.
     */
    private String[] catalogs = null;

    public CodigentOrderHandler() throws PelteRoException {
        this(
                "Order",
                OrderList.class,
                Configuration.AppOrderStatusCodeSubSets.getValue(),
                BackendArgsDef.OrderArgs.class
        );
        setWantNullRequestTranslated(true);
    }

    /**
     * A null catalog array is stored as it is and only rejected by checkInitialized.
     */
    protected CodigentOrderHandler(String unadornedName, Class listClass, String[] catalog, Class argClazz)
            throws PelteRoException {
        super(unadornedName, 500, listClass);
        this.catalogs = catalog;
        this.setBackendArgsClass(argClazz);
    }

    public void checkInitialized() throws PelteRoException {
        if( catalogs == null) {
            throw new PelteRoException( "need OrderDefinitions property set to use CodigentOrderHandler");
            }
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs bargs, Object iterobj)
            throws PelteRoException {
        BackendRequest request =
            getBasicRequest(bsess, bargs, "ReadOrdersByPersonIds");
        Element root = request.getElement();
        Element filters = DOMHelper.createElement( root, "Payload/PersonIdFilters", false);

        PatientList pats = bargs.getPatientList();
        // Without a patient list there are no person ids to filter by, so the request is refused.
        if( pats == null) {
               throw new PelteRoException( "Patient list not set in the backend args: CodigentOrderHander");
        }
        Iterator iter = pats.iterator();
        while (iter.hasNext()) {
            // Each patient gets one PersonIdFilter, holding its sync id and its accounts under
            // AccountIds/AccountId.
            Element filter = DOMHelper.createElement( filters, "PersonIdFilter", true);
            Patient  p = (Patient) iter.next();
            DOMHelper.setElementValue( filter, "PersonId", false, p.getSyncId());
            AccountList accList = p.getAccountList();
            addListToElement( filter, bsess.getLog(), accList, "ReadOrdersByPersonIds", "AccountIds/AccountId", LOG_AND_CONTINUE);
        }
        Element types = DOMHelper.createElement( root, "Payload/CatalogTypes", true);
        // This loop needs catalogs to be non-null, and a null array throws NullPointerException
        // here unless checkInitialized has rejected it first.
        for( int i=0; i < catalogs.length; i++) {
            Element type = DOMHelper.createElement( types, "CatalogType", true);
            DOMHelper.setElementValue( type, "Meaning", true, catalogs[i]);
        }

        request.setUrl(
                XmlHandler.makeUrl(Configuration.BackendServletOrder.getValue())
        );
        return request;
    }

    public BackendRequest createDetailRequest(BackendSession bsess,
                                              BackendArgs bargs, PKList idlist,
                                              Object iterobj,
                                              SemanticStack ss ) throws PelteRoException {
        // No detail request is built, because translate answers detail calls from iterobj.
        return null;
    }

    public void translate(BackendSession bess, BackendRequest request,
                          BackendResponse response, PKList list,
                          BackendArgs args, Object iterobj) throws PelteRoException {
        // For the detail branch, iterobj must hold the PKList from the id call, or the cast throws
        // ClassCastException.
        if (args.isIdRequest()) {
            //Id-calls are translated using queryfile
            defaultTranslator(bess, request, response, "CodigentOrder.xml", list, true);
        } else {
            //Detail calls just take what was already generated by Id-calls
            list.addAll( (PKList) iterobj);
        }
    }
}
