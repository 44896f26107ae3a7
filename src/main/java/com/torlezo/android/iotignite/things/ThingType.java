/*
 * Describes a thing's type with a type name, a vendor, a data type that defaults to FLOAT, and a
 * numeric type ID that starts at 0. generateThingType in Thing fills it from an Android sensor and
 * sets the ID to the sensor's numeric type.
 */
package com.torlezo.android.iotignite.things;

import android.support.annotation.NonNull;

import com.torlezo.android.iotignite.enumerations.ThingDataType;

/**
 * Provides thing type definition. It involves type, vendor name, data type and type ID.
 */
public final class ThingType {

    private String mThingTypeString;
    private ThingDataType thingDataType;
    private String thingVendor;
    private int typeID;

    public ThingType(String thingType, String vendor, ThingDataType dataType) {
        this.mThingTypeString = thingType;
        this.thingVendor = vendor;
        // Only setTypeID changes this; Thing sets it for sensor-based things.
        this.typeID = 0;
        setThingDataType(dataType);
    }

    @NonNull
    public String getThingTypeString() {
        return mThingTypeString;
    }

    public void setThingTypeString(String type) {
        this.mThingTypeString = type;
    }

    public ThingDataType getThingDataType() {
        return thingDataType;
    }

    public void setThingDataType(ThingDataType thingDataType) {
        // A null data type becomes FLOAT, so getThingDataType never returns null.
        this.thingDataType = (null == thingDataType ? ThingDataType.FLOAT : thingDataType);
    }

    public String getThingVendor() {
        return thingVendor;
    }

    public void setThingVendor(String vendor) {
        this.thingVendor = vendor;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public int getTypeID() {
        return typeID;
    }
}
