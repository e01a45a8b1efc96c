package com.peltero.handheldutils;

/**
 * A data store of a WinCE application: the file of its table header in the package, and the
 * header's xml once read.
 */
public class CEStore {
	private String fileName;
	private String tableHeader;

	public CEStore() {
	}

	public CEStore(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTableHeader() {
		return tableHeader;
	}

	public void setTableHeader(String tableHeader) {
		this.tableHeader = tableHeader;
	}
}
