/*
 * Declares one read of location groups, returned as a ReferenceDataSet built from BEData, plus a
 * fixed long constant that implementers and callers share.
 */
package com.peltero.accessmodel;

import com.peltero.backenddatahandler.BEData;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ReferenceDataSet;

public interface LocationGroupAccess
{
    public static final long LOCATION_GROUP_MAGIC_CODE_SET = 100000220;
    
    public ReferenceDataSet findLocationGroups( BEData beData, SemanticStack semanticStack ) throws PelteRoException ;
}
