/*
 * Command-line helper that parses the XML file named by the first argument and prints it back
 * through DOMHelper, printing any exception's stack trace.
 */
package com.peltero.duke;

import com.peltero.xmltranslator.DOMHelper;

import java.io.FileReader;

import org.w3c.dom.Element;

public class ValidateXML {

    public ValidateXML() {

    }
    public static void main(String[] args) {
        try {
            Element elem = DOMHelper.createDocumentFromReader(new FileReader(args[0]));
            System.out.println(DOMHelper.element2String(elem, true));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
