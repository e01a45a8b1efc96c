/*
 * Represents one alias row of a patient and supplies static lookups over these rows through an
 * open Hibernate Session. findMrnByPkId chains the two lookups: it first finds the alias of type 6
 * whose value equals the given id and takes its linked patient, then gets that patient's aliases
 * of types 44 and 14 in domain '4' and joins their values into an MRN. Each step returns null as
 * soon as a query finds no rows, so callers must expect null rather than an exception. The caller
 * owns the session and must keep it open for the whole chain.
 */
package com.peltero.monaco.wl2;

import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Wings Link patient alias.
 */
public class Wl2PatientAlias {

    private String data_domain_id;
    private String pat_alias_id;
    /**
     * Linked patient object, filled in by Hibernate from the mapping; findPatientByPkId returns it
     * directly.
     */
    private Wl2Patient patient;
    private Long own_entity_typ_cd;
    private String own_entity_id;
    private Long assign_entity_typ_cd;
    private String assign_entity_id;
    private String pat_alias;
    private String pat_alias_norm;
    /**
     * Alias type number: the queries here use 6 for the id lookup, and 14 and 44 for the two MRN
     * parts.
     */
    private Long pat_alias_typ_cd;
    private Date alias_start_dttm;
    private Date alias_end_dttm;
    private Long lifecycle_cd;
    private Long sts_cd;
    private String crte_pers_id;
    private Date crte_dttm;
    private String updt_pers_id;
    private Date updt_dttm;
    private Long updt_seq_num;
    private String crte_src_id;
    private String updt_src_id;

    public Wl2Patient getPatient() {
        return patient;
    }
    public void setPatient(Wl2Patient patient) {
        this.patient = patient;
    }
    public Date getAlias_end_dttm() {
        return alias_end_dttm;
    }
    public void setAlias_end_dttm(Date alias_end_dttm) {
        this.alias_end_dttm = alias_end_dttm;
    }
    public Date getAlias_start_dttm() {
        return alias_start_dttm;
    }
    public void setAlias_start_dttm(Date alias_start_dttm) {
        this.alias_start_dttm = alias_start_dttm;
    }
    public String getAssign_entity_id() {
        return assign_entity_id;
    }
    public void setAssign_entity_id(String assign_entity_id) {
        this.assign_entity_id = assign_entity_id;
    }
    public Long getAssign_entity_typ_cd() {
        return assign_entity_typ_cd;
    }
    public void setAssign_entity_typ_cd(Long assign_entity_typ_cd) {
        this.assign_entity_typ_cd = assign_entity_typ_cd;
    }
    public Date getCrte_dttm() {
        return crte_dttm;
    }
    public void setCrte_dttm(Date crte_dttm) {
        this.crte_dttm = crte_dttm;
    }
    public String getCrte_pers_id() {
        return crte_pers_id;
    }
    public void setCrte_pers_id(String crte_pers_id) {
        this.crte_pers_id = crte_pers_id;
    }
    public String getCrte_src_id() {
        return crte_src_id;
    }
    public void setCrte_src_id(String crte_src_id) {
        this.crte_src_id = crte_src_id;
    }
    public String getData_domain_id() {
        return data_domain_id;
    }
    public void setData_domain_id(String data_domain_id) {
        this.data_domain_id = data_domain_id;
    }
    public Long getLifecycle_cd() {
        return lifecycle_cd;
    }
    public void setLifecycle_cd(Long lifecycle_cd) {
        this.lifecycle_cd = lifecycle_cd;
    }
    public String getOwn_entity_id() {
        return own_entity_id;
    }
    public void setOwn_entity_id(String own_entity_id) {
        this.own_entity_id = own_entity_id;
    }
    public Long getOwn_entity_typ_cd() {
        return own_entity_typ_cd;
    }
    public void setOwn_entity_typ_cd(Long own_entity_typ_cd) {
        this.own_entity_typ_cd = own_entity_typ_cd;
    }
    public String getPat_alias() {
        return pat_alias;
    }
    public void setPat_alias(String pat_alias) {
        this.pat_alias = pat_alias;
    }
    public String getPat_alias_id() {
        return pat_alias_id;
    }
    public void setPat_alias_id(String pat_alias_id) {
        this.pat_alias_id = pat_alias_id;
    }
    public String getPat_alias_norm() {
        return pat_alias_norm;
    }
    public void setPat_alias_norm(String pat_alias_norm) {
        this.pat_alias_norm = pat_alias_norm;
    }
    public Long getPat_alias_typ_cd() {
        return pat_alias_typ_cd;
    }
    public void setPat_alias_typ_cd(Long pat_alias_typ_cd) {
        this.pat_alias_typ_cd = pat_alias_typ_cd;
    }
    public Long getSts_cd() {
        return sts_cd;
    }
    public void setSts_cd(Long sts_cd) {
        this.sts_cd = sts_cd;
    }
    public Date getUpdt_dttm() {
        return updt_dttm;
    }
    public void setUpdt_dttm(Date updt_dttm) {
        this.updt_dttm = updt_dttm;
    }
    public String getUpdt_pers_id() {
        return updt_pers_id;
    }
    public void setUpdt_pers_id(String updt_pers_id) {
        this.updt_pers_id = updt_pers_id;
    }
    public Long getUpdt_seq_num() {
        return updt_seq_num;
    }
    public void setUpdt_seq_num(Long updt_seq_num) {
        this.updt_seq_num = updt_seq_num;
    }
    public String getUpdt_src_id() {
        return updt_src_id;
    }
    public void setUpdt_src_id(String updt_src_id) {
        this.updt_src_id = updt_src_id;
    }

    /**
     * Set values in this patient alias so that the user-specified mrn can
     * be added.
     *
     * @param mrn - mrn
     */
    void setMRN(String mrn) {
        // Sets fixed values for everything except patient, pat_alias_id, data_domain_id and
        // lifecycle_cd, which keep whatever they held before.
        own_entity_typ_cd = new Long(1);
        own_entity_id = "PlaceHolder";
        assign_entity_typ_cd = new Long(1);
        assign_entity_id = "HH";
        pat_alias = mrn;
        // The mrn is stored unchanged as both the raw and the norm value, with no normalisation.
        pat_alias_norm = mrn;
        // Type 14 is the same type that findMrnByPatient reads as the identifier part.
        pat_alias_typ_cd = new Long(14);
        sts_cd = new Long(1);
        crte_pers_id = "Default";
        // Two separate new Date() calls, so crte_dttm and updt_dttm can differ by a few
        // milliseconds.
        crte_dttm = new Date();
        updt_pers_id = "Default";
        updt_dttm = new Date();
        updt_seq_num = new Long(1);
        crte_src_id = "Unknown";
        updt_src_id = "Unknown";
    }

    public String toString() {
        // Requires patient to be set, otherwise patient.getPat_id() throws NullPointerException;
        // for example, alias "123" of type 14 with id "9" and patient id "P1" prints
        // {Wl2PatientAlias 123 14 9 P1}.
        return
            "{Wl2PatientAlias " + pat_alias + " " + pat_alias_typ_cd + 
            " " + pat_alias_id + " " + patient.getPat_id() + "}";
    }


    /**
     * Finds the patient whose alias of type 6 matches the given id.
     * @param pkId
     * @return patient if exists
     * @throws HibernateException
     */
    public static Wl2Patient findPatientByPkId(
        Session session, String pkId) 
        throws HibernateException
    {
        // The value is bound as a string parameter, not joined into the query text, so quotes in
        // pkId cannot change the query.
        List list = session.find(
        "from Wl2PatientAlias where pat_alias_typ_cd = 6 and pat_alias = ?", 
        pkId, Hibernate.STRING);
        // Empty result gives null; with several matches the first one in list order wins, and the
        // query has no ordering.
        if ( list.size() > 0 ) 
        {
            Wl2PatientAlias alias = (Wl2PatientAlias) list.get(0);
            // Can still be null if the matching alias has no linked patient, which findMrnByPkId
            // then treats as not found.
            return alias.getPatient();
        }
        return null;
    }

    public static String findMrnByPatient(
        Session session, Wl2Patient patient) 
        throws HibernateException
    {
        // The MRN is the check digit alias (type 44) followed by the identifier alias (type 14).
        List list = session.find(
        "from Wl2PatientAlias where data_domain_id ='4' and pat_alias_typ_cd = 14 and pat_id = ?", 
        patient.getPat_id(), Hibernate.STRING);
        // No identifier alias returns null without running the second query.
        if ( list.size() > 0 ) 
        {
            Wl2PatientAlias mrn = (Wl2PatientAlias) list.get(0);
            list = session.find(
            "from Wl2PatientAlias where data_domain_id = '4' and pat_alias_typ_cd = 44 and pat_id = ?", 
            patient.getPat_id(), Hibernate.STRING);
            // An identifier without a check-digit alias also gives null, not the bare identifier.
            if ( list.size() > 0 ) 
            {
                Wl2PatientAlias check = (Wl2PatientAlias) list.get(0);
                // Check digit comes first: check alias "7" and identifier "123456" give "7123456";
                // a null part appears as "null" in the string.
                return check.getPat_alias() + mrn.getPat_alias();
            }
        }
        return null;
    }

    /**
     * Runs two or three queries on the same session and returns null if the id or the MRN parts
     * are not found.
     */
    public static String findMrnByPkId(Session s, String pkId) 
        throws HibernateException 
    {
        Wl2Patient p = findPatientByPkId(s, pkId);
        // The null test stops findMrnByPatient from dereferencing a missing patient.
        if (p != null) return findMrnByPatient(s, p);
        return null;
    }
}
