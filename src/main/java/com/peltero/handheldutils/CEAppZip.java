/*
 * Unpacks a Windows CE application zip held in memory and turns its entries into a CEModule. The
 * constructors scan the archive twice. The first pass stops once manifest.xml has been parsed,
 * which fills ceModule with identity fields, directory mappings and a store list sorted by file
 * name. The second pass skips the manifest and routes every other entry: module.reg becomes the
 * module's registry file, entries under a mapped directory become CEFiles of each matching
 * mapping, and the rest are offered as store table headers.
 */
package com.peltero.handheldutils;

import com.peltero.central.Const;
import com.peltero.central.PelteRoException;
import com.peltero.control.ClientType;
import com.peltero.utils.PKUtils;
import com.peltero.xmltranslator.HHXmlToObjectConverter;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CEAppZip  implements HHApp {	
	public static final String manifestFile = "manifest.xml";
	public static final String moduleReg = "module.reg";
	private String fileName;
	private byte[] fileBin = null;
	/**
	 * When true, process returns right after the manifest entry; the constructor toggles it
	 * between its two passes.
	 */
	private boolean onlyManifest = false;
	private String name;
	private int type;
	private int flags;
	private String applicationId;
	private String version;
	/**
	 * Created here and never replaced, so getModule never returns null; processManifest copies the
	 * parsed module into it rather than swapping the reference.
	 */
	private CEModule ceModule = new CEModule();

	
	/**
	 * @param file
	 * @throws PelteRoException
	 */
	public CEAppZip(File file) throws PelteRoException {
		this(getFileContents(file), false);		
	}
	
	/**
	 * @param file
	 * @throws PelteRoException
	 */
	public CEAppZip(byte[] file) throws PelteRoException {
		this(file, false);
	}
	
	private CEAppZip(byte[] file, boolean onlyManifest) throws PelteRoException {
		this.onlyManifest = onlyManifest;
		this.fileBin = file;
		// Two passes are needed because entries may come before the manifest in the archive, while
		// routing them relies on the mappings and sorted stores the manifest provides.
		if (! this.onlyManifest) {
			this.onlyManifest = true;
			// First pass: parse the manifest and stop.
			process(false, false);
			this.onlyManifest = false;
			// Second pass: leave the already parsed manifest alone and handle all other entries.
			process(false, true);
		} else {
			process(false, false);
		}
	}
	
	public CEModule getModule() {
		return this.ceModule;
	}
	
	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getDescription()
	 */
	public String getDescription() {
		// No description is kept at this level; the module's own description stays reachable
		// through getModule.
		return null;
	}

	/**
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getType()
	 */
	public int getType() {
		return type;
	}

	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getFlags()
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * @param flags
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * @param applicationId
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getApplicationIdString()
	 */
	public String getApplicationIdString() {
		return applicationId;
	}

	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getApplicationId()
	 */
	public long getApplicationId() throws PelteRoException {		
		// Converted on each call from the string id the manifest set.
		return PKUtils.getLongFromString(applicationId);
	}

	/**
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getVersion()
	 */
	public String getVersion() {
		return version;
	}

	/* (non-Javadoc)
	 * @see com.peltero.handheldutils.HHApp#getHeaderXmls()
	 */
	public ArrayList getHeaderXmls() {		
		return ceModule.getHeaderXmls();
	}

	/**
	 * @throws PelteRoException 
	 */
	public byte[] getExecutable() throws PelteRoException {
		// Returns the archive bytes given at construction; the path branch is taken only when no
		// bytes are held.
		if (fileBin != null) {
			return fileBin;
		} else {
			return getFileContents(new File(fileName));
		}
	}
	
	/** 
	 * @see com.peltero.handheldutils.HHApp#getClientType()
	 */
	public String getClientType() {
		return ClientType.Platform.WINCE.toString();
	}
	
	/**
	 * @param fileRead 
	 * @param noManifest
	 */
	public void process(boolean fileRead, boolean noManifest) throws PelteRoException {
		try {
			InputStream in = null;	
			// Both constructors supply bytes, so they call with fileRead false.
			if(fileRead) {
				in = new FileInputStream(fileName);				
			} else {
				// This is a byte array buffer.
				in = new ByteArrayInputStream(fileBin);
			} 
			        
	        ZipInputStream zipInput = new ZipInputStream(in);
	        ZipEntry zipEntry = null;
	        byte[] contents =null;
	        while((zipEntry = zipInput.getNextEntry()) != null) {
	        	// getSize is -1 when the entry header does not carry the size; the entry is then
	        	// read until the stream reports its end.
	        	if (zipEntry.getSize() >= 0) {
	        		contents = new byte[(int) zipEntry.getSize()];
	        		// A single read may return fewer bytes than asked, so readFully loops until
	        		// the array is full.
	        		readFully(zipInput, contents, 0, contents.length);
	        	} else {
	        		// the size follows the data (a data descriptor): read up to the entry's end
	        		contents = AppBinary.readStream(zipInput).toByteArray();
	        	}
	        	
	        	if (zipEntry.getName().equals(manifestFile)) {
	        		if (!noManifest) {
	        			this.processManifest(contents);
	        		}
	        		// On the first pass this stops the scan, so no entry after the manifest is
	        		// touched until the second pass.
	        		if (this.onlyManifest) {
	        			return;
	        		}
	        		continue;
	        	}
	        	
	        	if (zipEntry.getName().equals(moduleReg)) {
	        		this.processModuleReg(contents);
	        		continue;
	        	}
	        	if (zipEntry.isDirectory()) {
	        		// do nothing
	        		continue;
	        	}
	        	
	        	// Anything left is a file inside a directory of the archive.
	        	this.processFiles(zipEntry.getName(), contents);        		        	
	        }							
		} catch (Exception e) {
			// Every failure, including malformed zip data and entry names with no slash, is
			// wrapped in one PelteRoException.
			throw new PelteRoException("CEAppZip:process " + fileName, e);
		}
	}
	
	private void processManifest(byte[] contents) throws PelteRoException {
		HHXmlToObjectConverter xmlConverters = new HHXmlToObjectConverter(
				Const.path + "QueryDefinitions"
						+ System.getProperty("file.separator") + "CEManifest.xml");

		String xml = new String(contents);
		ArrayList tempmodList = xmlConverters.generateList(xml);

		// Only the first object the converter builds is used; an empty list makes get(0) throw.
		CEModule ceModule = (CEModule) tempmodList.get(0);
		this.setApplicationId(ceModule.getApplicationId());
		this.setName(ceModule.getName());
		this.setType(ceModule.getType());
		this.setVersion(ceModule.getVersion());
		this.setFlags(ceModule.getFlags());
		// copy takes over the parsed module's lists by reference, so the sort below reorders the
		// list ceModule now holds.
		this.ceModule.copy(ceModule);
		
		// Sorted by file name because CEModule.addStoreHeader finds stores with a binary search
		// that uses this same ordering.
		Collections.sort(this.ceModule.getStoreList(), new Comparator() {
			public int compare(Object first, Object second) {
				return ((CEStore)first).getFileName().compareTo(((CEStore)second).getFileName());
			}
		});
	}

	private void processFiles(String fileName, byte[] contents)
			throws PelteRoException {
		CEModule module = getModule();
		if (module != null) {
			HashMap mapping = module.getMapping();
			Set keySet = mapping.keySet();
			Iterator keyIter = keySet.iterator();
			CEDirMapping ceDirMap = null;
			// Splits at the first slash: "data/app.exe" gives directory "data" and file "app.exe";
			// a name with no slash makes substring throw.
			String currentDir = fileName
					.substring(0, fileName.indexOf("/"));
			String file = fileName
					.substring(fileName.indexOf("/") + 1,
							fileName.length());
			boolean checkForTableHeader = true;
			while (keyIter.hasNext()) {
				// Every mapping whose directory matches receives its own CEFile, so one entry can
				// be attached to several mappings.
				ceDirMap = (CEDirMapping) mapping.get((String) keyIter.next());
				if (ceDirMap.getDirectory().equals(currentDir)) {
					CEFile ceFile = new CEFile();
					ceFile.setName(file);
					ceFile.setContent(contents);
					ceDirMap.setFile(ceFile);
					checkForTableHeader = false;
				}
			}
			
			// Entries outside any mapped directory are taken as store table headers, matched by
			// the full entry name.
			if (checkForTableHeader) {
				module.addStoreHeader(fileName, contents);
			}
		}
	}
	
	private void processModuleReg(byte[] content) throws PelteRoException {
		CEFile moduleRegFile = new CEFile();
		moduleRegFile.setName(moduleReg);
		moduleRegFile.setContent(content);
		String str = new String(content);
		CEModule module = getModule() ;
		if (module != null) {
			module.setModuleReg(moduleRegFile);
		}
	}

	/**
	 * Returns the file contents as a byte array
	 * @return File content as byte array
	 * @throws PelteRoException
	 */
	private static byte[] getFileContents(File file) throws PelteRoException {
		try {
			// The whole file is read in one call; a short read is reported as an error rather than
			// retried.
			byte ret[] = new byte[(int) file.length()];
			FileInputStream fin = new FileInputStream(file);
			int len = fin.read(ret);
			if (len != file.length())
				throw new PelteRoException(
						"UploadBinary.getFileContents: File only partially read from "
								+ file.getPath());
			fin.close();
			return ret;
		} catch (FileNotFoundException e) {
			throw new PelteRoException(
					"UploadBinary.getFileContents() :  File "
							+ file.toString() + "not found ."	+ e.toString()); 
		} catch (IOException oie) {
			throw new PelteRoException(
					"UploadBinary.getFileContents() :  IOException occured while reading file "
							+ file.toString() + " " + oie.toString());
		}		
	}
	
	public void readFully(InputStream in, byte [] b, int off, int len) throws IOException {
	    int n;
	    while (len > 0) {
	        n = in.read(b, off, len);
	        // Running out of data before len bytes arrive means the entry is shorter than its
	        // declared size.
	        if (n == -1) { throw new EOFException(); }
	        off += n;
	        len -= n;
	    }
	}
}
