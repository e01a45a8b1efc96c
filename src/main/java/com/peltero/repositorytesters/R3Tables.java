package com.peltero.repositorytesters;

/**
 * Table creator for local tests of Repository.
 */
public class R3Tables extends TableSet {

	/**
	 * Gathers the charge, logging, problem and code edit table definitions into one set.
	 */
	public R3Tables() {
		addTableSet(new ChargeTableDefs());
		addTableSet(new LoggingTableDefs());
		addTableSet(new ProblemTableDefs());
		addTableSet(new CodeEditTableDefs());
	}
}
