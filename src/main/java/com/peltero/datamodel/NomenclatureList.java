/*
 * Holds nomenclature codes in a hash-map-backed list, with lookup by id or by code, and can build
 * a map keyed by code.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;
import java.util.Map;

/** Business object representing a collection of Nomenclature objects.
* */

public class NomenclatureList extends PKHashMapList
{
  static Class nomenclatureClass;
  public NomenclatureList () {
    this (nomenclatureClass = (nomenclatureClass==null)  ? 
       classForName("com.peltero.datamodel.Nomenclature") :
        nomenclatureClass  );
  };
  
 /**
  * Lets subclasses such as ChargeNomenclatureList supply their own element class.
  */
 protected NomenclatureList (Class clazz) {
    super(clazz);
  }

  public com.peltero.datamodel.Nomenclature getNomenclatureById(long id) throws PelteRoInvalidIdException {
    return (com.peltero.datamodel.Nomenclature) super.getObjectById(id);
  }

  public com.peltero.datamodel.Nomenclature getNomenclatureByCode (String sCode) throws PelteRoInvalidIdException {
    // Linear scan ignoring case; returns the first match or null.
    for (Iterator iter = this.iterator(); iter.hasNext();)
    {
      Nomenclature obj = (Nomenclature) iter.next();
      if (sCode.equalsIgnoreCase(obj.getCode())) {
        return obj;
      }
    }
    return null;
  }

  public int indexOf (Nomenclature nom) {
    throw new RuntimeException("not implemented");
  }

  public Map createCodeMap () throws PelteRoException  {
    // Keys are the codes exactly as stored, so unlike getNomenclatureByCode this map distinguishes
    // case.
    return this.createMap( 
      new PKSyncObjectList.Mapper ()  {
         public Object getKey(PKSyncObject pko)  {
            return ((Nomenclature)pko).getCode();
         };
      }
      );
  }
   
   /* COMPATIBILITY */
  static Class classForName (String s) {
    // Turns the checked exception into an Error so the static class lookups need no try block.
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
