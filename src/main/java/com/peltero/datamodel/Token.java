package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;

import java.util.Iterator;

/**
 * Token linking a sender and a receiver for one account and patient. Setters reject non-positive
 * ids and null names. Ids start at 0, so the id getters throw until the matching setter has
 * succeeded.
 */
public class Token extends PKSyncObject {
	/**
	 * Processing states for Status. The STATUS_* codes below are separate send-outcome codes used
	 * by SendStatus, and STATUS_OK shares the value 1 with TOKEN_STATUS_PROCESSED.
	 */
	public static final int TOKEN_STATUS_NEW = 0;
	public static final int TOKEN_STATUS_PROCESSED = 1;

	/** This the id of the Account with which the Token is associated. */
	private long AccountId;
	/** This is the name of the Patient for the Token. */
	private String PatientName;
	/** This is the sender's Id. */
	private long SenderId;
	/** This is the receiver's id. */
	private long ReceiverId;
	/** This is the relationship between the sender and the receiver. */
	private long RelationshipTypeId;
	/** This is the name of the sender. */
	private String SenderName;
	/** This is the name of the receiver. */
	private String ReceiverName;
	/** This is the status of the token, whether it is processed or not */
	private int Status = TOKEN_STATUS_NEW;
	/**
	 * Indicates that the token status is OK 
	 */
	public static final int STATUS_OK = 1;
	/**
	 * Indicates that the recipient does not accept patients via tokens
	 */
	public static final int STATUS_CANTRECEIVE = 2;
	/**
	 * Indicates that the sender is not allowed to send patients via tokens
	 */
	public static final int STATUS_CANTSEND = 3; 
	/**
	 * Indicates that the recipient has no valid declarable relationships
	 */
	public static final int STATUS_NORELATIONSHIPS = 4;
	/**
	 * Indicates that recipient default relationship is invalid
	 */
	public static final int STATUS_INVALIDRELATIONSHIP = 5;
	/**
	 * Indicates that that recipient does not exist
	 */
	public static final int STATUS_DOES_NOT_EXIST = 6;

	/**
	 * Returns the AccountId.
	 * @return long  AccountId.
	 */
	public long getAccountId() throws PelteRoInvalidIdException{
		// Throws while AccountId is still 0, which holds until setAccountId has succeeded.
		if (AccountId > 0) {
			return AccountId;
		} else {
			throw new  PelteRoInvalidIdException("Token.getAccountId: AccountId must be >=0");
		}
	}

	/**
	 * Returns the PatientName.
	 * @return String  PatientName.
	 */
	public String getPatientName(){
			return PatientName;
	}

	/**
 	 * Returns the ReceiverId.
 	 * @return long  ReceiverId.
 	 */
	public long getReceiverId() throws PelteRoInvalidIdException{
		if (ReceiverId > 0) {
			return ReceiverId;
		} else {
			throw new  PelteRoInvalidIdException("Token.getReceiverId: ReceiverId must be >0");
		}
	}

	/**
	 * Returns the ReceiverName.
	 * @return String  ReceiverName.
	 */
	public String getReceiverName(){
		return ReceiverName;
	}

	/**
	 * Returns the RelationshipTypeId.
	 * @return long  RelationshipTypeId.
	 */
	public long getRelationshipTypeId() throws PelteRoInvalidIdException{
		// A relationship type of 0 is accepted here and in the setter, unlike the other ids, which
		// must be positive.
		if (RelationshipTypeId >= 0) {
			return RelationshipTypeId;
		} else {
			throw new  PelteRoInvalidIdException("Token.getRelationshipTypeId: RelationshipTypeId must be >=0");
		}
	}

	/**
 	 * Returns the SenderId.
 	 * @return long  SenderId.
 	 */
	public long getSenderId() throws PelteRoInvalidIdException{
		if (SenderId > 0) {
			return SenderId;
		} else {
			throw new  PelteRoInvalidIdException("Token.getSenderId: SenderId must be >0");
		}
	}

	/**
	 * Returns the SenderName.
	 * @return String  SenderName.
	 */
	public String getSenderName(){
		return SenderName;
	}

	/**
	 * Returns the Status.
	 * @return int  Status.
	 */
	public int getStatus(){
		return Status;
	}

	/**
	 * setAccountId.
	 * @param newAccountId long  AccountId, must be >0.
	 */
	public void setAccountId(long newAccountId) throws PelteRoInvalidIdException{
		if (newAccountId > 0) {
			AccountId = newAccountId;
		} else {
			throw new  PelteRoInvalidIdException("Token.setAccountId: AccountId must be >0");
		}
	}

	/** setPatientName
			 * This method allows you to set the PatientName.
			 * @param newPatientName java.lang.String  -  patient name of the Patient with which
			 * this Token is to be associated.
			 * @exception com.peltero.central.PelteRoIllegalArgumentException
			 */
	public void setPatientName(String newPatientName) throws PelteRoIllegalArgumentException {
		if (newPatientName != null) {
			PatientName = newPatientName;
		} else {
			throw new PelteRoIllegalArgumentException("Token.setPatientName: The PatientName " +
				"cannot be null");
		}
	}

	/**
	 * setReceiverId
	 */
	public void setReceiverId(long newReceiverId) throws PelteRoInvalidIdException{
		if (newReceiverId > 0){
			ReceiverId = newReceiverId;
		} else {
			throw new PelteRoInvalidIdException("Token.setReceiverId: The ReceiverId " +
				"must be >0");
		}
	}

	/**
	 * setReceiverName
	 */
	public void setReceiverName(String newReceiverName) throws PelteRoIllegalArgumentException {
		if(newReceiverName != null){
			ReceiverName = newReceiverName;
		} else {
			throw new PelteRoIllegalArgumentException("Token.setReceiverName: ReceiverName cannot be null");
		}
	}

	/**
	 * setRelationshipTypeId
	 */
	public void setRelationshipTypeId(long newRelationshipTypeId) throws PelteRoInvalidIdException{
		if (newRelationshipTypeId >= 0) {
			RelationshipTypeId = newRelationshipTypeId;
		} else {
			throw new PelteRoInvalidIdException("Token.setRelationshipTypeId: RelationshipTypeId must be >=0");
		}
	}

	/**
	 * setSenderId
	 */
	public void setSenderId(long newSenderId) throws PelteRoInvalidIdException{
		if (newSenderId > 0) {
			SenderId = newSenderId;
		} else {
			throw new PelteRoInvalidIdException("Token.setSenderId: SenderId must be >0");
		}
	}

	/**
	 * setSenderName
	 */
	public void setSenderName(String newSenderName) throws PelteRoIllegalArgumentException{
		if (newSenderName != null) {
			SenderName = newSenderName;
		} else {
			throw new PelteRoIllegalArgumentException("Token.setSenderName: SenderName cannot be null");
		}
	}

	/**
	 * setStatus
	 */
	public void setStatus(int newStatus){
			// No range check is made, so any int is stored.
			Status = newStatus;
	}

	public String toString( ) {
		StringBuffer buf = new StringBuffer( );
		buf.append( "Token with: " );
		buf.append( super.toString( ) );

		buf.append( "AccountId" );
		buf.append( AccountId );

		buf.append( " PatientName: " );
		buf.append( PatientName );

		buf.append( " ReceiverId: " );
		buf.append( ReceiverId);

		buf.append( " ReceiverName: " );
		buf.append( ReceiverName );

		buf.append( " RelationshipTypeId: " );
		buf.append( RelationshipTypeId );

		buf.append( " SenderId: " );
		buf.append( SenderId );

		buf.append( " SenderName: " );
		buf.append( SenderName );

		buf.append( " Status: " );
		buf.append( Status );
        
        return buf.toString( );
	}
    /**
     * Outcome of checking whether a token can be sent to a receiver: one Token.STATUS_* code plus
     * a readable message.
     */
    public static class SendStatus {
		private int status;
		private String message;
		private Token token;
        
        /**
         * Derives status and message from the receiver. A null receiveUser is allowed and yields
         * STATUS_DOES_NOT_EXIST.
         */
        public SendStatus(Token token, PKPersonnel receiveUser) throws PelteRoException{
			this.token = token;
			determineStatus(receiveUser);
        }
        /**
         * Stores the status and message exactly as given, without validation.
         */
        public SendStatus(Token token, int status, String message) throws PelteRoException{
			this.token = token;
			this.status = status;
			this.message = message;
        }
		public Token getToken(){
			return token;
		}
		public int getStatus(){
			return status;
		}
        public void setStatus(int status){
			this.status = status;
        }
		/**
		 * Compares only the status code; token and message are ignored.
		 */
		public boolean equals(int status){
			return status == getStatus();
		}
		public boolean equals(java.lang.Object obj){
			// super is Object here, so this is true only for the same instance.
			return super.equals(obj) && getStatus() == ((SendStatus)obj).getStatus();
		}
		public String getMessage() throws PelteRoInvalidObjectException{
			return message;
		}
		/**
		 * Checks run in order and the first failure sets the result: receiver missing,
		 * ReceivePatients preference off, no declarable relationships, then a default relationship
		 * that is null, has id 0, or is not declarable. Only when all pass is the status
		 * STATUS_OK.
		 */
		private void determineStatus(PKPersonnel receiveUser) throws PelteRoException, PelteRoIllegalArgumentException{
			if(receiveUser == null){
				status = Token.STATUS_DOES_NOT_EXIST;
				message = "Recipient was not found.";
				return;
			}
			if(!receiveUser.getMergedPreferenceList().getBooleanPreference("ReceivePatients")){
				status = Token.STATUS_CANTRECEIVE;
				message = "Recipient is not allowed to receive patients";
			} else {
				ReferenceDataValue rel = receiveUser.getDefaultReceiveRelationship();
				ReferenceDataValueList declarable = receiveUser.getDeclarableAccountPrsnlRelationshipList();
				
				// Running this before the default-relationship check guarantees that the message
				// built below lists at least one name.
				if (null==declarable || declarable.isEmpty()){
					status = Token.STATUS_NORELATIONSHIPS;
					message = "Recipient has no declarable relationships.";
					return;
				}
				if (null==rel || rel.getIdNoException() == 0 || !declarable.contains(rel)){
					status = Token.STATUS_INVALIDRELATIONSHIP;
					StringBuffer buf = new StringBuffer();
					// Joins the declarable names with ", "; three values give "A, B, C".
					for(Iterator i = declarable.iterator();i.hasNext();){
						ReferenceDataValue value = (ReferenceDataValue)i.next();
						if(buf.length() != 0){
							buf.append(", ");
						}
                        buf.append(value.getName());
                    }
					message = "Recipient has invalid default " +
							  "declarable relationship. Provider can only declare " +
							  buf.toString();
					return;
				}
				status = Token.STATUS_OK;
				message = "Success";
			}
        }
    }
}
