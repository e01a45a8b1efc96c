/*
 * Extends NomenclatureAccess with diagnosis lookups by id, exact code, code or description
 * pattern, or all, plus creation of a new entry. getExternalIdForNomenclature takes an internal id
 * and returns a long external id within a caller-supplied Transaction.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.repository.Transaction;

public interface DiagnosisNomenclatureAccess extends NomenclatureAccess
{
    public DiagnosisNomenclature findDiagnosisNomenclatureById(long id) throws PelteRoException;

    public DiagnosisNomenclature findDiagnosisNomenclatureByCode(String code) throws PelteRoException;
    /**
     * The Like forms return a list, while the exact-code lookup above returns a single entry.
     */
    public DiagnosisNomenclatureList findDiagnosisNomenclatureByCodeLike(String code) throws PelteRoException;
    public DiagnosisNomenclatureList findDiagnosisNomenclatureByDescriptionLike(String description) throws PelteRoException;
    public DiagnosisNomenclatureList findDiagnosisNomenclatureAll() throws PelteRoException;
    public DiagnosisNomenclature createDiagnosisNomenclature() throws PelteRoException;
    /**
     * The only method here that takes a Transaction and a SemanticStack, so it runs inside the
     * caller's transaction.
     */
    public long getExternalIdForNomenclature(Transaction t, long id, SemanticStack s) throws PelteRoException;

}
