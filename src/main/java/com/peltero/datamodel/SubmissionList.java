/*
 * Sorted list of Submission objects with typed lookups by id and by index that cast whatever the
 * parent list returns.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class SubmissionList extends com.peltero.datamodel.PKSortedArrayList
{
  /**
   * Submission class, cached after the first constructor call resolves it by name.
   */
  static private Class submissionClass =null;

public SubmissionList()
{
  super((submissionClass == null)?
         (submissionClass= classForName("com.peltero.datamodel.Submission")):
         submissionClass);
}

public Object clone() throws CloneNotSupportedException
{
  return super.clone();
}

/**
 *
 * @param SubmissionId long
 * @return Submission
 * @exception PelteRoInvalidIdException
 */
public Submission getSubmissionById  (long SubmissionId)
                               throws   PelteRoInvalidIdException {
  return (Submission) super.getObjectById(SubmissionId);
}

/**
 *
 * @param index int
 * @return Submission
 */
public Submission getSubmissionByIndex (int index)
{
  return (Submission) super.getObjectByIndex(index);
}

 static Class classForName(String className)
 {
  try
   {
     return Class.forName(className);
   }
  catch(java.lang.ClassNotFoundException classNotFoundException)
   {
     // A missing class becomes NoClassDefFoundError carrying the original message, so callers of
     // the constructor see an Error rather than a checked exception.
     throw new NoClassDefFoundError(classNotFoundException.getMessage( ));
   }
 }

}
