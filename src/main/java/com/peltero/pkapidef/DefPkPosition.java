/*
 * Wraps a datamodel Position as a pk PkPosition bound to a session and access policy. Getters read
 * through to the position, turning its reference-data list into a pk collection. Setters call
 * checkWriteAccess and then write to the position, converting pk values back with DefPkUtil. The
 * position is also handed to ObjectBase as its sync object.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPosition;
import com.peltero.pkapi.PkReferenceDataValue;

import java.util.Collection;

public class DefPkPosition extends ObjectBase
   implements PkPosition
{

   //----------- native access to objects ----------------------------------

   final Position position;

   
   //----------- native access helpers -------------------------------------

   Position fromPk()
   {
      return position;
   }


   //----------- protected helpers -----------------------------------------

   protected PKSyncObject getPKSyncObject()
   {
      // The same wrapped position serves as the object ObjectBase works with for sync.
      return position;
   }


   //----------- construction & destruction --------------------------------

   
   public DefPkPosition(Position position,
                        Session asession, PkAccessPolicy policy)
   {
      super(asession, policy);
      this.position = position;
   }


   //----------- public API access to objects ------------------------------

   
   public Session getSession()
   {
      return asession;
   }


   
   public String getName()
         throws PelteRoException
   {
      String result;

      result = position.getName();

      return result;
   }


   
   public void setName(String newName)
         throws PelteRoException
   {
      // The access check runs before the change, so if it throws, the name stays as it was.
      checkWriteAccess();
      position.setName(newName);
   }


   
   public void setDeclarableAccountPrsnlRelationship(PkReferenceDataValue reltn)
         throws PelteRoException
   {
      checkWriteAccess();
      // The pk reference value is unwrapped to its datamodel form before the position stores it.
      position.setDeclarableAccountPrsnlRelationship(DefPkUtil.fromPkReferenceDataValue(reltn));
   }


   
   public Collection getDeclarableAccountPrsnlRelationshipList()
         throws PelteRoException
   {
      Collection result;

      // Nothing is cached here, so each call wraps the position's current list with this wrapper's
      // session and policy.
      result = UtilBase.toPkCollection(position.getDeclarableAccountPrsnlRelationshipList(),
                              asession, policy);

      return result;
   }


   
   public void setDeclarableAccountPrsnlRelationshipList(Collection reltns)
         throws PelteRoException
   {
      ReferenceDataValueList reltnsDef;

      // Unlike the single-value setter, the collection is converted before checkWriteAccess, so a
      // conversion exception is raised even when write access would be refused.
      reltnsDef = DefPkUtil.toReferenceDataValueList(reltns);
      checkWriteAccess();
      position.setDeclarableAccountPrsnlRelationshipList(reltnsDef);
   }

}
