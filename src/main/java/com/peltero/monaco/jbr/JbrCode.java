/*
 * Holds a code's name and description plus a back-reference to the code set that owns it, which
 * JbrCodeSet.addCode fills in.
 */
package com.peltero.monaco.jbr;

/**
 * One code of a code set, e.g. a component or a normal range.
 */
public class JbrCode extends JbrModel {
    private String     name;
    private String     description;
    private JbrCodeSet codeSet;

    public JbrCode() {
    }

    public JbrCode(
        String name,
        String description
    ) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(
        String name
    ) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(
        String description
    ) {
        this.description = description;
    }

    public JbrCodeSet getCodeSet() {
        return codeSet;
    }

    /**
     * Sets only this side of the link; the code joins the set's values only through
     * JbrCodeSet.addCode.
     */
    public void setCodeSet(
        JbrCodeSet codeSet
    ) {
        this.codeSet = codeSet;
    }

    public String toString() {
        // Before an id is assigned, this prints e.g. "{code null 1 - 2}".
        return "{code " + getId() + " " + name + "}";
    }
}
