/*
 * Holds one reading for a thing: a timestamp, an ordered list of values kept as strings, and an
 * accuracy integer. Each addData overload turns its argument into a string and appends it. The
 * class can be carried across a Parcel: writeToParcel and readFromParcel must keep the same field
 * order, which is long, then string list, then int.
 */
package com.torlezo.android.iotignite.things;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Thing data class. It holds the data time, a list of data values and the data accuracy.
 */
public final class ThingData implements Parcelable {

    private static final String TAG = ThingData.class.getSimpleName();
    private static final boolean DEBUG = false;
    private long dataTime;
    private List<String> dataList;
    private int dataAccuracy;

    public ThingData() {
        // A dataTime of 0 means "not set"; Thing.setThingData replaces it with the current time.
        dataTime = 0;
        dataList = new ArrayList<String>();
        dataAccuracy = 0;
    }

    public ThingData(@NonNull long dataTime, @NonNull List<String> dataString, int dataAccuracy) {
        this.dataTime = dataTime;
        // The list is stored by reference, so later changes made by the caller show up here.
        this.dataList = dataString;
        this.dataAccuracy = dataAccuracy;
    }


    private ThingData(Parcel in) {
        // Calling this() first creates an empty ArrayList, which readStringList then fills; it
        // needs an existing list to read into.
        this();
        readFromParcel(in);
    }

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    public int getDataAccuracy() {
        return dataAccuracy;
    }

    public void setDataAccuracy(int dataAccuracy) {
        this.dataAccuracy = dataAccuracy;
    }

    public void addData(String data) {
        // If setDataList(null) was called, values passed to any addData overload are dropped
        // without notice.
        if (null != dataList) {
            dataList.add(data);
        }
    }

    public void addData(int data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }

    public void addData(float data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }

    public void addData(long data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }

    public void addData(byte data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }

    public void addData(char data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }

    public void addData(short data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }

    public void addData(double data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }

    public void addData(boolean data) {
        if (null != dataList) {
            dataList.add(String.valueOf(data));
        }
    }
    public void addData(byte[] data) {

        if (null != dataList) {
            try {
                // Bytes are decoded as UTF-8. On an UnsupportedEncodingException the value is only
                // logged and not added.
                dataList.add(new String(data, "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                Log.i(TAG,"UnsupportedEncodingException : " + e);
            }
        }
    }


    public static final Creator<ThingData> CREATOR = new Creator<ThingData>() {
        @Override
        public ThingData createFromParcel(Parcel in) {
            return new ThingData(in);
        }

        @Override
        public ThingData[] newArray(int size) {
            return new ThingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dataTime);
        // The list is written after the long and before the int; readFromParcel reads them in this
        // same order.
        dest.writeStringList(dataList);
        dest.writeInt(dataAccuracy);
    }

    private void readFromParcel(Parcel in) {
        dataTime = in.readLong();
        in.readStringList(dataList);
        dataAccuracy = in.readInt();
    }


}
