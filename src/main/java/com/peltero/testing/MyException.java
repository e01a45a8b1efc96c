package com.peltero.testing;

import com.peltero.central.PelteRoException;

/**
 * Package-private subclass whose constructors pass straight through to PelteRoException.
 */
class MyException extends PelteRoException {
	MyException(String msg, Exception ex) {
		super(msg, ex);
	}

	MyException(String msg) {
		super(msg);
	}

}
