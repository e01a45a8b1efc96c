/*
 * Plain bean linking an alias string to a code set, plus two public string constants whose values
 * are alias names.
 */
package com.peltero.monaco.jbr;

public class JbrCodeSetAlias {
    public static final String NORMALCY_STATUS_CODES = "NORMALCYSTATUS";
    public static final String COMPELETED_STATUS_CODE = "COMPLETEDSTATUS";
    private String alias;
    private JbrCodeSet codeSet;

    public String getAlias() {
        return alias;
    }

    public void setAlias(
        String alias
    ) {
        this.alias = alias;
    }

    public JbrCodeSet getCodeSet() {
        return codeSet;
    }

    public void setCodeSet(
        JbrCodeSet codeSet
    ) {
        this.codeSet = codeSet;
    }
}
