/*
 * Callbacks the reference data loader drives for each kind of item outcome, plus setting up,
 * reporting statistics for and closing the handler's output files.
 */
package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.Nomenclature;
import com.peltero.repository.Transaction;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Interface for handling different outputs from LoadReferenceData.java
 */
interface OutputHandler {
	/**
	 * New, inactive and modified items carry the row number of their source record; of these
	 * three, only handleNew also gets the transaction.
	 */
	void handleNew( Transaction t, Nomenclature nomen, int row, LoadReferenceData loader) 
	  throws IllegalAccessException, IOException;
	void handleInactive( Nomenclature nomen, int row, LoadReferenceData loader) 
	  throws IllegalAccessException, IOException;
	void handleModified( Nomenclature nomen, int row, LoadReferenceData loader) 
	  throws IllegalAccessException, IOException;
	/**
	 * The old-item handlers can also throw PelteRoException, unlike the handlers for new,
	 * inactive and modified items.
	 */
	void handleOld( Transaction t, Nomenclature origNomen, LoadReferenceData loader) 
	  throws IllegalAccessException, IOException, PelteRoException;
	/**
	 * The macro and picker variants receive the nomenclature together with the user or department
	 * macro or picker, with no loader and no row number.
	 */
	void handleOldUserMacro( Transaction t, Nomenclature i, ChargeMacro macro)
	  throws IllegalAccessException, IOException, PelteRoException;
	void handleOldDeptMacro( Transaction t, Nomenclature i, ChargeMacro macro) 
	  throws IllegalAccessException, IOException, PelteRoException;
	void handleOldUserHpicker( Transaction t, Nomenclature i, Hpicker h) 
	  throws IllegalAccessException, IOException, PelteRoException;
	void handleOldDeptHpicker( Transaction t, Nomenclature i, Hpicker h) 
	  throws IllegalAccessException, IOException, PelteRoException;
	/**
	 * Format errors are reported along with the row they occurred on.
	 */
	void handleError( ImportFileFormatException ife, int row) 
	  throws IllegalAccessException, IOException;
	void printStats( PrintStream out);
	void createOutputFiles( LoadReferenceData loader)
	  throws IOException;
	void closeOutputFiles()
	  throws IOException;
}
