/*
 * Loads procedure type definitions from the XML file "proceduretypes.xml" into the repository
 * inside one transaction. loadProcedureFile parses the file into a DOM element and hands it to
 * processElement. processElement builds a ProcedureType for each Procedure element whose name is
 * not already stored, with one field per Field element. Each field that has an HPicker element
 * also gets a root picker entry plus one leaf entry per Entry element. Procedure types and picker
 * entries are gathered into two lists and persisted only after the whole file has been read,
 * procedure types first. main commits the transaction on success and aborts it on any failure.
 */
package com.peltero.repositorytesters;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.HpickerProcedureField;
import com.peltero.datamodel.HpickerProcedureFieldList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProcedureType;
import com.peltero.datamodel.ProcedureTypeField;
import com.peltero.datamodel.ProcedureTypeFieldList;
import com.peltero.datamodel.ProcedureTypeList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PProcedureTypeClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadProcedureTypes
{
    /*
      XML element hierarchy: 

      <Procedures>
         <Procedure>
            <Name></Name>
            <Fields>
               <Field>
                  <Name></Name>
                  <Type></type>
                  <HPicker>
                      <Entry>
                         <Label></Label>
                         <Ref></Ref>
                         <Type></type>
                    </Entry>
                  </HPicker>
               </Field>
            </Fields>
         </Procedure>
      </Procedures>

     */

    private static final String PROCEDURETYPE_ELEMENT_NAME = "Procedure";
    /**
     * The procedure and field name tags are the same string; getElement looks only at direct
     * children, so a procedure's Name is never taken from inside its Fields subtree.
     */
    private static final String PT_NAME_ELEMENT_NAME = "Name";
    private static final String PT_FIELDS_ELEMENT_NAME = "Fields";
    private static final String PT_FIELD_ELEMENT_NAME = "Field";
    private static final String PTF_NAME_ELEMENT_NAME = "Name";
    private static final String PTF_TYPE_ELEMENT_NAME = "Type";
    /**
     * These public tags describe the HPicker subtree; an Entry's "Type" tag is read into the
     * picker entry's type value, not into the field's type.
     */
    public static final String PTF_HPICKER_ELEMENT_NAME = "HPicker";
    public static final String HP_ENTRY_NAME = "Entry";
    public static final String EN_LABEL_NAME = "Label";
    public static final String EN_MODULE_NAME = "Type";
    public static final String EN_REF_NAME = "Ref";

    /**
     * getElementsByTagName returns every descendant named Procedure in document order, at any
     * depth. A procedure whose name is already stored is reported on standard output and skipped.
     * The others are built, given ids and appended to ptList, while their picker entries collect
     * in hpList; nothing is persisted here.
     */
    private static void processElement(Transaction trans, Log log, Element el, ProcedureTypeList ptList, HpickerProcedureFieldList hpList) throws PelteRoException
    {
        PProcedureTypeClient client = new PProcedureTypeClient();

        NodeList nl = el.getElementsByTagName(PROCEDURETYPE_ELEMENT_NAME);
        
        for (int i = 0; i < nl.getLength(); ++i)
        {
            Element ptEl = (Element)nl.item(i);
            String ptName = LoadProcedureTypes.getTextFromElement(LoadProcedureTypes.getRequiredElement(ptEl, PT_NAME_ELEMENT_NAME));
            // Only stored rows are checked, so two Procedure elements with the same name in one
            // file both get through, because neither is persisted before this loop ends.
            if (client.findProcedureTypeByName(trans, ptName) != null)
            {
                System.out.println("Procedure type '" + ptName + "' not imported " +
                                   "because a type with the same name already exists.");
                continue;
            }
            ProcedureType pType = new ProcedureType();
            LoadProcedureTypes.processProcedureType(trans, log, client, ptEl, pType, hpList);
            LoadProcedureTypes.addIdIfNeeded(log, pType);
            ptList.add(pType);
        }
    }

    /**
     * Reads the required Name and Fields children and builds one ProcedureTypeField for each
     * direct Field child, in document order. Each field records the procedure name as its parent
     * name; an empty Fields element gives an empty field list.
     */
    private static void processProcedureType(Transaction trans, Log log, PProcedureTypeClient client, Element el, ProcedureType pType, HpickerProcedureFieldList hpList) throws PelteRoException
    {
        Element nameEl = LoadProcedureTypes.getRequiredElement(el, PT_NAME_ELEMENT_NAME);
        String name = LoadProcedureTypes.getTextFromElement(nameEl);

        pType.setName(name);

        Element fieldsEl = LoadProcedureTypes.getRequiredElement(el, PT_FIELDS_ELEMENT_NAME);

        List fieldNodes = LoadProcedureTypes.getChildrenWithName(fieldsEl, PT_FIELD_ELEMENT_NAME);

        ProcedureTypeFieldList list = new ProcedureTypeFieldList();

        for (Iterator i = fieldNodes.iterator(); i.hasNext(); )
        {
            Element fieldEl = (Element)i.next();
            ProcedureTypeField ptField = new ProcedureTypeField();
            ptField.setParentName(name);
            LoadProcedureTypes.processField(log, fieldEl, ptField, hpList);
            // processField has already assigned an id, so this call acts only if that id is still
            // zero.
            LoadProcedureTypes.addIdIfNeeded(log, ptField);
            list.add(ptField);
        }

        pType.setFieldList(list);
    }

    /**
     * Name and Type are required children and HPicker is optional. A field with a picker adds the
     * root entry to hpList only after all its leaves.
     */
    private static void processField(Log log, Element el, ProcedureTypeField ptField, HpickerProcedureFieldList hpList) throws PelteRoException
    {
        Element nameEl = LoadProcedureTypes.getRequiredElement(el, PTF_NAME_ELEMENT_NAME);
        String name = LoadProcedureTypes.getTextFromElement(nameEl);
        ptField.setName(name);
            
        Element typeEl = LoadProcedureTypes.getRequiredElement(el, PTF_TYPE_ELEMENT_NAME);
        String type = LoadProcedureTypes.getTextFromElement(typeEl);
        ptField.setType(type);
            
        // The id must be set before the picker is built, because the root entry copies it into its
        // id, parent id, picker and description.
        LoadProcedureTypes.addIdIfNeeded(log, ptField);

        Element hpickerEl = LoadProcedureTypes.getElement(el, PTF_HPICKER_ELEMENT_NAME);
        if (hpickerEl != null)
        {
            HpickerProcedureField hpicker = new HpickerProcedureField();
            // The root is a read-only branch with type and reference 0, owned by the institution
            // with owner id 1, and its parent id points at itself; field id 42 gives "ROOT: 42".
            hpicker.setDescription("ROOT: " + ptField.getId());
            hpicker.setType(0);
            hpicker.setReference(0);
            hpicker.setOwnerType(Owner.TYPE_INSTITUTION);
            hpicker.setOwnerId(1L);
            hpicker.setId(ptField.getId());
            hpicker.setParentId(ptField.getId());
            hpicker.setPicker(ptField.getId()); 
            hpicker.setIsBranch(1);
            hpicker.setReadOnly(1);
            LoadProcedureTypes.processHPicker(hpickerEl, hpList, hpicker);
            hpList.add(hpicker);
        }
    }

    /**
     * Turns each direct Entry child into a read-only leaf under parent, appends it to hpList in
     * document order and stores the leaf ids on parent in the same order. More than 32 entries
     * throws before any leaf is made; no entries gives an empty childIds array.
     */
    private static void processHPicker(Element el, HpickerProcedureFieldList hpList, HpickerProcedureField parent) throws PelteRoException
    {
        List children = LoadProcedureTypes.getChildrenWithName(el, HP_ENTRY_NAME);
        long[] childIds = new long[children.size()];

        // At most 32 entries keeps index within 0..31, inside the six low bits that the shift
        // leaves free.
        if (children.size() > 32)
        {
            throw new PelteRoException("Too many fields defined for Procedure Type.");
        }

        int index = 0;
        for (Iterator i = children.iterator(); i.hasNext(); )
        {
            Element childEl = (Element)i.next();
            HpickerProcedureField hpicker = new HpickerProcedureField();
            // Parent is always a field's root entry, so this id is the field id. The limit keeps
            // the shifted value below the 0x40000000 flag bit: 16777215 << 6 is 1073741760, and
            // adding index 63 gives 1073741823, still under 1073741824.
            long id = parent.getId();

            // Parent ids of 16777216 (2^24) or above are rejected before shifting. Worked id: parent 5
            // and entry 3 give 0x40000000 | (5 << 6) | 3 = 0x40000143.
            if( id >= 16777216L )
            {
                throw new PelteRoException("parent id too high to synthesize new ids for children");
            }
            // generated child id: flag bit, parent id shifted left, entry index in the low bits
            hpicker.setId(0x40000000L | (id << 6) | index);
            // Sort order is the entry's position among its Entry siblings.
            hpicker.setSortOrder(index);
            hpicker.setOwnerType(Owner.TYPE_INSTITUTION);
            hpicker.setOwnerId(1L);
            hpicker.setIsBranch(0);
            hpicker.setReadOnly(1);
            // Every leaf shares the root's picker and names the root as its parent.
            hpicker.setPicker(parent.getPicker());
            hpicker.setParentId(parent.getId());

            // A missing Label throws, which ends the whole load before anything has been
            // persisted.
            Element valueEl = LoadProcedureTypes.getRequiredElement(childEl, EN_LABEL_NAME);
            hpicker.setDescription(LoadProcedureTypes.getTextFromElement(valueEl));

            valueEl = LoadProcedureTypes.getElement(childEl, EN_MODULE_NAME);
            // A missing or empty Type gives 0; any other text goes through
            // PKUtils.getLongFromString. Ref below follows the same rule.
            long value = 0;
            if (valueEl != null)
            {
                String valueString = LoadProcedureTypes.getTextFromElement(valueEl);
                if (valueString.length() != 0)
                {
                    value = PKUtils.getLongFromString(valueString);
                }
            }
            hpicker.setType(value);

            valueEl = LoadProcedureTypes.getElement(childEl, EN_REF_NAME);
            value = 0;
            if (valueEl != null)
            {
                String valueString = LoadProcedureTypes.getTextFromElement(valueEl);
                if (valueString.length() != 0)
                {
                    value = PKUtils.getLongFromString(valueString);
                }
            }
            hpicker.setReference(value);

            childIds[index] = hpicker.getId();

            hpList.add(hpicker);
            ++index;
        }

        parent.setChildrenIds(childIds);
    }

    /**
     * Keeps only direct element children whose tag matches exactly, in document order. The list is
     * sized to all child nodes, so it never has to grow.
     */
    private static List getChildrenWithName(Element el, String name)
    {
        List ret = new ArrayList(el.getChildNodes().getLength());
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Element.ELEMENT_NODE &&
                name.equals(n.getNodeName()))
            {
                ret.add(n);
            }
        }
        return ret;
    }

    /**
     * Joins only direct text-node children, without trimming. Text inside nested elements and
     * CDATA section nodes, which are a separate DOM node type, is skipped. An empty element gives
     * "", and "<Name> A </Name>" gives " A ".
     */
    private static String getTextFromElement(Element el)
    {
        Node child = el.getFirstChild();
        StringBuffer ret = new StringBuffer();
        while (child != null)
        {
            if (child.getNodeType() == Element.TEXT_NODE)
            {
                ret.append(child.getNodeValue());
            }
            child = child.getNextSibling();
        }
        return ret.toString();
    }

    /**
     * Wraps getElement and turns a null result into an exception that names the missing tag.
     */
    private static Element getRequiredElement(Element el, String name) throws PelteRoException
    {
        Element ret = LoadProcedureTypes.getElement(el, name);
        if (ret == null)
        {
            throw new PelteRoException("Missing element: " + name);
        }

        return ret;
    }

    /**
     * Returns the first matching direct child; later children with the same tag are ignored.
     */
    private static Element getElement(Element el, String name)
    {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Element.ELEMENT_NODE &&
                name.equals(n.getNodeName()))
            {
                return (Element)n;
            }
        }
        return null;
    }


    /**
     * A zero id means unassigned, and the id is then drawn from the process-wide
     * UniqueIdGenerator.
     */
    private static void addIdIfNeeded(Log log, PKSyncObject object) throws PelteRoException
    {
        if (object.getIdNoException() == 0)
        {
            object.setId(UniqueIdGenerator.getGlobalInstance().getUniqueId(log, object));
        }
    }

    /**
     * The explicit existence check reports a missing file as a PelteRoException before FileReader
     * could throw FileNotFoundException. Both persist calls use the caller's transaction, so they
     * commit or abort together.
     */
    private static void loadProcedureFile(Transaction trans, Log log, String filename) throws PelteRoException, FileNotFoundException
    {
        File file = new File(filename);

        if (!file.exists())
        {
            throw new PelteRoException("File not found: " + filename);
        }

        FileReader reader = new FileReader(file);

        Element el;
        try
        {
            el = DOMHelper.createDocumentFromReader(reader);
        }
        finally
        {
            // Errors from close are swallowed so they cannot replace the parse result or an
            // exception already thrown by the parse.
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
            }
        }

        ProcedureTypeList list = new ProcedureTypeList();
        HpickerProcedureFieldList hpList = new HpickerProcedureFieldList();
        
        LoadProcedureTypes.processElement(trans, log, el, list, hpList);

        PProcedureTypeClient client = new PProcedureTypeClient();

        client.persistIt(trans, list);

        // The picker client receives the HpickerProcedureField class, which is looked up by name
        // on first use and cached in hpickerProcedureFieldClass.
        PHpickerClient hpClient = new PHpickerClient(hpickerProcedureFieldClass == null ? (hpickerProcedureFieldClass = LoadProcedureTypes.loadClass("com.peltero.datamodel.HpickerProcedureField")) : hpickerProcedureFieldClass);
        
        hpClient.persistIt(trans, hpList);
    }

    public static void main(String[] args)
    {
        Log log;
        Transaction trans = null;
        try
        {
            Mobilizer.getInstance().initialize(args, 8241L);
            
            trans = new Transaction();
            trans.start();

            User user = new User(Configuration.SetupAdminUser.getValue(), Configuration.SetupAdminPassword.getValue(), 
                    Mobilizer.getInstance().getDomain());
            
            log = new Log(false, user);

            LoadProcedureTypes.loadProcedureFile(trans, log, "proceduretypes.xml");
            
            trans.end();
            
            // Clearing trans after end means the finally block aborts only when initialization,
            // loading or end threw. Errors are printed and not rethrown, so main returns normally
            // either way.
            trans = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (trans != null)
            {
                trans.abort();
            }
        }
    }
    /**
     * Cache for the class handed to PHpickerClient; it stays null until loadProcedureFile first
     * needs it.
     */
    static Class hpickerProcedureFieldClass;

	/**
	 * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, an
	 * unchecked error that callers need not declare.
	 */
	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	};
};
