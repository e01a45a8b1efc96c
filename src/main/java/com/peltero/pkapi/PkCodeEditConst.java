/*
 * Gathers int codes for code edits: TYPE_ edit kinds 0 to 8, gender codes 0 to 2, service codes 1
 * to 3, EXCEPT_ON_ codes 1 to 6 and AUX_TYPE_ kinds 1 to 3, plus two long AUX_REF_ bounds.
 */
package com.peltero.pkapi;

/**
 * Defines the code edit constants used in the realm of billing
 *
 */
public interface PkCodeEditConst
{
    public static final int TYPE_GENDER = 0;
	public static final int TYPE_AGE = 1;
	public static final int TYPE_CPT = 2;
	public static final int TYPE_CPTCPT = 3;
	public static final int TYPE_SERVICE_SITE = 4;
	public static final int TYPE_MOD = 5;
	public static final int TYPE_ICD9_REQUIRED = 6;
	public static final int TYPE_REFERRING = 7;
	public static final int TYPE_ICD9_SUGGEST_OTHER = 8;
	public static final int GENDER_CODE_MALE = 0;
	public static final int GENDER_CODE_FEMALE = 1;
	public static final int GENDER_CODE_UNKNOWN = 2;
	public static final int SERVICE_CODE_INPATIENT = 1;
	public static final int SERVICE_CODE_OUTPATIENT = 2;
	public static final int SERVICE_CODE_OFFICE = 3;
	/**
	 * CPT and rule variants interleave rather than group: future is 1 for CPT and 2 for rules,
	 * while same day and previous are 3 and 4 for CPT but 5 and 6 for rules.
	 */
	public static final int EXCEPT_ON_CPT_FUTURE = 1;
	public static final int EXCEPT_ON_RULE_FUTURE = 2;
	public static final int EXCEPT_ON_CPT_SAME_DAY = 3;
	public static final int EXCEPT_ON_CPT_PREVIOUS = 4;
	public static final int EXCEPT_ON_RULE_SAME_DAY = 5;
	public static final int EXCEPT_ON_RULE_PREVIOUS = 6;
	public static final long AUX_REF_MIN_NUMBER = 1000000;
	public static final long AUX_REF_MAX_NUMBER = 2000000;
	/**
	 * Declared out of numeric order: CPT is 1, MODS 2 and ICD 3.
	 */
	public static final int AUX_TYPE_MODS = 2;
	public static final int AUX_TYPE_CPT = 1;
	public static final int AUX_TYPE_ICD = 3;
}
