/*
 * Describes one configurable header field of a charge: its display name, sort position, field
 * type, defaults, value set, required flag, short-list settings, free-text flag, suppression and
 * an optional user number the chosen provider must hold. The CT_ constants name header slots and
 * are matched against the sync id in getFieldType, against a transaction type in isValid and as
 * keys of defaultLabels, while getFieldType reports TYPE_ values. overrideFrom lets one definition
 * take on another's settings, and hasRequiredUserNumber checks a ChargeTransaction's provider for
 * this header against the user number requirement.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.HashMap;

/**
 * ChargeHeaderDefintion defintion object that contains the list of fields related
 * to what type of charge you're working with:
 * Will differ depending on the service site and the charge transaction type.
 */
public class ChargeHeaderDefinition extends PKAdminObject implements Sortable {
    public static final int CT_DATE = 1;   // date for the charge
    public static final int CT_BILLINGPROVIDER = 2;
    public static final int CT_REFERRINGPROVIDER = 3;
    public static final int CT_SECONDARYPROVIDER = 6;
    public static final int CT_ORDERINGPROVIDER = 7;
    public static final int CT_ADMITTINGPROVIDER = 7;
    public static final int CT_BILLINGAREA = 8;
    public static final int CT_ACCOUNT = 4;
    public static final int CT_SERVICESITE = 5;  // the service site chosen
    public static final int CT_APPROVINGDOC = 9;  // approving staff 
    public static final int CT_PRIMARYCAREDOC = 10; // primary care staff
    public static final long CT_MAX = 10;

    /* used by the UI to display default values */
    public static HashMap defaultLabels = new HashMap();
    static {
        // Keys are boxed as Long, so lookups must use Long keys too; getDefaultLabel boxes its
        // long argument, and an Integer key would never match.
        defaultLabels.put(new Long(CT_BILLINGPROVIDER), "Billing");
        defaultLabels.put(new Long(CT_REFERRINGPROVIDER), "Referring");
        defaultLabels.put(new Long(CT_SECONDARYPROVIDER), "Secondary");
        defaultLabels.put(new Long(CT_ORDERINGPROVIDER), "Ordering");
        defaultLabels.put(new Long(CT_ADMITTINGPROVIDER), "Admitting");
        defaultLabels.put(new Long(CT_APPROVINGDOC), "Approving");
        defaultLabels.put(new Long(CT_PRIMARYCAREDOC), "Primary Care");
    }
    public final static int TYPE_DATE = 1;
    public final static int TYPE_PROVIDER = 2;
    public final static int TYPE_ACCOUNT = 3;
    public final static int TYPE_CODESET = 4;
    public final static int TYPE_READONLYPROVIDER = 5;
    public final static int TYPE_TEXT = 6;
    public final static int TYPE_NUMERIC = 7;
    public final static int TYPE_TIMESTAMP = 8;
    public final static int TYPE_SERVICESITE = 9;
    public final static int TYPE_BILLINGAREA = 10;
    public final static String CHOOSE_VALUE = "Choose";
    public final static String DEFAULT_NONE = "None";
    public final static String DEFAULT_SELF = "Self";
    public final static String DEFAULT_FIRST = "First";
    public final static String DEFAULT_LAST = "Last";
    public final static String DEFAULT_REFERRING = "Referring";
    public final static String DEFAULT_ADMITTING = "Admitting";
    public final static String DEFAULT_ATTENDING = "Attending";
    public final static String DEFAULT_PRIMARYCARE = "Primary";
    public final static String DEFAULT_NOW = "Now";

    public final static int SHORT_LIST_NONE = 0;
    public final static int SHORT_LIST_MOST_RECENT = 1;
    public final static int SHORT_LIST_FIXED = 2;
    public final static String SHORT_LIST_PREFRENCE_PREFIX = "ChargeHeaderShortList";

    private String fieldName;
    private int sortOrder;
    /**
     * Stored type only; getFieldType may report a different value for the service-site and
     * billing-area slots.
     */
    private long fieldType;
    private String initialDefaultValue;
    private String subsequentDefaultValue;
    private long valueSetId;
    private long fieldForWhat;
    /**
     * Zero means the header is required and any other value means it may stay empty; see
     * setRequired and isRequired.
     */
    private long noneOkay;
    private long meaning;
    private long shortListBehavior;
    /**
     * Held by reference: setShortListItems, getShortListItems and overrideFrom share the caller's
     * array rather than copying it.
     */
    private long[] shortList;
    private long allowFreeText;
    private boolean suppressed;

    /**
     * Code and type of a user number the selected provider must hold; both null means there is no
     * requirement.
     */
    private String requiredUserNumberCode;
    private String requiredUserNumberType;

    /**
     * Copies every field declared in this class from that, so inherited state such as the id is
     * left alone. The name is kept when that reports TYPE_PROVIDER through getFieldType, so its
     * sync id also decides: a source whose sync id is CT_SERVICESITE reports TYPE_SERVICESITE and
     * does pass its name on.
     */
    public void overrideFrom(ChargeHeaderDefinition that) {
        // don't copy over the field name for provider headers - keep this header's own name.
        if (that.getFieldType() != ChargeHeaderDefinition.TYPE_PROVIDER) {
            this.fieldName = that.fieldName;
        }
        this.sortOrder = that.sortOrder;
        this.fieldType = that.fieldType;
        this.initialDefaultValue = that.initialDefaultValue;
        this.subsequentDefaultValue = that.subsequentDefaultValue;
        this.valueSetId = that.valueSetId;
        this.fieldForWhat = that.fieldForWhat;
        this.noneOkay = that.noneOkay;
        this.meaning = that.meaning;
        this.shortListBehavior = that.shortListBehavior;
        // Both definitions now share one short-list array, so later changes to its elements show
        // through both.
        this.shortList = that.shortList;
        this.allowFreeText = that.allowFreeText;
        this.suppressed = that.suppressed;
        this.requiredUserNumberCode = that.requiredUserNumberCode;
        this.requiredUserNumberType = that.requiredUserNumberType;
    }

    public long getFieldId() throws PelteRoException {
        return getId();
    }

    /**
     * Depends only on the argument, not on this definition: 1, 3 and 6 give true and every other
     * value gives false, e.g. CT_BILLINGPROVIDER (2).
     */
    public boolean isValid(int transactiontype) {

        if ((transactiontype == ChargeHeaderDefinition.CT_REFERRINGPROVIDER) ||
                (transactiontype == ChargeHeaderDefinition.CT_SECONDARYPROVIDER) ||
                (transactiontype == ChargeHeaderDefinition.CT_DATE)) {
            return true;  // only allow Referring | Secondary | Date
        }

        return false;
    }


    public boolean getSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void setFieldName(String fieldName) throws PelteRoIllegalArgumentException {
        if (fieldName == null) {
            throw new PelteRoIllegalArgumentException("ChargeHeaderDefinition.setFieldName fieldName can not be null");
        }
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrderLong(long sortOrder) {
        // The narrowing cast keeps only the low 32 bits, so values outside the int range wrap
        // around.
        this.sortOrder = (int) sortOrder;
    }

    public long getSortOrderLong() {
        return (long) sortOrder;
    }

    public void setFieldType(long value) {
        this.fieldType = value;
    }

    public long getFieldType() {
		// The sync id wins over the stored type for two slots: sync id 5 (CT_SERVICESITE) gives
		// TYPE_SERVICESITE (9) and 8 (CT_BILLINGAREA) gives TYPE_BILLINGAREA (10), whatever
		// setFieldType stored; any other sync id returns the stored fieldType.
		int syncID = (int)this.getSyncIdNoException();
		switch (syncID) {
			case ChargeHeaderDefinition.CT_SERVICESITE : return ChargeHeaderDefinition.TYPE_SERVICESITE;
			case ChargeHeaderDefinition.CT_BILLINGAREA	: return ChargeHeaderDefinition.TYPE_BILLINGAREA;
			default: return this.fieldType;
		}
    }

    public void setInitialDefaultValue(String value) {
        this.initialDefaultValue = value;
    }

    public String getInitialDefaultValue() {
        return initialDefaultValue;
    }

    public void setSubsequentDefaultValue(String value) {
        this.subsequentDefaultValue = value;
    }

    public String getSubsequentDefaultValue() {
        return subsequentDefaultValue;
    }

    public void setValueSetId(long valueSetId) {
        this.valueSetId = valueSetId;
    }

    public long getValueSetId() {
        return valueSetId;
    }

    public void setFieldForWhat(long fieldForWhat) {
        this.fieldForWhat = fieldForWhat;
    }

    public long getFieldForWhat() {
        return fieldForWhat;
    }

    public void setNoneOkay(long value) {
        this.noneOkay = value;
    }

    public long getNoneOkay() {
        return noneOkay;
    }

    /**
     * Writes 0 for required and 1 for optional; isRequired tests only for zero, so a stored 2 also
     * reads as optional.
     */
    public void setRequired(boolean yep) {
        if (yep) {
            this.noneOkay = 0;
        } else {
            this.noneOkay = 1;
        }
    }

    public boolean isRequired() {
        return noneOkay == 0;
    }

    public void setMeaning(long meaning) {
        this.meaning = meaning;
    }

    public long getMeaning() {
        return meaning;
    }

    public void setShortListBehavior(long value) {
        this.shortListBehavior = value;
    }

    public long getShortListBehavior() {
        return shortListBehavior;
    }

    public void setShortListItems(long[] items) {
        this.shortList = items;
    }

    public long[] getShortListItems() {
        return this.shortList;
    }

    /**
     * Yields the prefix followed by the object id, e.g. an object id of 42 gives
     * ChargeHeaderShortList42.
     */
    public String getShortListPreferenceName() throws PelteRoInvalidIdException {
        // prefix for shortlist preference plus sync object id
        return ChargeHeaderDefinition.SHORT_LIST_PREFRENCE_PREFIX + super.getObjectId();
    }

    public String getRequiredUserNumberCode() {
        return this.requiredUserNumberCode;
    }

    public void setRequiredUserNumberCode(String requiredUserNumberCode) {
        this.requiredUserNumberCode = requiredUserNumberCode;
    }

    public String getRequiredUserNumberType() {
        return this.requiredUserNumberType;
    }

    public void setRequiredUserNumberType(String requiredUserNumberType) {
        this.requiredUserNumberType = requiredUserNumberType;
    }

    /**
     * A null user number clears both halves, which removes the requirement.
     */
    public void setRequiredUserNumber(Personnel.UserNumber un) {
        if (null != un) {
            this.requiredUserNumberCode = un.getCode();
            this.requiredUserNumberType = un.getType();
        } else {
            this.requiredUserNumberCode = null;
            this.requiredUserNumberType = null;
        }
    }

    /**
     * Returns null only when both halves are null; if just one is set, a UserNumber is built with
     * the other null. A new object is made on each call, with its last two constructor arguments
     * null.
     */
    public Personnel.UserNumber getRequiredUserNumber() {
        if ((null == this.requiredUserNumberCode) && (null == this.requiredUserNumberType)) {
            return null;
        }
        return new Personnel.UserNumber(this.requiredUserNumberCode, this.requiredUserNumberType, null, null);
    }

    /**
     * Determines whether personnel for this header satisfies the required user number, if one exists.
     *
     * @param tx The transaction to check this header's value against.
     * @return true, if the selected personnel for this header matches the required user number.
     */
    public boolean hasRequiredUserNumber(ChargeTransaction tx) throws PelteRoException {
        // we only care about provider headers.
        if ((getFieldType() != TYPE_PROVIDER) && (getFieldType() != TYPE_READONLYPROVIDER)) {
            return true;
        }

        // if no user number requirement is set, we're ok.
        if ((null == this.requiredUserNumberCode) && (null == this.requiredUserNumberType)) {
            return true;
        }

        // if no provider is selected, we're ok.
        Personnel selectedPerson = tx.getPersonnel(getId());
        // The provider is fetched from the transaction by this definition's id.
        if (null == selectedPerson) {
            return true;
        }

        // return true if selected personnel has the required user number, false if they don't.
        String num = selectedPerson.getValueForTypeAndCode(requiredUserNumberType, requiredUserNumberCode);
        // If only one of code or type is set, the lookup runs with the other as null; any non-null
        // result counts as a match.
        return (null != num);
    }

    /**
     * Leaves out suppressed and the required user number, and shortList prints as an array
     * reference rather than its elements.
     */
    public String toString() {
        String retVal =
                "ChargeHeaderValue with: " + super.toString() +
                        " fieldName " + fieldName +
                        " sortOrder: " + sortOrder +
                        " fieldType: " + fieldType +
                        " initialDefaultValue: " + initialDefaultValue +
                        " subsequentDefaultValue: " + subsequentDefaultValue +
                        " valueSetId: " + valueSetId +
                        " fieldForWhat: " + fieldForWhat +
                        " noneOkay: " + noneOkay +
                        " meaning: " + meaning +
                        " shortListBehavior: " + shortListBehavior +
                        " shortList: " + shortList +
                        " AllowFreeText: " + allowFreeText;
        return retVal;
    }

    public void setAllowFreeText(long allowFreeText) {
        this.allowFreeText = allowFreeText;
    }

    public long getAllowFreeText() {
        return allowFreeText;
    }

    public static String getDefaultLabel(long key) {
        // Boxes and looks up the key twice; slots without a label, such as CT_DATE (1) or
        // CT_SERVICESITE (5), give an empty string rather than null.
        if (defaultLabels.get(new Long(key)) != null) {
            return (String) defaultLabels.get(new Long(key));
        } else {
            return "";
        }
    }

}
