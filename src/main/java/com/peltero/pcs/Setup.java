/*
 * Interactive console setup that asks database and backend questions, stores each trimmed answer
 * in a shared map under a property key, and writes two sorted key=value files in the working
 * directory. The run order matters because each generate step reads answers that the ask step
 * before it collected. Properties rejects null values, so reading a key that was never asked fails
 * with a NullPointerException. Option questions repeat until the reply matches an option, while
 * free-text questions accept any line, including an empty one. IO failures and the end of standard
 * input surface as PelteRoException, which main prints.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Setup {
	private final LineNumberReader read =
		new LineNumberReader(new InputStreamReader(System.in));
	/**
	 * Answers are keyed by the property name they are written under; ask fills the map and
	 * addProperty(props, key) reads it.
	 */
	private final Map answers = new HashMap();
	
	private static final String DATABASE_TYPE_KEY = "Database.Type";
	private static final String DATABASE_SERVER_KEY = "database_server";
	private static final String DATABASE_NAME_KEY = "database_name";
	private static final String DATABASE_SCHEMA_KEY = "Database.DataSource.Schema";
	private static final String DATABASE_SCHEMA_PASSWORD_KEY = "Database.DataSource.Password";
	private static final String DATABASE_TABLESPACES_KEY = "Database.TableSpace.UseTableSpaces";
	private static final String DATABASE_PREFIX_KEY = "Database.DataSource.Prefix";
	private static final String MOBILIZER_ID_KEY = "Bootstrap.MobilizerId";
	
	private static final String BACKEND_BASEURL_KEY = "Backend.BaseUrl";
	private static final String SETUP_ADMIN_USER_KEY = "Setup.Admin.User";
	private static final String SETUP_ADMIN_PASSWORD_KEY = "Setup.Admin.Password";
	private static final String SETUP_INSTITUTION_KEY = "Setup.Institution.Name";
	private static final String DATABASE_DRIVER_CLASS_KEY =
		"Database.DriverClass";
	private static final String DATABASE_URL_KEY = "Database.DataSource";
	
        private void run() throws PelteRoException {
	        askBootstrapQuestions();
		generateBootstrap();
		askConfigQuestions();
		generateConfig();
		spewInstructions();
        }
	
        private void spewInstructions() {
                String instructions =
                   "\n\nINSTRUCTIONS\n\n" +
                   "Look for the files 'pkBootstrap.properties.suggested' and \n" + 
                   "'pkConfiguration.properties.suggested'. Move these into pkConfig\n" +
                   "and remove the 'suggested' suffix.\n\n" +
                   "Make sure:\n" + 
                   "  1) your database has been created already,\n" +
                   "  2) you have unpacked the Palm and PPC software in the appropriate directories\n" +
                   "then run 'ant bootstrap' in the 'dbinit' directory\n\n";
                System.out.println(instructions);
        }

        private void generateBootstrap() throws PelteRoException {
		Properties props = new Properties();
		// ask stores only the option's own spelling, so the type is exactly "Oracle" or
		// "SQLServer" and one of the two branches always runs.
		if ("oracle".equalsIgnoreCase(
			(String)answers.get(DATABASE_TYPE_KEY))) {
			addOracleProperties(props);
		}
		else if ("sqlserver".equalsIgnoreCase(
			(String)answers.get(DATABASE_TYPE_KEY))) {
			addSqlServerProperties(props);
		}
		// The mobilizer id is written for both database types, outside the branches.
		addProperty(props, MOBILIZER_ID_KEY);
		writeProps(props, "pkBootstrap.properties.suggested");
        }

	private void addOracleProperties(Properties props) {
		addProperty(props, DATABASE_TYPE_KEY, "Oracle");
		addProperty(props, DATABASE_DRIVER_CLASS_KEY,
				 "oracle.jdbc.driver.OracleDriver");
		// Builds the URL from the server and database answers around the fixed port in the
		// literal; server "dbhost" and name "pcs" give "jdbc:oracle:thin:@dbhost:1521:pcs".
		String url = new StringBuffer()
			.append("jdbc:oracle:thin:@")
			.append((String)answers.get(DATABASE_SERVER_KEY))
			.append(":1521:")
			.append((String)answers.get(DATABASE_NAME_KEY))
			.toString();
		
		addProperty(props, DATABASE_URL_KEY, url);
		addStandardDBProperties(props);
	}
	
	private void addSqlServerProperties(Properties props) {
		addProperty(props, DATABASE_TYPE_KEY, "MSSQLServer");
		addProperty(props, DATABASE_DRIVER_CLASS_KEY,
			"com.inet.tds.TdsDriver");
		// Same shape for the other driver: "dbhost" and "pcs" give
		// "jdbc:inetdae:dbhost:1433?database=pcs".
		String url = new StringBuffer()
			.append("jdbc:inetdae:")
			.append((String)answers.get(DATABASE_SERVER_KEY))
			.append(":1433?database=")
			.append((String)answers.get(DATABASE_NAME_KEY))
			.toString();
		
		addProperty(props, DATABASE_URL_KEY, url);
		addStandardDBProperties(props);
	}
	
	/**
	 * Copies the four schema-related answers unchanged; the tablespace value is "true" or "false"
	 * from askyn.
	 */
	private void addStandardDBProperties(Properties props) {
		addProperty(props, DATABASE_SCHEMA_KEY);
		addProperty(props, DATABASE_SCHEMA_PASSWORD_KEY);
		addProperty(props, DATABASE_TABLESPACES_KEY);
		addProperty(props, DATABASE_PREFIX_KEY);
	}

        private void generateConfig() throws PelteRoException {
		Properties props = new Properties();
		insertStandardApplicationProps(props);
		insertStandardBackendProps(props);
		addProperty(props, SETUP_ADMIN_PASSWORD_KEY);
		addProperty(props, SETUP_ADMIN_USER_KEY);
		addProperty(props, SETUP_INSTITUTION_KEY);
		// Written with an empty value, so the file gets the line "Setup.Users=".
		props.setProperty("Setup.Users", "");
		addProperty(props, BACKEND_BASEURL_KEY);
		writeProps(props, "pkConfiguration.properties.suggested");
        }
	
	/**
	 * Writes lines by hand rather than through Properties.store, so there is no header and no
	 * escaping of special characters in keys or values, and bytes use the platform default
	 * charset. An existing file of the same name is replaced.
	 */
	private void writeProps(Properties props, String filename)
	throws PelteRoException {
		try {
			OutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				// Sorting a copy of the keys gives alphabetical line order; Properties itself
				// iterates in hash order.
				List l = new ArrayList(props.keySet());
				Collections.sort(l);
				for (Iterator i = l.iterator(); i.hasNext();) {
					String s = (String)i.next();
					out.write(
						new StringBuffer()
							.append(s)
							.append("=")
							.append(props.getProperty(s))
							.append("\n")
							.toString()
							.getBytes()
					);
				}
			}
			finally {
				// The inner finally closes the stream even when a write fails; a failure in close
				// is also an IOException and is wrapped by the outer catch.
				if (out != null) out.close();
			}
		}
		catch (IOException e) {
			throw new PelteRoException("IO Failure", e);
		}
	}

	private void insertStandardBackendProps(Properties props) {
		props.setProperty("Backend.Domain", "NONE");
		props.setProperty("Backend.Handler", "com.peltero.pcs.PcsBackend");
		props.setProperty("Backend.Name", "PCS");
		props.setProperty("Backend.Servlet.Account", "WebRequest.asp");
		props.setProperty("Backend.Servlet.Allergy", "WebRequest.asp");
		props.setProperty("Backend.Servlet.ClinicalEvent", "WebRequest.asp");
		props.setProperty("Backend.Servlet.Location", "WebRequest.asp");
		props.setProperty("Backend.Servlet.Order", "WebRequest.asp");
		props.setProperty("Backend.Servlet.PelteRo", "WebRequest.asp");
		props.setProperty("Backend.Servlet.ProviderGroup", "WebRequest.asp");
		props.setProperty("Backend.Servlet.Security", "WebRequest.asp");
		props.setProperty("Backend.Transport", "com.peltero.pcs.PcsTransport");
		props.setProperty("Backend.Transport.Base", "com.peltero.pcs.PcsTransport");
		props.setProperty("Backend.Transport.CachingTransport.CachePopulator.Password", "none");
		props.setProperty("Backend.Transport.CachingTransport.CachePopulator.User", "none");
		props.setProperty("Backend.Transport.LogRequestResponse", "false");
	}
	
	private void insertStandardApplicationProps(Properties props) {
		props.setProperty("Applications.ChargeKeeper.PreloadCodeEdits", "false");
		props.setProperty("Applications.MPI.HplReltnId", "333");
		props.setProperty("Applications.MPI.HuplBedId", "333");
		props.setProperty("Applications.MPI.LocationHierarchy.LocationTypes", "FACILITY");
		props.setProperty("Applications.MPI.ProviderGroupClassIds", "BAM");
		props.setProperty("Applications.NoteKeeper.EventSet", "MEDICALREPORTS");
		props.setProperty("Applications.TestKeeper.EventSet.AnatomicPathology", "PATHOLOGY");
		props.setProperty("Applications.TestKeeper.EventSet.Microbiology", "MICROBIOLOGY");
		props.setProperty("Applications.TestKeeper.EventSet.Radiology", "RADIOLOGY");
	}
	
	/**
	 * Looks up the answer stored under the same key; the key must have been asked earlier, since a
	 * null value makes setProperty throw.
	 */
	private void addProperty(Properties props, String key) {
			addProperty(props, key, (String)answers.get(key));
	}
	
	private void addProperty(Properties props, String key, String val) {
		props.setProperty(key, val);
	}
	
        private void askBootstrapQuestions() throws PelteRoException {
		ask("What database? ",
			new String[] { "Oracle", "SQLServer" },
			DATABASE_TYPE_KEY);
		ask("What database server? ", DATABASE_SERVER_KEY);
		ask("What is the name of the database on the server? ",
			DATABASE_NAME_KEY);
		ask("What is the schema name?",
			DATABASE_SCHEMA_KEY);
		ask("What is the schema password?",
			DATABASE_SCHEMA_PASSWORD_KEY);
		askyn("Use tablespaces?", DATABASE_TABLESPACES_KEY);
		ask("What is the database prefix? ", DATABASE_PREFIX_KEY);
		ask("What is the Mobilizer Id? ", MOBILIZER_ID_KEY);
        }
	
        private void askConfigQuestions() throws PelteRoException {
		ask("What is the URL for the backend?", BACKEND_BASEURL_KEY);
		ask("What is the name of the Setup doctor? " +
			    "(This will become the super user.)",
			SETUP_ADMIN_USER_KEY);
		ask("What is the password for the Setup doctor?",
			SETUP_ADMIN_PASSWORD_KEY);
		ask("What is the name of the institution?",
			SETUP_INSTITUTION_KEY);
	}
	
	/**
	 * Stores the canonical "true" or "false" after a case-insensitive match, so "TRUE" becomes
	 * "true".
	 */
	void askyn(String question, String key) throws PelteRoException {
		ask(question, new String[] { "true", "false" }, key);
	}
	
	void ask(String question, String key) throws PelteRoException {
		ask(question, null, key);
	}
	
	/**
	 * Prints the question and, for option questions, a line such as " [Options: Oracle,
	 * SQLServer]", then reads one line. The loop ends once answer is non-null, which happens for
	 * any free-text line or a matching option; a non-matching reply leaves answer null and repeats
	 * the prompt.
	 */
	void ask(String question, String[] options, String key)
	throws PelteRoException {
		String answer = null;
		while (answer == null) {
			System.out.println(question);
			if (options != null) {
				System.out.print(" [Options: ");
				for (int i = 0; i < options.length; i++) {
					String option = options[i];
					if (i > 0) System.out.print(", ");
					System.out.print(option);
				}
				System.out.print("]");
			}
			System.out.println("\n");
			try {
				answer = read.readLine();
				// Turning end of input into an EOFException routes it through the catch below, so
				// closed input aborts setup instead of looping forever on null reads.
				if (answer == null) throw new EOFException("End of standard input");
			}
			catch (IOException e) {
				throw new PelteRoException("IO Failure", e);
			}
			if (options != null)
				answer = validateAnswer(answer, options);
			if (answer != null) {
				// Trimming happens after validation, so free text like "  dbhost " is stored as
				// "dbhost"; option answers are already canonical.
				answer = answer.trim();
				answers.put(key, answer);
			}
		}
	}
	
	/**
	 * Returns the option's own spelling, not the reply, so " sqlserver " gives "SQLServer"; null
	 * means no option matched.
	 */
	private String validateAnswer(String answer, String[] options) {
		if (answer == null) return null;
		for (int i = 0; i < options.length; i++) {
			String option = options[i];
			if (answer.trim().equalsIgnoreCase(option)) return option;
			
		}
		return null;
	}
	
	/**
	 * A PelteRoException from any step skips the remaining steps, so a failed bootstrap write also
	 * skips the config questions.
	 */
	public static void main(String[] args) {
		try {
			new Setup().run();
		} catch (PelteRoException e) {
			e.printStackTrace();
		}
	}
}
