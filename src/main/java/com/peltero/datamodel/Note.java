/*
 * Models a clinical note that owns Report documents and tracks an author and a disabled flag. The
 * disabled statuses are read from configuration once, when the class loads, and upper-cased.
 * Documents added through addDocument or the setSingleDocument methods get the note's type and
 * date, and the first one also gets its author. addOrAppendDocument instead merges later text into
 * the first document. Report renders a document with author, status and title lines.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

/**  Business object representing a note.
 *  */

public class Note extends SastClinicalEvent {

  // author role abbreviations accepted by setAuthor
  private static String PERFORM = "PERFORM";
  private static String AUTHOR = "AUTHOR";

  protected ReferenceDataValue author;

  /**
   * A single document of a note; parent is the enclosing clinical event whose type and status it
   * shows.
   */
  public static class Report extends Note {
    public String getFieldValue (SetInstance parent, Session session)
    throws PelteRoException
    {
      // The inherited field text comes last, after the author, status and title lines.
      String strippedPrevInfo = super.getFieldValue(parent, session);
      String docTitle = ((SastClinicalEvent) parent).getType();

      StringBuffer sMedText = new StringBuffer();
      sMedText.append("Author: ").append(this.getAuthorDisplay()).append("\n");
      sMedText.append("Status: ").append(((SastClinicalEvent) parent).getStatusName()).append("\n");
      sMedText.append(docTitle).append("\n");
      sMedText.append(strippedPrevInfo);
      return sMedText.toString();
    }

    public String getFieldLabel (SetInstance parent, Session session) throws PelteRoException {
      PKTimestamp endDate = getEventEndDateTime();
      if (endDate != null) {
          // Month/day and 12-hour time, lowercased so the marker reads am or pm.
          SimpleDateFormat smf = new SimpleDateFormat("M/d h:mm a");
          return smf.format(endDate).toLowerCase();
      }
      return "?";
    }
  }
  
  private static final Set disabledStatus = new HashSet();
  static
  {
    String[] disabled = Configuration.AppNoteDisabledStatus.getValue();
    if (null != disabled)
    {
      for (int i = 0; i < disabled.length; i++)
      {
        // must be upper case for comparison
        String status = disabled[i];
        disabledStatus.add(status.toUpperCase());
      }
    }
  }
  
  /**
   * True when the status name or its abbreviation, upper-cased, is in the configured set; a null
   * status is never disabled.
   */
  private boolean isStatusDisabled(ReferenceDataValue status)
  {
    if (null == status)
    {
      return false;
    }
    
    // check name
    if (null != status.getName() && disabledStatus.contains(status.getName().toUpperCase()))
    {
      return true;
    }
      
    // check abbreviation
    if (null != status.getAbbrevName() && disabledStatus.contains(status.getAbbrevName().toUpperCase()))
    {
      return true;
    }
    
    return false;
  }
  
  private boolean disabled;
  
  public Note() {
    this.clinicalSignificantTime= new PKTimestamp();
  }

  public boolean getDisabled()
  {
    return disabled;
  }

  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }

  public void setAuthor(ReferenceDataValue value) {
    // Only values whose abbreviation is PERFORM or AUTHOR, in any case, are kept; null and other
    // roles are ignored without error.
    if (value != null && (PERFORM.equals(value.getAbbrevName().toUpperCase()) || AUTHOR.equals(value.getAbbrevName().toUpperCase()))){
      setAuthorRaw(value);
    }
  }

  public void setAuthorRaw (ReferenceDataValue value) {
    this.author = value;
    // if we only have one document inside, we 
    // must set its author.
    if (this.getDocumentList().size() == 1) {
      Report rpt = (Report) this.getDocumentList().iterator().next();
      rpt.setAuthorRaw(this.getAuthor());
    }
  }

  public ReferenceDataValue getAuthor() {
    return this.author;
  }

  public String getAuthorDisplay() {
    // Falls back to the signer, then to "Unknown".
    if (this.getAuthor() == null) {
      if (getSigner() == null ) {
        return "Unknown";
      }
      else {
        return this.getSigner();
      }
    }
    else
      return this.author.toDisplayString();
  }

  public void setSingleDocumentBinaryBody (String strBody) throws PelteRoException {
    Report rpt = new Report();
    rpt.setBinaryBody(strBody);
    // Ids follow the document count, e.g. a note with two documents gives the new one id 3.
    rpt.setId(this.getDocumentList().size() + 1);
    rpt.setType(this.getType());
    rpt.setDate(this.getDate());
    // Goes through addDocument so that a first document also receives the author.
    this.addDocument(rpt);
  }

  // Adds a new document with the given body text.
  public void setSingleDocumentBody (String strBody) throws PelteRoException {
    Report rpt = new Report();
    StringBuffer sbTempNew = new StringBuffer(strBody);
    StringBuffer sbFinalNew = new StringBuffer();
    for (int k = 0; k < sbTempNew.length(); k++)
    {
      char c = sbTempNew.charAt(k);

      // Remove ignorable characters, the florin sign and the low single quote
      if ((!Character.isIdentifierIgnorable(c)) && (c != 402) && (c != 8218))
      {
        sbFinalNew.append(c);
      }
    }
    rpt.setBody(sbFinalNew.toString());

    rpt.setId(this.getDocumentList().size() + 1);
    rpt.setType(this.getType());
    rpt.setDate(this.getDate());
    this.addDocument(rpt);
  }

  /**
   * Uses the filtering setAuthor, so the first document gets the author only if its abbreviation
   * is PERFORM or AUTHOR.
   */
  public void addDocument (SastClinicalEvent rpt) throws PelteRoException {
    // copy the author to the document if we don't have any previously.
    if (this.getDocumentList().size() == 0) {
      ( (Report) rpt).setAuthor(this.getAuthor());
    }
    super.addDocument(rpt);
  }

  // Adds the document if there is none yet; otherwise appends its body to the first document.
  // Non-ASCII characters are stripped from the body.
  public void addOrAppendDocument(SastClinicalEvent rpt) throws PelteRoException 
  {	
  	StringBuffer sbTempNew = new StringBuffer(rpt.getBody());
    StringBuffer sbFinalNew = new StringBuffer();
      // Tab, newline and carriage return are below 128 and not identifier-ignorable, so they
      // survive this filter.
      for (int k = 0; k < sbTempNew.length(); k++)
      {
        char c = sbTempNew.charAt(k);

        // Remove non-printable ASCII characters
        if ((!Character.isIdentifierIgnorable(c)) && (c < 128))
        {
          sbFinalNew.append(c);
        }
      }
      
      if (getDocumentList().size() == 0)
      {
      	rpt.setBody(sbFinalNew.toString());	
      
        ((Report)rpt).setAuthor(this.getAuthor());
        super.addDocument(rpt);
      }
      else
      {      
      	// Later text goes into the first document after a separator line; rpt itself is not added,
      	// and its body and author are left unchanged.
      	SastClinicalEvent scE = (SastClinicalEvent)getDocumentList().toArrayList().get(0);
      	
      	StringBuffer sb = new StringBuffer();
      	sb.append(scE.getBody());
      	sb.append("\n\n------\n\n");
      	sb.append(sbFinalNew);
      
      	scE.setBody(sb.toString());
      }
      
  } 

  /**
   * Also marks the note disabled when the status is one of the configured disabled statuses.
   */
  public void setStatus(ReferenceDataValue status)
  {
    // Recomputed on every call, so a status outside the configured set clears an earlier disabled
    // flag.
    this.setDisabled(isStatusDisabled(status));
    super.setStatus(status);
  }
}
