package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.utils.PKSimpleList;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.RTFToText;

import java.io.IOException;
import java.util.Iterator;


/**
 * A clinical event that also serves as a SetInstance; its date, end date and clinical significant
 * time are one value, and its field ids come from fieldList.
 */
public class SastClinicalEvent extends ClinicalEvent implements SetInstance
{
    /**
     * While null, getCacheKey rebuilds the key on every call; setCacheKey pins a fixed key.
     */
    private String              cacheKey             = null;

    protected FieldInstanceList fieldList;
    protected long[]            linkArray;
    private long                accountId;
    private String              type;
    private String              mnemonic;
    private PKSimpleList        reportList           = new PKSimpleList();
    private long                viewLevel;
    private long                parentEventId;

    /** The encoding for this ClinicalEvent if it's a BLOB, otherwise null. */
    private ReferenceDataValue  format;

    /** When it's not a BLOB, this is where the body lives. */
    private String              body;

    /**
     * Name of the radiologist who signed the report, mentioned when displaying; null if there is none.
     */
    protected String      signer;

    private String              backendMnemonic;
    private String              setDefBackendMnemonic;

    private String              acctNumber;
    private String              patientNumber;

    public SastClinicalEvent()
    {
        super();
    }

    public String getBackendMnemonic()
    {
        return backendMnemonic;
    }

    public void setBackendMnemonic(String backendMnemonic)
    {
        this.backendMnemonic = backendMnemonic;
    }

    public void setSigner(String signerName)
    {
        this.signer = signerName;
    }

    public String getSigner()
    {
        return signer;
    }

    public boolean hasSigner()
    {
        return null != signer;
    }

    public void setDate(PKTimestamp date) throws PelteRoException
    {
        super.setClinicalSignificantTime(date);
    }

    public PKTimestamp getDate() throws PelteRoException
    {
        return super.getClinicalSignificantTime();
    }

    /**
     * Final and ignores its argument, so no subclass or caller can set ids apart from fieldList;
     * getFieldIdArray recomputes them each time.
     */
    final public void setFieldIdArray(long[] fieldIdArray)
    {
        // do nothing; the field id array is derived from fieldList
    }

    /**
     * Null when no field list exists yet; an empty list gives a zero-length array. Ids come in
     * list order in a new array.
     */
    public long[] getFieldIdArray() throws PelteRoException
    {
        if (this.fieldList == null)
        {
            return null;
        }
        long[] returnArray = new long[this.fieldList.size()];
        int i = 0;
        FieldInstance of;
        for (Iterator iter = this.fieldList.iterator(); iter.hasNext();)
        {
            of = (FieldInstance) iter.next();
            returnArray[i++] = of.getObjectId();
        }
        return returnArray;
    }

    public long[] getLinkArray()
    {
        return linkArray;
    }

    public void setLinkArray(long[] linkArray)
    {
        this.linkArray = linkArray;

    }

    public final boolean isNewerThan(int days) throws PelteRoException
    {
        // The boundary is now minus the given days, and only a strictly later date counts: with 7,
        // an event exactly a week old is not newer. A negative count moves the boundary into the
        // future.
        PKTimestamp boundary = PKTimestamp.newInstance();
        boundary.addDays(days * -1);
        return getDate().compareTo(boundary) > 0;
    }

    public final boolean isSetDefIdValid()
    {
        // Zero or a negative definition id counts as not assigned.
        return this.definitionId > 0;
    }

    public final long getSetDefId() throws PelteRoException
    {
        return super.getDefinitionId();
    }

    public final void setSetDefId(long id) throws PelteRoException
    {
        super.setDefinitionId(id);
    }

    public final String getSetDefBackendMnemonic()
    {
        return this.setDefBackendMnemonic;
    }

    public final void setSetDefBackendMnemonic(String setDefBackendMnemonic)
    {
        this.setDefBackendMnemonic = setDefBackendMnemonic;
    }

    public final FieldInstanceList getFieldList()
    {
        return fieldList;
    }

    public final void setFieldList(FieldInstanceList fieldList)
    {
        this.fieldList = fieldList;
    }

    
    /**
     * End date time is the same stored value as getDate, so setting either changes both.
     */
    public PKTimestamp getEventEndDateTime() throws PelteRoException
    {
        return getDate();
    }

    public void setEventEndDateTime(PKTimestamp eventEndDateTime) throws PelteRoException
    {
        setDate(eventEndDateTime);
    }
    
    public final void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public final long getAccountId()
    {
        return this.accountId;
    }

    public final String getAccountNumber()
    {
        return this.acctNumber;
    }

    public final void setAccountNumber(String acctNumber)
    {
        this.acctNumber = acctNumber;
    }

    public final String getPatientNumber()
    {
        return patientNumber;
    }

    public final void setPatientNumber(String patientNumber)
    {
        this.patientNumber = patientNumber;
    }
    
    public String getStatusValue()
    {
        return (getStatus() == null) ? null : getStatus().getAbbrevName();
    }
    
    public String getStatusName()
    {
        return (getStatus() == null) ? null : getStatus().getName();
    }
    
    
    public void addField(FieldInstance newField) throws PelteRoException
    {
        // A null field is ignored; the list is created on first use, after which getFieldIdArray
        // no longer returns null.
        if (newField != null)
        {
            if (fieldList == null)
            {
                fieldList = new FieldInstanceList();
            }

            try
            {
                this.fieldList.add(newField);
            }
            catch (PelteRoIllegalArgumentException e)
            {
                // fields the list rejects are skipped
            }
        }
    }
    
    /**
     * Unlike addField, nothing thrown by addAll is caught here.
     */
    public void addFields(FieldInstanceList newFields) throws PelteRoException
    {
        if (newFields != null)
        {
            if (fieldList == null)
            {
                fieldList = new FieldInstanceList();
            }

            this.fieldList.addAll(newFields);
        }
    }
    
    /**
     * The event set id is the set definition id; there is no separate field.
     */
    public long getEventSetId() throws PelteRoException
    {
        return this.getSetDefId();
    }

    /** Set the type of this document. */
    public void setType(String type)
    {
        this.type = type;
    }

    /** Set the type of this document only if it's not already set. */
    public void setTypeIfNotSet(String type)
    {
        // The first type set here wins; passing null leaves the type unset for a later call.
        if (this.type == null)
        {
            this.type = type;
        }
    }

    /** Get the type of this document. */
    public String getType()
    {
        return type;
    }

    /** Get all other documents referenced from this one. */
    public PKList getDocumentList()
    {
        return reportList;
    }

    /** Add a linked document. */
    public void addDocument(SastClinicalEvent clinicalEvent) throws PelteRoException
    {
        reportList.add(clinicalEvent);
    }

    /** Insert a linked document. */
    public void insertDocument(SastClinicalEvent clinicalEvent) throws PelteRoException
    {
        reportList.insert(clinicalEvent);
    }

    /** Set the view-level of this document. */
    public void setViewLevel(long viewLevel)
    {
        this.viewLevel = viewLevel;
    }

    /** Get the view-level of this document. */
    public long getViewLevel()
    {
        return viewLevel;
    }

    /** Set the id of the parent set that this document belongs to. */
    public void setParentEventId(long parentEventId)
    {
        this.parentEventId = parentEventId;
    }

    /** Get the parent set that this document belongs to. */
    public long getParentEventId()
    {
        return parentEventId;
    }

    /** Set the encoding that this ClinicalEvent is if it's a BLOB. Null if this document is not a BLOB. */
    public void setFormat(ReferenceDataValue format)
    {
        this.format = format;
    }

    /** Get the encoding for this ClinicalEvent if it's a BLOB, otherwise null. */
    public ReferenceDataValue getFormat()
    {
        return format;
    }

    /** Decodes the BASE64-encoded body of this document and stores it as the body. */
    public void setBinaryBody(String encodedBody) throws PelteRoException
    {
        try
        {
            java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
            // The decoded bytes become a String in the platform default charset; a decoding
            // IllegalArgumentException is rethrown as PelteRoException.
            String normalText = new String(decoder.decode(encodedBody));
            setBody(normalText);
        }
        catch (IllegalArgumentException e)
        {
            throw new PelteRoException(e);
        }
    }

    /** Sets the body of this document. */
    public void setBody(String body)
    {
        this.body = body;
    }

    /** Gets the body of this document. */
    public String getBody()
    {
        return body;
    }

    /**
     * Returns the plain text of the given value if it is RTF (starts with "{\rtf"), otherwise the value unchanged.
     */
    protected String stripTextFromRTF(String rtf, Session session) throws PelteRoException
    {
        // The prefix check is case-sensitive and must start at position 0, so RTF with leading
        // whitespace comes back unchanged; null also comes back as null.
        if (rtf != null && rtf.startsWith("{\\rtf"))
        {
            StringBuffer parsed = new StringBuffer();
            RTFToText rtt = new RTFToText();
            Exception ex = rtt.parse(rtf, parsed);
            // A parse error is logged, not thrown, and whatever text was collected before it is
            // still returned.
            if (ex != null)
            {
                if (session != null)
                    session.getLog().error(ex, "Trouble Parsing RTF: " + this.toString(), rtf, false);
                else
                    System.err.println("Trouble Parsing RTF: " + this.toString() + "\n\n\n" + rtf);
            }
            return parsed.toString();
        }
        else
        {
            return rtf;
        }
    }


    public String getFieldValue(SetInstance parent, Session session) throws PelteRoException
    {
    	String text = stripTextFromRTF(getBody(), session);
        if (!hasSigner())
        {
            return text;
        }
        else
        {
            // If the radiologist signed the report, add a line for that text
            return "Signing Physician: " + getSigner() + "\n" + text;
        }
    }

    public String getFieldLabel(SetInstance parent, Session session) throws PelteRoException
    {
        // The label always starts with a space; "?" stands in when there is no date.
        PKTimestamp date = getEventEndDateTime();
        if (date != null)
        {
            return " " + date.toDateSlashString();
        }
        else
        {
            return " ?";
        }
    }

    /**
     * Always false; setDisabled has no effect.
     */
    public boolean getDisabled()
    {
        return false;
    }

    public void setDisabled(boolean disabled)
    {
        // not supported
    }

    public String getMnemonic()
    {
        return this.mnemonic;
    }
    public void setMnemonic(String mnemonic)
    {
        this.mnemonic = mnemonic;
    }

    /** Builds the cache key using the inherited implementation. */
    final public String makeCacheKey() throws PelteRoException
    {
        // Calls the inherited getCacheKey directly, bypassing this class's override, which would
        // otherwise call back here and recurse.
        return super.getCacheKey();
    }

    /**
     * Returns the assigned cache key, or a freshly built one if none has been set.
     */
    final public String getCacheKey() throws PelteRoException
    {
        if (cacheKey == null)
        {
            // The built key is not stored, so until setCacheKey is called every call builds it
            // again.
            return makeCacheKey();
        }
        return cacheKey;
    }

    final public void setCacheKey(String cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    public String getDynamicValue(String fieldName) throws PelteRoException
    {
        // Always null for every field name.
        return null;
    }

    public String toString()
    {
        // linkArray prints as an array identity, not its contents. The body is included, so RTF
        // error logs carry the whole document text.
        return super.toString() + " fieldList: " + fieldList + " linkArray: " + linkArray + " accountId: " + accountId + " status: " + getStatus() + " type: " + type + " reportList: " + reportList + " viewLevel: " + viewLevel + " parentEventId: " + parentEventId + " format: " + format + " body: " + body;
    }
}
