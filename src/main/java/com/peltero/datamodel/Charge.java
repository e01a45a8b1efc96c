/*
 * A single charge line within a charge transaction. Its code and description live in a
 * ChargeNomenclature, where id 0 marks free text. It also holds a quantity, modifier
 * nomenclatures, header values and references to diagnoses. Diagnosis references must exist in the
 * parent transaction's diagnosis list: they are added by looking them up there, and they are read
 * back by resolving each id against that list. Modifier and diagnosis ids can be set as long
 * arrays or packed strings. The local charge date is computed from the parent's service date and
 * then cached.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.web.WebUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Charge extends ChargeTransactionChild{
    /**
     * Starts at 0 until setQuantity is called.
     */
    private long quantity = 0;
    private ChargeHeaderValueList chargeHeaderValues = new ChargeHeaderValueList();
    
    private ChargeNomenclature      chargeDetail         = new ChargeNomenclature();
    private String referenceNumber;
    private ModifierNomenclatureList modifierList = new ModifierNomenclatureList();
    private ChargeDiagnosisList diagnosisList = new ChargeDiagnosisList();
    /**
     * Zero works as the "not computed" marker, so a real value of 0 would be recomputed on each
     * call.
     */
    long cachedLocalChargeDate; // cached local charge date in milliseconds, 0 if not yet computed

    public ArrayList getChargeHeaderValues(){
        return chargeHeaderValues.toArrayList();
    }

    public ChargeHeaderValueList getChargeHeaderValueList(){
        return chargeHeaderValues;
    }

    /**
     * Always returns null, and setOther discards its input, so this value never round-trips.
     */
    public long [] getOther() { return null; }

    public long getQuantity() {
        return quantity; 
    }
  
    public void setDiagnosisList(ChargeDiagnosisList diagnosisList) {
        this.diagnosisList = diagnosisList;
    }

    public void setChargeHeaderValue(ChargeHeaderValue newChargeHeaderValue) throws PelteRoException{
        if (newChargeHeaderValue!=null){
            // Adds to the current list. Whether duplicates are kept is decided by
            // ChargeHeaderValueList.
            chargeHeaderValues.add(newChargeHeaderValue);
        } else {
            throw new PelteRoIllegalArgumentException("Charge.setChargeHeaderValue: ChargeHeaderValue cannot be null");
        }
    }
    
    public void setChargeHeaderValueList(ChargeHeaderValueList newChargeHeaderValueList){
        chargeHeaderValues = newChargeHeaderValueList;
    }
    
    /** Ignored. */
    public void setModifierText(String newModText) {}

    public void setOther(long [] newOther) {}

    public void setQuantity(long newQuantity) {
        quantity = newQuantity;
    }

    public void resolveNomenclatureStatus(ChargeNomenclatureAccess cpts, ModifierNomenclatureAccess mods) throws PelteRoException {
        // Refreshes the active flag on the charge nomenclature and on every modifier.
        // hasInactiveModifiers and isCodeInactive read these flags, so their answers reflect the
        // last call to this method.
        chargeDetail.resolveActiveStatus(cpts);
        for(Iterator iter = modifierList.iterator(); iter.hasNext();) {
           ModifierNomenclature modifierNomenclature = (ModifierNomenclature)iter.next();
           modifierNomenclature.resolveActiveStatus(mods);
        }
    }
    
    public boolean hasInactiveModifiers() {
        for(Iterator iter = modifierList.iterator(); iter.hasNext();) {
            ModifierNomenclature modifierNomenclature = (ModifierNomenclature)iter.next();
            if(!modifierNomenclature.getActiveStatus()) {
                return true;
            }
        }
        return false;
    }
    
    /** 
     * Method used to determine if this charge was entered as free text or as a predefined charge obtained from a search
     * of the charge nomenclature (code + description).  If a predefined charge, then free text (boolean) is FALSE.
     */
    public boolean isFreeText() {
        // Nomenclature id 0 means free text. setFreeText sets it, and a nonzero id from
        // setNomenclatureId or setChargeDetail clears it.
        return chargeDetail.getIdNoException() == 0;
    }

    /** 
     * Method used to determine if this charge references a charge nomenclature with an 
     * inactive status.
     */
    public boolean isCodeInactive() {
        // A free-text charge never counts as inactive, whatever its active flag says.
        return chargeDetail.getIdNoException() != 0 && ! chargeDetail.getActiveStatus();
    }  
        
    /**
     * Set the freeTextDescription as the description of the free text.  Set the Nomenclature ID to zero and set the code to null.
     */ 
    public void setFreeText(String freeTextDescription) {
        // Clears both the id and the code, so the charge no longer matches any nomenclature entry
        // and only the description remains.
        chargeDetail.setIdNoException(0);
        chargeDetail.setCode(null);
        chargeDetail.setDescription(freeTextDescription);
    }
    
    /**
     * Get the charge nomenclature detail
     */
    public ChargeNomenclature getChargeDetail() {
        return chargeDetail;
    }
    
    /**
     * set the charge nomenclature detail
     */
    public void setChargeDetail(ChargeNomenclature newChargeDetail) {
        // keep a copy rather than the passed instance
        chargeDetail = new ChargeNomenclature(newChargeDetail);
    }

    public long getNomenclatureId() {
        return chargeDetail.getIdNoException(); 
    }
  
    public void setNomenclatureId(long nomenlatureId) throws PelteRoException{
        // Changes only the id: code and description stay as they were.
        chargeDetail.setIdNoException(nomenlatureId);
    }


  
    public void setDescription(String newDescription) {
        chargeDetail.setDescription(newDescription); 
    }


    public String getDescription() {
        return chargeDetail.getDescription(); 
    }

    
    public String getCode() {
        return chargeDetail.getCode(); 
    }


    public void addModifier(ModifierNomenclature modifierNomen) throws PelteRoException {
        modifierList.add(modifierNomen);
    }

    public void setModifierIds(long [] modifierIds) throws PelteRoException {
        // If any entry is 0, the whole array is ignored, not just the zero. For example, {12, 0}
        // leaves the modifier list unchanged. A null array throws NullPointerException.
        for(int i = 0; i < modifierIds.length; i++) {
            if(modifierIds[i] == 0) {
                return;
            }
        }
        modifierList.setLongArray(modifierIds);
    }

    public long[] getModifierIds() throws PelteRoException {
        return modifierList.toLongArray();
    }
    
    public void setPackedModifierIds(String packedModifierIds) throws PelteRoException {
        // reset collection only when necessary
        if(modifierList.size() == 0) {
            // An empty list is loaded directly. Otherwise the list is rebuilt only when the packed
            // text differs, so an identical string keeps the existing modifier objects and their
            // resolved active flags.
            modifierList.setPackedArray(packedModifierIds);
        } else if(!modifierList.toPackedArray().equals(packedModifierIds)) {
            // reset
            modifierList = new ModifierNomenclatureList();
            modifierList.setPackedArray(packedModifierIds);
        }
    }
    
    public String getPackedModifierIds() throws PelteRoException {
        return modifierList.toPackedArray();
    }


    public void setModifierList(ModifierNomenclatureList modifierList) {
        this.modifierList = modifierList;
    }


    public ModifierNomenclatureList getModifierList() {
        return modifierList;
    }


    public String getModifierText() throws PelteRoException { return null; }


    public ChargeDiagnosisList getDiagnosisList() throws PelteRoException {
        // Builds a new list of the parent transaction's diagnosis objects, in this charge's order,
        // by looking up each stored id. It throws if any id is missing from the parent, and it
        // needs getChargeTransaction to be set.
        ChargeDiagnosisList resultList = new ChargeDiagnosisList();
        ChargeDiagnosisList targetList = getChargeTransaction().getDiagnosisList();
        for (Iterator iter = diagnosisList.iterator();iter.hasNext();) {
            ChargeDiagnosis diag = (ChargeDiagnosis) iter.next();
            ChargeDiagnosis target = targetList.getChargeDiagnosisById(diag.getId());
            if (null==target) {
                throw new PelteRoInvalidObjectException("Charge is referencing a diagnosis which no longer exists: " + diag.getId());
            }
            resultList.add(target);
        }
        return resultList;
    }

    public boolean containsDiagnosis(ChargeDiagnosis diagnosis) throws PelteRoException {
        return diagnosisList.contains(diagnosis);
    }


    public void addDiagnosis(ChargeDiagnosis diagnosisToAdd) throws PelteRoException {
        ChargeTransaction parent = getChargeTransaction();
        // Stores the parent's instance found by id, not the argument. It throws if the parent has
        // no diagnosis with that id, and does nothing if the diagnosis is already in this charge's
        // list.
        ChargeDiagnosis diag = parent.getDiagnosisList().getChargeDiagnosisById(diagnosisToAdd.getId());
        if (null==diag) {
            throw new PelteRoIllegalArgumentException("ChargeDiagnosis with id " + diagnosisToAdd.getId() + 
                                                            " not foun on parent charge transaction");
        }
        if(!diagnosisList.contains(diag)) {
            diagnosisList.add(diag);
        }
    }

    public void removeDiagnosis(ChargeDiagnosis chargeDiagnosis) throws PelteRoException {
        diagnosisList.remove(chargeDiagnosis);
    }


    public void setDiagnosisOrder (ChargeDiagnosis diag, int order) throws PelteRoException {
        // The valid range is 0 to size − 1 of the current list. Because diag must already be in
        // the list, the list length does not change.
        if (order<0 || order >=diagnosisList.size()) {
            throw new PelteRoIllegalArgumentException("Order is out of range: " + order);
        }
        ChargeDiagnosisList newlist = new ChargeDiagnosisList();
        for (Iterator iter = diagnosisList.iterator();iter.hasNext();) {
            ChargeDiagnosis obj = (ChargeDiagnosis) iter.next();
            // Inserts diag just before the element that would otherwise take the target position.
            // Example: moving C to 0 in [A,B,C] gives [C,A,B].
            if(newlist.size() == order) {
                newlist.add(diag);
            }
            // Matching is by id, so diag's old entry is dropped even if it is a different
            // instance.
            if(diag.getId() != obj.getId()) {
                newlist.add(obj);
            }
        }
        // moving to the last position
        if(newlist.size() == order) {
            newlist.add(diag);
        }
        // If diag was not in the list, nothing was dropped and the sizes differ by one. The old
        // list is then kept and an exception is thrown.
        if(newlist.size() == diagnosisList.size()) {
            diagnosisList = newlist;
        } else {
            throw new PelteRoIllegalArgumentException("ChargeDiagnosis with id " + diag.getId() + " not found");
        }
    }


    public int getDiagnosisOrder(ChargeDiagnosis diag) throws PelteRoException {
        return diagnosisList.indexOf(diag);
    }


    public long[] getDiagnosisIds() throws PelteRoException {
        return diagnosisList.toLongArray();
    }


    public void setDiagnosisIds(long[] refs) throws PelteRoException {
        // Swaps in a fresh list when the current one has entries, so setLongArray always starts
        // from an empty list.
        if(diagnosisList.size() > 0){
            diagnosisList = new ChargeDiagnosisList();
        }
        diagnosisList.setLongArray(refs);
    }
    
    /** Returns the diagnosis ids as a packed array. */
    public String getPackedDiagnosisIds() throws PelteRoException {
        return diagnosisList.toPackedArray();
    }
    
    /** Replaces the diagnosis list with the ids from a packed array. */
    public void setPackedDiagnosisIds(String packedIds) throws PelteRoException {
        // As in setDiagnosisIds, a non-empty list is replaced so the packed ids are loaded into an
        // empty list.
        if(diagnosisList.size() > 0){
            diagnosisList = new ChargeDiagnosisList();
        }
        diagnosisList.setPackedArray(packedIds);
    }

    public void setReferenceNumber(String referenceNumber){
        this.referenceNumber = referenceNumber;
    }
    
    public String getReferenceNumber() {
       return referenceNumber;
    }

    public String toString() {
      return "Charge with: "
        + super.toString()
        + " ChargeDetail " + chargeDetail
        + " Quantity " + quantity
        + " ChargeHeaderValues " + chargeHeaderValues 
        + " ModifierList " + modifierList
        + " ReferenceNumber " + referenceNumber
        ;
      
    }
    
    /** Return the description minus the prepended code and any following colon. */
    public String getCodelessDescription() {
       // Example: code "99213" with description "99213: Office visit" gives "Office visit", and
       // "99213:Visit" gives "Visit". A description that does not start with the code is returned
       // as is, passed through WebUtils.toEmptyString.
       String code        = WebUtils.toEmptyString(getCode());
       if (null==getDescription() || getDescription().length()<code.length() || !getDescription().startsWith(code))
          return  WebUtils.toEmptyString(getDescription());
       String ret = getDescription().substring(code.length());
       // Only one separator is removed, ": " checked first and then ":". A description equal to
       // the code alone gives "".
       if (ret.startsWith(": ") )
          ret = ret.substring(2);
       else if (ret.startsWith(":"))
          ret = ret.substring(1);
       return ret;
    }
    
    public void setCachedLocalChargeDate(long cachedLocalChargeDate) {
           this.cachedLocalChargeDate = cachedLocalChargeDate;
        }
        /**
         * Returns the cached local charge date, computing it from the
         * charge transaction's service date when not yet set.
         */
        public long getChachedLocalChargeDate() {
           // Computed once, from the Calendar of the parent's service date, and kept afterwards. A
           // later change to the service date is not seen until setCachedLocalChargeDate(0) clears
           // the cache.
           if(cachedLocalChargeDate == 0) {
              Calendar cal = getChargeTransaction().getServiceDate().getCalendarDate();
              cachedLocalChargeDate = cal.getTime().getTime();
           }
           return cachedLocalChargeDate;
        }
}
