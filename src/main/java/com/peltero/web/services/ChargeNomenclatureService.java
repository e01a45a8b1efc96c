/*
 * Adapts the generic nomenclature lookups to charge nomenclature. Each find method calls the
 * matching inherited search and casts its result to the charge type, so the casts hold only if the
 * lookups return charge objects.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;

public class ChargeNomenclatureService
    extends NomenclatureService {
  
  public ChargeNomenclature findChargeNomenclatureByCode(Session session,
      String code) throws PelteRoException {
    return (ChargeNomenclature) findNomenclatureByCode(session, code);
  }

  public ChargeNomenclatureList findChargeNomenclatureByCodeLike(Session session,
      String like) throws PelteRoException {
    return (ChargeNomenclatureList) findNomenclatureByCodeSubstring(session,
        like);
  }

  public ChargeNomenclatureList findChargeNomenclatureByDescriptionLike(
      Session session,
      String like) throws PelteRoException {
    return (ChargeNomenclatureList) findNomenclatureByDescriptionSubstring(
        session, like);
  }

  public ChargeNomenclatureList findChargeNomenclatureAll(Session session) throws
      PelteRoException {
    return (ChargeNomenclatureList) findNomenclatureAll(session);
  }

  /**
   * Gives the charge-specific access from the Accessors singleton for the given session.
   */
  public NomenclatureAccess getNomenclatureAccess(Session session) {
    return Accessors.getInstance().getChargeNomenclatureAccess(session);
  }
}
