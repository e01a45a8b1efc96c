/*
 * Wraps a data-model snapshot for API callers and converts component definitions between API and
 * data-model form using DefPkUtil and UtilBase. Reads have no access check. Each setter runs the
 * inherited write-access check before the wrapped snapshot is changed. The creation time can only
 * be read here.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Snapshot;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponentDefinition;
import com.peltero.pkapi.PkSnapshot;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * A named snapshot holding a list of component definitions.
 */
public class DefPkSnapshot extends ObjectBase implements PkSnapshot {
    /**
     * The wrapped snapshot that all accessors delegate to. It is also returned to the base class
     * as its sync object.
     */
    final Snapshot snapshot;

    public DefPkSnapshot(Snapshot snapshot,
            Session asession,
            PkAccessPolicy policy) {
        super(asession, policy);
        this.snapshot = snapshot;
    }

    Snapshot fromPk() {
        return snapshot;
    }

    protected PKSyncObject getPKSyncObject() {
        return snapshot;
    }

    public Session getSession() {
        return asession;
    }

    public Collection getComponentDefinitionList() throws PelteRoException {
        // Each data-model component definition is wrapped in an API object bound to this session
        // and policy.
        Collection value = UtilBase.toPkCollection(snapshot.getComponentDefinitionList(), asession, policy);
        return value;
    }

    public PKTimestamp getCreatedTime() throws PelteRoException {
        PKTimestamp value = snapshot.getCreatedTime();
        return value;
    }

    public String getName() throws PelteRoException {
        String value = snapshot.getName();
        return value;
    }

    public void setComponentDefinition(PkComponentDefinition compdef) throws PelteRoException {
        checkWriteAccess();
        // Unlike setComponentDefinitionList, the single definition is converted only after the
        // access check.
        snapshot.setComponentDefinition(DefPkUtil.fromPkComponentDefinition(compdef));
    }

    public void setComponentDefinitionList(Collection newCompDefList) throws PelteRoException {
        // The list is converted before the access check, so a conversion error surfaces even for
        // callers without write access.
        ComponentDefinitionList newComponentDefinitionList = DefPkUtil.toComponentDefinitionList(newCompDefList);
        checkWriteAccess();
        snapshot.setComponentDefinitionList(newComponentDefinitionList);
    }

    public void setName(String newName) throws PelteRoException {
        checkWriteAccess();
        snapshot.setName(newName);
    }

}
