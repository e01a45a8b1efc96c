package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.Base64;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.RTFToText;

import java.io.IOException;

/**
 * A comment, stored so that it may be retrieved as a text string.
 */
public class Comment extends PKSyncObject
{
    private String Text;
    /**
     * Type starts as an empty value, so the setTypeId, setTypeName and setTypeAbbrevName setters
     * work before setType. A PersonnelId of 0 means never set.
     */
    private ReferenceDataValue Type = new ReferenceDataValue();
    private String Importance;
    private PKTimestamp CreatedDateTime;
    private long PersonnelId;

/**
 * Return the date and time when the comment was created.
 */
public PKTimestamp getCreatedDateTime()
{ 
    return CreatedDateTime;
}
/**
 * Return the importance of the comment.
 */
public String getImportance()
{ 
    return Importance;
}
/**
 * Return the ID of the Personnel who created the comment.
 */
public long getPersonnelId()
                    throws PelteRoInvalidIdException
{ 
	// setPersonnelId rejects values of 0 or less, so 0 here means the field was never set.
	if (PersonnelId > 0L) {
		return PersonnelId;
	} else {
		throw new PelteRoInvalidIdException("Comment.getPersonnelId: PersonnelId must be >0");
	}
}
/**
 * return the personnel ID, or 0 and no exception. 
 */
public long getPersonnelIdNoException() {
    // Returns 0 when no personnel has been set.
    return PersonnelId;
}
/**
 * Returns the comment itself.
 */
public String getText()
{ 
    return Text;
}
/**
 * Return the type of comment.
 */
public ReferenceDataValue getType()
{ 
    return Type; 
}
/**
 * Set the date and time the comment was created.
 * @param newCreatedDateTime  
 */
public void setCreatedDateTime(PKTimestamp newCreatedDateTime)
{ 
	CreatedDateTime = newCreatedDateTime ; 
}
/**
 * Set the importance of the comment.
 * @param newImportance
 */
public void setImportance(String newImportance) throws PelteRoIllegalArgumentException
{
	if (newImportance != null) {
		Importance = newImportance;
	} else {
		throw new PelteRoIllegalArgumentException("Comment.setImportance: Importance cannot be null");
	}
}
/**
 * Set the ID of the Personnel who created the comment.
 * @param newPersonnelId
 */
public void setPersonnelId(long newPersonnelId)
                    throws PelteRoInvalidIdException
{ 
	if (newPersonnelId > 0L)
	{
		PersonnelId = newPersonnelId;
	}
	else
	{
		throw new PelteRoInvalidIdException("Comment.setPersonnelId: PersonnelId must be >0") ;  // This is a required field
	}
}
/**
 * Set the comment itself.
 * @param newText
 */
public void setText(String newText) throws PelteRoIllegalArgumentException
{
	if (newText != null)
	{
		Text = newText ;
	}
	else
	{
		throw new PelteRoIllegalArgumentException("Comment.setText: text cannot be null");
	}
}

/** 
 * Set the comment text from a Base64 encoded (possibly RTF) string.
 * @param log where to log errors
 * @param str string to process; may be null, but that should never happen
 * @throws PelteRoException just in case anything bad happens 
  */
public void setBinaryText(Log log, String str) throws PelteRoException {
    // A null str leaves the current text unchanged.
    if (null != str) {
        try {
            // str is Base64 encoded; the decoded text may hold RTF codes,
            //  which are converted to plain text.
            String decoded = new String(Base64.decode(str));
            // Only decoded text that begins with "{\rtf" is parsed as RTF. Any other text is used
            // as is, decoded with the default charset.
            if (null != decoded && decoded.startsWith("{\\rtf")) {
                // got RTF comments.
                StringBuffer parsed = new StringBuffer();
                RTFToText rtt = new RTFToText();
                Exception ex = rtt.parse(decoded, parsed);
                // With no log, a parse error is not reported, and whatever the parser wrote into
                // parsed is used.
                if (null != ex && null != log) {
                    // couldn't parse.  log it.  Then put up something
                    //  meaningful that's not totally unintelligible
                    log.error(ex);
                    decoded = "[COULD NOT PARSE RTF COMMENT]";
                } else {
                    decoded = parsed.toString();
                }
            }
            // trim off junk as RTF-Java might bring.
            setText(decoded.trim());
        } catch (IOException ioe) {
            throw new PelteRoException(ioe);
        }
    }
}
/**
 * <p>Set the type of comment.
 * @param newType
 */
public void setType(ReferenceDataValue newType) throws PelteRoIllegalArgumentException
{
	if (newType != null)
	{
		Type = newType;
	}
	else
	{
		throw new PelteRoIllegalArgumentException("Comment.Type: Type cannot be set to null") ;
	}
}

public void setTypeAbbrevName(String abbrevname) {
	// Changes the current Type object in place. If it came from setType, the caller's object
	// changes too.
	Type.setAbbrevName(abbrevname);
}

public void setTypeId(long id) {
	// An id rejected by setId is ignored without notice.
	try { 
		Type.setId(id); 
	} catch(PelteRoInvalidIdException pie) { 
	}
}

public void setTypeName(String name) {
	Type.setName(name);
}

public String toString()
{
	return (new StringBuffer("Comment with: "))
	.append(super.toString()).append(" Importance ").append(Importance).append(" PersonnelId ").append(PersonnelId)
	.append(" Text ").append(Text).append(" Type ").append(Type).toString();
    
}

public String toDisplayString() {
	return Text;
}

} // Comment
