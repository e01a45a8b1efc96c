/*
 * Command-line admin tool that either writes a fresh server key pair to two files in the working
 * directory, or loads such files and stores them hex-encoded on the first institution row. main
 * removes its own flags from argv, initializes Mobilizer with the remaining arguments, then runs
 * at most one action, and -genkeypair wins over -storekeys. Mobilizer must be initialized first
 * because storekeys uses the repository. The row it writes is the same one EccTransformCrypto
 * later reads the server keys back from.
 */
package com.peltero.security;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Admin {
	private Admin() {
		super();
	}
	
	/**
	 * Rejects any algorithm name other than ECC, though a null name passes the check. Element 0 of
	 * the generated pair goes to the private key file and element 1 to the public key file, and
	 * each file is overwritten if it exists.
	 */
	private static void generateKeyPair(String algName, Log logger) throws Exception {
		CryptoServices.assertPublicAlgorithm(algName);
		byte[][] keys = CryptoServices.generateNewKeyPair(algName);
		byte[] privateKey = keys[0];
		byte[] publicKey = keys[1];
		
		FileOutputStream out = null;
		
		// These names are arbitrary; do we have something better?
		out = new FileOutputStream("new_private_key.bin");
		out.write(privateKey);
		out.close();
		out = new FileOutputStream("new_public_key.bin");
		out.write(publicKey);
		out.close();
	}
	
	/**
	 * The suffix checks accept the files generateKeyPair writes, or any copies whose names end the
	 * same way. Each file is read in one call into a buffer sized from its length.
	 */
	private static void storekeys(String publicFileName, String privateFileName, Log logger) throws Exception {
		/* 	
		 File public and private file names MUST end with "public_key.bin" and "private_key.bin" 	
		*/
	
		if (!publicFileName.endsWith("public_key.bin")) {
			throw new Exception("Public key file must end with \"public_key.bin\".");	
		}
		if (!privateFileName.endsWith("private_key.bin")) {
			throw new Exception("Private key file must end with \"private_key.bin\".");	
		}
		
		// read both binary files into byte arrays
		File publicFile = new File(publicFileName);
		byte[] publicKeyBytes = new byte[(int)publicFile.length()];
		FileInputStream in = new FileInputStream(publicFile);
		int read = in.read(publicKeyBytes, 0, publicKeyBytes.length);
		in.close();
		// A single read can return fewer bytes than requested, and any shortfall stops the method
		// before the repository is touched.
		if (read != publicFile.length()){
			throw new Exception("Couldn't read entire public key file.");
		}
		

		File privateFile = new File(privateFileName);
		byte[] privateKeyBytes = new byte[(int)privateFile.length()];
		in = new FileInputStream(privateFile);
		read = in.read(privateKeyBytes, 0, privateKeyBytes.length);
		in.close();
		if (read != privateFile.length()){
			throw new Exception("Couldn't read entire private key file.");
		}
		
		
		// make transaction; get InstitutionList and get element0 which is the server
		Transaction trans = TransactionPool.getInstance().getTransaction();
		// Setting trans to null after end() is what tells the finally block not to abort. Any
		// exception before that, including from getAll or persistIt, aborts the transaction.
		try {

		PInstitutionClient client = new PInstitutionClient();

		// ASSUME- the first row of the institution table is the server entry
		InstitutionList all = (InstitutionList) client.getAll(trans);
		Institution institution = all.getInstitutionByIndex(0);
		
		// put the byte arrays into Hex strings
		String encodedPublic = PKUtils.byteArrayToHexString(publicKeyBytes, 200, false);
		institution.setPublicKey(encodedPublic);
				
		String encodedPrivate = PKUtils.byteArrayToHexString(privateKeyBytes, 200, false);
		institution.setPrivateKey(encodedPrivate);
		
		// save, log, and end
		client.persistIt(trans, institution);
		
		logger.entry("Server Key Change", "Complete");
		trans.end(); 
		trans = null;
		} finally {
			if (trans != null) trans.abort();
		}
		
		return;
	}
		
	public static void main(String[] argv) {
		boolean genkey = false;
		boolean storekeys = false;
		String algName = null;
		String publicFile = null;
		String privateFile = null;
		// Keeps every argument that is not one of the two flags or their operands. For example,
		// "-storekeys a_public_key.bin b_private_key.bin -x y" sets the two file names and leaves
		// args as [-x, y] for Mobilizer.
		List args = new ArrayList(argv.length);
	
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].equals("-genkeypair")) {
				genkey = true;
				algName = argv[i+1];
				i++;
			} else if (argv[i].equals("-storekeys")) {
				storekeys = true;
				
				// public key file name first, then private key file name
				publicFile = argv[i+1];
				i++;
				privateFile = argv[i+1];
				i++;
			} else {
				args.add(argv[i]);
			}
		}
	
		String[] newArgs = (String[]) args.toArray(new String[0]);
	
		try {
			Mobilizer.getInstance().initialize(newArgs, 4L*1024L);
			Log log = new Log(true, "Admin");
			if (genkey) {
				generateKeyPair(algName, log);
			} else if(storekeys) {
				storekeys(publicFile, privateFile, log);
			}
		} catch (Exception e) {
			// Exceptions from initialization or either action are only printed, not rethrown.
			e.printStackTrace();
		}
	}
}
