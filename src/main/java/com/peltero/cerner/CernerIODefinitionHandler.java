/*
 * Reads input/output definitions from an event set hierarchy and marks each one as intake, output
 * or ignored. The configured root event set name is sent in both the id request and the fluid
 * balance hierarchy detail request. The detail request goes to a separately configured servlet
 * URL. translate picks the id or the detail query definition and remaps names under a fixed label.
 * For detail responses it also copies the requested root's sync key onto every result and sets
 * each action by comparing the category, ignoring case, with the configured intake and output
 * values.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.utils.Configuration;

import java.util.Iterator;

class CernerIODefinitionHandler extends CernerHandler
    implements BackendIdHandler, BackendDetailHandler
{

    /**
     * Field initializers run after the superclass constructor returns, so these configuration
     * values are read once per handler instance and are not available during super().
     */
    private String eventSetName = getEventSetRoot ();
    private String intake = Configuration.AppVitalsKeeperIOIntake.getValue();
    private String output = Configuration.AppVitalsKeeperIOOutput.getValue();

    public CernerIODefinitionHandler() throws PelteRoException {
        // The list class is loaded on the first construction and cached in the static field for
        // later instances.
        super("IODefinition", 1, ioDefinitionListClass == null ? (ioDefinitionListClass = loadClass("com.peltero.datamodel.IODefinitionList")) : ioDefinitionListClass);
        setXsltPropertyNames (2L, "IODefinition");
    }

    public String getEventSetRoot () {
        return Configuration.AppVitalsKeeperIOEventSet.getValue();
    }

    public BackendRequest createIdRequest(
            BackendSession bsess,
            BackendArgs bargs,
            Object iterobj)
       throws PelteRoException
    {

        BackendRequest result = getBasicRequest(bsess, bargs, "ReadPelteRoEventSetHierarchyKey");
        // iterobj is not used, so every id request asks for the same configured root name.
        result.setExistingPathValue("Payload/EventSet/Name", eventSetName);
        return result;
    }
    
    
    public BackendRequest createDetailRequest(
            BackendSession bsess,
            BackendArgs bargs,
            PKList idlist,
            Object iterobj,
            SemanticStack ss)
        throws PelteRoException
    {
    	
    	// Using the fluid balance event set hierarchy to build definitions.
        BackendRequest result = getBasicRequest(bsess, bargs, "ReadFluidBalanceEventSetHierarchy");
        result.setExistingPathValue("Payload/EventSet/Name", eventSetName);
        // Detail requests go to the URL built from the configured event set servlet, while the id
        // request keeps the URL of the basic request.
        result.setUrl(XmlHandler.makeUrl(Configuration.BackendServletEventSet.getValue()));
        return result;
    }


    public void translate(
            BackendSession bsess,
            BackendRequest request,
            BackendResponse response,
            PKList list,
            BackendArgs bargs,
            Object iterobj)
    throws PelteRoException
    {
        String querydef = bargs.isIdRequest() ? "IODefinitionId.xml" : "IODefinition.xml";

        defaultTranslator(bsess, request, response, querydef, list, true);

        // Now fix the name mapping
        CernerNameMap.remap(IODefinitionAdapter, "VitalIODefinition", list);

        // The rest of this is only for detail requests
        if ( !bargs.isIdRequest() ) {

            // For detail requests the iteration object is the id list. Its first definition is the
            // root whose sync key all translated definitions inherit.
            IODefinition root = (IODefinition)
                    ((IODefinitionList)iterobj).iterator().next();

            // Set the action from the category: intake (1), output (-1)
            // or unknown (0)
            IODefinitionList defList = (IODefinitionList)list;
            String category;
            IODefinition def;

            for ( Iterator iter = defList.iterator(); iter.hasNext(); )
            {
                def = (IODefinition)iter.next();
                def.setSyncKey(root.getSyncKey());

                category = def.getCategory();
                // For example, with intake configured as "Intake", a category of "INTAKE" matches
                // and gets ACTION_INTAKE, and a category matching neither setting gets
                // ACTION_IGNORE. Intake is tested first, so if both settings are equal, intake
                // wins.
                if ( category.equalsIgnoreCase(intake) )
                    def.setAction(IODefinition.ACTION_INTAKE);
                else if ( category.equalsIgnoreCase(output) )
                    def.setAction(IODefinition.ACTION_OUTPUT);
                else
                    def.setAction(IODefinition.ACTION_IGNORE);
            }
        }
	}

	static private final CernerNameMap.Adapter IODefinitionAdapter =
			new CernerNameMap.Adapter () 
	{
		public String getName ( PKSyncObject obj ) 
		throws PelteRoException 
		{
			return ((IODefinition)obj).getName();
		}

		public long getParentId ( PKSyncObject obj )
		throws PelteRoException
		{
			// Definitions are treated as having no parent: the parent id is always 0 and
			// setParentId discards the value.
			return 0;
		}

		public void setParentId ( PKSyncObject obj, long id ) 
		throws PelteRoException {
	    }
	};
    
    static Class ioDefinitionListClass = null;

    static Class loadClass(String className) {
        try { 
            // A missing class is rethrown as NoClassDefFoundError, an unchecked error that escapes
            // the constructor without being wrapped in PelteRoException.
            return Class.forName(className);
        } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
