package com.peltero.datamodel;

/**
 * Specifies the status of a single transaction or result. This class is used
 * with transactions that return a result of Success or Error. The contents of
 * this object are the success/error indicator, a text description, a
 * transaction Id and the Id of an object.
 */
public class Status {
	
    private String status;
    private String statusDescription;
    /**
     * The three-argument constructor sets this but leaves objectId at 0.
     */
    private long transactionId;
    private long objectId;
    
    public static final String SUCCESS = "Success";
    public static final String ERROR = "Error";
    
    public Status() {
    }
    
    public Status(String status, String statusDescription, long transactionId) {
        this.status = status;
        this.statusDescription = statusDescription;
        this.transactionId = transactionId;
    }
    
    public String getDescription() {
        return statusDescription;
    }
    /**
     * Returns the transaction ID, not the object ID.
     */
    public long getId() {
        return transactionId;
    }
    public long getObjectId() {
        return objectId;
    }
    public String getStatus() {
        return status;
    }
    public void setDescription(String newDescription) {
        statusDescription = newDescription;
    }
    public void setId(long newId) {
        transactionId = newId;
    }
    public void setObjectId(long newObjectId) {
        objectId = newObjectId;
    }
    public void setStatus(String newStatus) {
        status = newStatus;
    }
    /**
     * Indicates whether this is a successful Status.
     * Examines the status to ensure whether it is {@link Status#SUCCESS}
     */
    public boolean isSuccess() {
        // Matches ignoring case, so "success" counts too. A null or any other status makes both
        // isSuccess and isError false.
        return SUCCESS.equalsIgnoreCase(status);
    }

    /**
     * Indicates whether this is an error status.
     * Examines the status to ensure whether it is {@link Status#ERROR}
     */
    public boolean isError() {
        return ERROR.equalsIgnoreCase(status);
    }

    public String toString() {
        return new StringBuffer().append("Status with: ").append(super.toString()).append(" Status: ").append(
            status).append(" StatusDescription: ").append(statusDescription).append(
            " TransactionId: ").append(transactionId).append(" ObjectId: ").append(objectId).toString();
    }
    
}
