/*
 * Produces the medication order definition list by calling GetMedOrderDefinitionIdList.getFromFile
 * with this handler as the modifier, so it reads the same configuration file through the same
 * query as the id-list handler.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.MedOrderDefinitionList;

public class GetMedOrderDefinitionList extends PcsKeyedHandler implements PcsExec {
        private MedOrderDefinitionList results;
		
        public GetMedOrderDefinitionList(PcsBackend backend) {
                super(backend);
        }

        public void execCallBack(SemanticStack ss) throws PelteRoException {
			results=new MedOrderDefinitionList();
			results.addAll(GetMedOrderDefinitionIdList.getFromFile(this));
        }

        public MedOrderDefinitionList exec(SemanticStack ss) throws PelteRoException {
                PcsHandler.exec(this, ss);
				return results;
		}
}
