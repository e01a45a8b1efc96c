package com.peltero.datamodel;

import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.central.PelteRoException;

import java.util.Comparator;

public class ChargeDiagnosis extends ChargeTransactionChild {
    private long sortOrder;
    private DiagnosisNomenclature diagnosisDetail = new DiagnosisNomenclature();
    
    /**
     * There is no problem id stored: the getter always returns 0 and the setter ignores its
     * argument.
     */
    public long getProblemId() { return 0; }
    public void setProblemId(long problemId) {}

    public DiagnosisNomenclature getDiagnosisDetail() {
        return diagnosisDetail;
    }
    
    public void setDiagnosisDetail(DiagnosisNomenclature diagnosisDetail) {
        // keep a copy rather than the passed instance
        this.diagnosisDetail = new DiagnosisNomenclature(diagnosisDetail);
    }
    
    /** 
     * Method used to determine if this diagnosis was entered as free text or as a predefined diagnosis obtained from a search
     * of the diagnosis nomenclature (code + description).  If a predefined diagnosis, then free text (boolean) is FALSE.
     */
    public boolean isFreeText() {
        // Nomenclature id 0 means free text.
        return diagnosisDetail.getIdNoException() == 0;
    }

    /** 
     * Method used to determine if this diagnosis references a diagnosis nomenclature with an 
     * inactive status.
     */
    public boolean isCodeInactive() {
        // Free text never counts as inactive, whatever the nomenclature's active status says.
        return diagnosisDetail.getIdNoException() != 0 && ! diagnosisDetail.getActiveStatus();
    }  
   
    public void resolveNomenclatureStatus(DiagnosisNomenclatureAccess access) throws PelteRoException {
        diagnosisDetail.resolveActiveStatus(access);
    }

    /**
     * Set the freeTextDescription as the description of the free text.  Set the Nomenclature ID to zero and set the code to null.
     */ 
    public void setFreeText(String freeTextDescription) {
        // Clears the id and the code so that isFreeText becomes true.
        diagnosisDetail.setIdNoException(0);
        diagnosisDetail.setCode(null);
        diagnosisDetail.setDescription(freeTextDescription);
    }

    public long getNomenclatureId() {
        return diagnosisDetail.getIdNoException();
    }
    public void setNomenclatureId(long nomenclatureId) {
        diagnosisDetail.setIdNoException(nomenclatureId);
    }

    public String getDescription() {
        return diagnosisDetail.getDescription();
    }
    public void setDescription(String description) {
        diagnosisDetail.setDescription(description);
    }

    public String getCode() {
        return diagnosisDetail.getCode();
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long newSortOrder) {
        sortOrder = newSortOrder;
    }
    
    public static final Comparator SORT_ORDER_COMPARATOR = new Comparator() {
        public int compare(Object a, Object b) {
            long aa = ((ChargeDiagnosis)a).getSortOrder();
            long bb = ((ChargeDiagnosis)b).getSortOrder();
            // Uses explicit comparisons because subtracting two longs and casting to int can
            // overflow and flip the sign. Equal sort orders compare as 0.
            return (aa < bb) ? -1 : ((aa == bb) ? 0 : 1);
        }
    };
}
