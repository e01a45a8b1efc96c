/*
 * Sorts the codes a reference-data load reports into four CSV reports beside those of
 * BaseOutputHandler: old, new, oldinactive and newdescript, for old, new, inactive and modified
 * codes. createOutputFiles must run before any handle call, printStats or closeOutputFiles,
 * because the four files are null until then. Each handle method turns the nomenclature into a row
 * with the loader's generateRow and prints it to the matching report.
 */
package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.repository.Transaction;

import java.io.IOException;
import java.io.PrintStream;

public class ImportOutputHandler extends BaseOutputHandler implements
		OutputHandler {

	private OutputFile newFile;
	private OutputFile inactiveFile;
	private OutputFile modifiedFile;
	private OutputFile oldFile;

	public ImportOutputHandler(String codeType) {
		super(codeType);
	}

	public void printStats(PrintStream out) {
		super.printStats(out);
		out.println("new codes: " + newFile.getRecords());
		out.println("old codes: " + oldFile.getRecords());
		out.println("inactive codes: " + inactiveFile.getRecords());
		out.println("modified codes: " + modifiedFile.getRecords());

	}

	/**
	 * Nested finally blocks close every file even when an earlier close throws; if several closes
	 * throw, the exception from the last one to fail is the one that propagates.
	 */
	public void closeOutputFiles() throws IOException {
		try {
			super.closeOutputFiles();
		} finally {
			try {
				oldFile.close();
			} finally {
				try {
					newFile.close();
				} finally {
					try {
						inactiveFile.close();
					} finally {
						modifiedFile.close();
					}
				}
			}
		}
	}

	/**
	 * Each call replaces all four files with new OutputFile objects built from this loader's row
	 * class, so one handler can serve several input files in turn.
	 */
	public void createOutputFiles(LoadReferenceData loader) throws IOException {
		super.createOutputFiles(loader);
		oldFile = new OutputFile("old", loader.getRowClass(), getCodeType());
		newFile = new OutputFile("new", loader.getRowClass(), getCodeType());
		inactiveFile = new OutputFile("oldinactive", loader.getRowClass(),
				getCodeType());
		modifiedFile = new OutputFile("newdescript", loader.getRowClass(),
				getCodeType());
	}

	public void handleOld(Transaction trans, Nomenclature old,
			LoadReferenceData callback) throws IllegalAccessException,
			IOException, PelteRoException {
		Object row = callback.generateRow(old);
		oldFile.print(row);
	}

	public void handleNew(Transaction trans, Nomenclature missing,
			int sourceLine, LoadReferenceData callback)
			throws IllegalAccessException, IOException {
		Object row = callback.generateRow(missing);
		newFile.print(row);
	}

	public void handleInactive(Nomenclature inactive, int sourceLine,
			LoadReferenceData callback) throws IllegalAccessException,
			IOException {
		Object row = callback.generateRow(inactive);
		inactiveFile.print(row);
	}

	public void handleModified(Nomenclature modified, int sourceLine,
			LoadReferenceData callback) throws IllegalAccessException,
			IOException {
		Object row = callback.generateRow(modified);
		modifiedFile.print(row);
	}

}
