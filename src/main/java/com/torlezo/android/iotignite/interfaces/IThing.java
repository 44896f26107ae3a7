/*
 * Contract for a single thing: identity, data, type and category, actuator flag, configuration,
 * listener, and the ID of the node that owns it. It also covers registering and unregistering it,
 * sending data and tracking its connection state with a vendor.
 */
package com.torlezo.android.iotignite.interfaces;

import android.content.Context;
import android.hardware.Sensor;

import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.listeners.ThingListener;
import com.torlezo.android.iotignite.things.ThingConfiguration;
import com.torlezo.android.iotignite.things.ThingData;
import com.torlezo.android.iotignite.things.ThingType;

public interface IThing {

    String getThingID();

    void setThingID(String thingID);

    String getThingName();

    void setThingName(String thingName);

    ThingData getThingData();

    void setThingData(ThingData thingData);

    /**
     * Returns the Android Sensor behind a built-in thing.
     */
    Sensor getAndroidBuiltInSensor();

    ThingType getThingType();

    void setThingType(ThingType thingType);

    ThingCategory getThingCategory();

    void setThingCategory(ThingCategory category);

    void setThingContext(Context context);

    Context getThingContext();

    boolean getIsActuator();

    void setIsActuator(boolean isActuator);

    void setThingConfiguration(ThingConfiguration configuration);

    ThingConfiguration getThingConfiguration();

    void setThingListener(ThingListener listener);

    ThingListener getThingListener();

    String getNodeID();

    boolean register();

    boolean unregister();

    boolean isRegistered();

    /**
     * Returns a boolean, so a failed send is reported to the caller rather than thrown.
     */
    boolean sendData(ThingData data);

    boolean isConnected();

    void setConnected(boolean isConnected, String vendor);

}
