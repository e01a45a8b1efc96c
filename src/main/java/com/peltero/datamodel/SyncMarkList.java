/*
 * Sorted list of SyncMark objects that can be bound to one name; once bound, the name cannot
 * change and every added mark must carry the same name.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

public class SyncMarkList extends com.peltero.datamodel.PKSortedArrayList
{
  /**
   * Null means unbound: any mark may be added, and setName may assign any value.
   */
  private String name = null;

  static private Class syncMarkClass =null;

public SyncMarkList()
{
  super((syncMarkClass == null)?(syncMarkClass= classForName("com.peltero.datamodel.SyncMark")):syncMarkClass);
}

public SyncMarkList( String name )
{
  super((syncMarkClass == null)?(syncMarkClass= classForName("com.peltero.datamodel.SyncMark")):syncMarkClass);
  this.name = name;
}

public Object clone() throws CloneNotSupportedException
{
  return super.clone();
}

/**
 * setName
 *
 * @param newName String
 */
public void setName(String newName)
{
  // Setting the same name again is allowed, but setting a different one once a name exists throws
  // the unchecked IllegalArgumentException. Example: with name labs, setName(labs) passes and
  // setName(vitals) throws.
  if ( name != null && ( ! name.equals( newName ) ) )
    throw new IllegalArgumentException( "SyncMarkList: Cannot change name once set" );
  name = newName;
}

/**
 *
 * @param pk PKSyncObject
 * @exception PelteRoException
 */
public void add(PKSyncObject pk)
         throws PelteRoException
{
  SyncMark sm = (SyncMark)pk;
  // The cast throws ClassCastException for objects that are not a SyncMark. Once the list has a
  // name, a mark with a null name is refused, because name.equals(null) is false.
  if( name != null && ( ! name.equals( sm.getName( ) ) ) )
    throw new PelteRoIllegalArgumentException( "Name of SyncMark List, "+name+", is not the same as Name of SyncMark, "+sm.getName( ) );
  super.add( pk );
}


/**
 *
 * @param Id long
 * @return SyncMark
 * @exception PelteRoInvalidIdException
 */
public SyncMark getSyncMarkById  (long    Id)
                               throws   PelteRoInvalidIdException {
  return (SyncMark) super.getObjectById( Id);
}

/**
 *
 * @param index int
 * @return SyncMark
 */
public SyncMark getSyncMarkByIndex (int index)
{
  return (SyncMark) super.getObjectByIndex(index);
}

 static Class classForName(String className)
 {
  try
   {
     return Class.forName(className);
   }
  catch(java.lang.ClassNotFoundException classNotFoundException)
   {
     throw new NoClassDefFoundError(classNotFoundException.getMessage( ));
   }
 }

}
