/*
 * Holds the int codes for a charge transaction: STATUS_ values 1 to 8, REASON_HELD_ values 0 to 9,
 * CV_ validation results 0 to 14 with CV_OK as 0, and CE_ code edit states 0 to 2.
 * PkChargeTransaction extends this interface, so the codes are reachable through it.
 */
package com.peltero.pkapi;

/**
 * Defines the available constants for creating and validating a charge transaction
 *
 */
public interface PkChargeTransactionConst {
	public final static int STATUS_DRAFT = 1;
	public final static int STATUS_OUTBOX = 2;
	public final static int STATUS_SUBMITTED = 3;
	public final static int STATUS_POSTED = 4;
	public final static int STATUS_MACRO = 5;
	public final static int STATUS_READONLYMACRO = 6;
	public final static int STATUS_COMPLETED = 7;
	public final static int STATUS_WEBDRAFT = 8;
	public final static int REASON_HELD_NONE = 0;
	public final static int REASON_HELD_FREE_TEXT = 1;
	public final static int REASON_HELD_ERRORS = 2;
	/**
	 * Shares the value 2 with REASON_HELD_ERRORS, so a stored reason of 2 equals both names.
	 */
	public final static int REASON_HELD_FATAL_ERRORS = 2;
	public final static int REASON_HELD_EXPLICT_ALL = 3;
	/**
	 * An alias holding the value 3 of REASON_HELD_EXPLICT_ALL, so comparing against either name
	 * gives the same result.
	 */
	public final static int REASON_HELD_EXPLICIT = REASON_HELD_EXPLICT_ALL;
	public final static int REASON_HELD_EXPLICT_USER = 4;
	public final static int REASON_HELD_EXPLICT_POSITION = 5;
	public final static int REASON_HELD_SPECIFIC_DISMISSED_ALERT = 6;
	public final static int REASON_HELD_NONFATAL_DISMISSED_ALERT = 7;
	public final static int REASON_HELD_DANGLING_DRAFT = 8;
	public final static int REASON_HELD_EXPIRED_DRAFT = 9;
	public final static int CV_OK = 0;
	public final static int CV_FREETEXT_CHARGE_NOT_ALLOWED = 1;
	public final static int CV_FREETEXT_DIAGNOSIS_NOT_ALLOWED = 2;
	public final static int CV_CHARGE_NOT_FOUND_IN_DICTIONARY = 3;
	public final static int CV_DIAGNOSIS_NOT_FOUND_IN_DICTIONARY = 4;
	public final static int CV_NO_CHARGES = 5;
	public final static int CV_NO_DIAGNOSES = 6;
	public final static int CV_EDIT_PAST_DISCHARGE = 7;
	public final static int CV_SERVICE_PAST_DISCHARGE = 8;
	public final static int CV_SERVICE_BEFORE_ADMISSION = 9;
	public final static int CV_EDIT_PAST_SERVICE = 10;
	public final static int CV_FUTURE_SERVICE = 11;
	public final static int CV_EDIT_AFTER_DISCHARGE = 12;
	public final static int CV_HEADER_VALUE_REQUIRED = 13;
	public final static int CV_PLACEHOLDER_PATIENT = 14;
	public final static int CE_NOT_APPLIED = 0;
	public final static int CE_APPLIED_WITH_ERRORS = 1;
	public final static int CE_APPLIED_NO_ERRORS = 2;
}
