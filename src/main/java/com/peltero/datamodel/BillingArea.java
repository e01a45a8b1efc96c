package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.storage.ClientCache;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * A billing area, belonging to a department, with its number,
 * batch schedule and active status.
 *
 */
public class BillingArea extends PKSyncObject implements ClientCache.Cacheable
{  
    private String name;
    private String abbrevName;
    private long departmentId;
    /**
     * Starts as an empty string, so getBillingAreaNumber does not return null unless null is set.
     */
    private String number = "";
    private BillingBatchSchedule batchSchedule;
    private boolean activeStatus;
 
    /**
     * Caches the department and stays null until getDepartment first runs.
     */
    private Department department = null;

    public String getName ()
    {
      return name;
    }
        
    public String getAbbrevName ()
    {
      return abbrevName;
    }
 
    
    /**
     * Looks up the department from departmentId on first call and caches the result.
     * setDepartmentId clears this cache when the id changes, so the next call looks up the
     * new department.
     */
    public Department getDepartment() throws PelteRoException
    {
        // looked up lazily from the department id
        if (null == department)
        {
            department = Accessors.getInstance().getDepartmentAccess(null).findDepartmentById(departmentId);
        }
        return department;
    }
    
    public BillingBatchSchedule getBillingBatchSchedule()
    {
      return batchSchedule;
    }
    
    public void setBillingBatchSchedule(BillingBatchSchedule batchSchedule)
    {
      this.batchSchedule = batchSchedule;
    }
    
    public long getDepartmentId() throws PelteRoException
    {
      return departmentId;
    }
        
    public void setName(String newName)
    {
      name = newName;
    }
        
    public void setAbbrevName(String newAbbrevName)
    {
      abbrevName = newAbbrevName;
    }

    /**
     * Ids must be positive. 0 or a negative value throws and keeps the previous id.
     */
    public void setDepartmentId(long newDepartmentId) throws PelteRoInvalidIdException
    {
      if (newDepartmentId > 0)
      {
        if (newDepartmentId != departmentId) department = null;
        departmentId = newDepartmentId;
      }
      else
      {
        throw new PelteRoInvalidIdException("Billing Area must have deparmentId > 0");
      }
    }
    
    public String getBillingAreaNumber ()
    {
      return number;
    }
    
    public void setBillingAreaNumber (String newN)
    {
      number = newN;
    }
    
    /**
     * Get the minimum number of diagnoses required for a charge transaction
     *
     * @return long minimum number of billing diagnoses required for a charge
     * @exception com.peltero.central.PelteRoException
     */
    public long getMinDiagnoses() throws PelteRoException
    {
    	// Read from the department's preferences on every call, so the first call may trigger the
    	// department lookup.
    	return this.getDepartment().getPreferenceList().getLongPreference("MinDiagnosesPerTransaction"); 
    }
    
    /**
     * Get the maximum number of diagnoses allowed for a charge transaction
     *
     * @return long maximum number of billing diagnoses allowed for a charge
     * @exception com.peltero.central.PelteRoException
     */
    public long getMaxDiagnoses () throws PelteRoException
    {
      // Like getMinDiagnoses, this goes through getDepartment and its preference list each time.
      return this.getDepartment().getPreferenceList().getLongPreference("MaxDiagnosesPerTransaction");
    }
    
    public boolean getActiveStatus ()
    {
      return activeStatus;
    }
    
    public void setActiveStatus (boolean active)
    {
      activeStatus = active;
    }
      
    
    /**
     * Orders billing areas by name, ignoring case, through PKUtils.safeCompareIgnoreCase.
     */
    public static final Comparator COMPARATOR_NAME = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.safeCompareIgnoreCase(((BillingArea)o1).getName(),  
                                                 ((BillingArea)o2).getName());            
        }
    };

}
