/*
 * Writes a plain-text report for a billing batch and delivers batch files by copying them into a
 * "batches" config directory. initialize must run before routeFile, because it creates that
 * directory and the FileCopyTransport that routeFile uses. createFile names each batch file after
 * the batch's sync id and attaches the batch's router, which routeFile later reads to choose a
 * subdirectory named after the router. writeBatchReport walks the transactions from getSortedList
 * and prints demographic, provider, service-site, diagnosis and charge sections for each one,
 * numbering diagnoses so that charge rows can link back to them.
 */
package com.peltero.billing;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.ChargeTransactionHeaderValueList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Personnel;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.StringFormatter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An example implementation of a billing interface.
 */
public class DefaultBillingInterface extends BillingInterface{

    /**
     * Set only by initialize; routeFile depends on it being set first.
     */
    private FileCopyTransport transport;

    public void initialize() throws PelteRoException {
        super.initialize();
        // mkdirs makes sure the transport's base directory exists, and it does nothing harmful
        // when the directory is already there.
        File dir = new ConfigFile("batches");
        dir.mkdirs();
        transport = new FileCopyTransport(dir);
    }

    public void routeFile(BillingFile file) throws IOException, PelteRoException {
        BillingRouter router = file.getBillingRouter();
        
        if (null == router)
        {
            //  Without a router the file goes straight into the batches directory.
            transport.sendFile(file.getFile());
        }
        else
        {
            // Only the router name is used, as a relative path that FileCopyTransport resolves
            // under the batches directory; e.g. router "Michigan" sends batch_12.txt to
            // batches/Michigan/batch_12.txt.
            File subDir = new File(router.getName() + File.separator);
            transport.sendFile(file.getFile(), subDir);
        }
    }

    public BillingFile createFile(File workDir, BillingBatch batch) throws IOException, PelteRoException {
        // The name comes from the sync id, not the batch id; e.g. sync id 42 gives
        // workDir/batch_42.txt. The router travels with the file so routeFile can pick the
        // subdirectory without the batch.
        return new BillingFile(new File(workDir, "batch_" + batch.getSyncId() + ".txt"), batch.getBillingRouter());
    }

    /**
     * Returns the transactions in the order toArrayList gives them, with no sorting here; the
     * report prints them in this order.
     */
    public List getSortedList(ChargeTransactionList ctl) {
	return ctl.toArrayList();
    }


    /**
     * Supplies extra demographic lines for the report; none by default.
     */
    public Iterator getExtraDemographics(Account acct)
    {
        // writeBatchReport accepts null here and then leaves blank the left column of the
        // admission and discharge lines.
        return null;
    }

    
    /**
     * Each transaction becomes one block that ends in a dashed rule, laid out in fixed-width
     * columns through StringFormatter.padToString with the widths given here. The writer is closed
     * at the end, so the caller must not write to it afterwards.
     */
    public void writeBatchReport(Writer writer, BillingBatch billingBatch) throws IOException, PelteRoException 
    {

	String newline = System.getProperty("line.separator");
	
        // A batch without a name gets no title line, only the blank lines below.
        if (null != billingBatch.getName())        
        {
            writer.write(billingBatch.getName() + newline);
        }
        writer.write(newline + newline);
        
        writer.write("Billing Area: " + billingBatch.getDepartment().getName());
        writer.write(newline + newline + newline);


        ChargeTransactionList chargeTransactionList = billingBatch.getChargeTransactionList();
        List sortedList = getSortedList(chargeTransactionList);
        
        ChargeTransaction chargeTransaction = new ChargeTransaction();
        Patient patient = new Patient();
        Account account = new Account();
        
        Iterator it = sortedList.iterator();
        while (it.hasNext()) 
        {
            
            chargeTransaction = (ChargeTransaction) it.next();
            
            patient = chargeTransaction.getPatient();
            account = chargeTransaction.getAccount();


            writer.write(StringFormatter.padToString("Account #: ",15));
            // Missing values print as empty padded fields instead of the word null.
            writer.write(StringFormatter.padToString(handleNullValue(account.getFinancialNumber()), 30));
            writer.write(StringFormatter.padToString("Medical Record #: ",20));
            writer.write(StringFormatter.padToString(handleNullValue(patient.getMedicalRecordNumber()), 20));
            writer.write(newline);

            String patientName = patient.getLastName() + "," + handleNullValue(patient.getFirstName()) +  " " + handleNullValue(patient.getMiddleName());
            writer.write(StringFormatter.padToString(patientName, 45));
            writer.write(StringFormatter.padToString("Patient Sex: ",20));
            writer.write(StringFormatter.padToString(handleNullValue(patient.getGender()), 20));
            writer.write(newline);

            String birthDateString = "";
            if (patient.getBirthDate() != null)
            {
                birthDateString = patient.getBirthDate().toDateSlashString();
            }

            writer.write(StringFormatter.padToString(account.getLocation(), 45));
            writer.write(StringFormatter.padToString("Patient DOB: ",20));
            writer.write(StringFormatter.padToString(birthDateString, 20));
            writer.write(newline);
            
            // Fetched once per transaction and read at most twice: the first string goes beside
            // the admission date and the second beside the discharge date. Any further strings are
            // ignored, and a null or empty iterator leaves both blank.
            Iterator extraDemography = getExtraDemographics(account);
            String arriveDateString = "";
            String extraInfoAdn = "";
            if (account.getArriveDate() != null)
            {
                arriveDateString = account.getArriveDate().toDateSlashString();
            }
            if (extraDemography != null && extraDemography.hasNext())
            {
               extraInfoAdn = (String)extraDemography.next(); 
            }
            writer.write(StringFormatter.padToString(extraInfoAdn, 45));
            writer.write(StringFormatter.padToString("Admission Date: ",20));
            writer.write(StringFormatter.padToString(arriveDateString, 20));
            writer.write(newline);

            String dischargeDateString = "";
            String extraInfoDsc = "";
            if (account.getDischargeDate() != null)
            {
                dischargeDateString = account.getDischargeDate().toDateSlashString();
            }
            if (extraDemography != null && extraDemography.hasNext())
            {
               extraInfoDsc = (String)extraDemography.next(); 
               
            }
            writer.write(StringFormatter.padToString(extraInfoDsc, 45));
            writer.write(StringFormatter.padToString("Discharge Date: ",20));
            writer.write(StringFormatter.padToString(dischargeDateString, 20));
            writer.write(newline);    

            
            writer.write(newline);    
            writer.write(newline);

            // The billing provider is printed under the label "Treating Provider", as "Last,
            // First", or as N/A when the transaction has none.
            Personnel bp = chargeTransaction.getBillingProvider();
            String billingProvider;
            if (null != bp)
            {
                billingProvider = bp.getLastName() + ", " + bp.getFirstName();            
            }
            else
            {
                billingProvider = "N/A";
            }
            
            writer.write(StringFormatter.padToString("Treating Provider: ", 25));
            writer.write(billingProvider);
            writer.write(newline);    

            // Unlike the billing provider, the referring provider is printed with getFullName.
            Personnel rp = chargeTransaction.getReferringProvider();
            String referringProvider;
            if (null != rp)
            {
                referringProvider = rp.getFullName();
            }
            else
            {
                referringProvider = "N/A";
            }
            
            writer.write(StringFormatter.padToString("Referring Provider: ", 25));
            writer.write(referringProvider);
            writer.write(newline);

            // Stays "N/A" unless a header value with field id 5 has text; only the first such value
            // is used.
            String serviceSite = "N/A";
            
            //  check to see if the charge transaction has a header for service site (field 5)
            ChargeTransactionHeaderValueList cthList = chargeTransaction.getChargeTransactionHeaderValueList();
            Iterator cthIterator = cthList.iterator();
            while (cthIterator.hasNext()) 
            {
                ChargeTransactionHeaderValue value = (ChargeTransactionHeaderValue) cthIterator.next();
                if (ChargeHeaderDefinition.CT_SERVICESITE == value.getFieldId() && null != value.getFieldValueText())
                {
                    serviceSite = value.getFieldValueText();
                    break;
                }
            }
            writer.write(StringFormatter.padToString("Service Site: ", 25));
            writer.write(serviceSite);
            writer.write(newline);
            writer.write(newline);
            writer.write(newline);
           
            writer.write(StringFormatter.padToString("Diagnosis", 25));
            writer.write("Diagnosis Description");
            writer.write(newline);

            
            ChargeDiagnosisList chargeDiagnosisList = chargeTransaction.getDiagnosisList();
        
            ChargeDiagnosis chargeDiagnosis = new ChargeDiagnosis();
            Map diagnosisMap = new HashMap();
            
            // Diagnoses are numbered from 1 in list order, and diagnosisMap records code to number
            // so that each charge row can cite those numbers in its Link column.
            int diagCount = 1;

            Iterator diagIt = chargeDiagnosisList.iterator();
            while (diagIt.hasNext()) 
            {
                
                chargeDiagnosis = (ChargeDiagnosis) diagIt.next();
            
                // A diagnosis without a code is printed as N/A and also stored in the map under
                // N/A.
                String diagCode = null != chargeDiagnosis.getCode() ? chargeDiagnosis.getCode()
                    : "N/A";
                writer.write(StringFormatter.padToString(new StringBuffer()
                    .append(diagCount).append(": ").append(diagCode).toString(), 25));
                writer.write(chargeDiagnosis.getDescription());
                writer.write(newline);

                // A repeated code overwrites its earlier entry, so links point to its last
                // position; e.g. codes A, B, A map A to 3 and B to 2.
                diagnosisMap.put(diagCode, new Integer(diagCount));
                diagCount++;
            }
            
            
            writer.write(newline);
            writer.write(newline);
            writer.write(StringFormatter.padToString("Procedure",11));
            writer.write(StringFormatter.padToString("Description", 35));
            writer.write(StringFormatter.padToString("Svc. Date", 12));
            writer.write(StringFormatter.padToString("Units", 6));
            writer.write(StringFormatter.padToString("Mod", 10));
            writer.write(StringFormatter.padToString("Link", 10));
            writer.write(newline);
            
            ChargeList chargeList = chargeTransaction.getChargeList();
            Charge charge = new Charge();
            // Created once per transaction and fixed to a two-digit month and day with a
            // four-digit year.
            SimpleDateFormat format = new SimpleDateFormat();
            format.applyPattern("MM/dd/yyyy");
            
                        
            Iterator it2 = chargeList.iterator();
            while (it2.hasNext()) 
            {
                
                charge = (Charge) it2.next();
                
                String svcDate = "";
                
                // Every charge row shows the transaction's service date, not a date of its own.
                svcDate = format.format(chargeTransaction.getServiceDate());
                
                String description = charge.getDescription();
                // Descriptions longer than 40 characters are cut to their first 40.
                if (description.length() > 40)
                {
                    description = description.substring(0, 40);                    
                }
                
                // b stays true until the first code is appended, so commas go only between codes;
                // e.g. codes "AA" and "BB" give "AA,BB".
                boolean b = true;
                
                String modList = "";
                
                ModifierNomenclatureList modifiers = charge.getModifierList();
                // A null or empty modifier list prints N/A in the Mod column.
                if (null == modifiers || 0 == modifiers.size())
                {
                    modList = "N/A";
                }            
                else 
                {
                    b = true;
                    Iterator it3 = charge.getModifierList().iterator();
                    while (it3.hasNext()) 
                    {
                        ModifierNomenclature modifier = (ModifierNomenclature) it3.next();

                        if (!b)
                        {
                            modList = modList + ",";
                        }
                        
                        modList = modList + modifier.getCode();
                        b = false;
                    }
                }

                writer.write(StringFormatter.padToString(charge.getCode(), 11));                
                writer.write(StringFormatter.padToString(description, 35));
                writer.write(StringFormatter.padToString(svcDate, 12));
                writer.write(StringFormatter.padToString(String.valueOf(charge.getQuantity()), 6));
                writer.write(StringFormatter.padToString(modList, 10));
               
                // Builds the Link column from the charge's own diagnoses in their order. A coded
                // diagnosis becomes its number from diagnosisMap, and an uncoded one becomes Free
                // Text instead of being looked up. E.g. a transaction listing A then B, with a
                // charge linked to B then A, gives "2,1". A null list leaves the column blank.
                ChargeDiagnosisList dxlist = charge.getDiagnosisList();
                String diagLinkString = "";
                if (null != dxlist)
                {
                    int diagcnt = 0;
                    Iterator dxIt = charge.getDiagnosisList().iterator();
                    while (dxIt.hasNext()) 
                    {
                        ChargeDiagnosis dx = (ChargeDiagnosis)dxIt.next();
                        // diagcnt serves only to put commas between entries, never before the
                        // first one.
                        if (0 != diagcnt)
                        {
                            diagLinkString = diagLinkString + ",";
                        }
                        if (null != dx.getCode())
                        {
                            Object linkNumber = diagnosisMap.get(dx.getCode());
                            diagLinkString = diagLinkString + linkNumber.toString();
                        }
                        else
                        {
                            diagLinkString = diagLinkString + "Free Text";
                        }
                        
                        diagcnt++;
                    }
                    
                }
                writer.write(StringFormatter.padToString(diagLinkString, 10)); // links to the diagnosis codes
                writer.write(newline);
                
            }

            writer.write(newline);
            writer.write("-----------------------------------------------------------------------------------------");
            writer.write(newline);
            writer.write(newline);
            
        }

        writer.close();
    }

    /**
     * Used for optional fields, because concatenating null would print the word null.
     */
    private String handleNullValue(Object object) 
    {
        if (object == null) 
        {
            return "";
        }
        
        return object.toString();
    }
}
