/*
 * Holds cached account and patient lists for the Meditech backend, plus a preview flag, patient
 * statistics and an alert-sent flag. Each field is set and read through plain accessors.
 * clearCached drops all cached lists at once, resets preview and starts fresh statistics.
 */
package com.peltero.meditech;

import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PatientList;

public class MeditechTokenImpl implements MeditechToken {

	private AccountList accountIds;
	private PatientList patientIds;
	private PatientList hupl;
	private AccountList huplAccounts;
	private PatientList hpl;
	private AccountList hplAccounts;
	private AccountList importantIds;
	private AccountList removedIds;
	/**
	 * A lock object handed out to callers; nothing in this class synchronizes on it.
	 */
	private Object accountPatientSyncer = new Object();
	private boolean preview = false;
	private boolean tooManyPatientsAlertSent;
	
    /**
     * Starts as an empty Statistics, so getStatistics returns null only after setStatistics is
     * given null.
     */
    private PatientList.Statistics stats = new PatientList.Statistics();
	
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

	public Object getAccountPatientSyncer() {
		return accountPatientSyncer;
	}

	/**
	 * Only the huplAccounts accessors synchronize on this object; the other fields have no locking
	 * here.
	 */
	public synchronized AccountList getHuplAccounts() {
		return huplAccounts;
	}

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
	
	public PatientList.Statistics getStatistics() {
	    return stats;
	}
	
	public void setStatistics(PatientList.Statistics stats) {
	    this.stats = stats;
	}
	
	public boolean isTooManyPatientsAlertSent() {
        return tooManyPatientsAlertSent;
    }

    public void setTooManyPatientsAlertSent(boolean tooManyPatientsAlertSent) {
        this.tooManyPatientsAlertSent = tooManyPatientsAlertSent;
    }
    
    /**
     * Nulls every cached list, sets preview from the argument and replaces the statistics with a
     * fresh object; tooManyPatientsAlertSent is left as it was.
     */
    public void clearCached(boolean preview) {
        this.setAccountIdList(null);
        this.setPatientIdList(null);
        this.setHupl(null);
        this.setHpl(null);
        this.setHplAccounts(null);
        this.setHuplAccounts(null);
        this.setImportantIds(null);
        this.setPatientIdList(null);
        this.setRemovedIds(null);
        this.setPreview(preview);
        this.setStatistics(new PatientList.Statistics());
     }
}
