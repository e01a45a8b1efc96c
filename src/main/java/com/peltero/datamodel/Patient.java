/*
 * Holds one patient's demographics, accounts and list membership, and answers numbered field
 * lookups for that patient. Most string setters reject null, and gender and social security number
 * are normalized on the way in. getHHFieldValue sends ids below FIRST_PATIENT_FIELD to an Account,
 * by default the current one found from accounts and currentAccountId, and computes the rest from
 * the patient's own fields. calculateCurrentAccountId picks currentAccountId from the accounts
 * whose personnel relationships include a given user, and moves the patient to HPL when none
 * match. ListType values are shared constants compared by identity, and static comparators sort
 * patients by name, dates or location.
 */
package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.ReverseComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Patient extends PKSyncObject implements Cloneable {
	private String medicalRecordNumber;
	private String patientNumber;
	private PKTimestamp birthDate;
	private String gender;
	private String socialSecurityNumber;
	private String race;
	private String mothersMaidenName;
	private String lastName;
	private String firstName;
	private String middleName;
	private String prefix;
	private String suffix;
	/**
	 * Paired with hiddenSet, which only setHidden turns on, so callers can tell a default false
	 * from an explicitly chosen one.
	 */
	private boolean hidden = false;
	private DynamicPropertyList dynamicProps = new DynamicPropertyList();

	/**
	 * Normally one of the ListType constants below, since isHUPL and isHPL compare with ==.
	 * getListType reports PlaceHolder instead whenever isPlaceHolder is true, whatever this field
	 * holds.
	 */
	private Patient.ListType listType;
	private long categoryId;
	private String extra;
	/**
	 * Id looked up in accounts by getCurrentAccount. The setter rejects negatives, and
	 * calculateCurrentAccountId uses 0 to mean that no matching account was found.
	 */
	private long currentAccountId;
	private String currentVisitNumber;
	private boolean hiddenSet; // whether the hidden flag has been explicitly set

	/**
	 * List searched by getCurrentAccount, getAccountIds, calculateCurrentAccountId and
	 * COMPARATOR_LOCATIONALPHA. setAccountList swaps a null argument for an empty list.
	 */
	private AccountList accounts = new AccountList();

	/**
	 * Kept apart from accounts and filled only through addToAllAccounts or setAllAccounts. Within
	 * this class it is returned by getAllAccounts and its size is printed by toString.
	 */
	private AccountList allAccounts = new AccountList();

	private PlaceHolderPatient placeHolderPatient;
	/**
	 * When true, getListType returns PlaceHolder regardless of listType, and isHUPL becomes false.
	 */
	private boolean isPlaceHolder;
	boolean important = false;

	/**
	 * The only three non-null values setGender stores.
	 */
	public static final String GENDER_MALE = "Male";
	public static final String GENDER_FEMALE = "Female";
	public static final String GENDER_UNKNOWN = "Unknown";

    public Patient() {
    }

    public Patient(long syncid) {
        super(syncid);
    }

    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
     *  Restores the shared ListType instances after deserialization so that
     *  identity comparisons against the ListType constants keep working.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        // defaultReadObject must run first so that listType is populated before it is swapped for
        // a shared constant.
        in.defaultReadObject();

        if(listType == null)
            return;

        // equals compares names, so a deserialized copy named "HUPL" is replaced by the HUPL
        // constant and identity checks such as isHUPL keep working. Only the four types tested
        // here are swapped; any other name keeps the deserialized instance.
        if(listType.equals(HPL))
            listType = HPL;
        else if(listType.equals(HUPL))
            listType = HUPL;
        else if(listType.equals(HUPLAndHpl))
            listType = HUPLAndHpl;
        else if(listType.equals(HUPLOrPlaceHolder))
            listType = HUPLOrPlaceHolder;
    }

	public boolean getImportant() {
		return important;
	}

	public void setImportant(boolean pImportant) {
		important = pImportant;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getGender() {
		return gender;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMedicalRecordNumber() {
		return medicalRecordNumber;
	}

	public String getPatientNumber() {
		return patientNumber;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getMothersMaidenName() {
		return mothersMaidenName;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getRace() {
		return race;
	}

	public String getSocialSecurityNumber() {
		return socialSecurityNumber;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setFirstName(String newFirstName) throws PelteRoIllegalArgumentException {
		// allow empty string values, but not null
		if (newFirstName != null) {
			firstName = newFirstName;
		} else {
			throw new PelteRoIllegalArgumentException("FirstName cannot be set to null");
		}
	}

	/**
	 * Examples: "female" and "F" give Female, "m" gives Male, "x" gives Unknown, "" gives null,
	 * and null is stored as null without throwing.
	 */
	public void setGender(String gender) throws PelteRoIllegalArgumentException {
		// map the first letter ('M'/'F') to Male/Female, anything else to Unknown;
		// an empty value becomes null
        String newgender = gender;
		if (newgender != null) {
			if (newgender.length() == 0) {
				newgender = null;
			} else {
				char firstChar = newgender.charAt(0);
				// Unknown is assigned before the switch, so any first letter the switch does not
				// match leaves Unknown in place.
				newgender = GENDER_UNKNOWN;
				switch (firstChar) {
					case 'f':
					case 'F':
						newgender = GENDER_FEMALE;
						break;
					case 'm':
					// The male case falls into an empty default, so it ends with Male just as if
					// it had a break.
					case 'M':
						newgender = GENDER_MALE;
					default:
				}
			}
		}
		this.gender = newgender;
	}

	public void setHidden(boolean newHidden) {
		hidden = newHidden;
		hiddenSet = true;
	}

	public void setLastName(String newLastName) throws PelteRoIllegalArgumentException {
		// allow empty string values, but not null
		if (newLastName != null) {
			lastName = newLastName;
		} else {
			throw new PelteRoIllegalArgumentException("LastName cannot be set to null");
		}
	}

	public void setMiddleName(String newMiddleName) throws PelteRoIllegalArgumentException {
		// allow empty string values, but not null
		if (newMiddleName != null) {
			middleName = newMiddleName;
		} else {
			throw new PelteRoIllegalArgumentException("MiddleName cannot be set to null");
		}
	}

	public void setMothersMaidenName(String newMothersMaidenName) throws PelteRoIllegalArgumentException {
		// allow empty string values, but not null
		if (newMothersMaidenName != null) {
			mothersMaidenName = newMothersMaidenName;
		} else {
			throw new PelteRoIllegalArgumentException("MothersMaidenName cannot be set to null");
		}
	}

	public void setPrefix(String newPrefix) throws PelteRoIllegalArgumentException {
		// allow empty string values, but not null
		if (newPrefix != null) {
			prefix = newPrefix;
		} else {
			throw new PelteRoIllegalArgumentException("Prefix cannot be set to null");
		}
	}

	public void setRace(String newRace) throws PelteRoIllegalArgumentException {
		// allow empty string values, but not null
		if (newRace != null) {
			race = newRace;
		} else {
			throw new PelteRoIllegalArgumentException("Race cannot be set to null");
		}
	}

	public void setSocialSecurityNumber(String newSocialSecurityNumber) throws PelteRoIllegalArgumentException {
		// A nine-character value without dashes is formatted as XXX-XX-XXXX;
		// anything else is stored as given.
		// allow empty string values, but not null
		if (newSocialSecurityNumber != null) {
			// Any nine characters without a dash are split 3-2-4, so "123456789" becomes
			// "123-45-6789"; "12345678" or "123-45-6789" is stored unchanged.
			if ((newSocialSecurityNumber.length() == 9) && (newSocialSecurityNumber.indexOf('-') == -1)) {
				socialSecurityNumber = newSocialSecurityNumber.substring(0, 3) + "-" + newSocialSecurityNumber.substring(3, 5) + "-" + newSocialSecurityNumber.substring(5, 9);
			} else {
				socialSecurityNumber = newSocialSecurityNumber;
			}
		} else {
			throw new PelteRoIllegalArgumentException("SocialSecurityNumber cannot be set to null");
		}
	}

	public void setSuffix(String newSuffix) throws PelteRoIllegalArgumentException {
		// allow empty string values, but not null
		if (newSuffix != null) {
			suffix = newSuffix;
		} else {
			throw new PelteRoIllegalArgumentException("Suffix cannot be set to null");
		}
	}

	public PKTimestamp getBirthDate() {
		return birthDate;
	}

	/**
	 * Returns the HHField value, using the current account for
	 * account-specific fields.
	 *
	 * @throws PelteRoException
	 */
	public String getHHFieldValue(long fieldId) throws PelteRoException {
		// The account comes from accounts by getCurrentAccountId, which throws for a negative id
		// before any lookup is made.
		return getHHFieldValue(fieldId, getCurrentAccount());
	}

	/**
	 * Account-level ids (below FIRST_PATIENT_FIELD) need a non-null account or the method throws.
	 * Patient-level ids read this patient's fields, and an unmatched id, or an age or birth date
	 * field without a birth date, returns null.
	 */
	public String getHHFieldValue(long fieldId, Account account) throws PelteRoException {

		String value = null;
		if (fieldId < FIRST_PATIENT_FIELD) {
			if (null != account) {
				value = account.getHHFieldValue(fieldId);
			} else {
				throw new PelteRoException("No Account specified for fieldId " + fieldId);
			}
		} else if (HHFIELD_BIRTHDATE == fieldId) {
            if (null != getBirthDate()) {
                value = getBirthDate().toDateSlashString();
            }
		} else if (HHFIELD_AGEYEARS == fieldId) {
            if (null != getBirthDate()) {
                long now = new PKTimestamp().getTime();
                // Years are whole 365-day years of elapsed milliseconds, so an age of 400 days
                // gives "1". This branch returns directly instead of falling through to the shared
                // return.
                return String.valueOf(((now - getBirthDate().getTime()) / 1000 / 60 / 60 / 24 / 365));
            }
		} else if (HHFIELD_AGEMONTHS == fieldId) {
            if (null != getBirthDate()) {

                long now = new PKTimestamp().getTime();
                long ageDays = ((now - getBirthDate().getTime()) / 1000 / 60 / 60 / 24);

                // Months are whole months on a 365-day year: 400 days gives "13".
                value = String.valueOf((ageDays * 12) / 365);

            }
		} else if (HHFIELD_AGEWEEKS == fieldId) {
            if (null != getBirthDate()) {
                long now = new PKTimestamp().getTime();
                // Whole weeks: 400 days gives "57".
                value = String.valueOf(((now - getBirthDate().getTime()) / 1000 / 60 / 60 / 24 / 7));
            }
		} else if (HHFIELD_AGEDAYS == fieldId) {
            if (null != getBirthDate()) {
                long now = new PKTimestamp().getTime();
                // Whole days between the birth instant and now, truncated toward zero.
                value = String.valueOf(((now - getBirthDate().getTime()) / 1000 / 60 / 60 / 24));
            }
		} else if (HHFIELD_GENDER == fieldId) {
            value = getGender();
		} else if (HHFIELD_PRONOUN == fieldId) {
            // Any gender not starting with "m", including Unknown and an unset gender, gives
            // "she".
            value = ((null != getGender()) && getGender().toLowerCase().startsWith("m")) ? "he" : "she";
		} else if (HHFIELD_MRN == fieldId) {
            value = getMedicalRecordNumber();
		} else if (HHFIELD_MOTHERSMAIDEN == fieldId) {
            value = getMothersMaidenName();
		} else if (HHFIELD_RACE == fieldId) {
            value = getRace();
		} else if (HHFIELD_SSN == fieldId) {
            value = getSocialSecurityNumber();
		} else if (HHFIELD_LASTNAME == fieldId) {
            value = getLastName();
		} else if (HHFIELD_FIRSTNAME == fieldId) {
            value = getFirstName();
		} else if (HHFIELD_MIDDLENAME == fieldId) {
            value = getMiddleName();
		} else if (HHFIELD_PREFIX == fieldId) {
            value = getPrefix();
		} else if (HHFIELD_SUFFIX == fieldId) {
            value = getSuffix();
		} else if (HHFIELD_FULLNAME == fieldId) {
			// Builds "Last, First Middle" and trims it. For example, last "Doe" with first "Jane"
			// and no middle name gives "Doe, Jane". value is assigned only inside the inner block,
			// so with first and middle names both null the result is null.
			StringBuffer sbuf = new StringBuffer();
			if (null != getLastName()) {
				sbuf.append(getLastName());
			}
			if ((null != getFirstName()) || (null != getMiddleName())) {
				sbuf.append(", ");
				if (null != getFirstName()) {
					sbuf.append(getFirstName() + " ");
				}
				if (null != getMiddleName()) {
					sbuf.append(getMiddleName());
				}
				value = sbuf.toString();
				value = value.trim();
			}
		}
		return value;
	}

	/**
	 * Appends the list type name after a space. For HUPL, a base key already ending in "HUPL" is
	 * returned unchanged; otherwise " HUPL" is added. A placeholder patient uses "PlaceHolder".
	 */
	public String getSyncKey() {
		if (getListType() == null)
			return super.getSyncKey();
		else
			return appendIfNotThere(super.getSyncKey(),getListType().toString());
	}
	
	
	/**
	 * A null key stays null, and the endsWith check keeps repeated calls from stacking the same
	 * postfix.
	 */
	private String appendIfNotThere(String str,String postFix) {
		if (str==null)
			return null;
		else {
			if (str.endsWith(postFix)) return str;
			else return str + " " + postFix;
		}
	}

	public boolean getHidden() {
		return hidden;
	}

	public ListType getListType() {
		if(isPlaceHolder()){
			return PlaceHolder;
		}
		return listType;
	}

	/**
	 * Compares by identity with the HUPL constant, so only the shared instance matches.
	 */
	public boolean isHUPL() {
		return ((getListType() == HUPL) && !isPlaceHolder());
	}

	/**
	 * True when the patient is a placeholder even if listType holds something else.
	 */
	public boolean isHUPLOrPlaceHolder() {
		return (getListType() == HUPL) || isPlaceHolder();
	}

	public boolean isHPL() {
		return (getListType() == HPL);
	}

	public boolean isNotPlaceHolder() {
		return !isPlaceHolder();
	}

	public void setBirthDate(PKTimestamp newBirthDate) throws PelteRoIllegalArgumentException {
		if (newBirthDate != null) {
			birthDate = newBirthDate;
		} else {
			throw new PelteRoIllegalArgumentException("Patient.SetBirthDate: BirthDate cannot be set to null");
		}
	}

	public void setListType(ListType newListType) {
		listType = newListType;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * Null is rejected with the illegal-argument subclass; anything else is handed to the list's
	 * add.
	 */
	public void setDynamicProperty(DynamicProperty dynamicProp) throws PelteRoException {
		if (dynamicProp != null) {
			dynamicProps.add(dynamicProp);
		} else {
			throw new PelteRoIllegalArgumentException("dynamicProp cannot be null");
		}
	}

	public void setExtra(String newExtra) throws PelteRoIllegalArgumentException {
		if (newExtra != null) {
			extra = newExtra;
		} else {
			throw new PelteRoIllegalArgumentException("Extra cannot be set to null");
		}
	}

	public void setMedicalRecordNumber(String newMedicalRecordNumber) throws PelteRoIllegalArgumentException {
		if (newMedicalRecordNumber != null) {
			medicalRecordNumber = newMedicalRecordNumber;
		} else {
			throw new PelteRoIllegalArgumentException("MedicalRecordNumber cannot be set to null");
		}
	}

	public void setPatientNumber(String newPatientNumber) throws PelteRoIllegalArgumentException {
		if (newPatientNumber != null) {
			patientNumber = newPatientNumber;
		} else {
			throw new PelteRoIllegalArgumentException("Patient.setPatientNumber: patientNumber cannot be set to null");
		}
	}

	public AccountList getAccountList() {
		return accounts;
	}

	public AccountList getAllAccounts() {
		return allAccounts;
	}
	
	

	public void addToAllAccounts(Account acct) throws PelteRoIllegalArgumentException {
		allAccounts.add(acct);
	}
	
	public void setAllAccounts(AccountList allAccounts) {
		this.allAccounts = allAccounts;
	}

	/**
	 * Null becomes a fresh empty list, so the account lookups elsewhere in this class get a list
	 * from this setter rather than null.
	 */
	public void setAccountList(AccountList accountList) {
		if (accountList != null) {
			accounts = accountList;
		} else {
			accounts = new AccountList();
		}

	}

	public void addAccount(Account account) throws PelteRoIllegalArgumentException {
		accounts.add(account);
	}

	public long[] getAccountIds() throws PelteRoException {
		return accounts.toLongArray();
	}

	public void setAccountIds(long[] ids) {
		// do nothing
	}

	public Account getCurrentAccount() throws PelteRoException {
		return accounts.getAccountById(getCurrentAccountId());
	}

	/**
	 * With the field default of 0 this returns 0; a negative value can only come from outside
	 * setCurrentAccountId, which rejects negatives.
	 */
	public long getCurrentAccountId() throws PelteRoInvalidIdException {
		if (this.currentAccountId < 0l) {
			throw new PelteRoInvalidIdException("CurrentAccountId must be >=0");
		}
		return currentAccountId;
	}

	public void setCurrentAccountId(long newCurrentAccountId) throws PelteRoInvalidIdException {
		if (newCurrentAccountId >= 0l) {
			currentAccountId = newCurrentAccountId;
		} else {
			throw new PelteRoInvalidIdException("CurrentAccountId must be >=0");
		}
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long newCategoryId) throws PelteRoInvalidIdException {
		if (newCategoryId >= 0l) {
			categoryId = newCategoryId;
		} else {

			throw new PelteRoInvalidIdException("CategoryId must be >=0");
		}
	}

	public ArrayList getDynamicProperties() {
		return dynamicProps.toArrayList();
	}

	public DynamicPropertyList getDynamicPropertyList() {
		return dynamicProps;
	}

	public void setDynamicPropertyList(DynamicPropertyList newDynamicProps) throws PelteRoIllegalArgumentException {
		if (newDynamicProps != null) {
			dynamicProps = newDynamicProps;
		} else {
			throw new PelteRoIllegalArgumentException("dynamicProps cannot be null");
		}
	}

	/**
	 * This is used for identifying which of the account we should use as
	 * the patient's "current" account.  In general, we try to use this
	 * logic
	 * 1) Look at all the relationships
	 * 2) If there's a relationship with the user's Personnel record, then
	 * 3) Use the Account associated with that relationship as the current Account
	 *
	 * @param prsnl - user's personnel record
	 * @throws com.peltero.central.PelteRoException
	 */
	public void calculateCurrentAccountId(Log log, Personnel prsnl) throws PelteRoException {
		// The institution setting is read before prsnl is checked, so log and its user must be
		// usable even when prsnl is null.
		Institution institution = log.getUser().getInstitution();

		boolean recalcCurrentAccount = institution.getRecalculateCurrentAccount();

		if (prsnl == null) {
			throw new PelteRoIllegalArgumentException("Patient.calculateCurrentAccount: prsnl is null");
		}

		AccountList acclist = this.accounts;
		// check for stale AccountId
		if ((currentAccountId > 0) && !recalcCurrentAccount && (acclist.contains(currentAccountId) == true)) {
			Account curaccount = acclist.getAccountById(currentAccountId);
			if (curaccount.isFiltered() == false) {
				// keep the current account while it is not discharged
				if ((curaccount.getDischargeDate() == null) ||
						(curaccount.getDischargeDate().getTime() > PKTimestamp.now().getTime())) {
					AccountPrsnlRelationshipList reltns = curaccount.getAccountPrsnlRelationshipList();

					for (Iterator relIter = reltns.iterator(); relIter.hasNext();) {
						AccountPrsnlRelationship apr = (AccountPrsnlRelationship) relIter.next();

						// The user still has a relationship on the kept account, so nothing
						// changes and Changed is cleared before returning.
						if (prsnl.getId() == apr.getPersonnelId()) {
							Changed = false;
							return; //current account still appropriate
						}
					}
				}
			}
		}

		// current account id needs to be recalculated
		currentAccountId = 0;
		// Set the current account ID to the one associate with that relationship, if it exists
		Account bestAccount = null;

		long patId = this.getId();
		for (Iterator itAcc = acclist.iterator(); itAcc.hasNext();) {
			Account acc = (Account) itAcc.next();
			// Only unfiltered accounts belonging to this patient qualify. Each relationship naming
			// the user sends the account through mostRecent. A repeat match on the same account
			// compares it with itself and leaves the choice unchanged.
			if ((acc.getPatientId() == patId) && (acc.isFiltered() == false)) {
				for (Iterator itRel = acc.getAccountPrsnlRelationships().iterator(); itRel.hasNext();) {
					AccountPrsnlRelationship apr = (AccountPrsnlRelationship) itRel.next();
					if (prsnl.getId() == apr.getPersonnelId()) {
						bestAccount = mostRecent(bestAccount, acc);
					}
				}
			}
		}

		if (bestAccount != null) {
			currentAccountId = bestAccount.getId();
		}

		// With no match, the change is logged at level 2 and the patient moves to HPL. Changed is
		// still set true below.
		if (currentAccountId == 0) {
			// no matching relationship: log it and move the patient to HPL
			String str = "No matching relationship found for PatientId: " +
					this.getId() + " (" + this.getPatientNumber() + ") " +
					" - Patient was moved from HUPL to HPL ";
			log.debugln(Log.SYNCENGINE, 2, str);

			// set the patient's listtype to HPL
			setListType(HPL);
		}
		// Reached after every recalculation, whether or not an account was found.
		Changed = true;
	}

	/**
	 * An open account beats a discharged one. Two open accounts are ranked by arrive date, and two
	 * discharged ones by discharge date. For example, one account open since March beats one
	 * discharged in April, while two open accounts pick the later arrival.
	 */
	private Account mostRecent(Account firstAccount, Account secondAccount) {
		if (firstAccount == null)
			return secondAccount;
		if (secondAccount == null)
			return firstAccount;
		if (firstAccount.isDischarged() && secondAccount.isDischarged()) {
			PKTimestamp firstDischarge = firstAccount.getDischargeDate();
			PKTimestamp secondDischarge = secondAccount.getDischargeDate();
			return mostRecent(firstDischarge, secondDischarge, firstAccount, secondAccount);
		} else if (firstAccount.isDischarged()) {
			return secondAccount;
		} else if (secondAccount.isDischarged()) {
			return firstAccount;
		} else {
			PKTimestamp firstArrive = firstAccount.getArriveDate();
			PKTimestamp secondArrive = secondAccount.getArriveDate();
			return mostRecent(firstArrive, secondArrive, firstAccount, secondAccount);
		}
	}

	/**
	 * A missing timestamp loses to a present one. With both missing, or with equal timestamps,
	 * firstAccount wins, so the account already chosen is kept.
	 */
	private Account mostRecent(PKTimestamp firstArrive, PKTimestamp secondArrive,
			Account firstAccount,
			Account secondAccount) {
		if ((firstArrive == null) && (secondArrive == null)) {
			return firstAccount;
		}
		if (firstArrive == null) {
			return secondAccount;
		}
		if (secondArrive == null) {
			return firstAccount;
		}
		if (firstArrive.compareTo(secondArrive) >= 0) {
			return firstAccount;
		} else {
			return secondAccount;
		}
	}

	public boolean getPlaceHolder() {
		return isPlaceHolder();
	}

	public PlaceHolderPatient getPlaceHolderPatient() {
		return placeHolderPatient;
	}

	/**
	 * Sets listType to PlaceHolder but leaves the isPlaceHolder flag as it was; isHUPL therefore
	 * depends on the flag, not on this call.
	 */
	public void setPlaceHolderPatient(PlaceHolderPatient placeHolder) {
		placeHolderPatient = placeHolder;
		setListType(PlaceHolder);
	}

	/**
	 * Returns whether this Patient is a place holder
	 *
	 * @return <tt>true</tt> if isPlaceHolderPatient is set <tt>false</tt>        otherwise
	 */
    public boolean isPlaceHolder()
    {
    	return isPlaceHolder;
    }

	// just to indicate whether hidden flag has been set on this patient.
	public boolean isHiddenSet() {
		return hiddenSet;
	}

	public void setHHBirthDate(long hhdate) throws PelteRoException {
		// Converts the raw long via PKTimestamp, so unlike setBirthDate there is no null check.
		birthDate = PKTimestamp.newInstanceFromHHTime(hhdate);
	}

	/**
	 * Passing false clears only the flag; a listType of PlaceHolder set earlier stays and is still
	 * returned by getListType.
	 */
	public void setPlaceHolder(boolean newPlaceHolder) {
		this.isPlaceHolder = newPlaceHolder;
		if (newPlaceHolder) {
			setListType(PlaceHolder);
		}
	}

	public String getCurrentVisitNumber() {
		return currentVisitNumber;
	}

	public void setCurrentVisitNumber(String currentVisitNumber) {
		this.currentVisitNumber = currentVisitNumber;
	}

	/**
	 * Wraps the value in a DynamicProperty whose id and label id are the same fixed number, then
	 * adds it through setDynamicProperty. The three setters below follow the same pattern with
	 * their own numbers and names.
	 */
	public void setPhone(String phone) throws PelteRoException {
		DynamicProperty dynaProp = new DynamicProperty(Patient.MEANING_ADDRESS_HOME_PHONE, phone);
		dynaProp.setIdNoException(46L);
		dynaProp.setLabelId(46L);
		setDynamicProperty(dynaProp);
	}

	public void setNextOfKin(String nextOfKin) throws PelteRoException {
		DynamicProperty dynaProp = new DynamicProperty("NextOfKin", nextOfKin);
		dynaProp.setIdNoException(144L);
		dynaProp.setLabelId(144L);
		setDynamicProperty(dynaProp);
	}

	public void setNextOfKinPhone(String nextOfKinPhone) throws PelteRoException {
		DynamicProperty dynaProp = new DynamicProperty("NextOfKinPhone", nextOfKinPhone);
		dynaProp.setIdNoException(145L);
		dynaProp.setLabelId(145L);
		setDynamicProperty(dynaProp);
	}

	public void setFacility(String facility) throws PelteRoException {
		DynamicProperty dynaProp = new DynamicProperty("Facility", facility);
		dynaProp.setIdNoException(146L);
		dynaProp.setLabelId(146L);
		setDynamicProperty(dynaProp);
	}

	/**
	 * Unlike toString, this uses getId instead of super.toString and omits the patient number,
	 * visit number and account counts.
	 */
	public String compareDataString() throws PelteRoException {
		String retVal;
		retVal = "Patient with:  SyncId: " + getId() + " LastName: " + lastName + " " + suffix +
				", " + prefix + " " +
				firstName + " " +
				middleName + " " +
				"CurrentAccountId " + currentAccountId +
				" Hidden " + hidden + " ListType: " + listType +
				" BirthDate: " + birthDate +
				" MRN: " + medicalRecordNumber +
				" Gender: " + gender +
				" SocialSecurityNumber: " + socialSecurityNumber +
				" Race: " + race +
				" MothersMaidenName: " + mothersMaidenName +
				(isPlaceHolder ? " PlaceHolderPatient: " + placeHolderPatient : "");
		return retVal;
	}

	public String toString() {
		String retVal;
		// Placeholder patients print their holder; others print the sizes of accounts and
		// allAccounts instead.
		retVal = "Patient with: " + super.toString() + " Name: " + lastName + " " + suffix + ", " + prefix + " " + firstName + " " + middleName +
				" PatientNumber " + patientNumber + " " +
				"CurrentAccountId " + currentAccountId +
				" CurrentVisitNumber " + currentVisitNumber +
				" Hidden " + hidden + " ListType: " + listType +
				" BirthDate: " + birthDate +
				" MRN: " + medicalRecordNumber +
				" Gender: " + gender +
				" SocialSecurityNumber: " + socialSecurityNumber +
				" Race: " + race +
				" MothersMaidenName: " + mothersMaidenName
				+ ((isPlaceHolder()) ? " PlaceHolderPatient: " + placeHolderPatient :
				" numAccts: " + accounts.size() + " numAllAccts: " + allAccounts.size());
		return retVal;
	}


	/**
	 * Private constructor, so new instances arise only from the constants below or from
	 * deserialization, which readObject maps back to the constants.
	 */
	public static class ListType implements Cloneable, Serializable {
		String name;

        private ListType(String s) {
			name = s;
		}

		/**
		 * Returns itself so that cloned patients keep sharing the constant and == checks still
		 * hold.
		 */
		public Object clone() throws CloneNotSupportedException {
			return this;
		}
		/**
		 * Name-based equality is what lets readObject recognise a deserialized copy of a constant.
		 */
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof ListType))
				return false;

			final ListType listType = (ListType) o;

			if ((name != null) ? !name.equals(listType.name) : (listType.name != null))
				return false;

			return true;
		}

		public int hashCode() {
			return (name != null) ? name.hashCode() : 0;
		}

		public String toString() {
			return name;
		}
	}

	public final static ListType HPL = new ListType("HPL");
	public final static ListType HUPL = new ListType("HUPL");
	public final static ListType HUPLAndHpl = new ListType("HUPLandHPL");
	public final static ListType PlaceHolder = new ListType("PlaceHolder");
	public final static ListType HUPLOrPlaceHolder = new ListType("HUPLOrPlaceHolder");
	public final static ListType NotPlaceHolder = new ListType("NotPlaceHolder");

	private boolean recalculateCurrentAccount = false;

    public final static String MEANING_ADDRESS_STREET1 = "Street1";
	public final static String MEANING_ADDRESS_STREET2 = "Street2";
	public final static String MEANING_ADDRESS_CITY = "City";
	public final static String MEANING_ADDRESS_STATE = "State";
	public final static String MEANING_ADDRESS_ZIP = "ZIP";
	public final static String MEANING_ADDRESS_HOME_PHONE = "HomePhone";
	public final static String MEANING_ADDRESS_WORK_PHONE = "WorkPhone";
	public final static String MEANING_ADDRESS_OTHER_PHONE = "OtherPhone";

	/**
	 * Ids below FIRST_PATIENT_FIELD are answered by the Account in getHHFieldValue.
	 */
	public final static long HHFIELD_PRIMARYDOC = 96;

	public static final long HHFIELD_APPTDATETIME = 97;
	public static final long HHFIELD_APPTTIME = 98;
	public static final long HHFIELD_INJURYDATE = 99;
	public static final long HHFIELD_REFERRALCODE = 100;
	public static final long HHFIELD_ADMITTING = 101;
	public static final long HHFIELD_ATTENDING = 102;
	public static final long HHFIELD_REFERRING = 103;
	public static final long HHFIELD_REASONFORVISIT = 104;
	public static final long HHFIELD_LOCATION = 105;
	public static final long HHFIELD_FINNUMBER = 106;
	public static final long HHFIELD_ARRIVEDATE = 107;
	public static final long HHFIELD_DAYSSINCEARRIVAL = 108;
	public static final long HHFIELD_DISCHARGEDATE = 109;
	public static final long HHFIELD_INSTYPE = 110;
	public static final long HHFIELD_DAYSSINCEDISCHARGE = 111;

	// fields below this one are account-specific
	public final static long FIRST_PATIENT_FIELD = 112;  //HHFIELD_BIRTHDATE

	public static final long HHFIELD_BIRTHDATE = FIRST_PATIENT_FIELD;
	public static final long HHFIELD_AGEYEARS = 113;
	public static final long HHFIELD_AGEMONTHS = 114;
	public static final long HHFIELD_AGEWEEKS = 115;
	public static final long HHFIELD_AGEDAYS = 116;
	public static final long HHFIELD_GENDER = 117;
	public static final long HHFIELD_PRONOUN = 118;
	public static final long HHFIELD_MRN = 119;
	public static final long HHFIELD_MOTHERSMAIDEN = 120;
    public static final long HHFIELD_RACE = 121;
	public static final long HHFIELD_SSN = 122;
	public static final long HHFIELD_LASTNAME = 123;
	public static final long HHFIELD_FIRSTNAME = 124;
	public static final long HHFIELD_MIDDLENAME = 125;
	public static final long HHFIELD_PREFIX = 126;
	public static final long HHFIELD_SUFFIX = 127;
	public static final long HHFIELD_FULLNAME = 128;



	/**
	 * Comparator static references
	 */
	public static final Comparator COMPARATOR_LASTNAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((Patient) o1).getLastName(), ((Patient) o2).getLastName());
		}
	};

	public static final Comparator COMPARATOR_MIDDLENAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((Patient) o1).getMiddleName(), ((Patient) o2).getMiddleName());
		}
	};

	public static final Comparator COMPARATOR_FIRSTNAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((Patient) o1).getFirstName(), ((Patient) o2).getFirstName());
		}
	};

	public static final Comparator COMPARATOR_BIRTHDATE = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompare(((Patient) o1).getBirthDate(), ((Patient) o2).getBirthDate());
		}
	};

	public static final Comparator COMPARATOR_GENDER = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((Patient) o1).getGender(), ((Patient) o2).getGender());
		}
	};

	public static final Comparator COMPARATOR_MRN = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((Patient) o1).getMedicalRecordNumber(), ((Patient) o2).getMedicalRecordNumber());
		}
	};

	public static final Comparator COMPARATOR_ADMITDATE = new Comparator() {
		public int compare(Object o1, Object o2) {
			try {
				// getCurrentAccount can throw a checked PelteRoException, which is rethrown
				// unchecked so it fits Comparator.compare and aborts the sort.
				return PKUtils.safeCompare(((Patient) o1).getCurrentAccount().getArriveDate(), ((Patient) o2).getCurrentAccount().getArriveDate());
			} catch (PelteRoException e) {
				e.printStackTrace();
				throw new RuntimeException("Error comparing admit dates: " + e.getMessage());
			}
		}
	};

	 public static final Comparator COMPARATOR_DISCHARGEDATE = new Comparator() {
		public int compare(Object o1, Object o2) {
			try {
				return PKUtils.safeCompare(((Patient) o1).getCurrentAccount().getDischargeDate(), ((Patient) o2).getCurrentAccount().getDischargeDate());
			} catch (PelteRoException e) {
				e.printStackTrace();
				throw new RuntimeException("Error comparing discharge dates: " + e.getMessage());
			}
		}
	};

	/**
	 * Orders patients by the location of each one's latest-admitted account. A patient with no
	 * accounts sorts after one with accounts, and two such patients compare equal.
	 */
	public static final Comparator COMPARATOR_LOCATIONALPHA = new Comparator() {
		public int compare(Object o1, Object o2) {
			Patient p1 = (Patient)o1;
			Patient p2 = (Patient)o2;
			// compare the locations of each patient's most recently admitted account
			Account a1 = null, a2 = null;
			List accounts1 = p1.getAccountList().toArrayList();
			List accounts2 = p2.getAccountList().toArrayList();
			if (accounts1.isEmpty() && accounts2.isEmpty()) return 0;
			if (accounts1.isEmpty() && !accounts2.isEmpty()) return  1;
			if (!accounts1.isEmpty() && accounts2.isEmpty()) return  -1;
			// The reversed admit-date order puts the most recently admitted account at index 0.
			Collections.sort(accounts1, new ReverseComparator(Account.COMPARATOR_ADMITDATE));
			Collections.sort(accounts2, new ReverseComparator(Account.COMPARATOR_ADMITDATE));
			a1 = (Account)accounts1.get(0);
			a2 = (Account)accounts2.get(0);
			// Null accounts in the lists are handed to PKUtils.compareNulls instead of a location
			// comparison.
			if ((null != a1) && (null != a2)) {
				return PKUtils.safeCompareIgnoreCase(a1.getLocation(), a2.getLocation());
			} else {
				return PKUtils.compareNulls(a1, a2);
			}
		}
	};


	/**
	 * Timing harness: it fills a patient's fields directly, bypassing the setters, then logs how
	 * long 5000 patient clones and one clone of a 5000-patient list take.
	 */
	public static void main(String[] args) throws PelteRoException {
		Patient newP = new Patient();

		newP.medicalRecordNumber = new String("new String(medicalRecordNumber)");
		newP.birthDate = new PKTimestamp();
		newP.gender = new String("new String(gender)");
		newP.socialSecurityNumber = new String("new String(socialSecurityNumber)");
		newP.race = new String("new String(race)");
		newP.mothersMaidenName = new String("new String(mothersMaidenName)");
		newP.lastName = new String("new String(lastName)");
		newP.firstName = new String("new String(firstName)");
		newP.middleName = new String("new String(middleName)");
		newP.prefix = new String("new String(prefix)");
		newP.suffix = new String("new String(suffix)");
		newP.hidden = false;
		newP.dynamicProps = new DynamicPropertyList();
		for (int i = 0; i < 5; i++) {
			DynamicProperty dp = new DynamicProperty();
			dp.setName(new String("Hello"));
			dp.setValue(new String("Hello"));
			dp.setParentClassType(4l);
			newP.dynamicProps.add(dp);
		}
		newP.listType = HUPL;
		newP.categoryId = 2l;
		newP.extra = new String("new String(extra)");
		newP.currentAccountId = 99909l;
		newP.hiddenSet = false;
		newP.setSyncId(1);

		Log.resetTimeStamp();
		Patient newerP = null;
		try {
			// The clones are discarded; the loop exists only to be timed between resetTimeStamp
			// and timeStamp.
			for (int i = 0; i < 5000; i++) {
				newerP = (Patient) newP.clone();
			}
		} catch (CloneNotSupportedException e) {
			throw new PelteRoCriticalException("clone 5000", e);
		}
		Log.timeStamp("clone of 5000");

		PatientList pl = new PatientList();
		try {
			for (int i = 0; i < 5000; i++) {
				newerP = (Patient) newP.clone();
				// Each list entry gets its own sync id, from 1 to 5000.
				newerP.setSyncId(i + 1);
				pl.add(newerP);
			}
		} catch (CloneNotSupportedException e) {
			throw new PelteRoCriticalException("clone 5000", e);
		}

		// The timer is reset after the list is built, so only the list clone below is measured.
		Log.resetTimeStamp();
		try {
			PatientList dolly = (PatientList) pl.clone();
			Log.rawDebugln("Size: " + dolly.size());
		} catch (CloneNotSupportedException e) {
			throw new PelteRoCriticalException("clone list 5000", e);
		}
		Log.timeStamp("clone list of 5000");
	}

}
