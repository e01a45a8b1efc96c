package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AlertList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAlert;
import com.peltero.pkapi.PkAlertAccess;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefAlertAccess;

import java.util.Collection;

/**
 * <p>
 * Title: PelteRo
 * </p>
 * <p>
 * Description: Access methods for creating, saving and finding Alerts.
 * </p>
 * 
 */
public class DefPkAlertAccess extends AccessBase implements PkAlertAccess {

    /**
     * The storage access that every method delegates to once its Pk arguments are unwrapped.
     */
    final DefAlertAccess alertaccess;

    public DefPkAlertAccess(DefAlertAccess alertaccess, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.alertaccess = alertaccess;
    }

    // --------------------------------------------- Access to Dato

    DefAlertAccess fromPk() {
        return alertaccess;
    }

    public Session getSession() {
        return asession;
    }

    // --------------------------------------------------------------- Methods

    /**
     * Creates a new Alert without a specified transaction.
     * 
     * @return a newly constructed Alert
     */
    public PkAlert createAlert() throws PelteRoException {
        // The new Alert is wrapped with this object's session and policy, so its setters check
        // write access under the same policy.
        PkAlert result = DefPkUtil.toPkAlert(alertaccess.createAlert(), asession, policy);
        return result;
    }

    /**
     * Creates a new Alert with a specified transaction.
     * 
     * @param trans
     *            the Transaction that created this Alert
     * @return a newly constructed Alert
     */
    public PkAlert createAlert(PkTransaction trans) throws PelteRoException {
        // The Pk transaction is unwrapped through DefPkUtil before it reaches the storage access.
        PkAlert result = DefPkUtil.toPkAlert(alertaccess.createAlert(DefPkUtil.fromPkTransaction(trans)), asession,
                policy);
        return result;
    }

    /**
     * Creates a new Alert for a specified user.
     * 
     * @param personnel
     *            The user to create the Alert for
     * @return a newly constructed Alert
     */
    public PkAlert createAlertForUser(PkUser personnel) throws PelteRoException {
        PkAlert result = DefPkUtil.toPkAlert(alertaccess.createAlertForUser(DefPkUtil.fromPkUser(personnel)),
                asession, policy);
        return result;
    }

    /**
     * Creates a new Alert for a specified user with a specified transaction.
     * 
     * @param trans
     *            The Transaction that created this Alert
     * @param personnel
     *            The user to receive this Alert
     * @return a newly constructed Alert
     */
    public PkAlert createAlertForUser(PkTransaction trans, PkUser personnel) throws PelteRoException {
        PkAlert result = DefPkUtil.toPkAlert(alertaccess.createAlertForUser(DefPkUtil.fromPkTransaction(trans),
                DefPkUtil.fromPkUser(personnel)), asession, policy);
        return result;
    }

    /**
     * Saves an Alert object.
     * 
     * @param alert
     *            The Alert to save
     */
    public void saveAlert(PkAlert alert) throws PelteRoException {
        alertaccess.saveAlert(DefPkUtil.fromPkAlert(alert));
    }

    /**
     * Saves an Alert object within the given transaction.
     * 
     * @param trans
     *            The Transaction that saves the Alert
     * @param alert
     *            The Alert to save
     */
    public void saveAlert(PkTransaction trans, PkAlert alert) throws PelteRoException {
        alertaccess.saveAlert(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkAlert(alert));
    }

    public void saveAlertList(PkTransaction trans, Collection alertList) throws PelteRoException {
        // The whole collection is converted to an AlertList first, so a conversion failure throws
        // before the storage access is called.
        AlertList alerts = DefPkUtil.toAlertList(alertList);

        alertaccess.saveAlertList(DefPkUtil.fromPkTransaction(trans), alerts);
    }

    /**
     * Saves all changed alerts from list into the DB.
     * 
     * @param trans
     *            The transaction that saves changed alerts
     * @param alertList
     *            the alert list
     */
    public void saveChangedAlerts(PkTransaction trans, Collection alertList) throws PelteRoException {
        AlertList alerts = DefPkUtil.toAlertList(alertList);

        // Every alert in the list is handed on; the storage access decides which of them count as
        // changed.
        alertaccess.saveChangedAlerts(DefPkUtil.fromPkTransaction(trans), alerts);
    }

    // --------------------------------------------------------------- Methods
    // for FindByKey's

    /**
     * Returns the alerts for a given user, cached per user and populate flag.
     * 
     * @param personnel
     *            the user for whose alert queue we are getting alerts
     * @param populate
     * @return a list of alerts for the given queue
     */
    public Collection findAlertsForUser(PkUser personnel, boolean populate) throws PelteRoException {
        // The key holds the method name, the user and the populate flag, so populated and
        // unpopulated lists are cached apart for each user.
        CacheableKey ckey = createKey("findAlertsForUser").add(personnel).add(populate);

        Collection result = getCacheableResult(ckey, true);
        // A cached collection is returned as is; the storage access is not queried again for the
        // same key.
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(alertaccess.findAlertsForUser(DefPkUtil.fromPkUser(personnel), populate),
                asession, policy);

        // A null result is not cached, so the next call with the same key queries the storage
        // access again.
        if (result != null)
            putCacheableResult(ckey, result, true);

        return result;
    }
}
