package com.peltero.handheldutils;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.control.ClientType;
import com.peltero.utils.PKUtils;
import com.peltero.utils.PkAppMapping;
import com.peltero.xmltranslator.DOMHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * A utility class used for upload of Palm Application. This class reads the input bytestream
 * either from file or from byte array and stores its various attributes.
 * 
 */
public class AppBinary implements HHApp {
	private String version;
	private String name;
	private String description;		
	private int checksum;
	private long applicationId;
	private byte[] binary;
	private int length;
	private int type;
	private int flags = 24;	
	private ArrayList xmls;
	public static final long tver = 0x74766572;
	public static final long tSTR = 0x74535452;
	public static final String STORE_ELEMENT = "Store";
	public static final String SUMBIT_TYPE_ATTRIBUTE = "submitType";
	public static final String HH_SUMBIT_TYPE_ATTRIBUTE_VALUE = "Local";	
	
	
	class PalmResourse {

		long type;

		long start;

		int size;

		int id;

		public PalmResourse(long type, int id, long start, int size) {
			this.type = type;
			this.start = start;
			this.size = size;
			this.id = id;
		}
	}

	public AppBinary(byte[] newBinary, int type) throws PelteRoException {
		binary = newBinary;
		this.type = type;
		processBinary();
	}

	/**
	 * Constructor that uses file as the input stream to construct the object.
	 * Post construction this object has all the necessary parameters
	 * initialized
	 * 
	 * @param file
	 *            The File to be uploaded
	 * @param meta
	 *            The metadata entry which is used for various attributes
	 * @throws PelteRoException
	 *             If an Exception occurs
	 */
	public AppBinary(File file, PkAppMapping.Entry meta) throws PelteRoException {
		this(file, meta.getAppTypeInt(), meta.getAppDescription());
	}

	/**
	 * Constructor that uses file as the input stream to construct the object.
	 * Post construction this object has all the necessary parameters
	 * initialized
	 * 
	 * @param file
	 *            The File to be uploaded
	 * @param type
	 *            The type of the file to be uploaded
	 * @param description
	 *            The description for the file upload
	 * @throws PelteRoException
	 *             If an Exception occurs
	 */
	public AppBinary(File file, int type, String description)
			throws PelteRoException {
		this.type = type;
		this.description = description;
		try {
			FileInputStream fis = new FileInputStream(file);
			binary = new byte[(int) file.length()];
			fis.read(binary);
			fis.close();
		} catch (IOException e) {
			throw new PelteRoCriticalException(
					"AppBinary: constructor(file) : Stream problem detected ",
					e);
		}
		processBinary();
	}

	public byte[] getExecutable() {
		return this.getBinary();
	}

	/**
	 * 
	 * @return String of client type
	 */
	public String getClientType() {
		return ClientType.Platform.PALMOS.toString();
	}

	/**
	 * 
	 * @return The byte stream of the file
	 */
	public byte[] getBinary() {
		return binary;
	}

	public int getCheckSum() {
		return checksum;
	}

	/**
	 * 
	 * @return The Application ID as a Long number
	 * @throws PelteRoException
	 *             If an Exception occurs
	 */
	public long getApplicationId() throws PelteRoException {
		return applicationId;
	}

	/**
	 * 
	 * @return The Application ID as a String
	 */
	public String getApplicationIdString() {
		return PKUtils.getStringFromLong(applicationId);
	}

	public int getLength() {
		return length;
	}

	/**
	 * 
	 * @return The Name of the AppBinary
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the description for the AppBinary
	 * 
	 * @param description
	 *            The The description for the AppBinary
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 
	 * @return The The description for the AppBinary
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @return The version of the binary
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Standard stuff to process the input stream.
	 * 
	 * @exception PelteRoException
	 */
	public void processBinary() throws PelteRoException {
		length = binary.length;

		// Calculate checksum by a sum of the file
		checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum += binary[i];
		}
		SubmitStream ssBinary = new SubmitStream(binary);
		name = new String(ssBinary.getSSBlob(32)).trim();
		ssBinary.getSSBlob(28);
		ssBinary.getSSLong();
		applicationId = ssBinary.getSSLong();

		ssBinary.getSSBlob(8);

		int numberOfResources = ssBinary.getSSInt();

		ArrayList resourses = new ArrayList();
		ArrayList headers = new ArrayList();
		SubmitStream resBlock = null;

		long lastOffset = -1;
		int lastId = -1;
		long lastType = -1;

		for (int i = 0; i < numberOfResources; i++) {
			resBlock = new SubmitStream(ssBinary.getSSBlob(10));
			long blockType = resBlock.getSSLong();
			int id = resBlock.getSSInt();
			long offset = resBlock.getSSLong();
			int size = -1;
			if (lastOffset != -1) {
				size = (int) (offset - lastOffset);
				PalmResourse pr = new PalmResourse(lastType, lastId,
						lastOffset, size);
				resourses.add(pr);
			}
			lastOffset = offset;
			lastType = blockType;
			lastId = id;

		}
		int size = (int) (binary.length - lastOffset);
		PalmResourse palmRes = new PalmResourse(lastType, lastId, lastOffset,
				size);
		resourses.add(palmRes);
		for (int i = 0; i < resourses.size(); i++) {
			PalmResourse pr = (PalmResourse) resourses.get(i);
			if (pr.type == tver) {
				ssBinary.setOffset((int) pr.start);
				version = new String(ssBinary.getSSBlob(pr.size)).trim();
			} else if (pr.type == tSTR) {
				ssBinary.setOffset((int) pr.start);
				String xml = new String(ssBinary.getSSBlob(pr.size)).trim();
				HeaderXml headXml = new HeaderXml(pr.id, xml);
				headers.add(headXml);
			}
		}

		Collections.sort(headers, new Comparator() {
			public int compare(Object first, Object second) {
				Integer ak = new Integer(((HeaderXml) first).id);
				Integer bk = new Integer(((HeaderXml) second).id);
				return ak.compareTo(bk);
			}
		});

		Iterator iter = headers.iterator();
		xmls = new ArrayList();
		int i = 0;
		while (iter.hasNext()) {
			HeaderXml currHeader = (HeaderXml) iter.next();
			if (currHeader.id == 0) {
				continue;
			}

			if (currHeader.id == i + 1) {
				i = currHeader.id;
				xmls.add(currHeader.xml);
			} else {
				break;
			}
		}
		// Filter out the Offline entities
		this.validateXml();
	}

	public int getType() {
		return type;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * 
	 * @return Returns ArrayList of Header Xmls
	 */
	public ArrayList getHeaderXmls() {
		return xmls;
	}

	class HeaderXml {
		public int id;

		public String xml;

		public HeaderXml(int id, String xml) {
			this.id = id;
			this.xml = xml;
		}
	}

	public static void main(String[] args) {
		try {
			String file = "C:\\mobilizer\\acme\\pkConfig\\palmapps\\DxKeeper.PRC";
			FileInputStream fin = new FileInputStream(file);
			ByteArrayOutputStream ba;
			try {
				ba = readStream(fin);
			} finally {
				fin.close();
			}
			byte[] binary = ba.toByteArray();
			AppBinary ab = new AppBinary(binary, 4);
			System.out.println("Number of headers :- "
					+ ab.getHeaderXmls().size());
			System.out.println("NApplicationIdString :- "
					+ ab.getApplicationIdString());
			System.out.println("CheckSum :- " + ab.getCheckSum());
			System.out.println("Name :- " + ab.getName());
			System.out.println("Length :- " + ab.getLength());
			System.out.println("Type :- " + ab.getType());
			System.out.println("Version :- " + ab.getVersion());
			ArrayList alist = ab.getHeaderXmls();

			for (int i = 0; i < alist.size(); i++) {
				System.out.println("Header Xml :- START" + alist.get(i) + "END");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static ByteArrayOutputStream readStream(InputStream in)
			throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int read;
		while ((read = in.read()) != -1)
			bout.write(new byte[] { (byte) read });
		return bout;
	}

	/**
	 * Filters out the Offline entities from the Application XML's
	 * 
	 * @throws PelteRoException
	 */
	private void validateXml() throws PelteRoException {
		Iterator iter = xmls.listIterator();

		while (iter.hasNext()) {
			String currXml = (String) iter.next();
			Element elem = DOMHelper.createDocumentFromXMLString(currXml);
			String subType = DOMHelper.getAttributeValue(elem,
					SUMBIT_TYPE_ATTRIBUTE);

			if (subType != null) {
				// we have an attribute
				if (subType.equals(HH_SUMBIT_TYPE_ATTRIBUTE_VALUE)) {
					// this is an offline entity
					// Discard this XML
					iter.remove();
				}
			}
		} // end while iterator
	}
}
