package com.peltero.meditech;

import com.peltero.central.PelteRoException;

/**
 * Fetches the vital definitions from code set 264, the vital category
 * code set.
 * 
 * This class is a direct extension of MeditechCodeSetAsSetDefinitionHandler.
 * For more information on Meditech code set handling, see that class.
 *
 */
public class MeditechVitalDefinitionHandler extends MeditechCodeSetAsSetDefinitionHandler
{

	/**
	 * The vital category code set, passed to the base handler.
	 */
	private static int VITAL_CATEGORY_CODESET_ID = 264;
	static Class vitalDefinitionListClass;
	public MeditechVitalDefinitionHandler() throws PelteRoException
	{
		// The list class is looked up once and kept in the static field. A concurrent first call
		// only repeats the lookup.
		super("VitalDefinition", 
			  vitalDefinitionListClass == null ? vitalDefinitionListClass = classForName("com.peltero.datamodel.VitalDefinitionList") : vitalDefinitionListClass, 
			  VITAL_CATEGORY_CODESET_ID);
	}
	   
	String getIdTransactionName()
	{
		return TransactionMap.TRANSACTION_VITALDEFINITION;
	}


	/**
     * Convert a Class.forName(...) that throws a checked exception into
     * one that throws NoClassDefFoundError.
     */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// This shouldn't ever happen in a properly built system
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
