/*
 * Holds one patient row loaded by Hibernate, reached in this package through
 * Wl2PatientAlias.getPatient. Every field is private and exposed only through a plain getter and
 * setter pair with no checks, which Hibernate uses to fill and read the object. Of its values,
 * only pat_id is read by the shown code, as the query parameter that findMrnByPatient uses to look
 * up the patient's aliases.
 */
package com.peltero.monaco.wl2;

import java.util.Date;

/**
 * Wings Link patient.
 */
public class Wl2Patient {

    /**
     * Strings and wrapper types such as Long let a column with no value stay null, where a
     * primitive long would need a default.
     */
    private String data_domain_id;
    /**
     * The one field the alias lookups use; a null here makes findMrnByPatient query with a null
     * parameter.
     */
    private String pat_id;
    private String nm_last;
    private String nm_first;
    private String nm_mid;
    private String nm_prefix;
    private String nm_suffix;
    private String nm_title;
    /**
     * Date is mutable, and setDob stores the caller's object itself, so changing that Date later
     * also changes this patient.
     */
    private Date dob;
    /**
     * The _cd and religion values are kept as raw Long numbers, with no translation to meaning in
     * this class.
     */
    private Long gender_cd;
    private Long marital_sts_cd;
    private Long race_cd;
    private Long nationality_cd;
    private Long occupation_cd;
    private Long religion;
    private Long lifecycle_cd;
    private Long sts_cd;
    private String crte_pers_id;
    /**
     * Held as a String, while updt_dttm below and crte_dttm in Wl2PatientAlias are Dates, so code
     * copying between the two classes cannot assign this one directly.
     */
    private String crte_dttm;
    private String updt_pers_id;
    private Date updt_dttm;
    /**
     * Wrapper Long, so an unloaded or absent value reads as null and unboxing it would throw
     * NullPointerException.
     */
    private Long updt_seq_num;
    private String crte_src_id;
    private String updt_src_id;

    /**
     * The getters return the stored references directly, so a Date got here shares state with this
     * object.
     */
    public String getCrte_dttm() {
        return crte_dttm;
    }
    public void setCrte_dttm(String crte_dttm) {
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
    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getDob() {
        return dob;
    }
    public void setDob(Date dob) {
        this.dob = dob;
    }
    public Long getGender_cd() {
        return gender_cd;
    }
    public void setGender_cd(Long gender_cd) {
        this.gender_cd = gender_cd;
    }
    public Long getLifecycle_cd() {
        return lifecycle_cd;
    }
    public void setLifecycle_cd(Long lifecycle_cd) {
        this.lifecycle_cd = lifecycle_cd;
    }
    public Long getMarital_sts_cd() {
        return marital_sts_cd;
    }
    public void setMarital_sts_cd(Long marital_sts_cd) {
        this.marital_sts_cd = marital_sts_cd;
    }
    public Long getNationality_cd() {
        return nationality_cd;
    }
    public void setNationality_cd(Long nationality_cd) {
        this.nationality_cd = nationality_cd;
    }
    public String getNm_first() {
        return nm_first;
    }
    public void setNm_first(String nm_first) {
        this.nm_first = nm_first;
    }
    public String getNm_last() {
        return nm_last;
    }
    public void setNm_last(String nm_last) {
        this.nm_last = nm_last;
    }
    public String getNm_mid() {
        return nm_mid;
    }
    public void setNm_mid(String nm_mid) {
        this.nm_mid = nm_mid;
    }
    public String getNm_prefix() {
        return nm_prefix;
    }
    public void setNm_prefix(String nm_prefix) {
        this.nm_prefix = nm_prefix;
    }
    public String getNm_suffix() {
        return nm_suffix;
    }
    public void setNm_suffix(String nm_suffix) {
        this.nm_suffix = nm_suffix;
    }
    public String getNm_title() {
        return nm_title;
    }
    public void setNm_title(String nm_title) {
        this.nm_title = nm_title;
    }
    public Long getOccupation_cd() {
        return occupation_cd;
    }
    public void setOccupation_cd(Long occupation_cd) {
        this.occupation_cd = occupation_cd;
    }
    /**
     * Read by Wl2PatientAlias.findMrnByPatient and by Wl2PatientAlias.toString.
     */
    public String getPat_id() {
        return pat_id;
    }
    /**
     * Accepts any value, including null, with no validation.
     */
    public void setPat_id(String pat_id) {
        this.pat_id = pat_id;
    }
    public Long getRace_cd() {
        return race_cd;
    }
    public void setRace_cd(Long race_cd) {
        this.race_cd = race_cd;
    }
    public Long getReligion() {
        return religion;
    }
    public void setReligion(Long religion) {
        this.religion = religion;
    }
    public Long getSts_cd() {
        return sts_cd;
    }
    public void setSts_cd(Long sts_cd) {
        this.sts_cd = sts_cd;
    }
    /**
     * Same sharing as getDob: the Date is not copied on get or set.
     */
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
}
