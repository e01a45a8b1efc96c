/*
 * Builds Windows CE application zips in memory and parses them with CEAppZip. The checks cover the
 * manifest's name, version, type and flags, its file and directory mapping, the binary's content
 * and checksum, module.reg and the store header XML. One test writes stored entries, the other
 * deflated ones.
 */
package com.peltero.handheldutils;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.peltero.central.Const;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class CEAppZipTest extends TestCase {
    /**
     * ZipOutputStream refuses a STORED entry unless its size and CRC are set before putNextEntry,
     * so both are computed from the text first.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        // stored entries, so the local headers carry the sizes CEAppZip reads
        byte[] b = text.getBytes("ISO-8859-1");
        ZipEntry e = new ZipEntry(name);
        e.setMethod(ZipEntry.STORED);
        e.setSize(b.length);
        CRC32 crc = new CRC32();
        crc.update(b);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(b);
        zip.closeEntry();
    }

    public void testManifestIntoMappingsAndFiles() throws Exception {
        // Const.path is static, so this setting stays for the rest of the JVM; each test sets it
        // before parsing.
        Const.path = TestStore.SHIPPED + "/";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // The manifest names rx.exe under File and maps PPC2003 to arm. The binary itself is read
        // from arm/rx.exe, and the Store's hdr/rxst.xml becomes the first header XML.
        put(zip, "manifest.xml", "<Module><ApplicationId>1885434964</ApplicationId><Name>Rx</Name>"
            + "<Version>2.1</Version><Type>app</Type><Flags>3</Flags>"
            + "<File><Name>rx.exe</Name><Target>\\Program Files\\Rx</Target></File>"
            + "<Mapping><Key>PPC2003</Key><Directory>arm</Directory></Mapping>"
            + "<Store><FileName>hdr/rxst.xml</FileName></Store></Module>");
        put(zip, "module.reg", "REG");
        put(zip, "arm/rx.exe", "EXE");
        put(zip, "hdr/rxst.xml", "<Table/>");
        zip.close();

        CEAppZip app = new CEAppZip(out.toByteArray());
        assertEquals("Rx", app.getName());
        assertEquals("2.1", app.getVersion());
        // The Type text app comes back as type 1.
        assertEquals(1, app.getType());
        assertEquals(3, app.getFlags());
        CEModule m = app.getModule();
        assertEquals(3, m.getFlags());   // sent by AppUpdateForWinCE
        CEFile f = (CEFile) m.getFiles().get(0);
        assertEquals("rx.exe", f.getName());
        assertEquals("\\Program Files\\Rx", f.getTarget());
        CEDirMapping dir = m.getMappingDir("PPC2003");
        assertEquals("arm", dir.getDirectory());
        assertEquals(1, dir.getFiles().size());
        CEFile bin = (CEFile) dir.getFiles().get(0);
        assertEquals("rx.exe", bin.getName());
        assertEquals("EXE", new String(bin.getContent(), "ISO-8859-1"));
        // The checksum is the plain sum of the content bytes: 'E' + 'X' + 'E' is 69 + 88 + 69 =
        // 226.
        assertEquals('E' + 'X' + 'E', bin.getCheckSum());
        assertEquals("REG", new String(m.getModuleReg().getContent(), "ISO-8859-1"));
        assertEquals("<Table/>", app.getHeaderXmls().get(0));
    }

    /**
     * Here the local headers hold no sizes or CRC. The manifest has no File or Store, yet the
     * PPC2003 mapping still lists arm/rx.exe.
     */
    public void testDeflatedEntriesWithDataDescriptors() throws Exception {
        Const.path = TestStore.SHIPPED + "/";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // deflated entries, as zip tools write them: the sizes follow the data
        zip.putNextEntry(new ZipEntry("manifest.xml"));
        zip.write(("<Module><ApplicationId>1885434964</ApplicationId><Name>Rx</Name><Version>2.1</Version>"
            + "<Mapping><Key>PPC2003</Key><Directory>arm</Directory></Mapping></Module>").getBytes("ISO-8859-1"));
        zip.putNextEntry(new ZipEntry("arm/rx.exe"));
        zip.write("EXE".getBytes("ISO-8859-1"));
        zip.close();

        CEAppZip app = new CEAppZip(out.toByteArray());
        assertEquals("Rx", app.getName());
        CEFile bin = (CEFile) app.getModule().getMappingDir("PPC2003").getFiles().get(0);
        assertEquals("EXE", new String(bin.getContent(), "ISO-8859-1"));
    }
}
