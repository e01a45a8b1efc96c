/*
 * Runs administrative commands read from an XML command file against Procedure data in the
 * Repository, all inside one transaction opened by main. Each Command element names an operation:
 * exporting matching procedures as one XML file each, exporting all visible procedure types with
 * their picker entries into a single file, or hiding a procedure type by name. One instance
 * handles every command of a run, so its personnel caches carry over between commands. Output goes
 * under the configured procedure output directory, with per-procedure files grouped into
 * subdirectories derived from the repository id.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Procedure;
import com.peltero.datamodel.ProcedureField;
import com.peltero.datamodel.ProcedureType;
import com.peltero.datamodel.ProcedureTypeField;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PProcedureAdminClient;
import com.peltero.persistencemodel.PProcedureTypeClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PProcedure;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.xmltranslator.DOMHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class to perform administator functions on Procedure
 * data in the Repository.
 */
public class ProcedureAdmin {
	/**
	 * Names read from the command file: a Command needs a type attribute, while user and procedure
	 * are optional filters or targets.
	 */
	public static final String COMMAND_ELEMENT_NAME = "Command";
	public static final String TYPE_ATTRIBUTE_NAME = "type";
	public static final String USER_ATTRIBUTE_NAME = "user";
	public static final String PROC_ATTRIBUTE_NAME = "procedure";

	/**
	 * Command type values, matched without regard to case in process_command.
	 */
	public static final String COMMAND_EXPORT = "Export";
	public static final String COMMAND_EXPORTTYPES = "ExportTypes";
	public static final String COMMAND_DELETE = "Delete";
	
	/**
	 * Element names written into exported procedure and procedure type XML.
	 */
	private static final String USERNAME_ELEMENT_NAME = "username";
	private static final String TYPE_ELEMENT_NAME = "Type";
	private static final String SUMMARY_ELEMENT_NAME = "Summary";

	private static final String USERDATE_ELEMENT_NAME = "UserDate";
	private static final String CREATIONDATE_ELEMENT_NAME = "CreationDate";
	private static final String MODIFICATIONDATE_ELEMENT_NAME = "ModifiedDate";
	private static final String DEMOGRAPHICS_ELEMENT_NAME = "Demographics";
	private static final String FIELDS_ELEMENT_NAME = "Fields";
	private static final String FIELD_ELEMENT_NAME = "Field";
	private static final String LABEL_ELEMENT_NAME = "Label";
	private static final String VALUE_ELEMENT_NAME = "Value";

	private static final String PROCEDURES_ELEMENT_NAME = "Procedures";
	private static final String PROCEDURE_ELEMENT_NAME = "Procedure";
	private static final String NAME_ELEMENT_NAME = "Name";
	private static final String FILENAME_ELEMENT_NAME = "Filename";

	/**
	 * Process the procedure admin commands on an xml file containing all commands
	 */
	private static void runAdminCommands(Transaction trans, String filename) throws IOException, PelteRoException {
		File file = new File(filename);
		Reader reader = new FileReader(file);
		Element el;
		try {
			// The whole file is parsed before any command runs, and the reader is closed even if
			// parsing fails.
			el = DOMHelper.createDocumentFromReader(reader);
		} finally {
			reader.close();
		}
		// A single instance serves all commands, so personnel looked up for one command are reused
		// by later ones.
		ProcedureAdmin admin = new ProcedureAdmin();
		// getElementsByTagName matches Command elements at any depth in document order, so
		// commands run in the order they appear.
		NodeList nl = el.getElementsByTagName(COMMAND_ELEMENT_NAME);
		for (int i = 0; i < nl.getLength(); i++) {
			Element cmd = (Element)nl.item(i);
			// A Command without a type ends the loop with an exception, so later commands are not
			// run.
			if (!cmd.hasAttribute(TYPE_ATTRIBUTE_NAME))
				throw new PelteRoException("Missing type attribute for Command");
			String type = cmd.getAttribute(TYPE_ATTRIBUTE_NAME);
			// Absent user or procedure attributes are passed as null, which process_export treats
			// as no filter.
			String user = null;
			if (cmd.hasAttribute(USER_ATTRIBUTE_NAME)) {
				user = cmd.getAttribute(USER_ATTRIBUTE_NAME);
			}
			String procName = null;
			if (cmd.hasAttribute(PROC_ATTRIBUTE_NAME)) {
				procName = cmd.getAttribute(PROC_ATTRIBUTE_NAME);
			}
			admin.process_command(type,user,procName,trans);
		}
	}

	private void process_command(String cmd, String user, String procedureTypeName, Transaction trans) 
		throws PelteRoException, IOException
	{
		// The procedure attribute serves as the procedure type name for Export and Delete;
		// ExportTypes ignores both user and procedure.
		if (COMMAND_EXPORT.equalsIgnoreCase(cmd)) {
			// Run export
			process_export(trans,user,procedureTypeName);

		} else if (COMMAND_EXPORTTYPES.equalsIgnoreCase(cmd)) {
			// Run export types
			process_exporttypes(trans);
			
		} else if (COMMAND_DELETE.equalsIgnoreCase(cmd)) {
			// Hide the procedure type
			process_delete(procedureTypeName,trans);

		} else {
			// Any other type value, including an empty one, ends the run.
			throw new PelteRoException("Unknown command: " + cmd);
		}		
	}
	
	private void process_delete(String procedureTypeName, Transaction trans)
		throws PelteRoException
	{
		PProcedureTypeClient tclient = new PProcedureTypeClient();
		ProcedureType ptype = tclient.findProcedureTypeByName(trans,procedureTypeName);
		// An unknown type name is ignored, leaving nothing to persist or commit.
		if (ptype == null)
			return;
		// The type's row is kept but marked hidden, which makes later ExportTypes runs skip it.
		ptype.setHidden(1);
		tclient.persistIt(trans,ptype);
		// The change is committed here, within the shared transaction, as soon as each Delete
		// runs.
		trans.commit();
	}
	
	private void process_exporttypes(Transaction trans)
		throws PelteRoException, IOException
	{
		// Picker entries are loaded once up front so each type field finds its entries by map
		// lookup instead of a query per field.
		Map hpickers = preloadHpickers(trans);
		
		PProcedureTypeClient client = new PProcedureTypeClient();
		PKList list = client.getAll(trans);
		
		// With a null name no subdirectory is added, so the types file lands directly in the
		// output directory and is overwritten on each run.
		File file = ensureOutputDirectory(null);
		FileWriter out = new FileWriter(new File(file,"installedproceduretypes.xml"));
		try {
		SimpleXmlBuilder xmlout = new SimpleXmlBuilder(PROCEDURES_ELEMENT_NAME);
		for (Iterator typeIter = list.iterator() ; typeIter.hasNext() ; ) {
			ProcedureType pType = (ProcedureType)typeIter.next();
			// Types with any nonzero hidden flag, such as those set by Delete, are left out.
			if (pType.getHidden() != 0)
				continue;
System.out.println("JORDAN: exporting: " + pType.getName());
			outputProcedureType(xmlout, pType, hpickers);
		}
		// Nothing is written to the file until every type has been added to the builder.
		xmlout.toWriter(out);
		} finally {
		out.close();
		}
	}

	/**
	 * Loads all hpickers into a map from parent picker id to its
	 * children, sorted by sort order.
	 */
	private Map preloadHpickers(Transaction trans)
		throws PelteRoException
	{
		PHpickerClient client = new PHpickerClient(Hpicker.HPICKER_KIND_PROCEDUREFIELD);
		PKList list = client.getAll(trans);

		Map ret = new HashMap();
		// Stick all parent hpickers in a map.
		for (Iterator hpickerIter = list.iterator() ; hpickerIter.hasNext() ; ) { 
			Hpicker hpicker = (Hpicker)hpickerIter.next();
			// An hpicker whose sync id equals its picker value is a parent; its picker value
			// becomes a map key with an empty child list.
			if (hpicker.getSyncId() != hpicker.getPicker())
				continue;
			
			ret.put(new Long(hpicker.getPicker()), new ArrayList());
		}

		// Now add all children to the map.
		for (Iterator childIter = list.iterator() ; childIter.hasNext() ; ) { 
			Hpicker hpicker = (Hpicker)childIter.next();
			// Every remaining hpicker is a child, attached to the list of the parent sharing its
			// picker value; a child with no such parent is dropped.
			if (hpicker.getSyncId() == hpicker.getPicker())
				continue;
			List parent = (List)ret.get(new Long(hpicker.getPicker()));
			if (parent == null)
				continue;
			parent.add(hpicker);
		}

		// Sort each of the child lists.
		for (Iterator subtreeIter = ret.values().iterator() ; subtreeIter.hasNext() ; ) {
			List subtree = (List)subtreeIter.next();
			// Sorting runs after all children are added, so list order follows the sort order
			// comparator regardless of load order.
			Collections.sort(subtree, Hpicker.COMPARATOR_SORTORDER);
		}
		return ret;
	}

	private void process_export(Transaction trans, String user, String procedureTypeName)
		throws PelteRoException, PelteRoCriticalException, IOException
	{
		PProcedureAdminClient pclient = new PProcedureAdminClient();
		PProcedure pmatch = new PProcedure();
		// A null user or procedure type adds no filter, so with both null every procedure is
		// exported. As with Delete, an unknown user or type name exports nothing.
		if (user != null) {
			// The name lookup is cached once the user is found, so repeated Export commands for
			// one user query personnel only once.
			PKPersonnel userId = lookupPKPersonnelByName(trans,user);
			if (userId == null)
				return;
			// Match values are keyed by column name; the user filter uses the personnel sync id,
			// not its plain id.
			pmatch.setValue("SYNCUSERID", new Long(userId.getIdNoException()));
		}
		if (procedureTypeName != null) {
			PProcedureTypeClient client = new PProcedureTypeClient();
			ProcedureType pType = client.findProcedureTypeByName(trans, procedureTypeName);
			if (pType == null)
				return;
			pmatch.setValue("PROCTYPEID", pType.getIdNoException());
		}
		// Only the filters set above restrict the match, and each matching procedure is exported
		// to its own file.
		PKList list = pclient.getListByMatchObject(trans, pmatch);
		for (Iterator procIter = list.iterator() ; procIter.hasNext() ; ) {
			Procedure procedure = (Procedure)procIter.next();
			exportProcedure(trans,procedure);
		}
	}

	public void exportProcedure(Transaction trans, Procedure procedure)
		throws IOException, PelteRoException
	{
		// Files go into a subdirectory named from the repository id and are named by that id, so
		// id 1234567 gives 000123/1234567.xml under the output directory; an existing file is
		// overwritten.
		File file = ensureOutputDirectory(new Long(procedure.getSyncRepositoryId()));
		file = new File(file, Long.toString(procedure.getSyncRepositoryId()) + ".xml");
		Writer out = new FileWriter(file);
		try {
			outputProcedure(trans,out,procedure,file.getName());
		} finally {
			out.close();
		}
	}

	private File ensureOutputDirectory(Long name)
		throws PelteRoException
	{
		File dir = new File(Configuration.AppProcedureKeeperOutputDirectory.getValue());
		if (name != null) {
			String subdirName = name.toString();
			// The id is left padded with zeros to ten digits and its first six digits kept, so
			// 1234567 becomes 0001234567 and then 000123, grouping ten thousand consecutive ids
			// per directory.
			subdirName = "0000000000".substring(subdirName.length()) + subdirName;
			subdirName = subdirName.substring(0,6);
			dir = new File(dir,subdirName);
		}
		// A missing directory is created along with its parents; an existing path that is not a
		// directory is refused.
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			if (!dir.isDirectory())
				throw new PelteRoException("Output is not a directory: " + dir.getAbsolutePath());
		}
		return dir;
	}

	private void outputProcedureType(SimpleXmlBuilder xmlout, ProcedureType pType, Map hpickers)
		throws PelteRoInvalidIdException
	{
		// Each type becomes a Procedure element with its name and a Fields list; start and end
		// calls must stay paired, as the trailing comments mark.
		xmlout.start(PROCEDURE_ELEMENT_NAME);
		xmlout.addTextElement(NAME_ELEMENT_NAME,pType.getName());

		xmlout.start(FIELDS_ELEMENT_NAME);
		PKList fields = pType.getFieldList();

		for (Iterator fieldIter = fields.iterator() ; fieldIter.hasNext() ; ) {
			ProcedureTypeField field = (ProcedureTypeField)fieldIter.next();
			xmlout.start(FIELD_ELEMENT_NAME);
			xmlout.addTextElement(NAME_ELEMENT_NAME,field.getName());
			xmlout.addTextElement(TYPE_ELEMENT_NAME,field.getType());
			// Picker entries are found by the field id, so a field gets an HPicker block only when
			// a parent hpicker's picker value equals that id.
			List hList = (List)hpickers.get(new Long(field.getId()));
			if (hList != null) {
				xmlout.start("HPicker");
				for (Iterator entryIter = hList.iterator() ; entryIter.hasNext() ; ) {
					Hpicker hpicker = (Hpicker)entryIter.next();
					xmlout.start("Entry");
					xmlout.addTextElement("Label",hpicker.getName());
					// Ref and Type are written only when nonzero, so a zero value is omitted from
					// the entry.
					if (hpicker.getReference() != 0)
						xmlout.addTextElement("Ref",PKUtils.getStringFromLong(hpicker.getReference()));
					if (hpicker.getType() != 0)
						xmlout.addTextElement("Type",PKUtils.getStringFromLong(hpicker.getType()));
					xmlout.end();
				}
				xmlout.end();
			}
			xmlout.end();	// Field
		}
		xmlout.end();	// Fields
		xmlout.end();	// Procedure
	}

	private void outputProcedure(Transaction trans, Writer out, Procedure procedure, String filename)
		throws IOException, PelteRoException
	{
		PProcedureTypeClient client = new PProcedureTypeClient();
		// The type supplies field labels and types, which a procedure holds only as field ids.
		ProcedureType pType = client.findProcedureTypeById(trans,procedure.getProcTypeId());
		if (pType == null)
			throw new PelteRoException("Failed to find procedure type for Procedure: " + procedure);

		SimpleXmlBuilder xmlout = new SimpleXmlBuilder("ProcedureInstance");
		// exportProcedure passes the output file's own name, so each document records the file it
		// was written to.
		if (filename != null)
			xmlout.addTextElement(FILENAME_ELEMENT_NAME,filename);
		// The owner's user name is found from the procedure's sync user id through the id cache.
		PKPersonnel pers = lookupPKPersonnelById(procedure.getSyncUserId(), trans);
		xmlout.addTextElement(USERNAME_ELEMENT_NAME,pers.getUserName());
		xmlout.addTextElement(TYPE_ELEMENT_NAME,pType.getName());
		xmlout.addTextElement(SUMMARY_ELEMENT_NAME,procedure.getSummary());
		xmlout.addTextElement(USERDATE_ELEMENT_NAME,procedure.getProcDate().toDateTimeString());
		xmlout.addTextElement(CREATIONDATE_ELEMENT_NAME,procedure.getSyncCreatedTime().toDateTimeString());
		xmlout.addTextElement(MODIFICATIONDATE_ELEMENT_NAME,procedure.getSyncModifiedTime().toDateTimeString());
		xmlout.start(DEMOGRAPHICS_ELEMENT_NAME);
		// Demographics are held as XML text and inserted as markup rather than escaped text.
		xmlout.addXmlString(procedure.getDemographics());
		xmlout.end();
		xmlout.start(FIELDS_ELEMENT_NAME);
		PKList list = procedure.getFieldList();
		for (Iterator fieldIter = list.iterator() ; fieldIter.hasNext() ; ) {
			ProcedureField field = (ProcedureField)fieldIter.next();
			xmlout.start(FIELD_ELEMENT_NAME);
			// Each field's label and type come from the procedure type field with the same field
			// id.
			ProcedureTypeField ptField = pType.getFieldById(field.getFieldId());
			xmlout.addTextElement(LABEL_ELEMENT_NAME,ptField.getName());
			xmlout.addTextElement(TYPE_ELEMENT_NAME,ptField.getType());
			xmlout.addTextElement(VALUE_ELEMENT_NAME,field.getValueText());
			xmlout.end();
		}
		xmlout.end();
		
		xmlout.toWriter(out);
	}

	/**
	 * Caches keyed by user name and by sync id; addToUserLookups fills both at once, so a user
	 * found by either key is available under the other.
	 */
	private Map usernameMap = new HashMap();
	private Map useridMap = new HashMap();

	private PKPersonnel lookupPKPersonnelById(long userid, Transaction trans)
		throws PelteRoCriticalException
	{
		Long id = new Long(userid);
		if (useridMap.containsKey(id)) {
			return (PKPersonnel)useridMap.get(id);
		}
		PPKPersonnelClient client = new PPKPersonnelClient();
		PKPersonnel pers = (PKPersonnel)client.getBySyncID(trans, userid);
		addToUserLookups(pers);
		return pers;
	}

	private PKPersonnel lookupPKPersonnelByName(Transaction trans, String user)
		throws PelteRoException
	{
		if (usernameMap.containsKey(user)) {
			return (PKPersonnel)usernameMap.get(user);
		}

		PPKPersonnelClient client = new PPKPersonnelClient();
		PKPersonnel pers = client.getPKPersonnelByUsername(trans, user);
		if (pers != null)
			addToUserLookups(pers);
		return pers;
	}

	public void addToUserLookups(PKPersonnel user) {
		usernameMap.put(user.getUserName(), user);
		// The id map is keyed by sync id, matching the sync user id stored on procedures.
		useridMap.put(new Long(user.getSyncIdNoException()), user);
	}

	public static void main(String[] args) {
		Transaction trans = null;
		try {
			// Initialization uses the command line arguments; the commands always come from
			// procedurecommands.xml in the working directory.
			Mobilizer.getInstance().initialize(args, 8213L);
			trans = new Transaction();
			trans.start();
			runAdminCommands(trans, "procedurecommands.xml");
			// trans is cleared only after a successful end, so the finally block aborts the
			// transaction whenever any step throws.
			trans.end();
			trans = null;

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (trans != null)
				trans.abort();
		}
	}
}
