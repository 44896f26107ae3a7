/*
 * Checked exception for a thing that is not known, with a standard message callers can pass in.
 */
package com.torlezo.android.iotignite.exceptions;

public class NoSuchAThingException extends Exception {
    private static final long serialVersionUID = 3899020521617337393L;

    /**
     * Ready-made text for the usual case of using a thing before it has been registered to a node.
     */
    public final static String NO_SUCH_A_THING_MSG = "There is no such a thing as named. Your <Thing> " +
            "have to  be registered a node first to be able to use it";

    public NoSuchAThingException(String msg) {
        super(msg);
    }
}
