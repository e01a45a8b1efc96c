/*
 * Loads charge rows from CSV files named on the command line into repository tables, using one
 * database transaction per file. main first loads reference data into static lookups. It then
 * parses each file into Row objects, rejects any row whose ids fail preCheck, and hands each
 * accepted row to a Worker whose extractors insert the charge transaction, personnel, diagnosis,
 * charge, patient, account, patient property and header value records. Each extractor sets named
 * columns on its own DbRecord, which prepares one insert per table and adds a matching delete to
 * the transaction's undo list. A file's work is committed, and its undo SQL written out, only when
 * none of its rows was rejected.
 */
package com.peltero.loader;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PDiagnosisNomenclatureClient;
import com.peltero.persistencemodel.PModifierNomenclatureClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PServiceSiteClient;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PAccountHistoric;
import com.peltero.repositoryobjects.PAccountPropertyHistoric;
import com.peltero.repositoryobjects.PCharge;
import com.peltero.repositoryobjects.PChargeDiagnosis;
import com.peltero.repositoryobjects.PChargeTransaction;
import com.peltero.repositoryobjects.PChargeTransactionHeaderValue;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatientHistoric;
import com.peltero.repositoryobjects.PPatientPropertyHistoric;
import com.peltero.repositoryobjects.PPersonnelHistoric;
import com.peltero.utils.Configuration;
import com.peltero.utils.CsvParser;
import com.peltero.utils.Logic;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StopWatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Given a CSV charges file, load it.
 *
 */
public class ImportCharges {
    
    /**
     * Ids generated inside Worker.process. Each extractor's before step fills the ones it owns,
     * and other extractors read them in the extract step, so all of them are set before any record
     * of the row is written.
     */
    public static class PrivateRow {
        /**
         * Repository id of the charge transaction, set by ExtractTransaction.before and used as
         * SYNCPARENTID by most child records of the row.
         */
        long chargeTransactionId;
        long chargeId;
        /**
         * One generated repository id per entry of c_diagnosis_nomen_ids, in the same order;
         * ExtractCharge packs them into PACKEDDIAGNOSISIDS.
         */
        long [] diagnosisIds;
        long accountRepId;
        /**
         * Repository id of the patient record; ExtractPatientProperty uses it as SYNCPARENTID for
         * the property rows.
         */
        long patientRepId;
        
    }
    
    /**
     * One CSV line: main hands this class to CsvParser and casts each parsed row to it. Fields
     * prefixed a_ carry account and patient text. Most c_ fields carry ids, and preCheck checks
     * the provider, nomenclature and billing area ones.
     */
    public static class Row extends PrivateRow {
        public String a_account;

        public String a_first_name;

        public String a_last_name;

        public String a_ssn;

        public String a_med_rec;

        public String a_birth_date;

        public String a_sex;

        public String a_attending_name;

        public String a_referring_name;

        public String a_address1;

        public String a_address2;

        public String a_city;

        public String a_zip;

        public String a_state;

        public String a_referral_code;

        public String a_ins_plan;

        public String a_discharge_date;

        public String a_admit_date;

        public long c_charge_nomen_id;

        /**
         * Diagnosis nomenclature ids as text; each must parse as a long and exist in icdLookup. An
         * empty array passes preCheck and yields no diagnosis records.
         */
        public String [] c_diagnosis_nomen_ids;

        public long quantity;

        /**
         * Modifier ids as text, parsed and checked against modifierLookup in preCheck; an empty
         * array gives an empty packed modifier list.
         */
        public String [] c_modifier_nomen_ids;

        /**
         * Passed through nshDate into SERVICEDATE, and also stored as header value text under
         * field id 1.
         */
        public String event_date;

        public String submission_date;

        /**
         * Must already be in the personnel list loaded at startup, because preCheck tests it with
         * getNoBE; it supplies the transaction's SYNCUSERID, position and institution.
         */
        public long c_billing_prov_id;

        public String c_billing_prov_name;

        public long c_service_site_id;

        public String c_service_site_name;

        public long c_referring_prov_id;

        public String c_referring_prov_name;

        public long c_attending_prov_id;

        public String c_attending_prov_name;

        public long c_admitting_prov_id;

        public String c_admitting_prov_name;

        public long c_billing_area_id;

        public String c_billing_area_name;

        /**
         * Written as PATIENTID on the transaction and as SYNCID on the patient record.
         */
        public long patient_id;

        /**
         * Written as ACCOUNTID on the transaction and as SYNCID on the account record.
         */
        public long account_id;

    }
    
    /**
     * Writes one charge record per row, parented to the charge transaction, carrying the generated
     * diagnosis ids and the modifier list in packed form.
     */
    public static class ExtractCharge extends Extractor {
        public ExtractCharge(Transaction trans)
                throws IOException {
            super(trans, new PCharge());
        }

        void before(Row r) throws IOException, PelteRoException {
            r.chargeId = getUniqueId();
        }

        void extract(Row r) throws IOException, PelteRoException {
            syncFields(r.chargeId);
            syncParentId(r.chargeTransactionId);
            // cptLookup.get resolves by nomenclature id; preCheck has already rejected rows whose
            // id is absent, so nom is found here.
            ChargeNomenclature nom = (ChargeNomenclature) cptLookup
                    .get(r.c_charge_nomen_id);
            field("NOMENCLATUREID", nom.getId());
            // Joins code and description, e.g. code X with description Y gives "X: Y".
            field("DESCRIPTION", nom.getCode() + ": " + nom.getDescription());
            field("PACKEDDIAGNOSISIDS", r.diagnosisIds);
            field("QUANTITY", r.quantity);
            ModifierNomenclatureList modifierList =
                    new ModifierNomenclatureList();
            // Each modifier id string is parsed and resolved; preCheck has checked every one, so
            // no null is added to the list.
            for (int i = 0; i < r.c_modifier_nomen_ids.length; i++) {
                String modidStr = r.c_modifier_nomen_ids[i];
                ModifierNomenclature mod = (ModifierNomenclature) modifierLookup
                        .get(toLong(modidStr));
                modifierList.add(mod);
            }
            field("PACKEDMODIFIERIDS", modifierList.toPackedArray());
            // Executes the insert with the values just set and records its undo delete.
            eol();
        }

    }

    /**
     * Writes one diagnosis record per diagnosis id on the row, each a child of the charge
     * transaction.
     */
    public static class ExtractDiagnosis extends Extractor {

        public ExtractDiagnosis(Transaction trans)
                throws IOException {
            super(trans, new PChargeDiagnosis());
        }

        void before(Row r) throws IOException, PelteRoException {
            // Ids are reserved here rather than in extract so that ExtractCharge can pack them;
            // Worker runs every before step ahead of every extract step.
            r.diagnosisIds = new long [r.c_diagnosis_nomen_ids.length];
            for (int i = 0; i < r.c_diagnosis_nomen_ids.length; i++) {
                r.diagnosisIds[i] = getUniqueId();
            }

        }

        void extract(Row r) throws IOException, PelteRoException {
            // The same DbRecord is reused for each diagnosis, and each eol inserts one row with
            // the values current at that moment.
            for (int i = 0; i < r.c_diagnosis_nomen_ids.length; i++) {
                syncFields(r.diagnosisIds[i]);
                syncParentId(r.chargeTransactionId);
                String icdid = r.c_diagnosis_nomen_ids[i];
                DiagnosisNomenclature nom = (DiagnosisNomenclature) icdLookup
                        .get(toLong(icdid));
                field("NOMENCLATUREID", nom.getId());
                field("DESCRIPTION", nom.getCode() + ": "
                        + nom.getDescription());
                // SORTORDER is 1-based and follows the order of ids in the CSV, so the first
                // diagnosis gets 1 and the third gets 3.
                field("SORTORDER", i + 1);
                eol();
            }

        }

    }

    /**
     * Writes one patient snapshot per row under a newly generated repository id.
     */
    public static class ExtractPatient extends Extractor {

        public ExtractPatient(Transaction trans) throws IOException {
            super(trans, new PPatientHistoric());
        }

        void before(Row r) throws IOException, PelteRoException {
            r.patientRepId = getUniqueId();
        }

        void extract(Row r) throws IOException, PelteRoException {
            syncFields(r.patientRepId);
            // Replaces the SYNCID value that syncFields just set, because DbRecord reuses a field
            // by name; the generated id stays in SYNCREPOSITORYID.
            field("SYNCID", r.patient_id);
            syncParentId(r.chargeTransactionId);
            field("FIRSTNAME", r.a_first_name);
            field("LASTNAME", r.a_last_name);
            field("SOCIALSECURITYNUMBER", r.a_ssn);
            field("MEDICALRECORDNUMBER", r.a_med_rec);
            field("GENDER", r.a_sex);
            // nshDate returns its input, so the birth date text is stored as read.
            field("BIRTHDATE", nshDate(r.a_birth_date));
            eol();
        }

    }

    public static class ExtractAccount extends Extractor {
        public ExtractAccount(Transaction trans)
                throws IOException {
            super(trans, new PAccountHistoric());
        }

        void before(Row r) throws IOException, PelteRoException {
            r.accountRepId = getUniqueId();
        }

        void extract(Row r) throws IOException, PelteRoException {
            syncFields(r.accountRepId);
            // As in ExtractPatient, this replaces the SYNCID from syncFields with the row's
            // account id while SYNCREPOSITORYID keeps the generated id.
            field("SYNCID", r.account_id);
            syncParentId(r.chargeTransactionId);
            field("FINANCIALNUMBER", r.a_account);
            field("DISCHARGEDATE", nshDate(r.a_discharge_date));
            field("ARRIVEDATE", nshDate(r.a_admit_date));
            field("REFERRALCODE", r.a_referral_code);
            field("FINANCIALCLASSNAME", r.a_ins_plan);
            // With a null first name, fullName yields only the given name text, so the whole
            // attending name column is stored as read.
            fullName("ATTENDINGPHYSICIAN", null, r.a_attending_name);
            fullName("REFERRINGPHYSICIAN", null, r.a_referring_name);
            eol();
        }

    }

    public static class ExtractAccountProperty extends Extractor {
        public ExtractAccountProperty(Transaction trans)
                throws IOException {
            super(trans, new PAccountPropertyHistoric());
        }

        void before(Row r) throws IOException, PelteRoException {
            // nothing needed here.
        }

        void property(Row r, long syncid, String name, String value) throws PelteRoException {
            field("SYNCID", syncid);
            field("SYNCPARENTID", r.account_id);
            field("NAME", name);
            field("VALUE", value);
            eol();
        }
        
        void extract(Row r) throws IOException, PelteRoException {
        }
        

    }

    /**
     * Writes six name/value property rows per patient, each under a fresh repository id, with a
     * fixed SYNCID per property kind and the patient record's repository id as parent.
     */
    public static class ExtractPatientProperty extends Extractor {
        /**
         * Property SYNCIDs are offsets from this base, e.g. BIRTHDATE is 1000 + 1 = 1001 and
         * HOMEZIP is 1000 + 6 = 1006, so each kind has the same SYNCID for every patient.
         */
        private static final long PROP_BASE = 1000;

        private static final long BIRTHDATE = PROP_BASE + 1;

        private static final long HOMESTREET = PROP_BASE + 2;

        private static final long HOMESTREET2 = PROP_BASE + 3;

        private static final long HOMECITY = PROP_BASE + 4;

        private static final long HOMESTATE = PROP_BASE + 5;

        private static final long HOMEZIP = PROP_BASE + 6;

        public ExtractPatientProperty(Transaction trans)
                throws IOException {
            super(trans, new PPatientPropertyHistoric());
        }

        void property(Row r, long syncid, String name, String value) throws PelteRoException {
            // syncFields sets SYNCID to the generated id first, and the next line replaces it with
            // the property kind id.
            syncFields(getUniqueId());
            field("SYNCID", syncid);
            field("SYNCPARENTID", r.patientRepId);
            field("NAME", name);
            field("VALUE", value);
            eol();
        }
        
        void before(Row r) throws IOException, PelteRoException {
            // nothing needed here.
        }

        void extract(Row r) throws IOException, PelteRoException {
            property(r, BIRTHDATE, "BIRTHDATE", r.a_birth_date);
            property(r, HOMESTREET, "STREET1", r.a_address1);
            property(r, HOMESTREET2, "STREET2", r.a_address2);
            property(r, HOMECITY, "CITY", r.a_city);
            property(r, HOMESTATE, "STATE", r.a_state);
            property(r, HOMEZIP, "ZIP", r.a_zip);
        }

    }

    /**
     * Writes eight header value rows per charge transaction, each pairing a fixed field id with a
     * value id and a display text taken from the row.
     */
    static class ExtractHeaderValue extends Extractor {

        public ExtractHeaderValue(Transaction trans)
                throws IOException {
            super(trans, new PChargeTransactionHeaderValue());
        }

        void before(Row r) throws IOException, PelteRoException {

        }

        void headerValue(Row r, long fieldId, long fieldValueId, String text)
                throws IOException, PelteRoException {
            // Each header value gets its own generated id, used by syncFields as both repository
            // id and SYNCID.
            long syncid = getUniqueId();
            syncFields(syncid);
            field("SYNCPARENTID", r.chargeTransactionId);
            field("FIELDID", fieldId);
            field("FIELDVALUEID", fieldValueId);
            field("FIELDVALUETEXT", text);
            eol();

        }

        void extract(Row r) throws IOException, PelteRoException {
            // Field ids 4 and 1 carry plain text (account number and event date) with value id 0;
            // the others pair a provider, billing area or service site id with its name.
            headerValue(r, 4L, 0, r.a_account);
            headerValue(r, 7L,
                    r.c_admitting_prov_id, r.c_admitting_prov_name);
            headerValue(r, 3L,
                    r.c_referring_prov_id, r.c_referring_prov_name);
            headerValue(r, 6L,
                    r.c_attending_prov_id, r.c_attending_prov_name);
            headerValue(r, 2L,
                    r.c_billing_prov_id, r.c_billing_prov_name);
            headerValue(r, 1L, 0, r.event_date);
            headerValue(r, 8L, r.c_billing_area_id,
                    r.c_billing_area_name);
            headerValue(r, 5L,
                    r.c_service_site_id, r.c_service_site_name);
        }

    }

    /**
     * Writes a personnel snapshot for each of the four provider roles on a row, copying name and
     * identifiers from userLookup.
     */
    public static class ExtractPersonnel extends Extractor {

        public ExtractPersonnel(Transaction trans)
                throws IOException {
            super(trans, new PPersonnelHistoric());
        }

        void before(Row r) throws IOException, PelteRoException {

        }

        /**
         * typeid marks the role and matches the field id used for the same provider in
         * ExtractHeaderValue: 3 referring, 2 billing, 6 attending, 7 admitting.
         */
        void personnel(Row r, long typeid, long userid) throws IOException, PelteRoException {
            long syncid = getUniqueId();
            syncFields(syncid);
            // Replaces the generated SYNCID from syncFields with the role type id, since DbRecord
            // reuses the same named field.
            field("SYNCID", typeid);
            // userLookup.get may fetch the person from the backend; preCheck has already confirmed
            // that each of the four ids resolves, so p is found.
            Personnel p = (Personnel) userLookup.get(userid);
            field("SYNCPARENTID", r.chargeTransactionId);
            field("PERSONNELID", userid);
            field("TYPEID", typeid);
            field("FIRSTNAME", p.getFirstName());
            field("LASTNAME", p.getLastName());
            field("FULLNAME", p.getFullName());
            field("UPIN", p.getUPIN());
            field("USERNUMBER", p.getUserNumber());
            field("ATTENDINGID", p.getAttendingId());
            field("HOSPITALIDENTIFIER", p.getHospitalIdentifier());
            eol();
        }

        void extract(Row r) throws IOException, PelteRoException {
            personnel(r, 3L, r.c_referring_prov_id);
            personnel(r, 2L, r.c_billing_prov_id);
            personnel(r, 6L, r.c_attending_prov_id);
            personnel(r, 7L, r.c_admitting_prov_id);

        }
    }

    /**
     * Writes the parent charge transaction row whose generated id the row's other records refer
     * to.
     */
    public static class ExtractTransaction extends Extractor {

        ExtractTransaction(Transaction trans)
                throws IOException {
            super(trans, new PChargeTransaction());
        }

        void before(Row r) throws PelteRoException, IOException {
            // Child records read this id as SYNCPARENTID, so it must exist before any extract
            // runs; Worker guarantees that by running every before step first.
            r.chargeTransactionId = getUniqueId();
        }

        void extract(Row r) throws PelteRoException, IOException {
            syncFields(r.chargeTransactionId);
            // The billing provider was confirmed by preCheck, so the cast object is present.
            PKPersonnel user = (PKPersonnel) userLookup
                    .get(r.c_billing_prov_id);
            field("SYNCUSERID", user.getId());
            field("POSITIONID", user.getPositionId());
            field("INSTITUTIONID", user.getInstitutionId());
            field("SERVICEDATE", nshDate(r.event_date));
            field("SUBMISSIONDATE", r.submission_date);
            // Resolved by id; preCheck rejected unknown billing area ids, so getId is called on a
            // found object.
            field("BILLINGAREAID", billingAreaLookup
                    .get(r.c_billing_area_id).getId());
            field("STATUS", 3L);
            field("ACCOUNTID", r.account_id);
            field("PATIENTID", r.patient_id);

            eol();
        }

    }

    /**
     * Base for the per-table writers: before reserves ids on the Row, and extract sets columns and
     * calls eol once per inserted row. Each instance owns one DbRecord, so a Worker holds one
     * prepared insert per table for the file it serves.
     */
    public static abstract class Extractor {

        int fieldCount;

        Transaction trans;

        PKPersistentObject repository;

        DbRecord record;

        /**
         * The repository object supplies the table definition and id generation; it must be a
         * PKPersistentObjectBase or the cast throws ClassCastException.
         */
        public Extractor(Transaction trans,
                PKPersistentObject repository)
                throws IOException {
            this.trans = trans;
            this.repository = repository;
            record = new DbRecord((PKPersistentObjectBase) repository, trans);
        }

        void field(String name, String v) throws PelteRoException {
            record.field(name, v);
        }

        void field(String name, long v) throws PelteRoException {
            record.field(name, v);
        }

        void field(String name, java.sql.Date d) throws PelteRoException {
            record.field(name, d);
        }

        void field(String name, Timestamp t) throws PelteRoException {
            record.field(name, t);
        }

        void eol() throws PelteRoException {
            record.eol();
        }

        void commit() throws PelteRoException {
            record.commit();
        }

        /**
         * An id array is stored as the text PKUtils.getCommaSeparatedList builds, in a string
         * column.
         */
        void field(String name, long [] v) throws PelteRoException {
            String s = PKUtils.getCommaSeparatedList(v);
            field(name, s);
        }

        /**
         * Gives a record its repository id and SYNCID (both syncId), a deleted flag of 0 and
         * version 1. SYNCREPOSITORYID must be set for DbRecord.eol to build the undo delete.
         */
        void syncFields(long syncId)
                throws PelteRoException {
            field("SYNCREPOSITORYID", syncId);
            field("SYNCID", syncId);
            field("SYNCDELETED", 0);
            field("SYNCVERSION", 1);
        }

        void syncParentId(long chargeTransactionId)
                throws PelteRoException {
            field("SYNCPARENTID", chargeTransactionId);
        }

        void fullName(String fieldName, String first, String last)
                throws PelteRoException {
            String name = fullName(first, last);
            field(fieldName, name);
        }

        /**
         * Builds "last, first" and drops the separator when either part is null or empty, e.g.
         * last B and first A give "B, A", last only gives "B", and neither gives an empty string.
         */
        String fullName(String first, String last) {
            StringBuffer buf = new StringBuffer();
            if (last != null && last.length() > 0) {
                buf.append(last);
            }
            if (first != null && first.length() > 0) {
                if (buf.length() > 0) {
                    buf.append(", ");
                }
                buf.append(first);
            }
            return buf.toString();

        }

        /**
         * Ids are drawn through the repository object using the loader's transaction.
         */
        long getUniqueId() throws PelteRoException {
            return ((PKPersistentObjectBase) repository).getUniqueId(trans);

        }

        abstract void before(Row r) throws IOException, PelteRoException;

        abstract void extract(Row r) throws IOException, PelteRoException;

    }

    /**
     * One named column of a DbRecord holding its current value; index is the JDBC parameter
     * position, fixed when the field is first created.
     */
    public static abstract class DbField {

        String name;

        int index; // db field numbers are 1-based!!!!

        public DbField(String name) {
            this.name = name;
        }

        abstract void bind(PreparedStatement stmt)
                throws java.sql.SQLException;

        /**
         * Among these field types only DbFieldLong overrides this; DbRecord.eol uses it to put
         * SYNCREPOSITORYID into the undo SQL, so that column must be set as a long.
         */
        String stringValue() {
            return null;
        }

    }

    public static class DbFieldString extends DbField {

        String value;

        public DbFieldString(String name) {
            super(name);
        }

        void bind(PreparedStatement stmt) throws java.sql.SQLException {
            stmt.setString(index, value);
        }
    }

    public static class DbFieldLong extends DbField {
        long value;

        public DbFieldLong(String name) {
            super(name);
        }

        void bind(PreparedStatement stmt) throws java.sql.SQLException {
            stmt.setLong(index, value);
        }

        String stringValue() {
            return String.valueOf(value);
        }

    }

    public static class DbFieldDate extends DbField {
        java.sql.Date value;

        public DbFieldDate(String name) {
            super(name);
        }

        void bind(PreparedStatement stmt) throws java.sql.SQLException {
            stmt.setDate(index, value);
        }

    }

    public static class DbFieldTimestamp extends DbField {
        Timestamp value;

        public DbFieldTimestamp(String name) {
            super(name);
        }

        void bind(PreparedStatement stmt) throws java.sql.SQLException {
            stmt.setTimestamp(index, value);
        }

    }

    /**
     * Collects named column values for one table and inserts them as a row on each eol. The first
     * time each name is set fixes the column list and its order. Values stay between rows, so a
     * column not set again keeps its previous value.
     */
    public static class DbRecord extends Record {

        PKPersistentObjectBase repository;

        MyTransaction trans;

        PreparedStatement stmt;

        /**
         * Finds a field by name, so repeated sets update the same column.
         */
        HashMap dbFieldMap = new HashMap();

        /**
         * Holds fields in creation order, which is also the order of the column names and the
         * parameter positions.
         */
        ArrayList dbFieldArray = new ArrayList();

        public DbRecord(PKPersistentObjectBase repository, Transaction trans) {
            this.trans = (MyTransaction) trans;
            this.repository = repository;
        }

        private DbField getField(String name) {
            return (DbField) dbFieldMap.get(name);
        }

        private DbField createField(DbField field) {
            // The index is the position after the existing fields, e.g. the first field created
            // gets 1 and the third gets 3, matching the placeholder order built later.
            field.index = dbFieldArray.size() + 1; // 1-based
            dbFieldArray.add(field);
            dbFieldMap.put(field.name, field);
            return field;
        }

        void field(String name, String v) throws PelteRoException {
            // The cast means a name must always be set with the same value type, or a
            // ClassCastException results.
            DbFieldString field = (DbFieldString) getField(name);
            if (field == null) {
                field = (DbFieldString) createField(new DbFieldString(name));
            }
            field.value = v;
        }

        void field(String name, long v) throws PelteRoException {
            DbFieldLong field = (DbFieldLong) getField(name);
            if (field == null) {
                field = (DbFieldLong) createField(new DbFieldLong(name));
            }
            field.value = v;
        }

        void field(String name, java.sql.Date v) throws PelteRoException {
            DbFieldDate field = (DbFieldDate) getField(name);
            if (field == null) {
                field = (DbFieldDate) createField(new DbFieldDate(name));
            }
            field.value = v;
        }

        void field(String name, Timestamp t) throws PelteRoException {
            DbFieldTimestamp field = (DbFieldTimestamp) getField(name);
            if (field == null) {
                field = (DbFieldTimestamp) createField(new DbFieldTimestamp(
                        name));
            }
            field.value = t;
        }

        /**
         * One "?" per column in field order, joined with ",", e.g. three fields give "?,?,?".
         */
        String getFieldPlaceHolders() throws PelteRoException {
            ArrayList array = new ArrayList();
            for (Iterator iter = dbFieldArray.iterator(); iter.hasNext();) {
                iter.next();
                array.add("?");
            }
            return PKUtils.implode(array, ",");
        }

        String getFieldNames() throws PelteRoException {
            ArrayList array = new ArrayList();
            for (Iterator iter = dbFieldArray.iterator(); iter.hasNext();) {
                DbField field = (DbField) iter.next();
                array.add(field.name);
            }
            return PKUtils.implode(array, ",");
        }

        PreparedStatement createStatement() throws SQLException,
                PelteRoException {
            // Built from the fields known at the first eol, e.g. fields A and B on table T give
            // "insert into T(A,B) values (?,?)".
            String sql = "insert into " + repository.getDefinition().getName()
                    + "(" + getFieldNames() + ") values (" + getFieldPlaceHolders() + ")";
            return trans.getConnection().prepareStatement(sql);
        }

        void eol() throws PelteRoException {            
            try {
                // The statement is prepared once, on the first row, and then reused. Every column
                // must therefore be set before the first eol, because a name added later has no
                // placeholder.
                if (stmt == null) {
                    stmt = createStatement();
                }
                // Parameters are cleared and then bound from every field, so each row writes all
                // columns with their current values.
                stmt.clearParameters();
                int len = dbFieldArray.size();
                DbField syncId = null;
                for (int i = 0; i < len; i++) {
                    DbField field = (DbField) dbFieldArray.get(i);
                    // Finds the repository id column, matched without regard to case, for the undo
                    // statement.
                    if (field.name.equalsIgnoreCase("SYNCREPOSITORYID")) {
                        syncId = field;
                    }
                    field.bind(stmt);
                }
                stmt.executeUpdate();
                // Each successful insert adds a delete by repository id to the undo list, e.g.
                // repository id 42 in table T gives "delete from T where syncrepositoryid = 42".
                trans.updateUndo("delete from " + repository.getDefinition().getName() + 
                        " where syncrepositoryid = " +
                        syncId.stringValue());
            } catch (SQLException e) {
                throw new PelteRoException(e);
            }
        }

        /**
         * Does nothing; rows become permanent when main ends the transaction.
         */
        void commit() throws PelteRoException {
        }
    }

    public abstract static class Record {
        abstract void field(String name, String v) throws PelteRoException;

        abstract void field(String name, long v) throws PelteRoException;

        abstract void eol() throws PelteRoException;

        abstract void commit() throws PelteRoException;
    }

    /**
     * Transaction that also keeps the SQL needed to reverse its inserts.
     */
    static class MyTransaction extends Transaction {

        LinkedList undoList = new LinkedList();

        public MyTransaction() throws IOException {
            super();
        }

        public void updateUndo(String sql) {
            // The newest statement goes first, so the written log deletes rows in the reverse
            // order of their insertion.
            undoList.addFirst(sql);
        }

        /**
         * Writes every stored statement followed by ";" and a newline, replacing any existing file
         * of that name.
         */
        public void writeUndoLog(File undoFile) throws IOException {
            Writer writer = new FileWriter(undoFile);
            for (Iterator iter = undoList.iterator(); iter.hasNext();) {
                String sql = (String) iter.next();
                writer.write(sql + ";\n");
            }
            writer.close();

        }

    }

    /**
     * Caches every object of one reference type, reachable by id through the list and by name
     * through a map keyed by getName.
     */
    static abstract class IdLookup {

        PKList list = null;

        HashMap map = new HashMap();

        String className;

        /**
         * Loads the list through retrieveList, which subclasses may override, and then indexes it
         * by getName; both run during construction, before any subclass fields are set up. A
         * second object with the same name fails Logic.assertTrue.
         */
        IdLookup(PClient client) throws PelteRoException {

            System.out.println("Loading "
                    + client.generatePKSyncObject().getClass());
            retrieveList(client);
            className = list.getAllowedClassName();
            // Keeps only the part after the last dot, used in rejection and lookup messages.
            className = className.substring(className.lastIndexOf('.') + 1);
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                PKSyncObject obj = (PKSyncObject) iter.next();
                Object old = map.put(getName(obj), obj);
                Logic.assertTrue(old == null);
            }
        }

        void retrieveList(PClient client) throws PelteRoException {
            list = client.getAll();

        }

        /**
         * Resolves by id in the list, not the map, so objects appended to the list later are found
         * here but not by name.
         */
        PKSyncObject get(long id) throws PelteRoException {
            return list.getObjectById(id);
        }

        abstract String getName(PKSyncObject obj);

        long lookupId(String name) throws PelteRoException {
            PKSyncObject obj = (PKSyncObject) map.get(name);

            Logic.assertTrue(obj != null, "id lookup: can't find " + className
                    + "(" + name + ")");

            return obj.getId();
        }

        PKSyncObject lookupObject(String name)
                throws PelteRoException {
            PKSyncObject obj = (PKSyncObject) map.get(name);

            Logic.assertTrue(obj != null, "obj lookup: can't find " + className
                    + "(" + name + ")");

            return obj;
        }

        Collection values() {
            return map.values();
        }

        boolean contains(String name) {
            return map.get(name) != null;
        }

        boolean contains(String[] names) {
            for (int i = 0; i < names.length; i++) {
                if (!contains(names[i])) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Prints a rejection with file name, line number and id, and returns false when get finds
         * nothing. A subclass override of get applies, so UserLookup may consult the backend
         * first.
         */
        boolean checkId(long id, File file, int lineNumber)
                throws PelteRoException {
            String msg = className + " not found: ";
            if (get(id) == null) {
                System.out.println("Rejected " + file.getName() + "("
                        + lineNumber + "), " + msg + id);
                return false;
            }
            return true;
        }
        
        boolean checkId(long id, File file, int lineNumber, String msg)
                throws PelteRoException {
            // A null msg falls back to the default "<type> not found: " text.
            if (msg == null) {
                msg = className + " not found: ";
            } 
            if (get(id) == null) {
                System.out.println("Rejected " + file.getName() + "("
                        + lineNumber + "), " + msg + id);
                return false;
            }
            return true;
        }
        
        /**
         * Stops at the first unknown id, and an empty array passes. A non-numeric id throws
         * NumberFormatException instead of returning false.
         */
        boolean checkId(String [] ids, File file, int lineNumber) throws PelteRoException {
            for (int i = 0; i < ids.length; i++) {
                long id = toLong(ids[i]);
                if (!checkId(id, file, lineNumber)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Personnel lookup that signs in at load time and, when asked by id, falls back to the backend
     * for people missing from the loaded list.
     */
    static class UserLookup extends IdLookup {

        /**
         * Assigned from retrieveList during the superclass constructor. Because the field has no
         * initializer, Java leaves that value in place when this class's own field setup runs
         * afterwards.
         */
        Session session;

        UserLookup() throws PelteRoException {
            super(new PPKPersonnelClient());
        }

        /**
         * Ignores the client passed in and reads all personnel through the access layer, using a
         * fresh login session.
         */
        void retrieveList(PClient client) throws PelteRoException {
            this.session = login(); // if we don't have a session for this lookup, we're hosed!
            PKPersonnelAccess access = Accessors.getInstance()
                    .getPKPersonnelAccess(session);
            list = access.findPKPersonnelAll(session.getLog().getStack());
        }

        /**
         * Checks the loaded list only, without the backend fallback of get; preCheck uses it, so
         * the billing provider must already be known.
         */
        PKSyncObject getNoBE(long id) throws PelteRoException {
            PKSyncObject obj = super.get(id);
            if (obj == null) {
                System.out.println("Rejected, no billing provider id found");
            }
            return obj;
        }

        /**
         * A miss asks the backend for exactly this id. A single match is appended to the cached
         * list that super.get searches, and any other result count leaves obj null.
         */
        PKSyncObject get(long id) throws PelteRoException {
            PKPersonnel obj = (PKPersonnel) super.get(id);
            if (obj == null) {
                // try to go to the BE to find this guy
                PersonnelList plist = new PersonnelList();
                plist.add(new PKPersonnel(id));
                BEData be = BERepository.getInstance().createBEData(session);
                plist = ((Backend) be).getPersonnelList(session.getUser(),
                        plist, session.getLog().getStack());
                if (plist.size() == 1) {
                    obj = (PKPersonnel) plist.iterator().next();
                    list.add(obj);
                }
            }
            return obj;
        }

        String getName(PKSyncObject obj) {
            return ((PKPersonnel) obj).getUserName();
        }

    }

    /**
     * Signs in with the configured setup admin user on the Mobilizer domain and returns the
     * session. Failed authentication throws PelteRoException; on success the session log gets the
     * full user info from the backend.
     */
    public static Session login() throws PelteRoException {
        // Retrieve the setup user name and password
        String userName = ((Configuration.DefaultString) Configuration.SetupAdminUser)
                .getValue();
        String password = ((Configuration.DefaultString) Configuration.SetupAdminPassword)
                .getValue();
        String deviceDomain = Mobilizer.getInstance().getDomain();
        User user = new User(userName, password, deviceDomain);

        Log log = new Log(false, user);

        // create a session
        Session session = Mobilizer.getInstance().createSession(log, user);
        Backend be = (Backend)BERepository.getInstance().createBEData(session);
        Status status = be.getAuthenticationStatus(user, log.getStack());

        if (!status.isSuccess()) {
            throw new PelteRoException("Invalid setup user or password");
        }

        // complete the user info
        user = be.getUserInfo(user, log.getStack());
        log.setUser(user);
        return session;
    }

    /**
     * Cached on first use in main, so the Row class is resolved once for all files.
     */
    static Class rowClass;

    /**
     * The lookups are static and filled by createLookups; extractors and preCheck read them, so
     * createLookups must run before any row is processed.
     */
    static IdLookup billingAreaLookup;

    static UserLookup userLookup;

    static IdLookup cptLookup;

    static IdLookup icdLookup;

    static IdLookup serviceSiteLookup;

    static IdLookup modifierLookup;

    /**
     * Loads each reference list once, and each anonymous subclass chooses the key of its name map,
     * e.g. the code for charge, diagnosis and modifier nomenclature. Building userLookup also
     * performs the login.
     */
    static void createLookups() throws PelteRoException {
        billingAreaLookup = new IdLookup(new PBillingAreaClient()) {

            String getName(PKSyncObject obj) {
                return ((BillingArea) obj).getName();
            }

        };
        userLookup = new UserLookup();
        cptLookup = new IdLookup(new PChargeNomenclatureClient()) {

            String getName(PKSyncObject obj) {
                return ((ChargeNomenclature) obj).getCode();
            }

        };
        icdLookup = new IdLookup(new PDiagnosisNomenclatureClient()) {

            String getName(PKSyncObject obj) {
                return ((DiagnosisNomenclature) obj).getCode();
            }

        };

        serviceSiteLookup = new IdLookup(new PServiceSiteClient()) {

            String getName(PKSyncObject obj) {
                return ((ReferenceDataValue) obj).getAbbrevName();
            }

        };
        modifierLookup = new IdLookup(new PModifierNomenclatureClient()) {

            String getName(PKSyncObject obj) {
                return ((ModifierNomenclature) obj).getCode();
            }

        };
    }

    static Object NOMORE = new Object();

    /**
     * We might one day have side effects, like throw an exception when things
     * are out of spec. For now, just pass the string back in unchanged.
     */
    static String nshDate(String date) throws PelteRoException {
        return date;
    }
    
    /**
     * Long.parseLong throws NumberFormatException for empty or non-numeric text.
     */
    static long toLong(String s) {
        return Long.parseLong(s);
    }

    /**
     * Checks run left to right and stop at the first failure. The first check prints a message
     * without file or line, and the rest print their own rejection lines. Only the billing
     * provider is limited to the preloaded list; the other three providers may be fetched from the
     * backend by checkId.
     */
    public static boolean preCheck(Row row, File file, int lineNumber) throws PelteRoException {
        return 
            userLookup.getNoBE(row.c_billing_prov_id) != null &&
            cptLookup.checkId(row.c_charge_nomen_id, file, lineNumber) &&
            icdLookup.checkId(row.c_diagnosis_nomen_ids, file, lineNumber) &&
            billingAreaLookup.checkId(row.c_billing_area_id, file, lineNumber) &&
            userLookup.checkId(row.c_billing_prov_id, file, lineNumber, "billing prov not found ") &&
            userLookup.checkId(row.c_referring_prov_id, file, lineNumber, "referring prov not found ") &&
            userLookup.checkId(row.c_attending_prov_id, file, lineNumber, "attending prov not found ") &&
            userLookup.checkId(row.c_admitting_prov_id, file, lineNumber, "admitting prov not found ") &&
            modifierLookup.checkId(row.c_modifier_nomen_ids, file, lineNumber);
    }
    

    /**
     * Each argument is a CSV path handled in its own transaction, and the initialize arguments
     * point the configuration at ../pkConfig relative to the working directory.
     */
    public static void main(String [] args) {
        try {
            int totalInserted = 0;
            int totalRejected = 0;
            Mobilizer.getInstance().initialize(new String [] {"-configpath","../pkConfig"}, 23);
            System.out.println("Loading reference data...");
            createLookups();
            StopWatch sw = new StopWatch("Total");
            sw.punch();
            for (int i = 0; i < args.length; i++) {
                MyTransaction trans = null;
                try {
                    File file = new File(args[i]);
                    System.out.print("Mem: " + Runtime.getRuntime().freeMemory() + " " + Runtime.getRuntime().totalMemory() + " ");
                    System.out.print(new Date() + ": Loading " + file);
                    CsvParser parser = new CsvParser(file, (rowClass != null) ? rowClass
                            : (rowClass = classForName("com.peltero.loader.ImportCharges$Row")));
                    Row row = null;
                    trans = new MyTransaction();
                    trans.start();
                    // A new Worker per file gives fresh DbRecords, so statements are prepared
                    // again on each file's transaction connection.
                    Worker w = new Worker(trans);
                    int lineNumber = 0;
                    int inserted = 0;
                    int rejected = 0;
                    // lineNumber counts rows returned by the parser, starting at 1, and is the
                    // number rejection messages report.
                    while ((row = (Row) parser.nextRow()) != null) {
                        lineNumber++;
                        // Rejected rows do not stop the loop, so every problem in a file is
                        // reported, but any rejection prevents the commit below.
                        if (preCheck(row, file, lineNumber)) {
                            w.process(row);
                            inserted++;
                            totalInserted++;
                        } else {
                            rejected++;
                            totalRejected++;
                        }
                    }
                    // The undo log is written in finally, so it is produced even when end throws.
                    // Its name is the input file's name plus a yyyyMMdd-HHmmss stamp and ".sql",
                    // in the working directory.
                    if (rejected == 0) {
                        try {
                            trans.end();
                        } finally {
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
                            String stamp = df.format(new Date());
                            trans.writeUndoLog(new File(file.getName() + "."+stamp + ".sql"));
                        }
                        // Clearing trans tells the outer finally that there is nothing left to
                        // abort.
                        trans = null;
                    } else {
                        // With any rejected row, every insert from this file is rolled back and no
                        // undo log is written.
                        trans.rollback();
                        trans.abort();
                        trans = null;
                    }
                } finally {
                    // trans is still set only when an exception escaped, such as a parse or SQL
                    // failure. The file's work is aborted and the exception reaches the outer
                    // catch, which ends the whole run without loading the remaining files.
                    if (trans != null) {
                        trans.abort();
                    }
                }
            }
            sw.punch();
            // Totals cover all files, including inserted rows from files that were later rolled
            // back.
            System.out.println("Total elapsed: " + sw.elapsed() + " inserted: " + totalInserted + " rejected: " + totalRejected);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Runs every extractor over a row in two passes: all before steps reserve ids, then all
     * extract steps write records, so a record can use ids owned by an extractor placed later in
     * the array.
     */
    public static class Worker {
        Extractor[] extractors;

        Worker(Transaction trans) throws IOException {
            // Array order is the order of inserts for each row, starting with the parent charge
            // transaction.
            extractors = new Extractor [] {
                    
                    new ExtractTransaction(trans),
                    new ExtractPersonnel(trans),
                    new ExtractDiagnosis(trans),
                    new ExtractCharge(trans),
                    new ExtractPatient(trans),
                    new ExtractAccount(trans),
                    new ExtractAccountProperty(trans),
                    new ExtractPatientProperty(trans),
                    new ExtractHeaderValue(trans),                    
            };

        }

        void process(Row row) throws IOException, PelteRoException {

            for (int i = 0; i < extractors.length; i++) {
                Extractor extractor = extractors[i];
                extractor.before(row);
            }
            for (int i = 0; i < extractors.length; i++) {
                Extractor extractor = extractors[i];
                extractor.extract(row);
            }

        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
