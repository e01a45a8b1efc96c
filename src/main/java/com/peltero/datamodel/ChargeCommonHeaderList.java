/*
 * A sorted list of ChargeCommonHeader objects. The element class is resolved by name on the first
 * construction and kept in a static field for later instances.
 */
package com.peltero.datamodel;

/**
*  Sorted list of ChargeCommonHeader objects.
*/
public class ChargeCommonHeaderList extends PKSortedArrayList{
    
    static Class chargeCommonHeaderClass;

    public ChargeCommonHeaderList() {
        // Resolves the class only while the static field is null. After that, every new list
        // reuses the cached Class.
        super( ( chargeCommonHeaderClass == null ) ? ( chargeCommonHeaderClass = classForName ( "com.peltero.datamodel.ChargeCommonHeader"  ) ) : chargeCommonHeaderClass );
    }

    public Object clone () throws CloneNotSupportedException{
       return super.clone();
    }

     static Class classForName(String className) {
          try {
             return Class.forName(className);
          }
          catch(ClassNotFoundException e) {
             // A missing class is rethrown as an unchecked NoClassDefFoundError, so constructors
             // need no throws clause.
             throw new NoClassDefFoundError(e.getMessage());
          }
       }
}
