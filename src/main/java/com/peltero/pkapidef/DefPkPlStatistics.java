/*
 * Presents the four size counters of a datamodel PatientList.Statistics through the pk
 * PkPlStatistics interface. Each getter reads one field of the wrapped object at the time of the
 * call, with no conversion or access check, so the values are whatever that statistics object
 * holds then. The session and policy are kept by Base.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPlStatistics;

public class DefPkPlStatistics extends Base
   implements PkPlStatistics
{

   //----------- native access to objects ----------------------------------

   final PatientList.Statistics plstatistics;

   
   //----------- native access helpers -------------------------------------

   PatientList.Statistics fromPk()
   {
      // Returns the wrapped statistics object itself, so package code can read it without the pk
      // getters.
      return plstatistics;
   }


   //----------- construction & destruction --------------------------------

   
   public DefPkPlStatistics(PatientList.Statistics plstatistics,
                            Session asession, PkAccessPolicy policy )
   {
      super(asession, policy);
      this.plstatistics = plstatistics;
   }


   //----------- public API access to objects ------------------------------

   
   public Session getSession()
   {
      return asession;
   }


   
   public int getBackendHuplSize()
         throws PelteRoException
   {
      int result;

      // The value is read straight from the public field; nothing here throws the declared
      // PelteRoException.
      result = plstatistics.beHuplSize;

      return result;
   }


   
   public int getFilteredHuplSize()
         throws PelteRoException
   {
      int result;

      result = plstatistics.filteredHuplSize;

      return result;
   }


   
   public int getPopulatedHuplSize()
         throws PelteRoException
   {
      int result;

      result = plstatistics.populatedHuplSize;

      return result;
   }


   
   public int getHplSize()
         throws PelteRoException
   {
      int result;

      result = plstatistics.hplSize;

      return result;
   }

}
