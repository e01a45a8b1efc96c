/*
 * Configures the generic clinical-data handler for vitals by passing it a name, the value 16, the
 * vital list class and account iteration, then supplying the query definition file, the two
 * transaction names, a look-back payload and a per-vital identifier. Detail and id queries read
 * the same definition file.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Vital;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

public class MeditechVitalHandler extends MeditechClinicalDataHandler
{
	static Class vitalListClass;

	public MeditechVitalHandler() throws PelteRoException
	{
		// The list class is loaded once, on the first construction, and then reused from the
		// static field.
		super("Vital", 
			  16,
			  vitalListClass == null ? vitalListClass = classForName("com.peltero.datamodel.VitalList") : vitalListClass,
			  IteratorType.ACCOUNTS);
	}

	String getDetailQueryDefinitionName()
	{
		return "MeditechVital.xml";
	}

	String getIdQueryDefinitionName()
	{
		return "MeditechVital.xml";
	}

	String getDetailTransactionName()
	{
		return TransactionMap.TRANSACTION_VITAL;
	}

	String getIdTransactionName()
	{
		return TransactionMap.TRANSACTION_VITAL_KEY;
	}
 
	String getPayloadValue(BackendSession bsess, BackendArgs bargs, PKList list) throws PelteRoException
	{
		// The window starts at the end of today and goes back daysData days. For example, daysData
		// 3 gives the end of the day three days before today. The cast requires bargs to be a
		// VitalArgs.
		PKTimestamp past = PKTimestamp.generateEndOfToday();
		past.add(Calendar.DAY_OF_MONTH, -((BackendArgsDef.VitalArgs)bargs).daysData);
		return createDaysBackArgString(past, list, bsess);
	}

	String getClinicalDataInstanceIdentifier(Object object)
	{
		// Each vital is identified by its mnemonic.
		Vital vital = (Vital)object;
		return vital.getMnemonic();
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
			/**
             * This shouldn't ever happen in a properly built system
             */
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
