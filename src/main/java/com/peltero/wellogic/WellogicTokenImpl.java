/*
 * Token class whose behaviour all comes from its superclass.
 */
package com.peltero.wellogic;

import com.peltero.cerner.CernerTokenImpl;

public class WellogicTokenImpl
    extends CernerTokenImpl
    implements WellogicToken {

}
