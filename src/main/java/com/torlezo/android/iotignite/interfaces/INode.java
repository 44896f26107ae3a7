/*
 * Contract for a node: naming and identity, connection state reported together with a vendor, its
 * Android context, registration, and creating and looking up the things it owns.
 */
package com.torlezo.android.iotignite.interfaces;

import android.content.Context;
import android.hardware.Sensor;
import android.support.annotation.NonNull;

import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.listeners.ThingListener;
import com.torlezo.android.iotignite.things.Thing;
import com.torlezo.android.iotignite.things.ThingType;

import java.util.List;

public interface INode {

    String getNodeName();

    void setNodeName(String nodeName);

    String getNodeID();

    void setNodeID(@NonNull String nodeID);

    boolean isConnected();

    /**
     * The connection flag is set together with a vendor string rather than on its own.
     */
    void setConnected(boolean isConnected, String vendor);

    String getPackageName();

    Context getContext();

    void setContext(Context context);

    boolean register();

    boolean unregister();

    /**
     * One overload builds a thing from a name, type, category and actuator flag; the other builds
     * it from an Android Sensor. Both take a listener for its events.
     */
    Thing createThing(String thingName, ThingType type, ThingCategory category,
                      boolean isActuator, ThingListener listener);

    Thing createThing(Sensor sensorModel, ThingListener listener);


    List<Thing> getEveryThing();


    Thing getThingByID(String thingID);


    /**
     * Name lookup returns a list because several things may share a name, while an ID lookup
     * returns one thing.
     */
    List<Thing> getThingByName(String thingName);

    boolean isRegistered();
}
