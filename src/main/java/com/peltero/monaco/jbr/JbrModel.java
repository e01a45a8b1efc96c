package com.peltero.monaco.jbr;

/**
 * Base of the mapped Jbr classes: the generated id, null until the object is saved.
 */
public class JbrModel {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(
        Long id
    ) {
        this.id = id;
    }
}
