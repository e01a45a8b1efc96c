/*
 * Reads orders one patient at a time. The handler registers itself as its own id-iterator creator,
 * so createIdRequest is called once per patient from the argument's patient list, with that
 * Patient as iterobj. Each id request carries the person id, one CatalogType per catalog, the
 * patient's encounter ids (optionally only undischarged ones) and, when configured, a date window
 * built from user preferences. createDetailRequest then reads the orders by id. translate parses
 * any response with the handler's query definition.
 */
package com.peltero.cerner;

import com.peltero.apps.OrderStatus;
import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Handler for Orders.
 * Uses iterative wrapping by Patient.
 *
 */
class CernerOrderHandler
    extends CernerHandler
    implements BackendIdHandler, BackendDetailHandler,
	AbstractBackendHandler.IdIteratorCreator
{

    /**
     * The query definition used by translate to turn responses into list entries.
     */
    private QueryDefinition qd;
    /**
     * When true, encounters whose discharge date is already past are left out of the id request.
     */
    private boolean activeEncounterFiltering;
    /**
     * Catalog type meanings sent on every id request; createIdRequest loops over them, so it needs
     * them to be non-null.
     */
    private String[] catalogs = null;

      /**
       * The URL, transaction name and date-range flag are read from Configuration once per handler
       * instance.
       */
      protected String orderUrl =
        XmlHandler.makeUrl(Configuration.BackendServletOrder.getValue());
      /**
       * The id request uses this configured transaction name; the detail request always uses
       * ReadOrdersByIds.
       */
      private final String transName =
        Configuration.AppOrderStatusTransactionName.getValue();
      /**
       * Fixed when the handler is built; if it is false, no begin or end time is sent.
       */
      private final boolean useDateRange =
        Configuration.AppOrderStatusUseDateRange.getValue();

    /**
     * Cached OrderList class shared by all instances of this handler.
     */
    static Class orderListClass;

    /**
     * Lets a subclass supply its own name, list class, catalogs, query definition and filtering
     * choice while keeping the per-patient iteration.
     */
    protected CernerOrderHandler(
            String unadornedName, Class listClass, String[] catalogs,
            QueryDefinition qd, boolean activeEncounterFiltering)
        throws PelteRoException
    {
        super(unadornedName, 100, listClass);
        this.catalogs = catalogs;
        this.activeEncounterFiltering = activeEncounterFiltering;
        // Without this registration the per-patient iterator below would not be used for the id
        // phase.
        setIdIteratorCreator(this);
        this.qd = qd;
    }

    public CernerOrderHandler()
        throws PelteRoException
    {
        // The default handler uses every order type as a catalog, Order.xml, and active-encounter
        // filtering.
        this("Order",
             ((orderListClass == null) ?
              orderListClass = classForName("com.peltero.datamodel.OrderList")
              : orderListClass),
             OrderStatus.getOrderTypes(),
             new QueryDefinition("Order.xml"), true);
    }

    //===================================================== AbstractBackendHandler.IdIteratorCreator method

    public final Iterator createIdIterator(BackendArgs args)
        throws PelteRoException
    {
        // Always return an iterator over the patient(s).
        PatientList patientList = args.getPatientList();
        // Each patient from this iterator becomes the iterobj of one createIdRequest call; a null
        // patient list throws NullPointerException here.
        return patientList.iterator();
    }
    

    /**
     * Fails early with a clear message when the catalogs were not supplied.
     */
    public void checkInitialized() throws PelteRoException
    {
        if (catalogs == null)
            throw new PelteRoException("need OrderDefinitions property set to use CernerOrderHandler");
    }
    
    //===================================================== BackendIdHandler methods

    public BackendRequest createIdRequest(
        BackendSession bsess,
        BackendArgs bargs,
        Object iterobj) throws PelteRoException
    {
        // The id request asks for active entities without summaries or details; the detail request
        // later turns summaries on.
        BackendRequest request =
            getBasicRequest(bsess, bargs, transName);
        request.setPathValue("Payload/EntityActivityIndicator", "true");
        request.setPathValue("Payload/OrderSummaryIndicator", "false");
        // The cast relies on createIdIterator always iterating patients.
        Patient patient = (Patient)iterobj;
        String patientId = String.valueOf(patient.getId());
          request.setPathValue("Payload/OrderDetailsIndicator", "false");
        request.setPathValue("Payload/PersonId", patientId);
        // Add each of the catalogs as an element
        Element root = request.getElement();
        // One CatalogTypes container is created; below, each catalog adds a CatalogType holding
        // its Meaning.
        Element types = DOMHelper.createElement(root, "Payload/CatalogTypes", true);
        for (int i=0; i<catalogs.length; i++)
        {
            Element type = DOMHelper.createElement(types, "CatalogType", true);
            DOMHelper.setElementValue(type, "Meaning", true, catalogs[i]);
        }
        // The encounters sent are the patient's accounts, filtered in the loop below.
        AccountList accountList = patient.getAccountList();
        // When filtering, only encounters that are not yet discharged are requested.
        ArrayList activeList = new ArrayList();
        for (Iterator iter = accountList.iterator(); iter.hasNext();)
        {
            Account account = (Account) iter.next();
            PKTimestamp dischargeDate = account.getDischargeDate();
            // Accounts with no discharge date are always kept, and so is every account when
            // filtering is off.
            if (activeEncounterFiltering && dischargeDate != null)
            {
                // For example, an account discharged yesterday compares below now and is skipped,
                // while one set to discharge tomorrow is kept.
                if (dischargeDate.compareTo(PKTimestamp.now()) < 0)
                {
                    // Skip encounters with discharge dates in the past.
                    continue;
                }
            }
            // Only accounts that pass the filter are collected.
            activeList.add(account);
        }
        // Encounter ids are only added when there are any.
        if (activeList.size() > 0)
        {
            // The EncounterIds element is created only here, so a request with no active
            // encounters has no such element at all.
            Element encounters = DOMHelper.createElement(root, "Payload/EncounterIds", true);
            for (Iterator iter = activeList.iterator(); iter.hasNext();)
            {
                Account account = (Account) iter.next();
                // Each active account adds one EncounterId child holding its id.
                DOMHelper.setElementValue(encounters, "EncounterId", true, account.getId());
            }
        }
        // The window runs from daysBack days before now to daysForward days after it. With
        // OsDaysData 7 and OsDaysForwardData 2, a request made on day D covers D-7 to D+2.
        if (useDateRange)
        {
            // Set date range.
            PKTimestamp begin = PKTimestamp.now();
            // begin and end are adjusted one after the other through add, each by its own
            // preference.
            PKTimestamp end = PKTimestamp.nowClone();
            // Both day counts come from the session user's preferences, read on each request.
            int daysBack = getDaysDataPref(bsess);
            int daysForward = getDaysForwardDataPref(bsess);
            // Calendar.DATE moves whole days and keeps the time of day.
            begin.add(Calendar.DATE, -daysBack);
            end.add(Calendar.DATE, daysForward);
            // Both bounds are written in the format given by toCernerString.
            request.setPathValue("Payload/BeginDateTime",
                                 begin.toCernerString());
            request.setPathValue("Payload/EndDateTime",
                                 end.toCernerString());
        }
        // Both the id and the detail requests are sent to the configured order servlet URL.
        request.setUrl(orderUrl);
        return request;
    }

    /** Returns the number of days after now to show
     *  orders for.
     */
    protected int getDaysForwardDataPref(BackendSession bsess)
        throws PelteRoException
    {
        // Reads OsDaysForwardData from the session user's merged preference list as an int.
        return bsess.getSession().getUser().getMergedPreferenceList().
            getIntPreference("OsDaysForwardData");
    }

    /** Returns the number of days before now to show
     *  orders for.
     */
    protected int getDaysDataPref(BackendSession bsess) 
        throws PelteRoException
    {
        // Reads OsDaysData from the session user's merged preference list as an int.
        return bsess.getSession().getUser().getMergedPreferenceList().
            getIntPreference("OsDaysData");
    }

    /**
     * The detail phase does not use the patient iterator object; it works only from the ids
     * gathered earlier.
     */
    public BackendRequest createDetailRequest(
        BackendSession bsess,
        BackendArgs bargs,
        PKList idList,
        Object iterobjIgnored,
        SemanticStack ss) throws PelteRoException
    {
        // Same flags as the id request, except that the order summary is now requested.
        BackendRequest request =
            getBasicRequest(bsess, bargs, "ReadOrdersByIds");
        request.setPathValue("Payload/EntityActivityIndicator", "true");
        request.setPathValue("Payload/OrderSummaryIndicator", "true");
        request.setPathValue("Payload/OrderDetailsIndicator", "false");

        // Each id in idList goes under Payload/OrderIds/OrderId; LOG_AND_THROW is passed on as the
        // handling flag.
        addList(request, bsess, idList, null,
                "Payload/OrderIds/OrderId", LOG_AND_THROW);

        // Sent to the same order URL as the id request.
        request.setUrl(orderUrl);
        return request;
    }

    public void translate(
        BackendSession bsess,
        BackendRequest request,
        BackendResponse response,
        PKList list,
        BackendArgs args,
        Object iterobj) throws PelteRoException
    {
        // The same query definition parses both id and detail responses into the caller's list.
        checkAndTranslate(bsess, request, response, qd, true, 0, 0, list);
    }

    /**
     * Static so that the default constructor can call it inside this(...) arguments; the checked
     * exception becomes an unchecked Error.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Shouldn't happen.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
