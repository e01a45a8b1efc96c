package com.peltero.datamodel;

public class ChargeHeaderValueList extends PKSortedArrayList {
	// element class, resolved on first construction
	static Class chargeHeaderValueClass;
	public ChargeHeaderValueList () {
		// The element class is resolved once and cached in the static field. A repeated first
		// assignment stores the same Class.
		super (chargeHeaderValueClass == null ?
				(chargeHeaderValueClass = classForName("com.peltero.datamodel.ChargeHeaderValue")) :
				chargeHeaderValueClass);
	}
	
    /**
     * Make a copy of this ChargeHeaderValueList object.
     *
     * @return The new foundation object, with no associations
     * to any other object.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
	
    /**
     * Return a class object for the named class, turning the checked
     * ClassNotFoundException into a NoClassDefFoundError.
     * @param name full name of the class to find
     * @return an appropriate class object
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            // Unchecked, so the constructor needs no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
	

}
