package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;

/**
 * The <code>ReferenceDataSetAccess</code> interface is an interface to
 * methods to access and create reference code set and reference code lists
 */

public interface ReferenceDataSetAccess
{

    /**
     * Returns a ReferenceDataSetList of all the reference data sets
     *
     * @param semanticstack The semantic stack
     * @return A ReferenceDataSetList
     * @exception PelteRoException
     */
    public ReferenceDataSetList findCodeSetsAll(SemanticStack semanticstack)
        throws PelteRoException;

   /**
     * Returns an instance of the <code>ReferenceDataSet</code> class
     * that represents CodeSetId 
     *
     * @param codesetid - The ID of the ReferenceDataSet to find
     * @param semanticstack The semantic stack
     * @return The code set
     * @exception PelteRoException
     */

    public ReferenceDataSet findCodeSetByCodeSetId(long codesetid,
        SemanticStack semanticstack)
        throws PelteRoException;

   /**
     * Returns an instance of the <code>ReferenceDataSet</code> class
     * that contains codeid
     *
     * @param codeid - The codeId of the REferenceDataValue to find
     * @param semanticstack The semantic stack
     * @return The code set
     * @exception PelteRoException
     */

    public ReferenceDataSet findCodeSetByCodeId(long codeid, 
        SemanticStack semanticstack) 
        throws PelteRoException;

   /**
    * Returns a list of instances of the <code>ReferenceDataSet</code> class
    * that exported to mpi 
    *
    * @param semanticstack
    * @return The load for code sets exported to mpi
    * @exception PelteRoException
    */

    public ReferenceDataSetList findMPICodeSets(SemanticStack semanticstack) 
        throws PelteRoException;

   /**
     * Returns an instance of the <code>ReferenceDataValue</code> class
     * that represents CodeId 
     *
     * @param codeid - The ID of the ReferenceDataValue to find
     * @param semanticstack The semantic stack
     * @return The reference data value
     * @exception PelteRoException
     */

    public ReferenceDataValue findCodeByCodeId(long codeid, SemanticStack semanticstack)
        throws PelteRoException;

   /**
     * Returns an list of instances of the <code>ReferenceDataSet</code> class
     * that are in the passed in dataset list 
     *
     * @param datasetlist A ReferenceDataSetList
     * @param semanticstack The semantic stack
     * @return The a ReferenceDataSetList
     * @exception PelteRoException
     */

    public ReferenceDataSetList findCodeSetsInList(ReferenceDataSetList datasetlist,
        SemanticStack semanticstack) 
        throws PelteRoException;

    
   /**
     * Populates the passed in DataValue list
     *
     * @param datavaluelist A ReferenceDataValueList
     * @param datasetlist A ReferenceDataSetList
     * @exception PelteRoException
     */

    public void populateReferenceDataValueList(ReferenceDataValueList datavaluelist,
        ReferenceDataSetList datasetlist) 
        throws PelteRoException;

    
   /**
     * Populates the passed in DataValue dataset
     *
     * @param datavalue A ReferenceDataValue
     * @param dataset A ReferenceDataSet
     * @exception PelteRoException
     */

    public void populateReferenceDataValue(ReferenceDataValue datavalue,
        ReferenceDataSet dataset)  
        throws PelteRoException;

    
   /**
     * Returns an instance of the <code>ReferenceDataSetList</code> class
     * that contains passed in ReferenceDataSetList 
     *
     * @param datasetlist A ReferenceDataSetList
     * @param semanticstack The semantic stack
     * @return The a ReferenceDataSetList
     * @exception PelteRoException
     */

    public ReferenceDataSetList populateIdList(ReferenceDataSetList datasetlist, 
        SemanticStack semanticstack) 
        throws PelteRoException;
}
