/*
 * Callback that extracts a key from an object, as JbrLab.createComponentMap uses it.
 */
package com.peltero.monaco.jbr;

public interface JbrSelector {
    public Object select( Object obj );
}
