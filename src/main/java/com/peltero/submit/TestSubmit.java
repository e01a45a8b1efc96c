/*
 * Runs a submit test by hand: it logs in a default user, loads the session's XML header files,
 * reads a binary capture file whole and parses it into a MultipartRequest. Loading the headers
 * must come before any parsing, which is why loadXmlHeaders is called first. The main method hands
 * the class to MobilizerRunner, resolving it by name through classForName.
 */
package com.peltero.submit;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Test case built on MobilizerTestCase, whose defaultLogin supplies the Session that every step
 * below uses.
 */
public class TestSubmit extends MobilizerTestCase {
	public TestSubmit(String s) {
		super(s);
	}

	/**
	 * Declares Exception, so IO errors from reading the capture file and the PelteRoException
	 * wrapping a header failure both fail the test rather than being handled here.
	 */
	public void testSubmitServlet() throws Exception {
		final Session session = defaultLogin();
		// Records the logged-in user's id in the session log, so the rest of the run's log output
		// can be matched to that user.
		session.getLog().entry("UserID", Long.toString(session.getUser().getId()));

		// The session needs its XML header files before any submission data is parsed. An
		// IOException here is rethrown as PelteRoException.
		try {
			loadXmlHeaders(session);
		} catch (IOException ioe) {
			throw new PelteRoException(ioe);
		}
		final String dir = "/Users/testuser/Documents/virtmed/";
		File file = new File(dir + "submitbinary.log");
		// The buffer is sized from the file length cast to int; a missing or empty file yields a
		// zero-length array rather than an exception here.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream fs = new FileInputStream(file);
		// The stream is closed in finally, so it is released even when read throws.
		try {
			fs.read(bytes);
		} finally {
			fs.close();
		}
		// Parses the raw bytes as a multipart body; its files table is read below.
		MultipartRequest multiRequest = new MultipartRequest(bytes);
		new SubmitEngine(session);
		if (multiRequest == null) {
			session.getLog().debugln(Log.SUBMIT, 2,
					"No submissions found");
			return;
		}
		Hashtable files = multiRequest.files;
		throw new RuntimeException("processRequest is deprecated.");
	}

	static Class _class;

	/**
	 * The Class is looked up on the first call and stored in _class, so later calls reuse it
	 * without another Class.forName.
	 */
	public static void main(final String[] args) {
		MobilizerRunner.run(args, _class == null ? _class = classForName("com.peltero.submit.TestSubmit") : _class);
	}

	/**
	 * Throws IOException, which the test method rethrows as PelteRoException.
	 */
	public void loadXmlHeaders(final Session session) throws IOException {
		XmlHeaderFiles xhf = new XmlHeaderFiles();

		xhf.addHeaderFile("pkPI_CSI_");
		xhf.addHeaderFile("pkPI_Pers");
		xhf.addHeaderFile("pkPI_HEL_");
		xhf.addHeaderFile("pkPI_HPL_");
		xhf.addHeaderFile("pkPI_HUPL");
		xhf.addHeaderFile("pkLK_stok");
		xhf.addHeaderFile("pkLK_coma");
		xhf.addHeaderFile("pkLK_comd");
		xhf.addHeaderFile("pkLK_comp");
		xhf.addHeaderFile("pkLK_coms");
		xhf.addHeaderFile("pkLK_pand");
		xhf.addHeaderFile("pkLK_panl");
		xhf.addHeaderFile("pkLK_pans");
		xhf.addHeaderFile("pkLK_snap");
		xhf.addHeaderFile("pkAK_Alrt");
		xhf.addHeaderFile("pkPI_HPHL");
		xhf.addHeaderFile("pkAK_ELog");
		xhf.addHeaderFile("pkPI_cfg3");
		xhf.addHeaderFile("pkPI_CSD_");
		xhf.addHeaderFile("pkPI_CSV_");
		xhf.addHeaderFile("pkPI_HEL_");
		xhf.addHeaderFile("pkPI_HPHL");
		xhf.addHeaderFile("pkPI_HPL_");
		xhf.addHeaderFile("pkPI_HUPL");
		xhf.addHeaderFile("pkPI_Pers");
		xhf.addHeaderFile("pkPI_pkMT");
		xhf.addHeaderFile("pkPI_pref");
		xhf.addHeaderFile("pkPI_Rel_");
		xhf.addHeaderFile("pkPI_RelT");
		xhf.addHeaderFile("pkPI_slmd");
		xhf.addHeaderFile("pkPI_Tokn");
		xhf.addHeaderFile("pkDM_PtDM");
		xhf.addHeaderFile("pkDM_PtP_");
		xhf.addHeaderFile("pkCK_cdeA");
		xhf.addHeaderFile("pkCK_cded");
		xhf.addHeaderFile("pkCK_char");
		xhf.addHeaderFile("pkCK_chpi");
		xhf.addHeaderFile("pkCK_cnca");
		xhf.addHeaderFile("pkCK_cnom");
		xhf.addHeaderFile("pkCK_code");
		xhf.addHeaderFile("pkCK_csva");
		xhf.addHeaderFile("pkCK_errm");
		xhf.addHeaderFile("pkCK_mods");
		xhf.addHeaderFile("pkCK_othf");
		xhf.addHeaderFile("pkCK_otva");
		xhf.addHeaderFile("pkCK_tran");
		xhf.addHeaderFile("pkCK_txdx");
		xhf.addHeaderFile("pkDx_CRsn");
		xhf.addHeaderFile("pkDx_CfSt");
		xhf.addHeaderFile("pkDx_Clsf");
		xhf.addHeaderFile("pkDx_CrSt");
		xhf.addHeaderFile("pkDx_Crse");
		xhf.addHeaderFile("pkDx_DxRl");
		xhf.addHeaderFile("pkDx_LCS_");
		xhf.addHeaderFile("pkDx_PLst");
		xhf.addHeaderFile("pkDx_PrCm");
		xhf.addHeaderFile("pkDx_PrSt");
		xhf.addHeaderFile("pkDx_RkSt");
		xhf.addHeaderFile("pkDx_XRel");
		xhf.addHeaderFile("pkDx_hpik");
		xhf.addHeaderFile("pkDx_ncat");
		xhf.addHeaderFile("pkDx_nome");
		xhf.addHeaderFile("pkDx_osPb");
		xhf.addHeaderFile("pkDx_prLs");
		xhf.addHeaderFile("pkDx_prPb");
		xhf.addHeaderFile("pkDx_icd9");

		// Register the header files with the session.
		session.setXmlHeaderFiles(xhf);
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so main needs
	 * no throws clause and the missing name is kept in the message.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException _ex) {
			throw new NoClassDefFoundError(_ex.getMessage());
		}
	}
}
