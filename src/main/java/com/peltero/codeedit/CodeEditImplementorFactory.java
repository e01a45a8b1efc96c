/*
 * A single, eagerly created factory maps a code edit type constant from CodeEditConst to an edit
 * implementation. Each implementation is created once as a field, so every call for a given type
 * returns the same shared instance. Callers get the factory through getInstance and then ask for
 * an implementor by type.
 */
package com.peltero.codeedit;

import com.peltero.central.PelteRoException;

/**
 * Hands out the {@link CodeEditImplementor} for a code edit type.
 */
public class CodeEditImplementorFactory implements 
        CodeEditConst {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    static CodeEditImplementorFactory instance = new CodeEditImplementorFactory();

    CodeEditImplementor genderCodeEdit =            new GenderCodeEdit();
    CodeEditImplementor ageCodeEdit =               new AgeCodeEdit();
    CodeEditImplementor cptCodeEdit =               new CptCodeEdit();
    CodeEditImplementor cptCptCodeEdit =            new CptCptCodeEdit();
    CodeEditImplementor serviceSiteCodeEdit =       new ServiceSiteCodeEdit();
    CodeEditImplementor modCodeEdit =               new ModCodeEdit();
    CodeEditImplementor icd9CodeEdit =              new ICD9CodeEdit();
    CodeEditImplementor referringCodeEdit =         new ReferringCodeEdit(); 

    private CodeEditImplementorFactory() {
        
    }

    /**
     * The private constructor leaves this as the only way to reach the factory.
     */
    public static CodeEditImplementorFactory getInstance() {
        return instance;
    }
    
    /**
     * Both ICD-9 types return the one ICD9CodeEdit, which then splits on the edit's own type; any
     * unlisted value throws PelteRoException.
     */
    public CodeEditImplementor getCodeEditImplementor(int type) 
            throws PelteRoException
    {
        switch(type) {
            case TYPE_GENDER:
                return genderCodeEdit;
            case TYPE_AGE:
                return ageCodeEdit;
            case TYPE_CPT:
                return cptCodeEdit;
            case TYPE_CPTCPT:
                return cptCptCodeEdit;
            case TYPE_SERVICE_SITE:
                return serviceSiteCodeEdit;
            case TYPE_MOD:
                return modCodeEdit;
            case TYPE_ICD9_REQUIRED:
                return icd9CodeEdit;
            case TYPE_REFERRING:
                return referringCodeEdit;
            case TYPE_ICD9_SUGGEST_OTHER:
                return icd9CodeEdit;
            default:
                throw new PelteRoException("Bad CodeEdit Type: " + type);
        } 
    }
}
