/*
 * An event set used as a result definition, optionally created with a name.
 */
package com.peltero.datamodel;

public class ResultDefinition extends EventSet {

    public ResultDefinition() {
    }

    public ResultDefinition(String name) {
        this.setName(name);
    }
}
