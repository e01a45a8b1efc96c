/*
 * Merges the backend, login and account-patient cache token interfaces into one Meditech type.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.AccountPatientCacheToken;
import com.peltero.backenddatahandler.BELoginToken;
import com.peltero.backenddatahandler.BackendToken;

public interface MeditechToken extends BackendToken, BELoginToken, AccountPatientCacheToken {

}
