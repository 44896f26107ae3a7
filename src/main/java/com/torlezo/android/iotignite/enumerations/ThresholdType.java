/*
 * Lists how a threshold is expressed, as a quantity or a percentage, with lowercase string forms
 * used by Gson and by getThresholdType.
 */
package com.torlezo.android.iotignite.enumerations;

import com.google.gson.annotations.SerializedName;

public enum ThresholdType {
    @SerializedName("quantity")
    QUANTITY("quantity"),

    @SerializedName("percentage")
    PERCENTAGE("percentage"),

    @SerializedName("undefined")
    UNDEFINED("undefined");

    private final String type;

    ThresholdType(String type) {
        this.type = type;
    }

    public String getThresholdTypeAsString() {
        return type;
    }

    /**
     * Calls equals on the argument, so null throws a NullPointerException. An unmatched string
     * such as "Quantity" gives UNDEFINED.
     */
    public static ThresholdType getThresholdType(String type) {
        ThresholdType thresholdType;

        if (type.equals(QUANTITY.getThresholdTypeAsString())) {
            thresholdType = QUANTITY;
        } else if (type.equals(PERCENTAGE.getThresholdTypeAsString())) {
            thresholdType = PERCENTAGE;
        } else {
            thresholdType = UNDEFINED;
        }

        return thresholdType;
    }
}
