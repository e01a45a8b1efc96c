/*
 * Collects the .xml files of one directory into the inherited header table, keyed by full file
 * name.
 */
package com.peltero.utils;

import com.peltero.handheldutils.XmlHeaderFiles;

import java.io.File;
import java.io.IOException;

class XmlHeaderDirectory extends XmlHeaderFiles {
    public XmlHeaderDirectory(String dir) throws IOException {
        File directory = new File(dir);
        // listFiles returns null when dir is not a readable directory.
        File[] files = directory.listFiles();

        for (int i = 0; i < files.length; ++i) {
            File f = files[i];
            String fullName = f.getName();
            int len = fullName.length();

            // see if it's an xml file and add it to list if so
            if ((len > 4) && f.isFile()) {
                // The extension check ignores case, and the length test skips a file named only
                // ".xml".
                if (fullName.substring(len - 4, len).equalsIgnoreCase(".xml")) {
                    String nameNoExt = fullName.substring(0, len - 4);
                    addHeaderFile(nameNoExt);
                    // Moves the entry held under the table id to the full file name, which is the
                    // key getXml uses.
                    put(nameNoExt + ".xml", remove(TableId.fromString(nameNoExt)));
                }
            }
        }
    }

    public String getXml(String shortName) {
        return (String) this.get(shortName + ".xml");
    }
}
