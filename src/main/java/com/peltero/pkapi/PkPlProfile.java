/*
 * Declares a named patient-list profile that groups data filters: a collection of HUPL filters, a
 * collection of HUPL populators and a single HPL filter, along with a rounding order location set,
 * an exclude-discharged flag and a relationship type. The relationship type can be read and
 * written both as a PkReferenceDataValue and as its long id, and nothing here says which one wins
 * when the two are set to different values.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPlProfile extends PkObject {

     String getName()
           throws PelteRoException;

     void setName(String Name)
       throws PelteRoException;

     String getDescription()
           throws PelteRoException;

     void setDescription(String Description)
       throws PelteRoException;

     boolean getExcludeDischarged()
           throws PelteRoException;

     void setExcludeDischarged(boolean ExcludeDischarged)
       throws PelteRoException;

     java.util.Collection getHuplFilters()
           throws PelteRoException;

     void setHuplFilters(java.util.Collection HuplFilters)
       throws PelteRoException;

     java.util.Collection getHuplPopulators()
           throws PelteRoException;

     void setHuplPopulators(java.util.Collection HuplPopulators)
       throws PelteRoException;


     /**
      * Takes one filter next to the collection pair; whether it adds to or replaces the HUPL
      * populators is not fixed by this interface.
      */
     void setHuplPopulator(PkPlDataFilter huplPopulator)
       throws PelteRoException;

     /**
      * Singular: a profile holds one HPL filter but collections of HUPL filters and populators.
      */
     PkPlDataFilter getHplFilter()
           throws PelteRoException;

     void setHplFilter(PkPlDataFilter HplFilter)
       throws PelteRoException;

     PkLocationSet getRoundingOrder()
           throws PelteRoException;

     void setRoundingOrder(PkLocationSet RoundingOrder)
       throws PelteRoException;

     PkReferenceDataValue getRelationshipType()
       throws PelteRoException;

     void setRelationshipType( PkReferenceDataValue relationshipType )
       throws PelteRoException;

     long getRelationshipTypeId()
       throws PelteRoException;

     void setRelationshipTypeId( long relationshipTypeId )
       throws PelteRoException;

}
