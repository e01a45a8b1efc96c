package com.peltero.handheldutils;

import com.peltero.central.Const;
import com.peltero.utils.TableId;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class XmlHeaderFiles extends Hashtable { 
	/**
	 * This procedure takes a file name and opens that file, and puts it into the hash table for later use 
	 * 
	 * @param bareFileName is the name of the just the XML file (no path, no ext.)
	 */
	public void addHeaderFile(String bareFileName) throws IOException {
		String xmlname = new StringBuffer().append(Const.path).append("XMLheaders").append(System.getProperty("file.separator")).append(bareFileName).append(".xml").toString();    
		
		FileInputStream fin = new FileInputStream(xmlname);
		ByteArrayOutputStream bin = new ByteArrayOutputStream();
		int value = 0;
		byte temp[] = new byte[1];    
		try {
		while((value=fin.read()) != -1) {
			byte b = (byte) value;
			temp[0] = b;
			bin.write(temp);
		}
		} finally {
			fin.close();
		}
		
		String currentFile = bin.toString();
		String name = bareFileName;
		name = name.substring(5);
		put(TableId.fromString(bareFileName), currentFile); 
		return ;
	}
}
