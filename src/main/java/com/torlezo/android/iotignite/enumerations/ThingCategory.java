/*
 * Lists the thing categories and maps them to and from their display strings.
 */
package com.torlezo.android.iotignite.enumerations;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public enum ThingCategory {
    /**
     * SerializedName makes Gson read and write the display string, such as "Built-In", in place of
     * the constant name.
     */
    @SerializedName("Built-In")
    BUILTIN("Built-In"),

    @SerializedName("External")
    EXTERNAL("External"),

    @SerializedName("Undefined")
    UNDEFINED("Undefined");

    private final String mThingCategory;

    ThingCategory(String type) {
        this.mThingCategory = type;
    }

    @NonNull
    public String getThingCategoryAsString() {
        return mThingCategory;
    }

    /**
     * Matching is exact and calls equals on the argument, so null throws a NullPointerException,
     * and any other unmatched string, such as "builtin", gives UNDEFINED.
     */
    public static ThingCategory getThingCategory(String categoryName) {
        ThingCategory category;

        if (categoryName.equals(BUILTIN.getThingCategoryAsString())) {
            category = BUILTIN;
        } else if (categoryName.equals(EXTERNAL.getThingCategoryAsString())) {
            category = EXTERNAL;
        } else {
            category = UNDEFINED;
        }

        return category;
    }
}
