/*
 * Declares a patient record: name parts, identifiers, gender, race and birth date as getter and
 * setter pairs, plus importance and hidden flags, a ListType, accounts, dynamic properties and a
 * placeholder state. The list type uses the ListType instances from PkPatientConst, and the isHPL,
 * isHUPL, isHUPLOrPlaceHolder and isNotPlaceHolder predicates carry the names of those constants.
 * Accounts form a raw Collection beside a current account that is chosen by id. A patient can also
 * carry a PkPlaceHolderPatient, the subtype that adds visit fields.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * Also implements PkPatientConst, so HPL, HUPL and the other ListType constants are in scope here.
 * Every method declares PelteRoException.
 */
public interface PkPatient extends PkObject, PkPatientConst
{
    boolean getImportant()
        throws PelteRoException;

    void setImportant( boolean Important )
        throws PelteRoException;

    String getFirstName()
           throws PelteRoException;

    String getGender()
           throws PelteRoException;

    String getLastName()
           throws PelteRoException;

    String getMedicalRecordNumber()
           throws PelteRoException;

    String getMiddleName()
           throws PelteRoException;

    String getMothersMaidenName()
           throws PelteRoException;

    String getPrefix()
           throws PelteRoException;

    String getRace()
           throws PelteRoException;

    String getSocialSecurityNumber()
           throws PelteRoException;

    String getSuffix()
           throws PelteRoException;

    void setFirstName(String FirstName)
           throws PelteRoException;

    void setGender(String Gender)
           throws PelteRoException;

    void setHidden(boolean Hidden)
           throws PelteRoException;

    void setLastName(String LastName)
           throws PelteRoException;

    void setMiddleName(String MiddleName)
           throws PelteRoException;

    void setMothersMaidenName(String MothersMaidenName)
           throws PelteRoException;

    void setPrefix(String Prefix)
           throws PelteRoException;

    void setRace(String Race)
           throws PelteRoException;

    void setSocialSecurityNumber(String SocialSecurityNumber)
           throws PelteRoException;

    void setSuffix(String Suffix)
           throws PelteRoException;

    /**
     * Birth date as a PKTimestamp; setHHBirthDate further down takes a long instead.
     */
    PKTimestamp getBirthDate()
           throws PelteRoException;
    /**
     * isHiddenSet, further down, is a separate boolean query from this flag getter.
     */
    boolean getHidden()
           throws PelteRoException;
    /**
     * Returns one of the shared ListType instances; PkPatientConst.ListType.lookupListType maps a
     * datamodel Patient.ListType back to such an instance.
     */
    ListType  getListType()
         throws PelteRoException;

    /**
     * Boolean predicates named after ListType constants; the interface does not say whether they
     * read getListType or other state.
     */
    boolean isHUPL()
           throws PelteRoException;
    boolean isHUPLOrPlaceHolder()
           throws PelteRoException;
    boolean isHPL()
           throws PelteRoException;
    boolean isNotPlaceHolder()
           throws PelteRoException;
    void setBirthDate(PKTimestamp BirthDate)
           throws PelteRoException;

    void setListType(ListType patientListType)
               throws PelteRoException;
    String getExtra()
           throws PelteRoException;
    /**
     * Single-item counterpart of setDynamicPropertyList, whose list is a raw Collection.
     */
    public void setDynamicProperty( PkDynamicProperty p )
    throws PelteRoException;
    void setExtra(String Extra)
           throws PelteRoException;
    void setMedicalRecordNumber(String MedicalRecordNumber)
           throws PelteRoException;
    java.util.Collection getAccountList()
           throws PelteRoException;

    void setAccountList(java.util.Collection AccountList)
           throws PelteRoException;

    void addAccount(PkAccount account)
           throws PelteRoException;

    /**
     * The current account is returned as a PkAccount but set only by id, either directly with
     * setCurrentAccountId or through calculateCurrentAccountId, which takes a provider as its
     * input.
     */
    PkAccount getCurrentAccount()
           throws PelteRoException;

    void setCurrentAccountId(long CurrentAccountId)
           throws PelteRoException;

    /**
     * The setter's parameter is named VisitCategoryId while the pair is named CategoryId; both are
     * long.
     */
    public long getCategoryId()
    throws PelteRoException;

    public void setCategoryId( long VisitCategoryId )
    throws PelteRoException;

    java.util.Collection getDynamicPropertyList()
           throws PelteRoException;

    void setDynamicPropertyList(java.util.Collection DynamicPropertyList)
           throws PelteRoException;

    void calculateCurrentAccountId(PkPersonnel provider)
           throws PelteRoException;
    /**
     * Placeholder state has its own accessors, getPlaceHolder, isPlaceHolder and setPlaceHolder,
     * next to the list predicates isHUPLOrPlaceHolder and isNotPlaceHolder; this interface does
     * not tie them together, so check the implementation before assuming they agree.
     */
    boolean getPlaceHolder()
           throws PelteRoException;
    public PkPlaceHolderPatient getPlaceHolderPatient()
                              throws PelteRoException;

    public void setPlaceHolderPatient( PkPlaceHolderPatient p )
                              throws PelteRoException;
    public boolean isPlaceHolder()
           throws PelteRoException;
    public boolean isHiddenSet()
                              throws PelteRoException;
    /**
     * Takes the birth date as a long rather than a PKTimestamp; the unit of p is not stated here.
     */
    public void setHHBirthDate(long p)
                            throws PelteRoException;
  public void setPlaceHolder(boolean placeHolder) throws
      PelteRoException;
}
