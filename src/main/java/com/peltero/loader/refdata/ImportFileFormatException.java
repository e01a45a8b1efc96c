/*
 * Checked PelteRo exception that carries an error code string alongside its message.
 */
package com.peltero.loader.refdata;

import com.peltero.central.PelteRoException;

class ImportFileFormatException extends PelteRoException {

    private String errorCode;

    public ImportFileFormatException(String errorCode, String s) {
        super(s);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

}
