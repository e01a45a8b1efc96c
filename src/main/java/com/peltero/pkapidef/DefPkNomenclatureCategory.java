/*
 * Wraps one NomenclatureCategory model object behind the PkNomenclatureCategory interface, bound
 * to the session and access policy passed to ObjectBase. Getters forward straight to the wrapped
 * object. The list getter re-wraps each model item through UtilBase.toPkCollection. Each setter
 * calls checkWriteAccess before it forwards the new value to the model.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkNomenclatureCategory;

import java.util.ArrayList;
import java.util.Collection;

public class DefPkNomenclatureCategory extends ObjectBase
  implements PkNomenclatureCategory 
  {

  /**
   * The wrapped model object, fixed at construction; every getter and setter in this class reads
   * or writes it.
   */
  final NomenclatureCategory nomenclaturecategory;

  public DefPkNomenclatureCategory (NomenclatureCategory nomenclaturecategory, Session asession, PkAccessPolicy policy)
    {
    super (asession,policy);
    this.nomenclaturecategory = nomenclaturecategory;
    }


  /*package*/ NomenclatureCategory fromPk ()
    {
    // Hands the raw model object back to code in this package, reversing the wrapping done by the
    // constructor.
    return nomenclaturecategory;
    }

  protected PKSyncObject getPKSyncObject ()
    {
    // ObjectBase gets the same instance that fromPk returns as its sync object.
    return nomenclaturecategory;
    }

  public Session getSession ()
    {
    return asession;
    }


  public Collection getNomenclatureList () throws PelteRoException
    {
    // Each model entry is wrapped with this object's session and policy, so callers receive Pk
    // objects rather than model objects.
    Collection result = UtilBase.toPkCollection (nomenclaturecategory.getNomenclatureList(), asession, policy);
    return result;
    }


  public void setNomenclatureList (Collection nomenList) throws PelteRoException
    {
    /** @todo unchecked conversion */
    NomenclatureList nomenclatureList = DefPkUtil.toNomenclatureList(nomenList);
    // The incoming collection was converted by DefPkUtil.toNomenclatureList on the line above, so
    // that conversion runs before the access check; the model's list is replaced only after
    // checkWriteAccess returns.
    checkWriteAccess ();

    nomenclaturecategory.setNomenclatureList (nomenclatureList);
    }

  public boolean isFilteredVocabulary (ArrayList vocabs) throws PelteRoException
    {
    // The vocabulary list is passed through as given, and the model object makes the whole
    // decision.
    boolean result = nomenclaturecategory.isFilteredVocabulary (vocabs);
    return result;
    }


  public long[] getChildCategoryIds () throws PelteRoException
    {
    long[] result = nomenclaturecategory.getChildCategoryIds ();
    return result;
    }


  public String getName () throws PelteRoException
    {
    String result = nomenclaturecategory.getName ();
    return result;
    }


  public long getParentId () throws PelteRoException
    {
    long result = nomenclaturecategory.getParentId ();
    return result;
    }


  public void setChildCategoryIds (long[] newChildCategoryIds) throws PelteRoException
    {
    // The ids reach the model as raw longs, and this layer does no lookup on them.
    checkWriteAccess ();

    nomenclaturecategory.setChildCategoryIds (newChildCategoryIds);
    }


  public void setName (String newName) throws PelteRoException
    {
    checkWriteAccess ();

    nomenclaturecategory.setName (newName);
    }


  public void setParentId (long newParentId) throws PelteRoException
    {
    checkWriteAccess ();

    nomenclaturecategory.setParentId (newParentId);
    }


  public byte[] getNomenclatureIndices () throws PelteRoException
    {
    byte[] result = nomenclaturecategory.getNomenclatureIndices ();
    return result;
    }


  public long getIsRoot () throws PelteRoException
    {
    // Root status comes back as a long rather than a boolean, unchanged from the model.
    long result = nomenclaturecategory.getIsRoot ();
    return result;
    }


  public void setKey (String key) throws PelteRoException
    {
    checkWriteAccess ();

    nomenclaturecategory.setKey (key);
    }


  public String getKey () throws PelteRoException
    {
    String result = nomenclaturecategory.getKey ();
    return result;
    }


  public int getType () throws PelteRoException
    {
    int result = nomenclaturecategory.getType ();
    return result;
    }


  public void setType (int vocabularyType) throws PelteRoException
    {
    // The int vocabulary type is forwarded unchanged once the access check has run.
    checkWriteAccess ();

    nomenclaturecategory.setType (vocabularyType);
    }


  }
