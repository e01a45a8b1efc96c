/*
 * Holds a description and a JbrCode under a composite key, the nested Identifier. The key pairs an
 * alias string with a code set, and code sets are compared by their id rather than by object.
 */
package com.peltero.monaco.jbr;

import java.io.Serializable;

public class JbrCodeAlias {
    /**
     * Two identifiers are equal when their alias strings match and their code sets report equal
     * ids, even if the code set objects differ. For example, alias "X" with two separate code set
     * objects that both have id 5 compare equal and hash alike. Both fields must be set before
     * equals or hashCode runs, since each dereferences them.
     */
    public static class Identifier implements Serializable {
        private String alias;
        private JbrCodeSet codeSet;

        public Identifier() {
        }

        public Identifier(
            String alias,
            JbrCodeSet codeSet
        ) {
            this.alias = alias;
            this.codeSet = codeSet;
        }

        public boolean equals(
            Object obj
        ) {
            if ( obj instanceof Identifier ) {
                Identifier that = (Identifier) obj;
                return alias.equals( that.alias ) && codeSet.getId().equals( that.codeSet.getId() );
            } else {
                return false;
            }
        }

        public int hashCode() {
            // XOR of the same two parts that equals compares, so equal identifiers always get
            // equal hash codes.
            return alias.hashCode() ^ codeSet.getId().hashCode();
        }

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

    private Identifier   id;
    private String       description;
    private JbrCode      code;

    public String getDescription() {
        return description;
    }

    public void setDescription(
        String description
    ) {
        this.description = description;
    }

    public Identifier getId() {
        return id;
    }

    public void setId(
        Identifier id
    ) {
        this.id = id;
    }

    public JbrCode getCode() {
        return code;
    }

    public void setCode(
        JbrCode code
    ) {
        this.code = code;
    }
}
