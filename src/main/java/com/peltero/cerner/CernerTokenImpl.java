/*
 * Holds the state a Cerner backend session keeps between requests: cookies, cached patient and
 * account id lists (Hupl, Hpl and their accounts, important and removed ids), cached component and
 * panel definitions, a preview flag, patient list statistics and an alert flag. Most accessors
 * read and write fields without locking; only the Hupl account pair synchronizes, on the token
 * itself. Two lock objects are handed out so callers can guard the account/patient and
 * component/panel definition caches. clearCached drops the patient and account caches but keeps
 * cookies and definitions.
 */
package com.peltero.cerner;

import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PatientList;

import java.util.ArrayList;

/**
 * A token is an object which maintains state between requests for
 * this backend.  Backends may maintain a token made of whatever objects
 * are needed to reduce repeated back-end client-side operations.
 *
 */
public class CernerTokenImpl implements CernerToken {

    private ArrayList cookies;
    private String cookie;
    private AccountList accountIds;
    private PatientList patientIds;
    private PatientList hupl;
    private AccountList huplAccounts;
    private PatientList hpl;
    private AccountList hplAccounts;
    private AccountList importantIds;
    private AccountList removedIds;

    private ComponentDefinitionList cdIds;
    private PanelDefinitionList pdIds;    
    private ComponentDefinitionList cds;
    private PanelDefinitionList pds;

    /**
     * Created once per token and never replaced, so every caller that synchronizes on a getter's
     * result shares one monitor; the token itself never locks on them.
     */
    private Object accountPatientSyncer = new Object();
    private Object compPanelDefSyncer = new Object();
    private boolean preview = false;

    /**
     * Starts non-null; clearCached swaps in a fresh instance instead of resetting this one.
     */
    private PatientList.Statistics stats = new PatientList.Statistics();

    /**
     * Left alone by clearCached, so it survives cache resets.
     */
    private boolean tooManyPatientsAlertSent;


    public  void setCookies(ArrayList cookies) {
        this.cookies = cookies;
    }
    public  ArrayList getCookies() {
        return cookies;
    }

    public  String getCookie() {
        return cookie;
    }
    public  void setCookie(String cookie) {
        this.cookie = cookie;
    }


    public void setAccountIdList(AccountList accountIds) {
        this.accountIds = accountIds;
    }

    public AccountList getAccountIdList() {
        return accountIds;
    }

    public void setPatientIdList(PatientList patientIds) {
        this.patientIds = patientIds;
    }

    public PatientList getPatientIdList() {
        return patientIds;
    }

    public void setPanelDefinitionIdList(PanelDefinitionList pdIds) {
        this.pdIds = pdIds;
    }

    public PanelDefinitionList getPanelDefinitionIdList() {
        return pdIds;
    }
    public void setComponentDefinitionIdList(ComponentDefinitionList cdIds) {
        this.cdIds = cdIds;
    }

    public ComponentDefinitionList getComponentDefinitionIdList() {
        return cdIds;
    }
    public void setPanelDefinitionList(PanelDefinitionList pds) {
        this.pds = pds;
    }

    public PanelDefinitionList getPanelDefinitionList() {
        return pds;
    }
    public void setComponentDefinitionList(ComponentDefinitionList cds) {
        this.cds = cds;
    }

    public ComponentDefinitionList getComponentDefinitionList() {
        return cds;
    }

    public Object getAccountPatientSyncer() {
        return accountPatientSyncer;
    }
    public Object getComponentPanelDefinitionSyncer() {
        return compPanelDefSyncer;
    }
    /**
     * Locks the token instance, unlike getHupl and the other accessors, and has no tie to the two
     * lock objects.
     */
    public synchronized AccountList getHuplAccounts() {
        return huplAccounts;
    }

    /**
     * Null before it is set and after clearCached; createSyncMarkRequest and createDetailIterator
     * read it when args carry no patient list.
     */
    public PatientList getHupl() {
        return hupl;
    }

    public synchronized void setHuplAccounts(AccountList huplAccounts) {
        this.huplAccounts = huplAccounts;
    }

    public void setHupl(PatientList hupl) {
        this.hupl = hupl;
    }


    public AccountList getHplAccounts() {
        return hplAccounts;
    }

    public PatientList getHpl() {
        return hpl;
    }

    public void setHplAccounts(AccountList hplAccounts) {
        this.hplAccounts = hplAccounts;
    }

    public void setHpl(PatientList hpl) {
        this.hpl = hpl;
    }

    public AccountList getImportantIds() {
        return importantIds;
    }

    public void setImportantIds(AccountList important) {
        this.importantIds = important;
    }

    public AccountList getRemovedIds() {
        return removedIds;
    }

    public void setRemovedIds(AccountList removed) {
        this.removedIds = removed;
    }

    public boolean getPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isTooManyPatientsAlertSent() {
        return tooManyPatientsAlertSent;
    }
    public void setTooManyPatientsAlertSent(boolean tooManyPatientsAlertSent) {
        this.tooManyPatientsAlertSent = tooManyPatientsAlertSent;
    }
    
    public PatientList.Statistics getStatistics() {
        return stats;
    }
    
    public void setStatistics(PatientList.Statistics stats) {
        this.stats = stats;
    }

    /**
     * Resets the account and patient id caches, Hupl, Hpl, their accounts, important and removed
     * ids and statistics, and sets preview to the argument. Cookies, definition lists and the
     * alert flag are kept.
     */
    public void clearCached(boolean preview) {
        setAccountIdList(null);
        setPatientIdList(null);
        setHupl(null);
        setHpl(null);
        setHplAccounts(null);
        setHuplAccounts(null);
        setImportantIds(null);
        setPatientIdList(null);
        setRemovedIds(null);
        setPreview(preview);
        setStatistics(new PatientList.Statistics());
    }
}
