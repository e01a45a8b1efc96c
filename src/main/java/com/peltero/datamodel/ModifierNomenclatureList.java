/*
 * A nomenclature list of ModifierNomenclature that also keeps an ArrayList in insertion order.
 * iterator and toArrayList read from that ArrayList, so callers see entries in the order they were
 * last added. add and remove update both stores.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.ArrayList;
import java.util.Iterator;

public class ModifierNomenclatureList extends NomenclatureList 
{
  static Class modifierNomenclatureClass;
  /**
   * Order mirror of the inherited contents; it must change in step with every add and remove.
   */
  private ArrayList array = new ArrayList();
  
  public ModifierNomenclatureList()
  {
    super(modifierNomenclatureClass == null ?
      modifierNomenclatureClass = classForName("com.peltero.datamodel.ModifierNomenclature") 
      : modifierNomenclatureClass);
  }
  
  protected void cloneHook()
  {
    // Gives the object a new, empty order list instead of keeping the old reference.
    array = new ArrayList();
  }
  
  public void add(PKSyncObject obj) throws PelteRoIllegalArgumentException
  {
    try
    {
      // Checked before super.add, because afterwards it would always be true. Re-adding an object
      // moves it to the end: adding A, B, A iterates B, A.
      boolean found = contains(obj);
      super.add(obj);
      if (found)
        array.remove(obj);
      array.add(obj);
    } 
    catch (PelteRoInvalidIdException ex) 
    {
      throw new PelteRoIllegalArgumentException("obj id error", ex);
    } 
  }
  
  public void remove(PKSyncObject obj) throws PelteRoIllegalArgumentException
  {
    super.remove(obj);
    array.remove(obj);
  }
  
  public Iterator iterator()
  {
    return array.iterator();
  }
  
  public ArrayList toArrayList()
  {
    // Returns a copy, so changes to the result leave the list unchanged.
    return new ArrayList(array);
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
