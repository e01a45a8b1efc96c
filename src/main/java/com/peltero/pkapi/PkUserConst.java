/*
 * Four int constants naming PAT access levels, from 0 (super) to 3 (user).
 */
package com.peltero.pkapi;

public interface PkUserConst {
    static final int PATACCESSLEVEL_SUPER = 0;
    static final int PATACCESSLEVEL_ADMIN = 1;
    static final int PATACCESSLEVEL_BACKOFFICE = 2;
    static final int PATACCESSLEVEL_USER = 3;
}
