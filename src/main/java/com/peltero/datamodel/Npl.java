/*
 * Reference data set describing a patient list: patient count, type, data and sync flags, and a
 * privilege bit mask. The privilege constants from 1 upward are single bits, read and changed
 * through isPrivilegeSet and setPrivilegeFlag. getRemovable and getDeclarable wrap two of those
 * bits. equals and hashCode include every field declared here on top of the parent's.
 */
package com.peltero.datamodel;

public class Npl extends ReferenceDataSet
{
  /**
   * NPL_TYPE and REL_TYPE are the values used for the type field.
   */
  public static final int NPL_TYPE = 1;

  public static final int REL_TYPE = 0;

  public static final int NPL_PRIVILEVE_READ = 0;

  public static final int NPL_PRIVILEVE_MANAGER = 1;

  public static final int NPL_PRIVILEGE_REMOVE = 4;

  public static final int NPL_PRIVILEGE_ADT_AUTO_POPULATE = 8;

  public static final int NPL_PRIVILEGE_DECLARE = 16;


  // attributes
  private long numberOfPatients;

  private int type;

  private boolean hasData;

  /**
   * Also set by setNeedsData.
   */
  private boolean needsSync;

  private long privilege;


  public Npl()
  {
    super();
  }

  public Npl(long objectId)
  {
    super(objectId);
  }

  public long getNumberOfPatients()
  {
    return this.numberOfPatients;
  }

  public void setNumberOfPatients(long value)
  {
    this.numberOfPatients = value;
  }

  public int getType()
  {
    return this.type;
  }

  public void setType(int value)
  {
    this.type = value;
  }

  public boolean getHasData()
  {
    return this.hasData;
  }

  public void setHasData(boolean value)
  {
    this.hasData = value;
  }

  public boolean getNeedsSync()
  {
    return this.needsSync;
  }

  public void setNeedsSync(boolean value)
  {
    this.needsSync = value;
  }

  public long getPrivilege()
  {
    return this.privilege;
  }

  public void setPrivilege(long value)
  {
    this.privilege = value;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof Npl))
    {
      return false;
    }
    // Parent fields are compared through super.equals before the fields declared here.
    if (!super.equals(obj))
    {
      return false;
    }
    final Npl npl = (Npl) obj;
    if (hasData != npl.hasData)
    {
      return false;
    }
    if (needsSync != npl.needsSync)
    {
      return false;
    }
    if (numberOfPatients != npl.numberOfPatients)
    {
      return false;
    }
    if (privilege != npl.privilege)
    {
      return false;
    }
    if (type != npl.type)
    {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int result;
    result = super.hashCode();
    // Long fields fold their upper and lower 32 bits together with xor before mixing with the
    // multiplier 29.
    result = 29 * result + (int) (this.numberOfPatients ^ (this.numberOfPatients >>> 32));
    result = 29 * result + this.type;
    result = 29 * result + (this.hasData ? 1 : 0);
    result = 29 * result + (this.needsSync ? 1 : 0);
    result = 29 * result + (int) (this.privilege ^ (this.privilege >>> 32));
    return result;
  }

  public String toString()
  {
    return new StringBuffer().append("Npl{")
       .append(" id ")
       .append(super.getIdNoException())
       .append(" Meaning=")
       .append(this.getMeaning())
       .append(" numberOfPatients=")
       .append(this.numberOfPatients)
       .append(", type=")
       .append(this.type)
       .append(", hasData=")
       .append(this.hasData)
       .append(", needsSync=")
       .append(this.needsSync)
       .append(", privilege=")
       .append(this.privilege)
       .append("}")
       .toString();
  }

  // 0 for false, anything else is true.
  public void setNeedsData(int sync)
  {
    needsSync = sync != 0;
  }

  public boolean isPrivilegeSet(int flag)
  {
    // True if any bit of flag is set, e.g. privilege 5 with flag 4 gives true, with flag 16 false.
    return (privilege & flag) != 0;
  }

  public void setPrivilegeFlag(int flag, boolean isSet)
  {
    if (isSet)
    {
      // Sets the given bits, e.g. privilege 1 with flag 16 becomes 17.
      privilege |= flag;
    } else
    // not set
    {
      // Clears only the given bits: privilege 5 with flag 4 becomes 1.
      privilege &= ~flag;
    }
  }

  public boolean getRemovable()
  {
    return isPrivilegeSet(NPL_PRIVILEGE_REMOVE);
  }

  public void setRemovable(boolean removable)
  {
    setPrivilegeFlag(NPL_PRIVILEGE_REMOVE, removable);
  }

  public boolean getDeclarable()
  {
    return isPrivilegeSet(NPL_PRIVILEGE_DECLARE);
  }

  public void setDeclarable(boolean declarable)
  {
    setPrivilegeFlag(NPL_PRIVILEGE_DECLARE, declarable);
  }


}
