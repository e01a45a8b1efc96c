/*
 * Gives charge-nomenclature lookups by building on the inherited nomenclature searches and casting
 * their results to charge types. This class supplies the persistence client those searches use,
 * through getNomenclatureClient. When the class loads, it registers a nomenclature client cache
 * for Vocabulary.TYPE_CPT4 under CACHE_NAME. Hpicker leaves that point at a nomenclature are
 * removed inside a transaction the caller supplies.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Vocabulary;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class DefChargeNomenclatureAccess extends DefNomenclatureAccess implements ChargeNomenclatureAccess
{
  public DefChargeNomenclatureAccess(Session session)
  {
    super(session);
  }

  public ChargeNomenclature findChargeNomenclatureByCode(
    String code)
    throws PelteRoException
  {
    // Each finder's cast assumes the inherited search built charge objects through the client from
    // getNomenclatureClient. A null result passes through the cast unchanged.
    return (ChargeNomenclature)findNomenclatureByCode(code);
  }

  public ChargeNomenclatureList findChargeNomenclatureByCodeLike(
    String codeLike)
    throws PelteRoException
  {
    return (ChargeNomenclatureList)findNomenclatureByCodeSubstring(codeLike);
  }

  public ChargeNomenclatureList findChargeNomenclatureByDescriptionLike(
    String desc)
    throws PelteRoException
  {
    return
      (ChargeNomenclatureList)findNomenclatureByDescriptionSubstring(desc);
  }

  public ChargeNomenclatureList findChargeNomenclatureAll()
    throws PelteRoException
  {
    return (ChargeNomenclatureList)findNomenclatureAll();
  }

  public ChargeNomenclature createChargeNomenclature()
    throws PelteRoException
  {
    ChargeNomenclature chg = new ChargeNomenclature();
    // The object is only built and given an id from the charge client here; nothing is written.
    chg.setId(chargeNomenclatureClient.getUniqueId());
    return chg;
  }

  PNomenclatureClient getNomenclatureClient()
    throws PelteRoException
  {
    return chargeNomenclatureClient;
  }

  protected void deleteReferencingHpicker(Transaction trans,
                                          Nomenclature nomen)
    throws PelteRoException
  {
    PHpickerClient hpickerClient = new PHpickerClient(0);
    // Removals run in the caller's transaction, so they commit or abort along with that
    // transaction's other work. Each leaf is cast to HpickerCharge, and any other leaf type throws
    // ClassCastException.
    HpickerList hpicklist =
      hpickerClient.getLeavesByTypeAndReference
        (trans, 1L, nomen.getSyncId());
    for (Iterator iter = hpicklist.iterator(); iter.hasNext(); )
    {
      HpickerCharge hpicker = (HpickerCharge) iter.next();
      hpickerClient.remove(trans, hpicker);
    }
  }

  PChargeNomenclatureClient chargeNomenclatureClient =
    new PChargeNomenclatureClient();

  /**
   * Must stay above the static block: static initializers run in textual order, so a block placed
   * first would register the cache under a null name.
   */
  public static String CACHE_NAME =
    classForName("com.peltero.storage.DefChargeNomenclatureAccess").getName();
  static
  {
    ClientCache clientCache =
      new DefNomenclatureAccess.NomenclatureClientCache(new PChargeNomenclatureClient(), Vocabulary.TYPE_CPT4);
    ClientCacheManager.getInstance().registerClientCache(CACHE_NAME,clientCache);
  }
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can sit in a
   * static field initializer, which cannot throw checked exceptions.
   */
  static Class classForName(String className)
  {
    Class cl = null;

    try
    {
      cl = Class.forName(className);
    }
    catch (ClassNotFoundException err)
    {
      throw new NoClassDefFoundError(err.getMessage());
    }

    return cl;
  }
}
