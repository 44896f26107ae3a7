/*
 * Carries an action's message to a thing as a Parcelable whose whole parcel form is that one
 * string.
 */
package com.torlezo.android.iotignite.things;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The action that the agent hands to an actuator thing.
 */
public final class ThingActionData implements Parcelable {

    /**
     * The message may be null; writeString and readString carry a null through the parcel
     * unchanged.
     */
    private String message;

    public ThingActionData(String message) {
        this.message = message;
    }

    private ThingActionData(Parcel in) {
        // This reads the single string that writeToParcel writes. Any field added later has to be
        // written and read in the same order.
        message = in.readString();
    }

    public String getMessage() {
        return message;
    }

    public static final Creator<ThingActionData> CREATOR = new Creator<ThingActionData>() {
        @Override
        public ThingActionData createFromParcel(Parcel in) {
            return new ThingActionData(in);
        }

        @Override
        public ThingActionData[] newArray(int size) {
            return new ThingActionData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }
}
