/*
 * Checked exception that carries an authentication error message.
 */
package com.torlezo.android.iotignite.exceptions;

public final class AuthenticationException extends Exception {
    private static final long serialVersionUID = 657616105111695750L;

    public AuthenticationException(String authError) {
        super(authError);
    }
}
