/*
 * Wraps one Note model object behind the PkNote interface, tied to the session and access policy
 * held by ObjectBase. Plain values such as ids, timestamps, strings and flags pass straight
 * through to the note. Values with Pk counterparts (reference data values, event codes and field
 * instances) are converted by DefPkUtil: unwrapped on the way in, and wrapped with this object's
 * session and policy on the way out. Every setter and add method calls checkWriteAccess before it
 * changes the note, while getters run without that call.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.FieldInstanceList;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEventCode;
import com.peltero.pkapi.PkFieldInstance;
import com.peltero.pkapi.PkNote;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

public class DefPkNote extends ObjectBase
  implements PkNote 
  {

  /**
   * The wrapped note, fixed at construction; all reads and writes in this class go to it.
   */
  final Note note;

  public DefPkNote (Note note, Session asession, PkAccessPolicy policy)
    {
    super (asession,policy);
    this.note = note;
    }


  /*package*/ Note fromPk ()
    {
    // Gives code in this package the raw note back, reversing the constructor's wrapping.
    return note;
    }

  protected PKSyncObject getPKSyncObject ()
    {
    // ObjectBase receives the same note instance as its sync object.
    return note;
    }

  public Session getSession ()
    {
    return asession;
    }


  public void setDate (PKTimestamp date) throws PelteRoException
    {
    checkWriteAccess ();
    // PKTimestamp is the type on both sides, so the date is forwarded with no conversion.
    note.setDate (date);
    }


  public PKTimestamp getDate () throws PelteRoException
    {
    PKTimestamp result = note.getDate ();
    return result;
    }


  public void setFieldIdArray (long[] fieldIdArray) throws PelteRoException
    {
    checkWriteAccess ();
    // The id array is handed to the note as given.
    note.setFieldIdArray (fieldIdArray);
    }


  public long[] getFieldIdArray () throws PelteRoException
    {
    long[] result = note.getFieldIdArray ();
    return result;
    }


  public long[] getLinkArray () throws PelteRoException
    {
    // The array comes back exactly as the note returns it.
    long[] result = note.getLinkArray ();
    return result;
    }


  public void setLinkArray (long[] newArray) throws PelteRoException
    {
    checkWriteAccess ();
    // The new link array replaces the note's array through one call, after the access check.
    note.setLinkArray (newArray);
    }


  public boolean isNewerThan (int days) throws PelteRoException
    {
    // The note performs the age test for the given day count; this wrapper only forwards the
    // number.
    boolean result = note.isNewerThan (days);
    return result;
    }


  public boolean isSetDefIdValid () throws PelteRoException
    {
    // Lets callers check validity before relying on getSetDefId; both answers come from the note.
    boolean result = note.isSetDefIdValid ();
    return result;
    }


  public long getSetDefId () throws PelteRoException
    {
    long result = note.getSetDefId ();
    return result;
    }


  public void setSetDefId (long id) throws PelteRoException
    {
    checkWriteAccess ();
    note.setSetDefId (id);
    }


  public Collection getFieldList () throws PelteRoException
    {
    // Each field instance in the note's list is wrapped through UtilBase.toPkCollection with this
    // session and policy.
    Collection result = UtilBase.toPkCollection (note.getFieldList(), asession, policy);
    return result;
    }


  public void setFieldList (Collection fieldList) throws PelteRoException
    {
    /** @todo unchecked conversion */
    FieldInstanceList fieldInstances = DefPkUtil.toFieldInstanceList(fieldList);
    // The conversion on the line above runs before checkWriteAccess, and the note's list is
    // replaced only after both have finished.
    checkWriteAccess ();

    note.setFieldList (fieldInstances);
    }


  public PKTimestamp getEventEndDateTime () throws PelteRoException
    {
    PKTimestamp result = note.getEventEndDateTime ();
    return result;
    }


  public void setEventEndDateTime (PKTimestamp eventEndDateTime) throws PelteRoException
    {
    checkWriteAccess ();
    note.setEventEndDateTime (eventEndDateTime);
    }


  public void setAccountId (long accountId) throws PelteRoException
    {
    checkWriteAccess ();
    note.setAccountId (accountId);
    }


  public long getAccountId () throws PelteRoException
    {
    long result = note.getAccountId ();
    return result;
    }


  public void setStatus (PkReferenceDataValue status) throws PelteRoException
    {
    checkWriteAccess ();
    // The Pk reference value is unwrapped to its model form inside this call, after the access
    // check.
    note.setStatus(DefPkUtil.fromPkReferenceDataValue(status));
    }


  public PkReferenceDataValue getStatus () throws PelteRoException
    {
    // A new wrapper is built for the model status on each call, using this object's session and
    // policy.
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(note.getStatus(),asession,policy);
    return result;
    }


  public String getStatusValue () throws PelteRoException
    {
    // Unlike getStatus, this returns the note's plain string and creates no wrapper.
    String result = note.getStatusValue ();
    return result;
    }


  public void addField (PkFieldInstance newField) throws PelteRoException
    {
    // The field is unwrapped and appended through the note directly. checkWriteAccess comes
    // before the append.
    checkWriteAccess ();
    note.addField (DefPkUtil.fromPkFieldInstance(newField));
    }


  public void addFields (Collection newFields) throws PelteRoException
    {
    /** @todo unchecked conversion */
    FieldInstanceList fieldInstances = DefPkUtil.toFieldInstanceList(newFields);
    // The whole collection is converted first, then appended in one call. checkWriteAccess
    // comes before the append.
    checkWriteAccess ();
    note.addFields (fieldInstances);
    }


  public long getEventSetId () throws PelteRoException
    {
    // The event set id can only be read here; this wrapper has no setter for it.
    long result = note.getEventSetId ();
    return result;
    }


  public void setType (String type) throws PelteRoException
    {
    checkWriteAccess ();
    // The note type here is a String, unlike the int type used by nomenclature categories.
    note.setType (type);
    }


  public String getType () throws PelteRoException
    {
    String result = note.getType ();
    return result;
    }


  public void setViewLevel (long viewLevel) throws PelteRoException
    {
    checkWriteAccess ();
    note.setViewLevel (viewLevel);
    }


  public long getViewLevel () throws PelteRoException
    {
    long result = note.getViewLevel ();
    return result;
    }


  public void setParentEventId (long parentEventId) throws PelteRoException
    {
    checkWriteAccess ();
    // The parent event id is stored as a plain long; this layer does not resolve it to an event.
    note.setParentEventId (parentEventId);
    }


  public long getParentEventId () throws PelteRoException
    {
    long result = note.getParentEventId ();
    return result;
    }


  public void setFormat (PkReferenceDataValue format) throws PelteRoException
    {
    checkWriteAccess ();
    // As with status and author, the format value is unwrapped through DefPkUtil before it reaches
    // the note.
    note.setFormat(DefPkUtil.fromPkReferenceDataValue(format));
    }


  public PkReferenceDataValue getFormat () throws PelteRoException
    {
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(note.getFormat(),asession,policy);
    return result;
    }


  public void setBinaryBody (String binaryBody) throws PelteRoException
    {
    checkWriteAccess ();
    // The binary body and the plain body have separate setters; only the plain body has a getter
    // in this wrapper.
    note.setBinaryBody (binaryBody);
    }


  public void setBody (String body) throws PelteRoException
    {
    checkWriteAccess ();
    note.setBody (body);
    }


  public String getBody () throws PelteRoException
    {
    String result = note.getBody ();
    return result;
    }


  public boolean getDisabled () throws PelteRoException
    {
    boolean result = note.getDisabled ();
    return result;
    }


  public void setDisabled (boolean disabled) throws PelteRoException
    {
    checkWriteAccess ();
    note.setDisabled (disabled);
    }


  public String makeCacheKey () throws PelteRoException
    {
    // Returns the key the note builds. Unlike setCacheKey, no checkWriteAccess call comes first;
    // getCacheKey reads the key already stored.
    String result = note.makeCacheKey ();
    return result;
    }


  public String getCacheKey () throws PelteRoException
    {
    String result = note.getCacheKey ();
    return result;
    }


  public void setCacheKey (String cacheKey) throws PelteRoException
    {
    checkWriteAccess ();
    note.setCacheKey (cacheKey);
    }


  public String getDynamicValue (String name) throws PelteRoException
    {
    // The note resolves the name; the string is passed through unchanged in both directions.
    String result = note.getDynamicValue (name);
    return result;
    }


  public void setAuthor (PkReferenceDataValue author) throws PelteRoException
    {
    checkWriteAccess ();
    note.setAuthor(DefPkUtil.fromPkReferenceDataValue(author));
    }


  public PkReferenceDataValue getAuthor () throws PelteRoException
    {
    // The model author is wrapped on each call with this object's session and policy.
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(note.getAuthor(),asession,policy);
    return result;
    }


  public void setSingleDocumentBinaryBody (String bodyText) throws PelteRoException
    {
    checkWriteAccess ();
    // The single-document setters are separate entry points into the note from setBinaryBody and
    // setBody, and each runs its own access check.
    note.setSingleDocumentBinaryBody (bodyText);
    }


  public void setSingleDocumentBody (String bodyText) throws PelteRoException
    {
    checkWriteAccess ();
    note.setSingleDocumentBody (bodyText);
    }


  public long getDefinitionId () throws PelteRoException
    {
    long result = note.getDefinitionId ();
    return result;
    }


  public void setDefinitionId (long defId) throws PelteRoException
    {
    checkWriteAccess ();
    note.setDefinitionId (defId);
    }


  public boolean hasEventCode () throws PelteRoException
    {
    // hasEventCode, getEventCodeId and getEventCode all read from the note; only getEventCode
    // wraps its result through DefPkUtil.
    boolean result = note.hasEventCode ();
    return result;
    }


  public long getEventCodeId () throws PelteRoException
    {
    long result = note.getEventCodeId ();
    return result;
    }


  public void setEventCodeId (long eventCodeId) throws PelteRoException
    {
    checkWriteAccess ();
    // Setting the id and setting a PkEventCode are separate paths into the note; this wrapper does
    // not keep the two in step itself.
    note.setEventCodeId (eventCodeId);
    }


  public PkEventCode getEventCode () throws PelteRoException
    {
    PkEventCode result = DefPkUtil.toPkEventCode(note.getEventCode(),asession,policy);
    return result;
    }


  public void setEventCode (PkEventCode ec) throws PelteRoException
    {
    checkWriteAccess ();
    // The event code is unwrapped only after the access check, then handed to the note.
    note.setEventCode (DefPkUtil.fromPkEventCode(ec));
    }


  public long getPatientId () throws PelteRoException
    {
    long result = note.getPatientId ();
    return result;
    }


  public void setPatientId (long patientId) throws PelteRoException
    {
    checkWriteAccess ();
    // The patient id is stored as a plain long with no lookup in this layer.
    note.setPatientId (patientId);
    }


  public String getUnits () throws PelteRoException
    {
    String result = note.getUnits ();
    return result;
    }


  public void setUnits (String units) throws PelteRoException
    {
    checkWriteAccess ();
    note.setUnits (units);
    }


  public String getValue () throws PelteRoException
    {
    String result = note.getValue ();
    return result;
    }


  public void setValue (String value) throws PelteRoException
    {
    checkWriteAccess ();
    note.setValue (value);
    }


  public PKTimestamp getClinicalSignificantTime () throws PelteRoException
    {
    // Returns the note's timestamp as is; no conversion is needed between layers.
    PKTimestamp result = note.getClinicalSignificantTime ();
    return result;
    }


  public void setClinicalSignificantTime (PKTimestamp clinsigtime) throws PelteRoException
    {
    checkWriteAccess ();
    note.setClinicalSignificantTime (clinsigtime);
    }


  public boolean getViewed () throws PelteRoException
    {
    boolean result = note.getViewed ();
    return result;
    }


  public void setViewed (boolean viewed) throws PelteRoException
    {
    checkWriteAccess ();
    // The viewed flag and the viewed version are set by separate calls, and each call is checked
    // on its own.
    note.setViewed (viewed);
    }


  public void setViewedVersion (String viewedVersion) throws PelteRoException
    {
    checkWriteAccess ();
    note.setViewedVersion (viewedVersion);
    }


  public String getViewedVersion () throws PelteRoException
    {
    String result = note.getViewedVersion ();
    return result;
    }


  public void setImportant (boolean important) throws PelteRoException
    {
    checkWriteAccess ();
    // Like every other setter here, this call is refused by checkWriteAccess before the note is
    // touched if write access is not granted.
    note.setImportant (important);
    }


  public boolean getImportant () throws PelteRoException
    {
    boolean result = note.getImportant ();
    return result;
    }


  }
