package com.peltero.codeedit;

import com.peltero.pkapi.PkCodeEditConst;

/**
 * The code edit constants (edit types 0 to 8, the aux ref range) for the classes of this package;
 * they are the ones pkapi.PkCodeEditConst defines.
 */
public interface CodeEditConst extends PkCodeEditConst
{
}
