/*
 * Builds the order-definition code set from reference values the superclass offers; shouldAdd
 * relabels and keeps only the first two values a handler instance sees.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ReferenceDataValue;

public class WellogicOrderDefinitionHandler 
                                extends WellogicCodeSetAsSetDefinitionHandler
{
	private int count = 2;
	
	public WellogicOrderDefinitionHandler()
		throws PelteRoException {
		super("OrderDefinition", orderDefinitionListClass == null ?
                                 (orderDefinitionListClass = classForName("com.peltero.datamodel.OrderDefinitionList")) : orderDefinitionListClass, 264);
	}
	
	protected boolean shouldAdd(ReferenceDataValue rdv)
	    throws PelteRoException {
		
		// Post-decrement trace: the first call sees 2, leaves 1 and sets id 3 "Surgical"; the
		// second sees 1, leaves 0 and sets id 2 "Lab"; every later call returns false.
		if (count-- > 0) {
			switch(count) {
				case 0:
					rdv.setId(2L);
					rdv.setName("Lab");
					break;
				case 1:
					rdv.setId(3L);
					rdv.setName("Surgical");
					break;		
			}
			return true;
		}
		return false;
	}

        static Class orderDefinitionListClass;

        static Class classForName(String className) {

        try {
          return Class.forName(className);
        } catch (java.lang.ClassNotFoundException cnfe) {
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
}
