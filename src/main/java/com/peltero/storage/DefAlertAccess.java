package com.peltero.storage;

import com.peltero.accessmodel.AlertAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PAlertClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * The one PAlertClient made in the constructor is reused by every call on this instance.
 */
public class DefAlertAccess extends DefAccessBase implements AlertAccess
{
    private PAlertClient alertClient;

    public DefAlertAccess (Session theSession)
    {
        super(theSession);
        this.alertClient = new PAlertClient();
    }

    /**
     * Creates an alert and initializes its sync id
     */
    public Alert createAlert () throws PelteRoException
    {
        // Opens and commits a transaction only to draw the unique id. The alert itself is not
        // persisted.
        Alert alert = null;
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            alert = createAlert(t);

            t.end();
            t = null;
        } finally {
            if (t != null) {
                t.abort();
            }
        }

        return alert;
    }

    /**
     * Creates an alert and initializes its sync id
     */
    public Alert createAlert (Transaction t) throws PelteRoException
    {
        // The id is drawn inside the caller's transaction, which this method leaves open.
        Alert alert = new Alert();

        // Give it an alert ID
        alert.setId(alertClient.getUniqueId(t));

        return alert;
    }

    /**
     * Creates an alert for a user and initializes its sync id
     */
    public Alert createAlertForUser (PKPersonnel user) throws PelteRoException
    {
        // Runs in a separate transaction through createAlert(). Use the Transaction overload to
        // stay inside an outer one. A null user fails only after an id was drawn.
        Alert alert = createAlert();
        alert.setSyncUserId(user.getId());

        return alert;
    }

    /**
     * Creates an alert for a user and initializes its sync id
     */
    public Alert createAlertForUser (Transaction t, PKPersonnel user) throws PelteRoException
    {
        Alert alert = createAlert(t);
        alert.setSyncUserId(user.getId());

        return alert;
    }

    /**
     * Saves a single alert to the database.
     */
    public void saveAlert (Alert alert) throws PelteRoException
    {
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            saveAlert(t, alert);

            t.end();
            t = null;
        } finally {
            if (t != null) {
                t.abort();
            }
        }
    }

    /**
     * Saves a single alert to the database.
     */
    public void saveAlert (Transaction t, Alert alert) throws PelteRoException
    {
        alertClient.persistIt(t, alert);
    }

    /**
     * Saves a list of alerts to the database.
     */
    public void saveAlertList (Transaction t, AlertList alertList) throws PelteRoException
    {
        alertClient.persistIt(t, alertList);
    }

    /**
     * Saves a list of alerts to the database.
     */
    public void saveChangedAlerts (Transaction t, AlertList alertList) throws PelteRoException
    {
        // Hands the list to persistChanged rather than persistIt, unlike saveAlertList.
        alertClient.persistChanged( t, alertList );
    }

    /**
     * Retrieves all alerts for a user.  Fully populating the alerts is optional.
     *   Alert id is retrieved, and if requested, rest of the attributes are also retrieved.
     *
     * @param populate True if full alert should be populated. False otherwise.
     * @return AlertList All alerts for the user.
     * @throws PelteRoException
     */
    public AlertList findAlertsForUser (PKPersonnel user, boolean populate) throws PelteRoException
    {
        Transaction t = null;

        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            // With populate false, the list returned holds only what getIDList filled in. The
            // second call swaps in the fully loaded alerts, all in the same transaction.
            AlertList alertList = (AlertList)alertClient.getIDList(t, user);

            if (populate) {
                alertList = (AlertList)alertClient.getListByIDList(t, alertList);
            }

            t.end();
            t = null;

             return alertList;
         } finally {
             if (t != null) {
                 t.abort();
             }
         }
    }

}
