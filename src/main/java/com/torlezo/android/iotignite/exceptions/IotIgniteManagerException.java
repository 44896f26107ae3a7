/*
 * Checked exception that carries an error message from manager operations.
 */
package com.torlezo.android.iotignite.exceptions;

public final class IotIgniteManagerException extends Exception {
    private static final long serialVersionUID = 3724485691802029163L;

    public IotIgniteManagerException(String errorMessage) {
        super(errorMessage);
    }
}
