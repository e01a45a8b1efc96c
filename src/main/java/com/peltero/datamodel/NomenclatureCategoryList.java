/*
 * Keeps nomenclature categories in a sorted list and links codes to them during business logic.
 * applyBizLogic maps categories by sync repository id. It then passes the assembled charge list,
 * and after it the diagnosis list, to constructNomenclatureList. That method sorts each list by
 * sync id and registers every code with the category named by its sync parent id.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/** Business object representing a collection of Nomenclature categories.
* */

public class NomenclatureCategoryList extends PKSortedArrayList
{
  static Class nomenclatureCategoryClass;
  static Class chargeNomenclatureClass;
  static Class diagnosisNomenclatureClass;


  /**
   * The element class is looked up only on first use and kept in the static field, which is
   * assigned inside the argument of the this call.
   */
  public NomenclatureCategoryList () {
    this(nomenclatureCategoryClass = (nomenclatureCategoryClass==null)  ? 
       classForName("com.peltero.datamodel.NomenclatureCategory") :
        nomenclatureCategoryClass  );
  };

  public NomenclatureCategoryList (Class clazz) {
    super(clazz);
  }

  public com.peltero.datamodel.NomenclatureCategory getNomenclatureCategoryById(long id) throws PelteRoInvalidIdException {
    return (com.peltero.datamodel.NomenclatureCategory) super.getObjectById(id);
  }

  public com.peltero.datamodel.NomenclatureCategory getNomenclatureCategoryByName (String sName) throws PelteRoInvalidIdException {
    // Linear scan ignoring case; returns the first match or null, and sName must not be null.
    for (Iterator iter = this.iterator(); iter.hasNext();)
    {
      NomenclatureCategory obj = (NomenclatureCategory) iter.next();
      if (sName.equalsIgnoreCase(obj.getName())) {
        return obj;
      }
    }
    return null;
  }
  
  private void constructNomenclatureList (Map nomenCatbyId, NomenclatureList nomList) throws PelteRoException {
    if (nomList == null) {
        return;
    }

    // pos counts every code, matched or not: with sorted codes at sync ids 10, 12, 15 whose
    // parents are 7, 9, 7 and no category 9, category 7 receives positions 0 and 2.
    int pos = 0;
    ArrayList tmpList = nomList.toArrayList() ;
    Collections.sort(tmpList, PKSyncObject.COMPARATOR_SYNCID);
    for ( Iterator i = tmpList.iterator(); i.hasNext();  )  {
      Nomenclature cc = (Nomenclature)i.next();
      NomenclatureCategory cat = (NomenclatureCategory) nomenCatbyId.get(new Long (cc.getSyncParentId()));
      if (cat != null) cat.registerNomenclature (pos, cc);
      pos++;
    }
  }
  
  // Registers each assembled charge and diagnosis nomenclature, by its
  // position in sync id order, with its parent category.
  public void applyBizLogic (Transaction trans, Session session, PKLists asm, PKLists applied, SemanticStack context) throws PelteRoException {
    Map nomenCatById = this.createMap( 
      new PKSyncObjectList.Mapper ()  {
         public Object getKey(PKSyncObject pko)  {
            return new Long (pko.getSyncRepositoryId());
         };
      }
      );
    
    // Each list restarts positions at 0, so charge and diagnosis indices are independent; a
    // missing list is skipped by the null check.
    constructNomenclatureList (nomenCatById, (ChargeNomenclatureList) asm.getList(chargeNomenclatureClass=(chargeNomenclatureClass==null)  ? 
          classForName("com.peltero.datamodel.ChargeNomenclature") :
          chargeNomenclatureClass));
    constructNomenclatureList (nomenCatById, (DiagnosisNomenclatureList) asm.getList(diagnosisNomenclatureClass=(diagnosisNomenclatureClass==null)  ? 
          classForName("com.peltero.datamodel.DiagnosisNomenclature") :
          diagnosisNomenclatureClass));
  }

  /* COMPATIBILITY */

  static Class classForName (String s) {
    // Turns the checked exception into an Error so the lookup can sit inside constructor calls and
    // field assignments without a try block.
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  
}
