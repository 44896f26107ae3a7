/*
 * Validates string parameters against constants and against per-constraint length limits. Both
 * checks return false instead of throwing when an input is empty or null.
 */
package com.torlezo.android.iotignite.utils;

import android.text.TextUtils;

import com.torlezo.android.iotignite.enumerations.Constraints;

import java.util.Locale;

public final class ConstraintHandler {

    private ConstraintHandler() {

    }

    /**
     * Compares case-insensitively by lowercasing both sides with the default locale. Two empty
     * strings still give false, because an empty input on either side fails.
     */
    public static boolean checkCase(String prm, String constant) {
        Locale currentLocale = Locale.getDefault();
        if (!(TextUtils.isEmpty(prm) || TextUtils.isEmpty(constant))) {
            if (TextUtils.equals(prm.toLowerCase(currentLocale), constant.toLowerCase(currentLocale))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only NODE_ID, THING_ID, THING_TYPE and VENDOR are length-checked. Any other constraint
     * returns false. For example, a 10-character prm passes when getMaxLimit() is 10.
     */
    public static boolean checkMaxLimit(String prm, Constraints constraint) {
        if (!(TextUtils.isEmpty(prm) || constraint == null)) {
            if (Constraints.NODE_ID.equals(constraint)) {
                return checkLength(prm, constraint);
            }
            if (Constraints.THING_ID.equals(constraint)) {
                return checkLength(prm, constraint);
            }
            if (Constraints.THING_TYPE.equals(constraint)) {
                return checkLength(prm, constraint);
            }
            if (Constraints.VENDOR.equals(constraint)) {
                return checkLength(prm, constraint);
            }
        }
        return false;
    }

    /**
     * The limit is inclusive.
     */
    private static boolean checkLength(String prm, Constraints constraint) {
        return prm.length() <= constraint.getMaxLimit();
    }
}
