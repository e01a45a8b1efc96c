/*
 * Reads, creates, acknowledges and saves admin alerts through a PAdminAlertClient. Each public
 * method without a Transaction parameter takes one from TransactionPool, starts it, does its work,
 * ends it and then sets the local to null. The finally block therefore aborts only when start, the
 * client call or end threw. The overloads that take a Transaction leave start, end and abort to
 * the caller, so several steps can share one unit of work. Acknowledging stamps the time and then
 * goes through saveAlert.
 */
package com.peltero.storage;

import com.peltero.accessmodel.AdminAlertAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AdminAlert;
import com.peltero.datamodel.AdminAlertList;
import com.peltero.persistencemodel.PAdminAlertClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

public class DefAdminAlertAccess extends DefAccessBase implements AdminAlertAccess
{
    public DefAdminAlertAccess (Session theSession)
    {
        super(theSession);
    }

    /**
     * Returns the alerts the client finds unacknowledged for one target device id, inside a
     * transaction of its own.
     */
    public AdminAlertList getUnacknowledgedAlerts (String targetDeviceId) throws PelteRoException
    {
        PAdminAlertClient persistentAlertClient = new PAdminAlertClient();
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            AdminAlertList alerts = persistentAlertClient.findUnacknowledgedAlerts(t, targetDeviceId);

            t.end();
            // Clearing t after end marks success, so the finally block skips abort; an exception
            // before this point leaves t set and the transaction is rolled back.
            t = null;

            return alerts;
        } finally {
            if (null != t) {
                t.abort();
            }
        }
    }

    /**
     * Same transaction pattern as the device overload, but the client query is given no device id.
     */
    public AdminAlertList getUnacknowledgedAlerts () throws PelteRoException
    {
        PAdminAlertClient persistentAlertClient = new PAdminAlertClient();
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            AdminAlertList alerts = persistentAlertClient.findUnacknowledgedAlerts(t);

            t.end();
            t = null;

            return alerts;
        } finally {
            if (null != t) {
                t.abort();
            }
        }
    }

    /**
     * Builds the alert in memory only: no transaction is opened and nothing is stored until
     * saveAlert is called.
     */
    public AdminAlert createAlert () throws PelteRoException
    {
        AdminAlert alert = new AdminAlert();

        // Give it an alert ID
        PAdminAlertClient persistentAlertClient = new PAdminAlertClient();
        alert.setSyncId(persistentAlertClient.getUniqueId());

        return alert;
    }

    public void acknowledge (long alertId) throws PelteRoException
    {
        PAdminAlertClient persistentAlertClient = new PAdminAlertClient();
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            // The id is looked up as a sync id, and the alert is loaded and acknowledged in one
            // transaction, so the read and the write end or abort together.
            AdminAlert alert = (AdminAlert)persistentAlertClient.getBySyncID(t, alertId);

            acknowledge(t, alert);

            t.end();
            t = null;
        } finally {
            if (null != t) {
                t.abort();
            }
        }
    }


    public void acknowledge (AdminAlert alert) throws PelteRoException
    {
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            acknowledge(t, alert);

            t.end();
            t = null;
        } finally {
            if (null != t) {
                t.abort();
            }
        }
    }

    /**
     * Uses the caller's transaction, which must already be started; the caller also ends or aborts
     * it.
     */
    public void acknowledge (Transaction t, AdminAlert alert) throws PelteRoException
    {
        // The acknowledged time is set to a fresh PKTimestamp, so acknowledging twice overwrites
        // the earlier time.
        alert.setAcknowledgedTime(new PKTimestamp());
        saveAlert(t, alert);
    }
    
    public void saveAlert (Transaction t, AdminAlert alert) throws PelteRoException
    {
        PAdminAlertClient persistentAlertClient = new PAdminAlertClient();
        persistentAlertClient.persistIt(t, alert);
    }

    public void saveAlert (AdminAlert alert) throws PelteRoException
    {
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            saveAlert(t, alert);
            
            t.end();
            t = null;
        } finally {
            if (null != t) {
                t.abort();
            }
        }
    }

}
