/*
 * Configures the Cerner position handler with the Wellogic key and list transaction names and the
 * matching id and detail query definitions.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerPositionHandler;
import com.peltero.xmltranslator.QueryDefinition;

public class WellogicPositionHandler extends CernerPositionHandler
{
	public WellogicPositionHandler()
		throws PelteRoException
	{
		 super("ReadPatientManagerPositionListKey","ReadPatientManagerPositionList",
			 new QueryDefinition("WellogicPositionId.xml") ,
			 new QueryDefinition("WellogicPosition.xml"));
	}
}
