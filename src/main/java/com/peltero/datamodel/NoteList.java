/*
 * Collects notes for the note module and runs its business and filter logic. Excluded status
 * abbreviations are read from configuration once, when the class loads. applyBizLogic fetches the
 * note definition and field definition lists and links each note to its definition. It then
 * recalculates viewed status, and finally filters and generates output for this module.
 * applyFilterLogicAfterGetIds limits notes by a day count preference of the institution.
 */
package com.peltero.datamodel;

import com.peltero.apps.NoteKeeper;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.persistencemodel.PNoteClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.HashSet;
import java.util.Set;

/**
 * Business object representing a collection of Note objects.
 */

public class NoteList extends SastClinicalEventList {
  /**
   * Module id passed to the shared filtering and generation code.
   */
  private static long moduleId = NoteKeeper.MODULE_ID;
  
  // statuses to exclude
  static final Set excludedStatuses = new HashSet();

  /* COMPATIBILITY */
  static Class noteClass;
  static Class noteDefinitionListClass;
  static Class noteFieldDefinitionListClass;

  static
  {
    String[] values = Configuration.AppNoteExcludeStatus.getValue();
    if (null != values)
    {
      for (int i = 0; i < values.length; i++)
      {
        String status = values[i];
        // Kept exactly as configured, since isExcluded compares case-sensitively.
        excludedStatuses.add(status);
      }
    }  
  }
  
  public NoteList() {
    super(noteClass = (noteClass == null ? classForName("com.peltero.datamodel.Note") : noteClass));
  }

  protected boolean isExcluded(SastClinicalEvent clinicalEvent)
  {
    if (null == clinicalEvent.getStatus())
    {
      return false;
    }
    
    // Only the abbreviation is checked; a null status or abbreviation is never excluded.
    String statusName = clinicalEvent.getStatus().getAbbrevName();
    
    return null != excludedStatuses && null != statusName && excludedStatuses.contains(statusName);
  }
  
  public void applyBizLogic(Transaction trans, Session session, PKLists asm, PKLists applied, SemanticStack context) throws PelteRoException
  {
    NoteDefinitionList noteDefList = (NoteDefinitionList) getList(
        noteDefinitionListClass = (noteDefinitionListClass == null ? classForName("com.peltero.datamodel.NoteDefinitionList") : noteDefinitionListClass), session, asm, applied);
    NoteFieldDefinitionList fieldDefinitionList = (NoteFieldDefinitionList) getList(
        noteFieldDefinitionListClass = (noteFieldDefinitionListClass == null ? classForName("com.peltero.datamodel.NoteFieldDefinitionList") : noteFieldDefinitionListClass), session, asm, applied);

    this.hookupSetDefId(noteDefList);
    PKFlaggedUtils.recalculateViewedStatus(this);
    filterAndGenerate(session, asm, applied, fieldDefinitionList, noteDefList, moduleId, null);
  }

  public void applyFilterLogicAfterGetIds (Transaction trans, Session session) throws PelteRoException {
    User user = session.getUser ();
    // The day count comes from the institution preference NkDaysData and is handed to the instance
    // filter.
    int numberOfDays = user.getInstitution().getPreferenceList().getIntPreference("NkDaysData" );
        
    super.applyFilterLogicAfterGetIds(trans,session,moduleId, new SetInstanceList.SastInstancesFilter(numberOfDays),noteDefinitionListClass = (noteDefinitionListClass==null) ? 
         classForName("com.peltero.datamodel.NoteDefinitionList") :  noteDefinitionListClass,new PNoteClient ());

  }

  protected SetDefinition locateForFiltering(SetDefinition setDefinition,
      SetDefinitionList noteDefinitionList) throws PelteRoException
  {
    return this.locate2 (setDefinition, setDefinition, noteDefinitionList, 0);
  }
  
  /**
   * Walks up the parents and returns the definition just below the top. For C under B under A,
   * with A's parent id 0, the result is B. If getObjectById returns null for A, the walk stops and
   * returns C. A definition with parent id 0 returns itself.
   */
  private SetDefinition locate2 (SetDefinition set, SetDefinition exest, SetDefinitionList setList, int callers) throws PelteRoException {
    if (set.getParentId() == 0)  return exest;  
    SetDefinition parent = (SetDefinition) setList.getObjectById(set.getParentId());
    if (parent == null )  return exest; // we've reached to top. 
    return locate2(parent, set, setList, callers+1);
  }

  /* COMPATIBILITY */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    } catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
