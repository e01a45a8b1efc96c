/*
 * Builds an in-memory fixture of one submitted ChargeTransaction for patient 1234, holding two
 * charges and two diagnoses, and places the same objects into three pairs of lists. The build runs
 * once per instance, guarded by chargeList being null; main does nothing when run.
 */
package com.peltero.repositorytesters;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;

public class ChargeTester {
    public static void main(String[] args) {
    }
    
    /**
     * Each pair, such as chargeList and chargeIdList, is filled with the same objects.
     */
    ChargeDiagnosisList chargeDiagnosisIdList = null;
    ChargeDiagnosisList chargeDiagnosisList = null;
    ChargeTransactionList chargeTransactionList = null;
    ChargeTransactionList chargeTransactionIdList = null;
    ChargeList chargeIdList = null;
    ChargeList chargeList = null;
    
    /**
     * Synchronized so that concurrent calls on one instance build the lists only once; the null
     * check alone would let two callers both enter.
     */
    private synchronized void setupCannedCKLists() throws PelteRoException {
        if (chargeList == null) {
            // Fixed ids: one patient, one transaction, charges 776655 and 776656, and diagnoses
            // 665544 and 665545.
            int patid = 1234;
            int	tranid = 887766;
            int charge1id = 776655;
            int charge2id = 776656;
            int diag1id = 665544;
            int diag2id = 665545;
            chargeList = new ChargeList();
            chargeIdList = new ChargeList();
            chargeDiagnosisList = new ChargeDiagnosisList();
            chargeDiagnosisIdList = new ChargeDiagnosisList();
            chargeTransactionList = new ChargeTransactionList();
            chargeTransactionIdList = new ChargeTransactionList();
            Charge c = new Charge();
            Charge c2 = new Charge();
            ChargeNomenclature cn = new ChargeNomenclature();
            ChargeNomenclature cn2 = new ChargeNomenclature();
            cn.setCode("nomCode1");
            cn.setDescription("nomDesc1");
            cn2.setCode("nomCode2");
            cn2.setDescription("nomDesc2");
            
            c.setObjectId(charge1id);
            c.setPatientId(patid);
            c.setChargeDetail(cn);
            c.setQuantity(1L);
            
            c2.setObjectId(charge2id);
            c2.setPatientId(patid);
            c2.setChargeDetail(cn2);
            c2.setQuantity(2L);
            
            ChargeDiagnosis cd = new ChargeDiagnosis();
            ChargeDiagnosis cd2 = new ChargeDiagnosis();
            
            cd.setObjectId(diag1id);
            cd.setPatientId(patid);
            cd.setDescription("diagDesc1");
            // Sort orders run opposite to insertion order: cd is added first with order 2, and cd2
            // second with order 1.
            cd.setSortOrder(2L);
            
            cd2.setObjectId(diag2id);
            cd2.setPatientId(patid);
            // This description is far longer than the others, giving the fixture one long text
            // value.
            cd2.setDescription("diagDesc2: now this is a much, much longer description, just to make sure everything is getting back and forth AOK");
            cd2.setSortOrder(1L);
            
            ChargeTransaction ct = new ChargeTransaction();
            
            ct.setObjectId(tranid);
            ct.setStatus(ChargeTransaction.STATUS_SUBMITTED);
            
            // Charges and diagnoses are attached to the transaction before the lists are filled.
            ct.addCharge(c);
            ct.addCharge(c2);
            
            ct.addDiagnosis(cd);
            ct.addDiagnosis(cd2);
            
            chargeList.add(c);
            chargeList.add(c2);
            chargeIdList.add(c);
            chargeIdList.add(c2);
            
            chargeDiagnosisList.add(cd);
            chargeDiagnosisList.add(cd2);
            chargeDiagnosisIdList.add(cd);
            chargeDiagnosisIdList.add(cd2);
            
            chargeTransactionList.add(ct);
            chargeTransactionIdList.add(ct);
        }
    }
}
