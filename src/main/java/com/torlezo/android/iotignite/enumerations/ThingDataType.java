/*
 * Lists the value types a thing can report, with string forms used by Gson and by
 * getDataTypeByString.
 */
package com.torlezo.android.iotignite.enumerations;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public enum ThingDataType {
    @SerializedName("INTEGER")
    INTEGER("INTEGER"),

    @SerializedName("FLOAT")
    FLOAT("FLOAT"),

    @SerializedName("STRING")
    STRING("STRING"),

    @SerializedName("LOCATION")
    LOCATION("LOCATION");

    private final String mThingDataType;

    ThingDataType(String type) {
        this.mThingDataType = type;
    }

    @NonNull
    public String getThingDataTypeAsString() {

        return mThingDataType;
    }

    /**
     * The result starts as FLOAT and changes only on an exact match. So null, an unknown name or a
     * different case, such as "integer", all give FLOAT rather than an error.
     */
    public static ThingDataType getDataTypeByString(String dataType) {

        ThingDataType selectedType = FLOAT;

        if (dataType != null) {
            if (FLOAT.getThingDataTypeAsString().equals(dataType)) {
                selectedType = FLOAT;
            } else if (INTEGER.getThingDataTypeAsString().equals(dataType)) {
                selectedType = INTEGER;
            } else if (LOCATION.getThingDataTypeAsString().equals(dataType)) {
                selectedType = LOCATION;
            } else if (STRING.getThingDataTypeAsString().equals(dataType)) {
                selectedType = STRING;
            }
        }

        return selectedType;
    }


}
