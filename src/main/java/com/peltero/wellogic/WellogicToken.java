/*
 * Marker interface that adds no members to its inherited token contract.
 */
package com.peltero.wellogic;

import com.peltero.cerner.CernerToken;

public interface WellogicToken extends CernerToken {
}
