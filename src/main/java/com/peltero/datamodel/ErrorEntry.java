package com.peltero.datamodel;

/**
 * ErrorEntry object.
 * 
 */

public class ErrorEntry extends PKSyncObject
{
	private String label;

	private String description;

	/**
	 * Stays 0 until setLogId is called; toString labels it as sessionid/logId.
	 */
	private long logId;

	private String username;

	private String stack;

	private String semanticStack;

	private String severity;

	/**
	 * Gets the severity of the error
	 * 
	 * @return The severity of the error.
	 */
	public String getSeverity()
	{
		return this.severity;
	}

	/**
	 * Sets the severity of the error
	 * 
	 */
	public void setSeverity( final String severity )
	{
		// Unlike the DynamicProperty setters, the ErrorEntry setters accept null.
		this.severity = severity;
	}

	/**
	 * Gets the label of the error
	 * 
	 * @return The label of the error.
	 */
	public String getLabel()
	{
		return this.label;
	}

	/**
	 * Sets the label of the error
	 * 
	 * @param newLabel The label of the error.
	 * 
	 */
	public void setLabel( final String newLabel )
	{
		this.label = newLabel;
	}

	/**
	 * Gets the description of the error
	 * 
	 * @return The description of the error.
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Sets the description of the error
	 * 
	 * @param newDescription The description of the error.
	 * 
	 */
	public void setDescription( final String newDescription )
	{
		this.description = newDescription;
	}

	/**
	 * Gets the error stack contents
	 * 
	 * @return The error stack contents.
	 */
	public String getStack()
	{
		return this.stack;
	}

	/**
	 * Sets the stack.
	 * 
	 * @param newStack error stack
	 */
	public void setStack( final String newStack )
	{
		this.stack = newStack;
	}
	
	/**
	 * Alias for getSemanticStack; both names read the same field.
	 */
	public String getSStack(){
		return getSemanticStack();
	}
	
	/**
	 * Alias for setSemanticStack; both names write the same field.
	 */
	public void setSStack( final String semanticStack ){
		setSemanticStack(semanticStack);
	}
	
	public String getSemanticStack(){
		return this.semanticStack;
	}
	
	public void setSemanticStack( final String newSemanticStack ){
		this.semanticStack = newSemanticStack;
	}

	/**
	 * Gets the username of error
	 * 
	 * @return The username of error.
	 */
	public String getUserName()
	{
		return this.username;
	}

	/**
	 * Sets the username.
	 * 
	 * @param newUsername username associated with the error
	 */
	public void setUserName( final String newUsername )
	{
		this.username = newUsername;
	}

	/**
	 * Gets the log id of the error log
	 * 
	 * @return The error LogId.
	 */
	public long getLogId()
	{
		return logId;
	}

	/**
	 * Sets the LogId
	 * 
	 * @param newLogId LogId.
	 * 
	 */
	public void setLogId( final long newLogId )
	{
		this.logId = newLogId;
	}

	/**
	 * Returns a representation of this object containing the username, label, description, logId and stacks
	 * 
	 * @return A String representation
	 */
	public String toString()
	{
		// Severity is not included here, and unset fields print as "null".
		return "ErrorEntry with: " + "username: " + this.username + " label: " + this.label + " description: "
				+ this.description + " sessionid/logId: " + this.logId + " stack: " + this.stack +
				" semanticStack: " + this.semanticStack + 
				super.toString();
	}
}
