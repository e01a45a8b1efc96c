/*
 * Named provider group; apart from the name, its state comes from PKSyncObject.
 */
package com.peltero.datamodel;

public class ProviderGroup extends PKSyncObject {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
