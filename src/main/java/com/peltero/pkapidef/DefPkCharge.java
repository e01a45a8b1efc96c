/*
 * Exposes a data-model charge through the API, adding access control and type conversion around
 * each call. Getters forward to the wrapped charge, with no access check. Nested objects are
 * wrapped, and collections are converted element by element through UtilBase, using this session
 * and policy. Setters call checkWriteAccess, inherited from ObjectBase, and then unwrap any API
 * objects through DefPkUtil before handing them to the charge. Modifiers and diagnoses can each be
 * set as an id array, a packed string or a list of objects, and each form is forwarded to the
 * charge as given.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeHeaderValueList;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCharge;
import com.peltero.pkapi.PkChargeDiagnosis;
import com.peltero.pkapi.PkChargeHeaderValue;
import com.peltero.pkapi.PkChargeNomenclature;
import com.peltero.pkapi.PkChargeTransaction;
import com.peltero.pkapi.PkModifierNomenclature;

public class DefPkCharge extends ObjectBase implements PkCharge
{
    /**
     * Keeps the charge that every method below reads or changes; session and policy go to
     * ObjectBase.
     */
    public DefPkCharge(final Charge charge,
                final Session asession,
                final PkAccessPolicy policy)
    {
        super(asession, policy);
        this.charge = charge;
    }

    Charge fromPk()  { return charge; }


    /**
     * Same object as fromPk, typed as a sync object for ObjectBase.
     */
    protected PKSyncObject getPKSyncObject()  { return charge; }


    public com.peltero.central.Session getSession()
    {
        return asession;
    }


    public java.util.Collection getChargeHeaderValueList()
        throws com.peltero.central.PelteRoException
    {
        // Builds a new collection of wrappers from the charge's header value list on each call.
        java.util.Collection result = UtilBase.toPkCollection(charge.getChargeHeaderValueList(), asession, policy);
        return result;
    }


    public long[] getOther()
        throws com.peltero.central.PelteRoException
    {
        // The array is returned just as the charge returns it, with no copy made in this method.
        long[] result = charge.getOther();
        return result;
    }


    public long getQuantity()
        throws com.peltero.central.PelteRoException
    {
        long result = charge.getQuantity();
        return result;
    }


    public void setChargeHeaderValue(final PkChargeHeaderValue newChargeHeaderValue)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Sets a single header value, unwrapped from its API form, after the write check.
        charge.setChargeHeaderValue(DefPkUtil.fromPkChargeHeaderValue(newChargeHeaderValue));
        return;
    }


    public void setChargeHeaderValueList(final java.util.Collection newChargeHeaderValueList)
        throws com.peltero.central.PelteRoException
    {
        // Unlike most setters here, the collection is converted before the write check, so the
        // conversion runs even for a caller who then fails the check.
        ChargeHeaderValueList chargeHeaderValueList = DefPkUtil.toChargeHeaderValueList(newChargeHeaderValueList);
        checkWriteAccess();
        charge.setChargeHeaderValueList(chargeHeaderValueList);
        return;
    }


    public void setModifierText(final String newModText)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        charge.setModifierText(newModText);
        return;
    }


    public void setOther(final long[] newOther)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        charge.setOther(newOther);
        return;
    }


    public void setQuantity(final long newQuantity)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        charge.setQuantity(newQuantity);
        return;
    }


    public boolean isFreeText()
        throws com.peltero.central.PelteRoException
    {
        boolean result = charge.isFreeText();
        return result;
    }


    public void setFreeText(final String freeTextDescription)
        throws com.peltero.central.PelteRoException
    {
        // The argument is the free-text description, while isFreeText only reports a flag.
        checkWriteAccess();
        charge.setFreeText(freeTextDescription);
        return;
    }


    public PkChargeNomenclature getChargeDetail()
        throws com.peltero.central.PelteRoException
    {
        // The charge detail is wrapped on each call with this session and policy.
        PkChargeNomenclature result = DefPkUtil.toPkChargeNomenclature(charge.getChargeDetail(), asession, policy);
        return result;
    }


    public void setChargeDetail(final PkChargeNomenclature newChargeDetail)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // The API nomenclature is unwrapped to its data-model form before it is stored.
        charge.setChargeDetail(DefPkUtil.fromPkChargeNomenclature(newChargeDetail));
        return;
    }


    public long getNomenclatureId()
        throws com.peltero.central.PelteRoException
    {
        long result = charge.getNomenclatureId();
        return result;
    }


    public void setNomenclatureId(final long nomenlatureId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        charge.setNomenclatureId(nomenlatureId);
        return;
    }


    public void setDescription(final String newDescription)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        charge.setDescription(newDescription);
        return;
    }


    public String getDescription()
        throws com.peltero.central.PelteRoException
    {
        String result = charge.getDescription();
        return result;
    }


    public String getCode()
        throws com.peltero.central.PelteRoException
    {
        String result = charge.getCode();
        return result;
    }


    public void addModifier(final PkModifierNomenclature modifierNomen)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Adds one modifier, unwrapped, to the modifiers already on the charge.
        charge.addModifier(DefPkUtil.fromPkModifierNomenclature(modifierNomen));
        return;
    }


    public void setModifierIds(final long[] modifierIds)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // The id array goes to the charge as given; this class does not reconcile it with the
        // packed string or the modifier list.
        charge.setModifierIds(modifierIds);
        return;
    }


    public long[] getModifierIds()
        throws com.peltero.central.PelteRoException
    {
        long[] result = charge.getModifierIds();
        return result;
    }


    public void setPackedModifierIds(final String packedModifierIds)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // The packed string is handed to the charge unparsed; any reading of its format happens in
        // the charge.
        charge.setPackedModifierIds(packedModifierIds);
        return;
    }


    public String getPackedModifierIds()
        throws com.peltero.central.PelteRoException
    {
        String result = charge.getPackedModifierIds();
        return result;
    }


    public void setModifierList(final java.util.Collection modifierList)
        throws com.peltero.central.PelteRoException
    {
        // As with header values, the collection is converted to a modifier list before the write
        // check.
        ModifierNomenclatureList modifierNomenclatureList = DefPkUtil.toModifierNomenclatureList(modifierList);
        checkWriteAccess();
        charge.setModifierList(modifierNomenclatureList);
        return;
    }


    public java.util.Collection getModifierList()
        throws com.peltero.central.PelteRoException
    {
        // Modifier objects come back as a newly converted collection of wrappers on each call.
        java.util.Collection result = UtilBase.toPkCollection(charge.getModifierList(), asession, policy);
        return result;
    }


    public java.util.Collection getDiagnosisList()
        throws com.peltero.central.PelteRoException
    {
        java.util.Collection result = UtilBase.toPkCollection(charge.getDiagnosisList(), asession, policy);
        return result;
    }


    public boolean containsDiagnosis(final PkChargeDiagnosis diagnosis)
        throws com.peltero.central.PelteRoException
    {
        // A read with no write check; the diagnosis wrapper is unwrapped so the charge can test
        // it.
        boolean result = charge.containsDiagnosis(DefPkUtil.fromPkChargeDiagnosis(diagnosis));
        return result;
    }


    public void addDiagnosis(final PkChargeDiagnosis diagnosisToAdd)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        charge.addDiagnosis(DefPkUtil.fromPkChargeDiagnosis(diagnosisToAdd));
        return;
    }


    public void removeDiagnosis(final PkChargeDiagnosis chargeDiagnosis)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Removal is checked for write access like the additions above.
        charge.removeDiagnosis(DefPkUtil.fromPkChargeDiagnosis(chargeDiagnosis));
        return;
    }


    public void setDiagnosisOrder(final PkChargeDiagnosis diag, final int order)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // The order value goes to the charge unchanged; its range is not checked here.
        charge.setDiagnosisOrder(DefPkUtil.fromPkChargeDiagnosis(diag), order);
        return;
    }


    public int getDiagnosisOrder(final PkChargeDiagnosis diag)
        throws com.peltero.central.PelteRoException
    {
        // Reads a diagnosis's position; the wrapper is unwrapped first and no write check is made.
        int result = charge.getDiagnosisOrder(DefPkUtil.fromPkChargeDiagnosis(diag));
        return result;
    }


    public long[] getDiagnosisIds()
        throws com.peltero.central.PelteRoException
    {
        long[] result = charge.getDiagnosisIds();
        return result;
    }


    public void setDiagnosisIds(final long[] refs)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Diagnosis ids, like modifier ids, go to the charge as a raw array.
        charge.setDiagnosisIds(refs);
        return;
    }


    public String getPackedDiagnosisIds()
        throws com.peltero.central.PelteRoException
    {
        String result = charge.getPackedDiagnosisIds();
        return result;
    }


    public void setPackedDiagnosisIds(final String packedIds)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Handed through unparsed, as with the packed modifier ids.
        charge.setPackedDiagnosisIds(packedIds);
        return;
    }


    public void setReferenceNumber(final String referenceNumber)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        charge.setReferenceNumber(referenceNumber);
        return;
    }


    public String getReferenceNumber()
        throws com.peltero.central.PelteRoException
    {
        String result = charge.getReferenceNumber();
        return result;
    }


    public PkChargeTransaction getChargeTransaction()
        throws com.peltero.central.PelteRoException
    {
        // The charge transaction is wrapped with this session and policy on each call.
        PkChargeTransaction result = DefPkUtil.toPkChargeTransaction(charge.getChargeTransaction(), asession, policy);
        return result;
    }


    public long getPatientId()
        throws com.peltero.central.PelteRoException
    {
        // Patient and billing provider ids can be read here but have no setters in this class.
        long result = charge.getPatientId();
        return result;
    }


    public long getBillingProviderId()
        throws com.peltero.central.PelteRoException
    {
        long result = charge.getBillingProviderId();
        return result;
    }


    final Charge charge;

}
