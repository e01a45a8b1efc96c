/*
 * Test fixture that logs in with the default account, binds backend data to the session and wraps
 * each test in a transaction that tearDown rolls back. Its test reads three zlib-compressed,
 * Java-serialized fixtures from the directory in Const.path through retrieveAndDeserialize. The
 * later steps attach a UniqueIdGenerator built from the digest map and register a fixed set of XML
 * header file names on the session through setupTables. Finally they ask HHAssemblerNew for
 * handheld content from the loaded lists.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.User;
import com.peltero.handheld.HHUpdateState;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.UniqueIdGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

import junit.framework.Assert;

public class TestLoadContent extends MobilizerTestCase {
	protected Session session;
	protected Log log;
	protected User user;
	protected BEData beData; 
	/**
	 * Transaction opened in setUp and rolled back in tearDown.
	 */
	Transaction trans;
    static Class testLoadContentClass;
	
	public TestLoadContent(String name) throws PelteRoException {
		super(name);
	}
	
	/**
	 * Binds the log to the user and the new BEData to the session before any test runs. The
	 * transaction is started only if none is held, and tearDown's reset to null makes each test
	 * get a fresh one.
	 */
	public void setUp() throws Exception {
		session = defaultLogin();
		log = session.getLog();
		user = session.getUser();
		log.setUser(user);

		beData = BERepository.getInstance().createBEData(session);
		session.setBEData(beData);

		if(this.trans == null){
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
		}
	}
	/**
	 * Rolling back discards whatever a test wrote through the transaction; the field is nulled
	 * even when no transaction existed.
	 */
	public void tearDown() throws Exception {
		if(trans != null){
			trans.rollback();
		}
		trans = null;
	}

	public void testLoadContent() throws Exception {
		PKLists pkLists = null;
		HHUpdateState updateState = null;
		HashMap digest = null;
		// The three fixtures must exist under Const.path; a missing or unreadable file surfaces as
		// IllegalArgumentException from retrieveAndDeserialize, and each cast assumes the file
		// holds that type.
		pkLists = (PKLists) retrieveAndDeserialize("PKLists.ser");
		updateState = (HHUpdateState) retrieveAndDeserialize("UpdateState.ser");
		digest = (HashMap) retrieveAndDeserialize("DigestMap.ser");
		Assert.assertTrue("sesson.setOldUpdateState no longer supported. This test case needs to be fixed up.", false);
		
		// The digest map seeds the user's UniqueIdGenerator, which is set on the session before
		// the assembler is built from that session.
		UniqueIdGenerator uig = UniqueIdGenerator.getUserInstance(session, digest);
		session.setUniqueIdGenerator(uig);
		
		setupTables(session);
		

		HHAssemblerNew hhAssembler = new HHAssemblerNew(session); 
		hhAssembler.insertEmptyLists(new PKLists("foo"));
		
		// getContent runs over the deserialized lists with a fresh HHUpdateState, and the result
		// is stored on the session as the update response.
		session.setUpdateResponseNew(hhAssembler.getContent(pkLists, true, true, new HHUpdateState()));
		
		System.out.println("Semantic Stack:");
		System.out.println(session.getLog().getStack());
	}
	
	/**
	 * Reads the whole file, inflates it as a zlib stream into memory, then reads one serialized
	 * object from those bytes. InvalidClassException becomes RuntimeException, and every other
	 * exception, including a missing file or ClassNotFoundException, becomes
	 * IllegalArgumentException; both carry only the original's toString, not its cause.
	 */
	private Object retrieveAndDeserialize(String filename){
		byte[] bytes = null;
		try {
		       FileInputStream fis = new FileInputStream(Const.path + filename);

		       InflaterInputStream compIS = new InflaterInputStream(fis);
		       ByteArrayOutputStream decompOS = new ByteArrayOutputStream();
		       byte[] buf = new byte[10240];
		       int read = 0;
		       // read returns -1 at the end of the inflated data; each pass copies only the bytes
		       // actually read, at most 10240.
		       while ((read = compIS.read(buf)) != -1){
		          decompOS.write(buf,0,read);
		       }
			bytes = decompOS.toByteArray();
		       decompOS.close();
		       compIS.close();
	        	ByteArrayInputStream b = new ByteArrayInputStream(bytes);
	        	ObjectInputStream out = new ObjectInputStream(b);
			Object o = out.readObject();
			b.close();
			return o;
				
		}catch (InvalidClassException ex){
			throw new RuntimeException(ex.toString());
		}catch (Exception e){
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Registers header file names on a new XmlHeaderFiles in the order listed, then sets that
	 * collection on the session.
	 */
	private void setupTables(Session session) throws IOException{
		XmlHeaderFiles headers = new XmlHeaderFiles();
		headers.addHeaderFile("pkPI_CSI_");
		headers.addHeaderFile("pkPI_Pers");
		headers.addHeaderFile("pkPI_HEL_");
		headers.addHeaderFile("pkPI_HPL_");
		headers.addHeaderFile("pkPI_HUPL");
		headers.addHeaderFile("pkLK_stok");
		headers.addHeaderFile("pkLK_coma");
		headers.addHeaderFile("pkLK_comd");
		headers.addHeaderFile("pkLK_comp");
		headers.addHeaderFile("pkLK_coms");
		headers.addHeaderFile("pkLK_pand");
		headers.addHeaderFile("pkLK_panl");
		headers.addHeaderFile("pkLK_pans");
		headers.addHeaderFile("pkLK_snap");
		headers.addHeaderFile("pkAK_Alrt");
		headers.addHeaderFile("pkPI_HPHL");
		headers.addHeaderFile("pkAK_ELog");
		
		headers.addHeaderFile("pkPI_cfg3");
		headers.addHeaderFile("pkPI_CSD_");
		headers.addHeaderFile("pkPI_CSV_");
		headers.addHeaderFile("pkPI_HEL_");
		headers.addHeaderFile("pkPI_HPHL");
		headers.addHeaderFile("pkPI_HPL_");
		headers.addHeaderFile("pkPI_HUPL");
		headers.addHeaderFile("pkPI_Pers");
		headers.addHeaderFile("pkPI_pkMT");
		headers.addHeaderFile("pkPI_pref");
		headers.addHeaderFile("pkPI_Rel_");
		headers.addHeaderFile("pkPI_RelT");
		headers.addHeaderFile("pkPI_slmd");
		headers.addHeaderFile("pkPI_Tokn");

		headers.addHeaderFile("pkDM_PtDM");
		headers.addHeaderFile("pkDM_PtP_");
		headers.addHeaderFile("pkCK_cdeA");
		headers.addHeaderFile("pkCK_cded");
		headers.addHeaderFile("pkCK_char");
		headers.addHeaderFile("pkCK_chpi");
		headers.addHeaderFile("pkCK_cnca");
		headers.addHeaderFile("pkCK_cnom");
		headers.addHeaderFile("pkCK_code");
		headers.addHeaderFile("pkCK_csva");
		headers.addHeaderFile("pkCK_errm");
		headers.addHeaderFile("pkCK_mods");
		headers.addHeaderFile("pkCK_othf");
		headers.addHeaderFile("pkCK_otva");
		headers.addHeaderFile("pkCK_tran");
		headers.addHeaderFile("pkCK_txdx");
		headers.addHeaderFile("pkDx_CRsn");
		headers.addHeaderFile("pkDx_CfSt");
		headers.addHeaderFile("pkDx_Clsf");
		headers.addHeaderFile("pkDx_CrSt");
		headers.addHeaderFile("pkDx_Crse");
		headers.addHeaderFile("pkDx_DxRl");
		headers.addHeaderFile("pkDx_LCS_");
		headers.addHeaderFile("pkDx_PLst");
		headers.addHeaderFile("pkDx_PrCm");
		headers.addHeaderFile("pkDx_PrSt");
		headers.addHeaderFile("pkDx_RkSt");
		headers.addHeaderFile("pkDx_XRel");
		headers.addHeaderFile("pkDx_hpik");
		headers.addHeaderFile("pkDx_ncat");
		headers.addHeaderFile("pkDx_nome");
		headers.addHeaderFile("pkDx_osPb");
		headers.addHeaderFile("pkDx_prLs");
		headers.addHeaderFile("pkDx_prPb");
		headers.addHeaderFile("pkDx_icd9");

		session.setXmlHeaderFiles(headers);

	}


	public static void main(String[] args) {
		MobilizerRunner.run(args, testLoadContentClass == null ? (testLoadContentClass = classForName("com.peltero.syncengine.TestLoadContent")) : testLoadContentClass);
	}

	/**
	 * Same lookup helper as in TestLabKeeper: a missing class becomes NoClassDefFoundError with
	 * the original message.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
