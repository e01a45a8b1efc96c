/*
 * Serves PkNote queries by delegating to a DefNoteAccess store. It converts Pk arguments to model
 * form and wraps the results with this accessor's session and policy. Each find method caches a
 * non-null result under a CacheableKey built from the method name and some of its arguments, and
 * returns a cached hit without querying the store.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkNote;
import com.peltero.pkapi.PkNoteAccess;
import com.peltero.pkapi.PkPatient;
import com.peltero.storage.DefNoteAccess;

import java.util.Collection;

public class DefPkNoteAccess extends AccessBase
  implements PkNoteAccess 
  {

  /**
   * The storage object that all queries go to, fixed at construction.
   */
  final DefNoteAccess noteaccess;

  public DefPkNoteAccess (DefNoteAccess noteaccess, Session asession, PkAccessPolicy policy)
    {
    super (asession,policy);
    this.noteaccess = noteaccess;
    }


  /*package*/ DefNoteAccess fromPk ()
    {
    return noteaccess;
    }

  public Session getSession ()
    {
    return asession;
    }


  public Collection findNoteListForPatients (Collection patientList, boolean populate, PkContext context) throws PelteRoException
    {
    /** @todo unchecked conversion */
    PatientList patients = DefPkUtil.toPatientList(patientList);
    // The key holds the converted patient list and the populate flag but not the context, so two
    // calls that differ only in context share one cached result.
    CacheableKey ckey = createKey ("findNoteListForPatients").add(patients).add(populate);
    Collection result = getCacheableResult (ckey, true);
    if (result != null)
      return result;
    result = UtilBase.toPkCollection(noteaccess.findNoteListForPatients (patients, populate, DefPkUtil.fromPkContext(context)),asession,policy);
    if (result != null)
      putCacheableResult (ckey, result, true);
    return result;
    }


  public Collection findNoteListForPatient (PkPatient patient, boolean populate, PkContext context) throws PelteRoException
    {
    // Here the PkPatient wrapper itself goes into the key, not its model form as in the plural
    // method.
    CacheableKey ckey = createKey ("findNoteListForPatient").add(patient).add(populate);
    Collection result = getCacheableResult (ckey, true);
    if (result != null)
      return result;
    result = UtilBase.toPkCollection(noteaccess.findNoteListForPatient (DefPkUtil.fromPkPatient(patient), populate, DefPkUtil.fromPkContext(context)),asession,policy);
    if (result != null)
      putCacheableResult (ckey, result, true);
    return result;
    }


  public PkNote findNote (PkNote note, PkContext context) throws PelteRoException
    {
    // Only the note argument forms the key; the context is left out, as in the list methods.
    CacheableKey ckey = createKey ("findNote").add(note);
    // The PkNote Class is resolved on first use and kept in pkNoteClass for later calls.
    PkNote result = (PkNote) getCacheable (pkNoteClass==null?(pkNoteClass = classForName ("com.peltero.pkapi.PkNote")):pkNoteClass, ckey, true);
    if (result != null)
      return result;
    result = DefPkUtil.toPkNote(noteaccess.findNote (DefPkUtil.fromPkNote(note), DefPkUtil.fromPkContext(context)),asession,policy);
    // A null from the store is not cached, so a lookup that found nothing goes back to the store
    // next time.
    if (result != null)
      putCacheable (ckey, result, true);
    return result;
    }
  static Class pkNoteClass;


  /**
   * A class missing at run time surfaces as NoClassDefFoundError, keeping the original message.
   */
  static Class classForName (String className)
    {
    try {
      return Class.forName(className);
      }
    catch (ClassNotFoundException e)
      {
      throw new NoClassDefFoundError (e.getMessage());
      }
    }

  }
