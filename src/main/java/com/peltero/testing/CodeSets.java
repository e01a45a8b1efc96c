/*
 * Builds a READ request for the ReadCodeSets transaction, with security fields, as a
 * RequestMessage DOM tree. It then loads CodeSetWithIdAndName.xml as one string, parses it and
 * reads the id of each codeset element. Finally it serializes the request and writes a reply
 * string to a file. PelteRoException passes through unchanged, and any other exception is wrapped
 * in one.
 */
package com.peltero.testing;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Const;
import com.peltero.central.PelteRoException;
import com.peltero.xmltranslator.DOMHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Test driver that builds a ReadCodeSets request message and reads the code-set list from
 * CodeSetWithIdAndName.xml under Const.path.
 */
public class CodeSets {

public static void main(String args[]) throws PelteRoException {
	Element rootElement;
	try {
		rootElement = DOMHelper.createNewDocument("RequestMessage");
		DOMHelper.setElementValue(rootElement, "MessageType", true, "READ");
		DOMHelper.setElementValue(
			rootElement,
			"TransactionName",
			true,
			"ReadCodeSets");
		DOMHelper.setElementValue(
			rootElement,
			"Security/Username",
			false,
			"jdoe");
		DOMHelper.setElementValue(
			rootElement,
			"Security/Password",
			false,
			"PASSWORD");
		DOMHelper.setElementValue(
			rootElement,
			"Security/Domain",
			false,
			"BUILD");
	
		// The reader and its underlying FileReader are declared outside the try so the finally
		// block can close whichever of them was opened.
		FileReader fr = null;
		BufferedReader reader = null;
		Element rootElementForCodeSetList;
		String CodeSetIdAndName=null;
		try {
			fr = new FileReader(Const.path + "CodeSetWithIdAndName.xml");
			reader = new BufferedReader(fr);
			StringBuffer tempbuffer = new StringBuffer();
			String temp = new String();
			// readLine drops line terminators, so the file's lines are joined with nothing between
			// them before being parsed as one XML string.
			while ((temp = reader.readLine()) != null) {
				tempbuffer.append(temp);
			}
			CodeSetIdAndName = tempbuffer.toString();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			throw new PelteRoException(
				"File not foundExceptin ...CodeSetWithIdAndName.xml");
		} catch (IOException e) {
			e.printStackTrace();
			throw new PelteRoException(
				"IOException occued while reading file generateReferenceDataSetList.xml");
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps, so fr is closed
			// directly only when the BufferedReader was never created.
			if (reader != null) {
				reader.close();
			} else if (fr != null) {
				fr.close();
			}
		}
		rootElementForCodeSetList = DOMHelper.createDocumentFromXMLString(CodeSetIdAndName);
		Element elem;
		Vector codeSets = DOMHelper.getElements(rootElementForCodeSetList,"codeset");
		Enumeration enumeration = codeSets.elements();
		// Visits every codeset element under the parsed list root.
		while(enumeration.hasMoreElements()){
		elem = (Element)enumeration.nextElement();
		DOMHelper.getElementValue(elem,"id");
		}
		
		DOMHelper.element2String(rootElement);
		BERepository.getInstance();
		String reply = null;
		FileWriter fout = new FileWriter(
				"c:\\v2\\xml\\AllCodeSets.xml");
		BufferedWriter bout = new BufferedWriter(fout);
		try {
			bout.write(reply);		
		} finally {
			bout.close();
			fout.close();
		}
	}
	catch(PelteRoException e){
		e.printStackTrace();
		throw e;
	}
	catch(Exception e){
		e.printStackTrace();
		throw new PelteRoException(e.toString());
	}
} //main


} //CodeSets
