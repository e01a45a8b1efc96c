/*
 * Holds one person's name parts, login name, approval flag, group relationships and four
 * identifier strings (UPIN, user number, hospital id, attending id), and converts those strings to
 * and from lists of UserNumber entries. A static template list is built lazily from Configuration
 * on first use and then shared by all instances; it supplies each identifier's codes, labels and
 * required flags, plus a code-to-authority map. getAllUserNumbers copies the templates and fills
 * in values decoded from the stored strings, while setAllUserNumbers groups entries by type and
 * encodes them back into the fields. Two display forms are cached and are reset by the first and
 * last name setters, and static comparators order instances by name fields, ignoring case.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;


public class Personnel extends PKSyncObject 
{
    public static final long ID_FREE_TEXT = 4294967295L;
    //-----------------------------------------------------------------------------------
    //CLASS FIELDS
    public static final String UNKNOWN_NAME = "Unknown";
    //-----------------------------------------------------------------------------------
    //OBJECT FIELDS
    private String FirstName;
    private String LastName;
    private String MiddleName;
    private String Prefix;
    private String Suffix;
    /**
     * UPIN, HospitalIdentifier, userNumber and attendingId each hold either one bare value or an
     * encoded list of "code:value" pairs, which getValueForTypeAndCode decodes and
     * setUserNumbersForType builds.
     */
    private String UPIN;
    private String HospitalIdentifier;
    /**
     * When non-null, getFullName returns this text unchanged instead of building "Last, First"; it
     * is set only through setFullName or setFullNameRaw.
     */
    private String FullName;
    //cached First Last
    private String FirstLastName;
    //cached Last, First
    private String LastFirstName;
    private String attendingId;
    private String userNumber;  
    private boolean approvingPersonnel;
    private String userName;
    
    /**
     * Each instance gets its own list, but the copy constructor does not copy it, so a copy starts
     * with an empty list; the same holds for mnemonic, approvingPersonnel and personnelId.
     */
    private ReferenceDataValueList groupRelationships = new ReferenceDataValueList();
    
    private String mnemonic;

	/**
	 * Kept separately from the id given to the superclass constructor and setId; only its own
	 * getter and setter touch it here.
	 */
	private long personnelId;
	
    public long getPersonnelId() throws PelteRoInvalidIdException {
        return personnelId;
    }
    public void setPersonnelId(long personnelId) {
        this.personnelId = personnelId;
    }


    /** UserNumber */
    private static final String PROP_BASE="Personnel.UserNumbers";
    /**
     * getValueForTypeAndCode and setUserNumber(type, value) match types against these four
     * strings. Template types come from Configuration short names, so a short name that differs
     * from all of them makes getAllUserNumbers throw the invalid id type exception.
     */
    private static final String NBR_UPIN="Upin";
    private static final String NBR_USERNBR="UserNumber";
    private static final String NBR_HOSPID="HospitalId";
    private static final String NBR_ATTENDING="AttendingId";


    /** node template list */
    private static List numberTemplates = new ArrayList();
    /**
     * Maps a user number code to its configured authority; addTemplates adds to it only for groups
     * that have an authority array. If a code appears in two groups, HashMap.put keeps the
     * authority of the group added last.
     */
    private static Map codeAuthMap=new HashMap();

    //Accessor method  
    public String getUserName() {
    	return userName;
	}

    //Set method for UserName
	public void setUserName(String newUserName) throws PelteRoIllegalArgumentException {
		// Null is rejected here, but the String constructor assigns userName directly without this
		// check.
		if(newUserName != null) {
            userName = newUserName;
        }
        else {
            throw new PelteRoIllegalArgumentException("Personnel.setUserName: UserName cannot be null");
        }
	}


    /**
     * Appends one template per code, in array order, with a null value and the given type and
     * label. The method returns without adding anything when codes or labels is null. auths and
     * required may be null, but if either is given it must match codes in length, or a
     * PelteRoException is thrown before anything is added. labels is read at each code's index, so
     * it must be at least as long as codes.
     */
    private static void addTemplates(List templates, String type, String[] codes, String[] labels, String[] auths, String[] required)
        throws PelteRoException
    {
        if(null==codes || null==labels) return;

        if(null!=auths && auths.length!=codes.length)
            throw new PelteRoException("Invalid number of authority values: "+auths.length);

        if(null!=required && required.length!=codes.length) {
            throw new PelteRoException("Invalid number of required values: "+required.length);
		}

        for(int i=0; i<codes.length; i++){
			// Boolean.valueOf is true only for "true" in any case, so "yes" or "1" means not
			// required, and a missing required array makes every template optional.
			boolean isRequired=null!=required && Boolean.valueOf(required[i]);
			templates.add(new UserNumber(codes[i], type, null, labels[i],  isRequired));
            if(null!=auths){
                codeAuthMap.put(codes[i], auths[i]);
            }
        }
    }


    /**
     * Each comparator casts both arguments to Personnel and compares one name field ignoring case
     * through PKUtils.safeCompareIgnoreCase, so they only suit lists that hold Personnel.
     */
    public static final Comparator COMPARATOR_LAST_NAME =  new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return PKUtils.safeCompareIgnoreCase(((Personnel) o1).getLastName(), ((Personnel) o2).getLastName());
        }
    };


    public static final Comparator COMPARATOR_FIRST_NAME =new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return PKUtils.safeCompareIgnoreCase(((Personnel) o1).getFirstName(), ((Personnel) o2).getFirstName());
        }
    };


    public static final Comparator COMPARATOR_MIDDLE_NAME =new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return PKUtils.safeCompareIgnoreCase(((Personnel) o1).getMiddleName(), ((Personnel) o2).getMiddleName());
        }
    };

    /**
     * Uses getFullName, so comparing also builds the full name of each side.
     */
    public static final Comparator COMPARATOR_FULL_NAME = new Comparator()
    {
        public  int compare(Object o1, Object o2)
        {
            return PKUtils.safeCompareIgnoreCase(((Personnel) o1).getFullName(), ((Personnel) o2).getFullName());
        }
    };

    //---------------------------------------------------------------------
    //                          Personnel
    //---------------------------------------------------------------------
    /**
     * Constructor 
     */
    public Personnel(){
        super();
    }

    //---------------------------------------------------------------------
    //                          Personnel
    //---------------------------------------------------------------------
    /**
     * Basic constructor specifying id
     *
     * @param id   Unique identifier for the person
     */
    public Personnel(long id){
        super(id);
    }
    //---------------------------------------------------------------------
    //                          Personnel
    //---------------------------------------------------------------------
    public Personnel(String userName)
    {
        // Assigns the name directly, so unlike setUserName this constructor accepts null.
        super();
        this.userName = userName;
    }
    
    
    //---------------------------------------------------------------------
    //                          clone
    //---------------------------------------------------------------------
    /**
     * Constructor. Copy constructor.
     *
     * @param that  Personnel to clone
     */
    public Personnel(Personnel that)
    {
        // The cached FirstLastName and LastFirstName are not copied; the copy rebuilds them on its
        // first call.
        super(that);
        this.FirstName = that.FirstName;
        this.LastName = that.LastName;
        this.MiddleName = that.MiddleName;
        this.Prefix = that.Prefix;
        this.Suffix = that.Suffix;
        this.UPIN=that.UPIN;
        this.HospitalIdentifier=that.HospitalIdentifier;
        this.FullName=that.FullName;
        this.userNumber=that.userNumber;
        this.attendingId=that.attendingId;
        this.userName=that.userName;
    }


    /**
     *  Are we a PK user?  or a backend user?  
     */
    public boolean isPKPersonnel()
    {

        // True for PKPersonnel and any subclass of it; PersonnelList.addAllNoReplace uses this to
        // keep existing PK entries.
        return this instanceof PKPersonnel;
    }



    /**
     * @return Returns the approvingPersonnel flag.
     */
    public boolean isApprovingPersonnel()
    {
        return getApprovingPersonnel();
    }

    public boolean getApprovingPersonnel(){
        return this.approvingPersonnel;
    }

    public void setApprovingPersonnel(boolean value){
        this.approvingPersonnel = value;
    }

    // --------------------------------------------------------------------------------
    // ACCESSOR METHODS
    /**
     * Accessor method.  Get Firstname
     *
     * @return     Firstname
     */
    public String getFirstName()
    {
       
        return (FirstName);
    }

    //---------------------------------------------------------------------
    //                          getAllUserNumbers      
    //---------------------------------------------------------------------

    /** Retrieves all the userNumbers for personnel.
     */
    public List getAllUserNumbers() throws PelteRoException{

        // Makes one new UserNumber per template, in template order, so callers can change the
        // results without touching the shared templates. Each value is decoded from the field that
        // matches the template's type, using the template's code. Example: a userNumber field
        // "A:12,B:34" and a template with code "B" give value "34", and a template with code "C"
        // gives null.
        initializeUserNumberTemplates();
        List results=new ArrayList(numberTemplates.size());

        for(Iterator i=numberTemplates.iterator(); i.hasNext();){
            UserNumber userNumber=(UserNumber) i.next();
            UserNumber newUserNumber=new UserNumber(userNumber);
            String value=getValueForTypeAndCode(userNumber.getType(), userNumber.getCode());
            newUserNumber.setValue(value);
            results.add(newUserNumber);
        }
        return results;
    }


    // return configured authority for userNumber code.
    public static String getAuthForCode(String code)
         throws PelteRoException
    {
          String auth;
          // The map is only filled as a side effect of building the templates, so they must be
          // built before the lookup; an unknown code returns null.
          initializeUserNumberTemplates();
          auth = (String) codeAuthMap.get(code);
          return auth;
    }

    //---------------------------------------------------------------------
    //                              initializeUserNumberTemplates      
    //---------------------------------------------------------------------

    /** builds list of user number templates from config */
    private static synchronized void initializeUserNumberTemplates() 
        throws PelteRoException
    {

        // Fills the templates only while the list is empty, in the order UPIN, user number,
        // hospital id, attending id. That order sets the order of getAllUserNumbers results and
        // decides which label getLabelForCode finds first. The method is synchronized on the class
        // and also locks the list, so concurrent first callers build it once. If no group supplies
        // codes and labels, the list stays empty and the configuration is read again on the next
        // call.
        if(0==numberTemplates.size()){
            synchronized (numberTemplates){
                if(0==numberTemplates.size()){

                    addTemplates(numberTemplates, Configuration.PugUpin.getShortName(),Configuration.PugUpinCodes.getValue(), 
                                                  Configuration.PugUpinLabels.getValue(),Configuration.PugUpinAuths.getValue(), 
                                                  Configuration.PugUpinRequired.getValue());
                    addTemplates(numberTemplates, Configuration.PugUserNumber.getShortName(),Configuration.PugUserNumberCodes.getValue(), 
                                                  Configuration.PugUserNumberLabels.getValue(),Configuration.PugUserNumberAuths.getValue(),
                                                  Configuration.PugUserNumberRequired.getValue());
                    addTemplates(numberTemplates, Configuration.PugHospitalId.getShortName(),Configuration.PugHospitalIdCodes.getValue(), 
                                                  Configuration.PugHospitalIdLabels.getValue(),Configuration.PugHospitalIdAuths.getValue(),
                                                  Configuration.PugHospitalIdRequired.getValue());
                    addTemplates(numberTemplates, Configuration.PugAttendingId.getShortName(),Configuration.PugAttendingIdCodes.getValue(), 
                                                  Configuration.PugAttendingIdLabels.getValue(),Configuration.PugAttendingIdAuths.getValue(),
                                                  Configuration.PugAttendingIdRequired.getValue());
                }
            }
        }
    }

    //---------------------------------------------------------------------
    //                          getValueForTypeAndCode
    //---------------------------------------------------------------------
    /**
     * Get the value of the userNumber(type, code) of this personnel
     *
     * @param       String type, String code
     * @return      String
     */
    public String getValueForTypeAndCode(String type, String code) throws PelteRoException{
        String fieldValue=null;

        // Chooses the field by type with exact, case-sensitive comparison; any other type throws
        // before the field is read.
        if(type.equals(NBR_UPIN)){
            fieldValue=getUPIN();
        }
        else if(type.equals(NBR_USERNBR)){
            fieldValue=getUserNumber();
        }
        else if(type.equals(NBR_ATTENDING)){
            fieldValue=getAttendingId();
        }
        else if(type.equals(NBR_HOSPID)){
            fieldValue=getHospitalIdentifier();
        }
        else throw new PelteRoException("Personnel invalid id type: "+type);

        if(null==fieldValue) return null;

        // stored as "value" or as "code:value,code:value"
        String[] ids=StringUtil.explodeString(fieldValue, ",");
        // Entries are checked left to right. The first entry without a colon is returned whatever
        // the code, so a bare "12345" answers every code. Otherwise the text before the first
        // colon must equal code exactly. Example: "A:12,B:34" with code "B" returns "34"; "A:"
        // with code "A" returns null because no token follows; "A:1:2" returns "1" because
        // StringTokenizer stops at the next colon; and a code that is not found ends the loop with
        // null.
        for(int i=0; i<ids.length; i++){
            String id=ids[i];
            if(-1==id.indexOf(':')){
                return id;
            }
            else{
                StringTokenizer st=new StringTokenizer(id, ":");
                if(st.nextToken().equals(code)){
                    return st.hasMoreTokens() ? st.nextToken() : null;
                }
            }
        }
        return null;
    }


   //---------------------------------------------------------------------
   //                          getLabelForCode
   //---------------------------------------------------------------------
   /** To get the label for the provided code
    *  param  String code
    *  return String 
    */
   public static String getLabelForCode(String code)
                            throws PelteRoException
   {
         String label=null;
         // Returns the label of the first template whose code equals the given code, searching in
         // template build order, or null if no template matches.
         initializeUserNumberTemplates();

         for (Iterator iter = numberTemplates.iterator(); iter.hasNext();) 
         {
               UserNumber element = (UserNumber) iter.next();
               if (element.getCode().equals(code))
               {
                  label = element.getLabel();
                  break;
               }
         }
         return label;
           
    }



    //---------------------------------------------------------------------
    //                      setAllUserNumbers    
    //---------------------------------------------------------------------
    /**
     * Sets the userNumber list
     *
     * @param     List of userNumbers.
     */
    public void setAllUserNumbers(List userNumbers) throws PelteRoException{
        initializeUserNumberTemplates();

        // Groups the entries by type, keeping their list order, then encodes the four known types.
        // A type with no entries leaves its field unchanged, so this never clears a field, and
        // entries of any other type are ignored.
        Map typeMap=new HashMap();
        for(Iterator i=userNumbers.iterator(); i.hasNext();){
            UserNumber userNumber=(UserNumber) i.next();

            List nbrs=(List) typeMap.get(userNumber.getType());
            if(null==nbrs){
                nbrs=new ArrayList();
                typeMap.put(userNumber.getType(), nbrs);
            }
            nbrs.add(userNumber);
        }

        setUserNumbersForType(typeMap, NBR_UPIN);
        setUserNumbersForType(typeMap, NBR_USERNBR);
        setUserNumbersForType(typeMap, NBR_ATTENDING);
        setUserNumbersForType(typeMap, NBR_HOSPID);
	}

        // sets the encoded userNumber string for given type
        private void setUserNumbersForType(Map typeMap, String type)
            throws PelteRoException
        {

            // One entry is stored as its bare value without its code, and getValueForTypeAndCode
            // later returns that value for every code. Several entries are joined as "code:value"
            // pairs, skipping null values. Example: A=12, B=null and C=34 give "A:12,C:34". If
            // every value is null, the empty string is stored.
            List userNumbers=(List) typeMap.get(type);
            if(null==userNumbers || userNumbers.isEmpty()) return;

            String value;
            if(1==userNumbers.size()){
                value=((UserNumber) userNumbers.get(0)).getValue();
            }
            else{
                StringBuffer sb=new StringBuffer();
                for(Iterator i=userNumbers.iterator(); i.hasNext();){
                    UserNumber userNumber=(UserNumber) i.next();
                    if(null==userNumber.getValue()) continue;
                    if(sb.length()>0) sb.append(",");
                    sb.append(userNumber.getCode()).append(":").append(userNumber.getValue());
                }
                value=sb.toString();
            }
            setUserNumber(type, value);
        }


        private void setUserNumber(String type, String value)
            throws PelteRoException
        {

            // Null means leave the field unchanged, so a single entry with a null value keeps the
            // old field; it also keeps null away from the UPIN and hospital id setters, which
            // reject it.
            if(null==value) return;

            if(type.equals(NBR_UPIN)){
                setUPIN(value);
            }
            else if(type.equals(NBR_USERNBR)){
                setUserNumber(value);
            }
            else if(type.equals(NBR_ATTENDING)){
                setAttendingId(value);
            }
            else if(type.equals(NBR_HOSPID)){
                setHospitalIdentifier(value);
            }
            else throw new PelteRoException("Personnel invalid id type: "+type);
        }

    //---------------------------------------------------------------------

    //---------------------------------------------------------------------
    //                          getUPIN
    //---------------------------------------------------------------------
    /**
     * Accessor method.  Get the UPIN
     *
     * @return     UPIN
     */
    public String getUPIN()
    {
        return (UPIN);
    }

    //---------------------------------------------------------------------
    //                          getHospitalIdentifier
    //---------------------------------------------------------------------
    /**
     * Accessor method.  Get the Hospital Identifier
     *
     * @return     HospitalIdentifier
     */
    public String getHospitalIdentifier()
    {
        return (HospitalIdentifier);
    }
    
  //---------------------------------------------------------------------
  //                          getAttendingId
  //---------------------------------------------------------------------
    /**
     * Accessor method.  Get the AttendingId 
     *
     * @return     AttendingId
     */
    public String getAttendingId()
    {
        return (attendingId);
    }
    /**
    * Set method.  Set the AttendingId
    *
    * param     AttendingId
    */
   public void setAttendingId(String attendingId) {
        this.attendingId=attendingId;
   }


    //---------------------------------------------------------------------
   //                          getUserNumber
   //---------------------------------------------------------------------
  /**
   * Accessor method.  Get the UserNumber 
   *
   * @return     UserNumber
   */
  public String getUserNumber(){
       return (userNumber);
  }

    //---------------------------------------------------------------------
   //                          setUserNumber
   //---------------------------------------------------------------------
   /**
    * Set method.  Set the UserNumber
    *
    * param     UserNumber
    */
   public void setUserNumber(String userNumber) {
        this.userNumber=userNumber;
   }

    //---------------------------------------------------------------------
    //                          getFullName
    //---------------------------------------------------------------------
    /**
     * Accessor method.  Get Name
     *
     * @return     String
     */
    public String getFullName()
    {
        // Built from the current names on each call unless setFullName set it. Example: last
        // "Smith" and first "Ann" give "Smith, Ann". Only a last name gives "Smith". Neither gives
        // "".
        String name = FullName;
        if (null == name) {
            StringBuffer sbuf = new StringBuffer();
            if( LastName != null ){
                sbuf.append(getLastName());
            }
            
            if (null != getFirstName() && sbuf.length() > 0) {
                sbuf.append(", ");
            }
            
            if (null != getFirstName()) {
                sbuf.append(getFirstName());
            }
            
            name = sbuf.toString();
        }
        return name;
    }

    //---------------------------------------------------------------------
    //                          getLastFirstName
    //---------------------------------------------------------------------
    /**
     * Accessor method.  Get Last, First
     *
     * @return     String
     */
    public String getLastFirstName()
    {
        // Builds the same "Last, First" text as getFullName, ignoring FullName, and caches it
        // until setFirstName or setLastName resets the cache. Example: "Smith, Ann"; with no names
        // it caches "".
        if (null == LastFirstName) {
            StringBuffer sbuf = new StringBuffer();
            
            if( LastName != null ){
                sbuf.append(getLastName());
            }
            
            if (null != getFirstName() && sbuf.length() > 0) {
                sbuf.append(", ");
            }
            
            if (null != getFirstName()) {
                sbuf.append(getFirstName());
            }
            
            LastFirstName = sbuf.toString();
        }
        return LastFirstName;
    }
    
  //---------------------------------------------------------------------
  //                          getFirstLastName
  //---------------------------------------------------------------------
  /**
   * Accessor method.  Get First Last
   *
   * @return     String
   */
  public String getFirstLastName()
  {
      // Example: first "Ann" and last "Smith" give "Ann Smith"; only a first name gives "Ann";
      // neither gives "". The result stays cached until setFirstName or setLastName resets it.
      if (null == FirstLastName) {
          StringBuffer sbuf = new StringBuffer();
          
          if (null != getFirstName()) {
              sbuf.append(getFirstName());
          }
          
          if (LastName != null && sbuf.length() > 0) {
              sbuf.append(" ");
          }
          
          if (LastName != null) {
              sbuf.append(getLastName());
          }

          FirstLastName = sbuf.toString();
      }
      return FirstLastName;
  }
    
    
    //---------------------------------------------------------------------
    //                          getLastName
    //---------------------------------------------------------------------
    /**
     * Accessor method Get LastName
     *
     * @return     LastName
     */
    public String getLastName()
    {
        return (LastName);
    }

    //---------------------------------------------------------------------
    //                          setUPIN
    //---------------------------------------------------------------------
    /**
     * Set the unique person identifier for this person object
     *
     * @param      newUPIN
     */
    public void setUPIN(String newUPIN) throws PelteRoIllegalArgumentException
    {
        // Null is rejected, so a UPIN once set can be replaced but not cleared;
        // setHospitalIdentifier below follows the same rule.
        if (newUPIN != null)
        {
            UPIN = newUPIN;

        }
        else
        {
            throw new PelteRoIllegalArgumentException("UPIN cannot be set to null");
        }

    }
 //---------------------------------------------------------------------
   //                          setHospitalIdentifier
   //---------------------------------------------------------------------
   /**
    * Set the Hospital Identifier for this person object
    *
    * param      HospitalIdentifier
    */
   public void setHospitalIdentifier(String newHospitalIdentifier) throws PelteRoIllegalArgumentException
   {
       if (newHospitalIdentifier != null)
       {
           HospitalIdentifier = newHospitalIdentifier;

       }
       else
       {
           throw new PelteRoIllegalArgumentException("HospitalIdentifier cannot be set to null");
       }

   }  


    //---------------------------------------------------------------------
    //                          setFirstName
    //---------------------------------------------------------------------
    /**
     * Set the Firstname for this person object
     *
     * @param      newFirstName
     */
    public void setFirstName(String newFirstName) throws PelteRoIllegalArgumentException
    {
        // Clears both cached forms so the next getter rebuilds them; FullName is left alone, so a
        // value set by setFullName still takes precedence in getFullName.
        if (newFirstName != null)
        {
            FirstName = newFirstName;
            FirstLastName = null;
            LastFirstName = null;
        }
        else
        {
            throw new PelteRoIllegalArgumentException("FirstName cannot be set to null");
        }

    }

    /**
     * Set the full name for this person object
     *
     * @param      newFullName
     */
    public void setFullName(String newFullName) throws PelteRoIllegalArgumentException
    {
        // The null check in setFullNameRaw runs first, so nothing is derived from null. Names are
        // derived only when neither a first nor a last name is set yet. Example: "Smith, Ann" on a
        // new object gives last "Smith" and first "Ann".
        setFullNameRaw(newFullName);
        
        // Derive first / last name if not yet specified
        
        if( LastName == null && FirstName == null )
            deriveNameComponents(newFullName, false);
    }

    /**
     * Stores the text without deriving first or last names.
     */
    public void setFullNameRaw(String newFullName) throws PelteRoIllegalArgumentException
    {
        if (newFullName != null)
        {
            FullName = newFullName;

        }
        else
        {
            throw new PelteRoIllegalArgumentException("FullName cannot be null");
        }
    }  


    private void deriveNameComponents(final String fullName,
    								  final boolean forceful)
    {
        // Splits at the first comma: the trimmed text before it becomes the last name and the
        // trimmed text after it becomes the first name. Without a comma, the whole trimmed text
        // becomes the last name and the first name is left alone. Unless forceful is set, only
        // null fields are filled; the only call here passes false. Example: "Smith, Ann, Jr" gives
        // last "Smith" and first "Ann, Jr".
        int i = fullName.indexOf(",");
        
        if( i < 0 )
        {
            // No comma - first name unknown 
            if( forceful || LastName == null )
                LastName = fullName.trim();
        }
        else
        {
            if( forceful || LastName == null )
                LastName = fullName.substring(0, i).trim();
            
            ++i;
            
            if( forceful || FirstName == null )
                FirstName = fullName.substring(i).trim();
        }
    }

    public void setId(long id) throws PelteRoInvalidIdException
    {
        // Also records the id as the sync user id; if super.setId throws, the sync user id is not
        // changed.
        super.setId(id);
        super.setSyncUserId(id);
    }
    //---------------------------------------------------------------------
    //                          setLastName
    //---------------------------------------------------------------------
    /**
     * Set the last name for this person object
     *
     * @param      newLastName
     */
    public void setLastName(String newLastName) throws PelteRoIllegalArgumentException
    {
        if (newLastName != null)
        {
            // Like setFirstName, this resets both cached display forms but not FullName.
            LastName = newLastName;
            FirstLastName = null;
            LastFirstName = null;
        }
        else
        {
            throw new PelteRoIllegalArgumentException("LastName cannot be set to null");
        }
    }

    public String getMnemonic() {
		return mnemonic;
	}
	public void setMnemonic(String mnemonic) {
		this.mnemonic = mnemonic;
	}
	// --------------------------------------------------------------------------------
    // Other methods

	public String toString(){
		
		// Unset name parts appear as "null" in the output, since the fields are concatenated
		// directly.
		return 
			"Personnel with : " + super.toString() +
			" Name: " + Prefix + " " + LastName + ", " + FirstName + " " + MiddleName + " " + Suffix +
			" Username: " + userName +
			" UserNumber: " + userNumber;
		
	}
	
    // ----------------------------------------------------------------
    /**
     * @return Returns the middlename.
     */
    public String getMiddleName()
    {
        return MiddleName;
    }

    
    // ----------------------------------------------------------------
    /**
     * @return Returns the prefix.
     */
    public String getPrefix()
    {
        return Prefix;
    }

    // ----------------------------------------------------------------
    /**
     * @return Returns the suffix.
     */
    public String getSuffix()
    {
        return Suffix;
    }

    
    // ----------------------------------------------------------------
    /**
     * @param newMiddleName The middleName to set.
     */
    public void setMiddleName(String newMiddleName)
    {
        MiddleName = newMiddleName;
    }

    
    // ----------------------------------------------------------------
    /**
     * @param newPrefix The prefix to set.
     */
    public void setPrefix(String newPrefix)
    {
        Prefix = newPrefix;
    }

    
    // ----------------------------------------------------------------
    /**
     * @param newSuffix The suffix to set.
     */
    public void setSuffix(String newSuffix)
    {
        Suffix = newSuffix;
    }
    
    /**
     * @return Returns the groupRelationships
     */
    public ReferenceDataValueList getGroupRelationships() {
    	return groupRelationships;
    }
    
    /**
     * Add a groupRelationship 
     * @param groupRelationship the groupRelationship to add
     */

	public void addGroupRelationship(ReferenceDataValue groupRelationship) throws PelteRoIllegalArgumentException {
		// Delegates to the list's addOverwriteDuplicateIds, so what happens with an id already
		// present is decided by ReferenceDataValueList.
		groupRelationships.addOverwriteDuplicateIds(groupRelationship);
	}

	/**
	 * One identifier entry: code, value, type (which Personnel field it belongs to), label and
	 * required flag. Templates carry a null value, and toString gives the same "code:value" form
	 * that setUserNumbersForType writes for each pair.
	 */
	public static class UserNumber 
    {
        private String code;
        
        private String value;
        private String type;
        private String label;
        private boolean required;

        /**
         * Leaves type and label null and required false; entries built this way are skipped by
         * setAllUserNumbers, which finds no known type for them.
         */
        public UserNumber(String code, String value){
            this.code = code;
            this.value = value;
        }

		public UserNumber(String code, String type, String value,String label, boolean required){
            this(code, value);
            this.type = type;
			this.label=label;
			this.required=required;
        }

		public UserNumber(String code, String type, String value,String label){			
			this(code,type,value,label,false);
        }

		/**
		 * Copies all five fields; getAllUserNumbers uses this so it can set values without
		 * changing the shared templates.
		 */
		public UserNumber(UserNumber userNumber){
			this(userNumber.code,userNumber.type, userNumber.value,userNumber.label,userNumber.isRequired());
        }

		public String getLabel(){
			return label;
		}

		public boolean isRequired(){
			return required;
		}
		public void setRequired(boolean required){
			this.required=required;
		}

		public void setLabel(String label){
			this.label=label;
		}

        public String getType(){
            return type;
        }

        public void setType(String type){
            this.type=type;
        }

        public String getCode(){
            return code;
        }

        public void setCode(String code){
			this.code=code;
        }

        public String getValue(){
            return value;
        }

        public void setValue(String value){
            this.value=value;
        }

        public String toString(){
            return code+":"+value;
        }
    }

}
