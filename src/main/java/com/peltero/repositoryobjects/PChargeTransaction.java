package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/**
 * Represents a transaction that occurred on {@link PBillingBatch}
 * 
 * 
 */
public class PChargeTransaction extends PKPersistentPersonalObject
{
    /**
     * Personal-object definition shared by all transactions and built once at class load.
     */
    private static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition();

    /**
     * This column maps to the POSITIONID in the database
     */
    public static final String POSITIONID = "POSITIONID";
    
    /**
     * This column maps to the INSTITUTIONID in the database
     */
    public static final String INSTITUTIONID = "INSTITUTIONID";
    

    /**
     * Table column for the date of service (when the service was performed)
     */
    public static final String SERVICEDATE = "SERVICEDATE";

    /**
     * Table column that maps to the BILLINGAREAID column of the database
     */
    public static final String BILLINGAREAID = "BILLINGAREAID";

    /**
     * Table column tat maps to the BATCHID colum of the database
     */
    public static final String BATCHID = "BATCHID";

    /**
     * Table column that maps to the COMMENTS column of the database
     */
    public static final String COMMENTS = "COMMENTS";

    /**
     * The status of the transaction
     */
    public static final String STATUS = "STATUS";

    /**
     * The last error that occurred on the transaction (if applicable)
     */
    public static final String ERRORTEXT = "ERRORTEXT";

    /**
     * The submission date of the transaction
     */
    public static final String SUBMISSIONDATE = "SUBMISSIONDATE";

    /**
     * The date the transaction was entered
     */
    public static final String ENTEREDDATE = "ENTEREDDATE";

    /**
     * This is a code that stores the reason that a charge was held
     */
    public static final String REASONHELD = "REASONHELD";

    /**
     * This is a key that references the patient that we are charging for
     */
    public static final String PATIENTID = "PATIENTID";

    /**
     * This keys references the encounter that we are charging for
     */
    public static final String ACCOUNTID = "ACCOUNTID";

    /**
     * this is the charge transactions voucher number provided server side for reference.
     */
    public static final String REFID = "REFID";

    /**
     * Table column that maps to the NOTES column of the database
     */
    public static final String NOTES = "NOTES";
    
    /**
     * 
     * Table column that maps to the CODEEDITSTATUS column of the database
     */
    public static final String CODEEDITSTATUS = "CODEEDITSTATUS";
    
    /**
     * Table column that maps to the LASTMODIFIEDTIME column of the database
     * This is the time the transaction was last modified when it is in progress
     */
    public static final String LASTMODIFIEDTIME = "LASTMODIFIEDTIME";
    
    
    /**
     * Table column that maps to the BILLINGPROVIDERID column of the database
     */
    public static final String BILLINGPROVIDERID = "BILLINGPROVIDERID";
    
    //static initializer
    static
    {
        // set table name
        definition.setName("chargeTransaction");

        // add field definitions
        definition.addLongField(POSITIONID).setNotNull(true).setIdField(true);
        // Position, institution, billing area and patient are required id columns. Batch and
        // account are id columns that may be empty.
        definition.addLongField(INSTITUTIONID).setNotNull(true).setIdField(true);
        // Service and submission dates are required and indexed, while last-modified and entered
        // dates are optional.
        definition.addTimestampField(SERVICEDATE).setNotNull(true).setIndexed(true);
        definition.addTimestampField(SUBMISSIONDATE).setNotNull(true).setIndexed(true);
        definition.addTimestampField(LASTMODIFIEDTIME);
        definition.addTimestampField(ENTEREDDATE);
        definition.addLongField(BILLINGAREAID).setNotNull(true).setIndexed(true).setIdField(true);
        definition.addLongField(BATCHID).setIndexed(true).setIdField(true);
        definition.addStringField(COMMENTS, 1024);
        definition.addStringField(NOTES, 1024);
        // Status is required and indexed, and the user/status index below is built on it.
        definition.addLongField(STATUS).setNotNull(true).setIndexed(true);
        definition.addStringField(ERRORTEXT, 1024);
        definition.addIntegerField(REASONHELD);
        definition.addIntegerField(CODEEDITSTATUS);
        definition.addLongField(REFID);
        definition.addLongField(PATIENTID).setNotNull(true).setIdField(true).setIndexed(true);
        definition.addLongField(ACCOUNTID).setIdField(true);
        
        // add foreign keys
        definition.addForeignKey(BILLINGAREAID, new PBillingArea(), "SYNCID", false);
        // Both keys point at the SYNCID of a billing area or a batch, and each column is added
        // above before its key is set by name. BATCHID may be null, so a transaction need not
        // belong to a batch.
        definition.addForeignKey(BATCHID, new PBillingBatch(), "SYNCID", false);

        // Billing provider is indexed but has no foreign key, so its value is not tied to another
        // table here.
        definition.addLongField(BILLINGPROVIDERID).setIndexed(true);

        // add an index on user id and status
        definition.addIndex("userid_status", new PKFieldDefinition[] { definition.getField("SYNCUSERID"), definition.getField(STATUS) });
    }

    /**
     * Default constructor; creates a new object with no data
     */
    public PChargeTransaction()
    {
        super(definition);
    }
}
