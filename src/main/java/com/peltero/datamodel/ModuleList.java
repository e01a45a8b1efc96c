/*
 * A sorted list of Module objects, with lookups by id, index, name and sync repository id. It also
 * has filters that return a new ModuleList of the modules matching an active flag, a client type
 * or the required check. Each filter and each name or repository-id lookup passes an anonymous
 * Match to the inherited getMatchList or getMatchObject.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

public class ModuleList extends PKSortedArrayList 
{
  /**
   * Holds the Module class, resolved on first construction and reused after that.
   */
  static Class moduleClass;
  
  public ModuleList()
  {
    super(moduleClass == null 
      ? moduleClass = classForName("com.peltero.datamodel.Module") : moduleClass);
  }
  
  public Module getModuleById(long ModuleId) throws PelteRoInvalidIdException
  {
    return (Module)super.getObjectById(ModuleId);
  }  	
  
  public Module getModuleByIndex(int index)
  { 
    return ((Module)super.getObjectByIndex(index));
  }  
  
  public ModuleList filterByActive(final boolean active) throws PelteRoException
  {
    // A new, empty ModuleList is passed in to receive the matches, and the result is cast back to
    // ModuleList.
    return (ModuleList)getMatchList(new ModuleList(), new PKSyncObjectList.Match()
    {
      public boolean match(PKSyncObject obj)
      {
        return ((Module)obj).isActive() == active;
      }
    });
  }
  
  public ModuleList filterByClientType(final String deviceType) throws PelteRoException
  {
    return (ModuleList)getMatchList(new ModuleList(), new PKSyncObjectList.Match()
    {
      public boolean match(PKSyncObject obj)
      {
        // An exact, case-sensitive match of the module's client type against deviceType.
        return ((Module)obj).getClientType().equals(deviceType);
      }
    });
  }

  public ModuleList filterByRequired(final boolean required) throws PelteRoException
  {
    return (ModuleList)getMatchList(new ModuleList(), new PKSyncObjectList.Match()
    {
      // Declares PelteRoException because isRequired reads the sync id, which can throw when that
      // id is invalid.
      public boolean match(PKSyncObject obj) throws PelteRoException
      {
        return ((Module)obj).isRequired() == required;
      }
    });
  }
  
  public Module getModuleByName(final String name) throws PelteRoException
  {
    return (Module)getMatchObject( new PKSyncObjectList.Match()
    {
      public boolean match(PKSyncObject obj)
      {
        // Exact, case-sensitive equality, unlike the case-insensitive ordering of
        // Module.COMPARATOR_NAME.
        return ((Module)obj).getName().equals(name);
      }
    });
  }
  
  public Module getModuleBySyncRepositoryId(final long syncrepid) throws PelteRoException
  {
    return (Module)getMatchObject(new PKSyncObjectList.Match()
    {
      public boolean match(PKSyncObject obj)
      {
        // Compares the sync repository id, not the id that getModuleById searches by.
        return ((Module)obj).getSyncRepositoryId() == syncrepid;
      }
    });
  }
  
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }  
}
