package com.peltero.handheldutils;

/**
 * One file of a WinCE application package: its name, where it goes on the device (target, from
 * the manifest) and its content with a checksum.
 */
public class CEFile {
	private String name;
	private String target;
	private byte[] content;
	private long checkSum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * Also sets the checksum, the sum of the bytes as AppBinary computes it.
	 */
	public void setContent(byte[] content) {
		this.content = content;
		checkSum = 0;
		for (int i = 0; i < content.length; i++) {
			checkSum += content[i];
		}
	}

	public long getCheckSum() {
		return checkSum;
	}
}
