/*
 * Supplies MedOrderDefinition data from the MedListSetDefinition.xml config file instead of the
 * backend. Both request builders return null, and because the constructor asks for null requests
 * to be translated, translate still runs and adds the file's definitions to the list. The file is
 * parsed on first use and cached in cachedDefinitions for the life of the handler.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.ConfigFile;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/*
 * This handler acquires MedOrderDefinition data from the MedListSetDefinition.xml file
 * instead of making a request to the backend.
 */
public class CernerMedOrderDefinitionHandler extends CernerHandler implements BackendIdHandler, BackendDetailHandler
{
    /**
     * Null until the first successful read; a parse failure leaves it null, so the next call tries
     * again, while after success later edits to the file are not seen.
     */
    private ArrayList cachedDefinitions = null;

	public CernerMedOrderDefinitionHandler() throws PelteRoException
	{
		super("MedOrderDefinition", 5000, MedOrderDefinitionList.class);
		
		// No backend request is made, so the null request still has to be translated.
		setWantNullRequestTranslated(true);
	}

	public void translate(BackendSession bsess, BackendRequest request, 
		BackendResponse response, PKList list, BackendArgs args, Object iterobj)
		throws PelteRoException 
	{
		// Every call adds the whole cached set, whatever ids or args were requested.
		list.addAll(getFromFile());
	}

	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist,
		Object iterObj, SemanticStack ss) throws PelteRoException
	{
		return null;
	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj)
		throws PelteRoException
	{
		return null;
	}

	private ArrayList getFromFile() throws PelteRoException
	{
		if (cachedDefinitions == null)
		{
			FileReader reader = null;
			try
			{
				// The reader opened here is closed in the finally block even when parsing throws,
				// and a failure to close is ignored because the data has already been read.
				reader = new FileReader(new ConfigFile("MedListSetDefinition.xml"));
				cachedDefinitions = (new QueryDefinition("MedListSetDefinition.xml")).convertSource
					(reader, 
					false, this);
			} 
			catch (IOException ex) 
			{
				// A file read failure reaches the caller as a PelteRoException.
				throw new PelteRoException(ex);
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException ignored)
					{
					}
				}
			}
		}
		return cachedDefinitions;
	}
}
