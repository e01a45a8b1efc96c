package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/** Represents a snapshot which is a collection of component definitions.
 *
 */
public interface PkSnapshot extends PkObject {

    /** Retrieves the list of the component definitions in this snapshot, as a collection of
     * PkComponentDefinitions.
     *
     */
    public Collection getComponentDefinitionList() throws PelteRoException;

    /** Retrieves the PKTimestamp at which this snapshot was created.
     *
     */
    public PKTimestamp getCreatedTime() throws PelteRoException;

    /** Retrieves the name associated with this snapshot.
     *
     */
    public String getName() throws PelteRoException;

    /** Sets the component definition to add to this snapshot.
     *
     * @param definition
     */
    public void setComponentDefinition(PkComponentDefinition definition) throws PelteRoException;

    /** Sets the list of component definitions in this snapshot.
     *
     * @param componentDefinitionList
     */
    public void setComponentDefinitionList(Collection componentDefinitionList) throws PelteRoException;

    /** Sets the name associated with this snapshot.
     *
     * @param name
     */
    public void setName(String name) throws PelteRoException;
}
