package com.peltero.handheldutils;

import java.util.ArrayList;

/**
 * Maps a sub-platform (the key) to the package directory holding its binaries, and collects the
 * files found there.
 */
public class CEDirMapping {
	private String key;
	private String directory;
	private ArrayList files = new ArrayList();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setFile(CEFile cefile) {
		files.add(cefile);
	}

	public ArrayList getFiles() {
		return files;
	}
}
