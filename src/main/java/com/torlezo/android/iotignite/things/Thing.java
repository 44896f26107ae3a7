/*
 * Represents one device or sensor (a "thing") and relays its registration, data sending and
 * connection state through a ThingManager, plus an agent service inherited from ServiceInstance.
 * Things built from an Android Sensor take their ID, name and type from that sensor and are fixed
 * to the BUILTIN category. Other things get all of these from the caller. register, unregister,
 * isRegistered and sendData return false when no manager is attached. Incoming configuration and
 * action callbacks reach this object first, then are forwarded to the caller's listener. Equality
 * and hashing depend only on thingID.
 */
package com.torlezo.android.iotignite.things;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.torlezo.android.iotignite.connection.ServiceInstance;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.enumerations.ThingDataType;
import com.torlezo.android.iotignite.interfaces.IThing;
import com.torlezo.android.iotignite.listeners.ThingListener;

import java.util.Locale;

public final class Thing extends ServiceInstance implements IThing, ThingListener {

    private static final String TAG = Thing.class.getSimpleName();
    private static final boolean DEBUG = false;
    private String thingID;
    private String thingName;
    private String nodeID;
    private ThingType thingType;
    private ThingData thingData;
    private ThingCategory thingCategory;
    /**
     * Transient fields are left out of the Java serialized form; the manager may be null, which
     * makes the manager-backed calls return false.
     */
    private transient ThingManager mThingManager;
    private transient Sensor androidSensor;
    /**
     * Null only when the Sensor constructor is used; setThingCategory also uses it to tell a
     * built-in thing from any other.
     */
    private transient Context appContext; //Application's context
    private boolean isActuator;
    private boolean connected;
    private ThingConfiguration config = new ThingConfiguration();

    /**
     * Caller's listener; this Thing receives the callbacks and forwards them to it.
     */
    private transient ThingListener thingListener;


    /**
     * Leaves androidSensor null, so the category stays changeable through setThingCategory. nodeID
     * is copied from the manager only here; without a manager it stays null.
     */
    protected Thing(@NonNull Context context, @NonNull String thingID,
                    @NonNull ThingType thingType, @NonNull ThingCategory thingCategory,
                    boolean isActuator, ThingListener listener, ThingManager mThingManager) {
        this.thingID = thingID;
        this.thingType = thingType;
        this.thingCategory = thingCategory;
        this.androidSensor = null;
        this.appContext = context;
        this.isActuator = isActuator;
        this.thingListener = listener;
        this.mThingManager = mThingManager;
        if (null != mThingManager) {
            this.nodeID = mThingManager.getAssignedNodeID();
        }
    }

    /**
     * Identity comes entirely from the sensor: thingID and thingName are both the sensor name. If
     * androidSensor is null, setAndroidSensor skips it and those fields stay null.
     */
    protected Thing(@NonNull Context context, @NonNull Sensor androidSensor,
                    ThingListener listener, ThingManager mThingManager) {

        setAndroidSensor(androidSensor);
        this.thingCategory = ThingCategory.BUILTIN;
        this.appContext = context;
        this.isActuator = false;
        this.thingListener = listener;
        this.mThingManager = mThingManager;
        if (null != mThingManager) {
            this.nodeID = mThingManager.getAssignedNodeID();
        }
    }

    /**
     * A null sensor changes nothing, so a thing keeps whatever identity it already had.
     */
    protected void setAndroidSensor(Sensor s) {
        if (s != null) {
            this.thingID = s.getName();
            this.androidSensor = s;
            this.thingName = s.getName();
            this.thingType = generateThingType(s);
        }
    }

    /**
     * Does not refresh nodeID, which was set only in the constructor.
     */
    protected void setThingManager(ThingManager m) {
        this.mThingManager = m;
    }


    @Override
    public String getThingID() {
        return thingID;
    }

    @Override
    public void setThingID(String thingID) {
        if (null != thingID) {
            this.thingID = thingID;
        }
    }

    @Override
    public String getThingName() {
        return thingName;
    }

    @Override
    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    @Override
    public ThingData getThingData() {
        return thingData;
    }

    @Override
    public void setThingData(ThingData thingData) {
        // A null argument is ignored and the previous data is kept. A dataTime of 0 counts as
        // unset: the passed object itself is stamped with the current epoch milliseconds before it
        // is stored.
        if (null != thingData) {
            if (0 == thingData.getDataTime()) {
                thingData.setDataTime(System.currentTimeMillis());
            }
            this.thingData = thingData;
        }
    }

    @Override
    public Sensor getAndroidBuiltInSensor() {
        return this.androidSensor;
    }

    @Override
    public ThingType getThingType() {
        return thingType;
    }

    @Override
    public void setThingType(ThingType thingType) {
        if (null != thingType) {
            this.thingType = thingType;
        }
    }

    @Override
    public ThingCategory getThingCategory() {
        return this.thingCategory;
    }

    @Override
    public void setThingCategory(ThingCategory category) {
        //if it is built-in thing, do not set its category
        if (null == this.androidSensor) {
            this.thingCategory = category;
        }
    }

    @Override
    public void setThingConfiguration(ThingConfiguration config) {
        this.config = config;
    }

    @Override
    public ThingConfiguration getThingConfiguration() {
        return config;
    }

    @Override
    public void setThingContext(Context context) {
        if (null != context) {
            this.appContext = context;
        }
    }

    @Override
    public Context getThingContext() {
        return this.appContext;
    }

    @Override
    public boolean getIsActuator() {
        return this.isActuator;
    }

    @Override
    public void setIsActuator(boolean isActuator) {
        this.isActuator = isActuator;
    }

    @Override
    public void setThingListener(ThingListener listener) {
        if (null != listener) {
            this.thingListener = listener;
        }
    }

    @Override
    public ThingListener getThingListener() {
        // Returns this Thing, not the stored listener, so callers that register it get routing
        // through the forwarding methods below.
        return this;
    }


    @Override
    public String getNodeID() {
        return nodeID;
    }

    @Override
    public boolean register() {
        if (null != mThingManager) {
            return mThingManager.registerThing(this);
        }
        return false;
    }

    @Override
    public boolean unregister() {
        if (null != mThingManager) {
            return mThingManager.unregisterThing(this);
        } else {
            Log.i(TAG, "ThingManager is NULL");
        }
        return false;
    }

    @Override
    public boolean isRegistered() {
        if (null != mThingManager) {
            return mThingManager.isThingRegistered(this);
        }
        return false;
    }

    /**
     * Related thing has to be registered already in order to send data
     */
    @Override
    public boolean sendData(ThingData d) {
        // isRegistered also asks the manager. d goes through setThingData, so a zero time is
        // stamped, and a null d leaves the earlier data in place before the manager sends it.
        if (null != mThingManager && isRegistered()) {
            setThingData(d);
            return mThingManager.sendData(this);
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void setConnected(boolean connected, String description) {
        if (isRegistered()) {
            // Updates only when the agent service is ready and the state actually changes;
            // repeating the same state only logs.
            if (agentService.isServiceReady() && this.connected != connected) {
                // The local flag is set before the remote call, so it keeps the new value even if
                // the call throws RemoteException.
                this.connected = connected;
                try {
                    agentService.getRemoteAgentService().setThingConnectionState(nodeID, thingID,
                            connected, description);
                } catch (RemoteException e) {
                    Log.i(TAG, "setConnected :" + e);
                }
            } else {
                Log.i(TAG, "agent service is not ready or connection is not changed");
            }
        } else {
            Log.i(TAG, "Thing is NOT registered");
        }
    }

    /**
     * Maps numeric Android sensor type constants to upper-case names; only generateThingType uses
     * it, on platforms older than KITKAT_WATCH.
     */
    private static class TypeStringConverter {

        private static String convert(int typeNumber) {
            // Looks up the map only when typeNumber lies in 1..map size; any other value, such as
            // 0 or a negative, gives UNDEFINED. SparseArray.get returns null for a key in that
            // range that was never put.
            if (builtinSensorMap.size() >= typeNumber && typeNumber > 0) {
                return builtinSensorMap.get(typeNumber);
            } else {
                return UNDEFINED_TYPE;
            }

        }

        private static final String UNDEFINED_TYPE = "UNDEFINED";
        private static SparseArray<String> builtinSensorMap = new SparseArray<String>();


        static {
            builtinSensorMap.put(Sensor.TYPE_ACCELEROMETER, "ACCELEROMETER");
            builtinSensorMap.put(Sensor.TYPE_MAGNETIC_FIELD, "MAGNETIC_FIELD");
            builtinSensorMap.put(Sensor.TYPE_ORIENTATION, "ORIENTATION");
            builtinSensorMap.put(Sensor.TYPE_GYROSCOPE, "GYROSCOPE");
            builtinSensorMap.put(Sensor.TYPE_LIGHT, "LIGHT");
            builtinSensorMap.put(Sensor.TYPE_PRESSURE, "PRESSURE");
            builtinSensorMap.put(Sensor.TYPE_TEMPERATURE, "TEMPERATURE");
            builtinSensorMap.put(Sensor.TYPE_PROXIMITY, "PROXIMITY");
            builtinSensorMap.put(Sensor.TYPE_GRAVITY, "GRAVITY");
            builtinSensorMap.put(Sensor.TYPE_LINEAR_ACCELERATION, "LINEAR_ACCELERATION");
            builtinSensorMap.put(Sensor.TYPE_ROTATION_VECTOR, "ROTATION_VECTOR");
            builtinSensorMap.put(Sensor.TYPE_RELATIVE_HUMIDITY, "RELATIVE_HUMIDITY");
            builtinSensorMap.put(Sensor.TYPE_AMBIENT_TEMPERATURE, "AMBIENT_TEMPERATURE");
            builtinSensorMap.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, "MAGNETIC_FIELD_UNCALIBRATED");
            builtinSensorMap.put(Sensor.TYPE_GAME_ROTATION_VECTOR, "GAME_ROTATION_VECTOR");
            builtinSensorMap.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, "GYROSCOPE_UNCALIBRATED");
            builtinSensorMap.put(Sensor.TYPE_SIGNIFICANT_MOTION, "SIGNIFICANT_MOTION");
            builtinSensorMap.put(Sensor.TYPE_STEP_DETECTOR, "STEP_DETECTOR");
            builtinSensorMap.put(Sensor.TYPE_STEP_COUNTER, "STEP_COUNTER");
            builtinSensorMap.put(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, "GEOMAGNETIC_ROTATION_VECTOR");
            builtinSensorMap.put(Sensor.TYPE_HEART_RATE, "HEART_RATE");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private static ThingType generateThingType(Sensor s) {
        ThingType thingType;
        // Below KITKAT_WATCH the name comes from the numeric table. From then on it comes from
        // Sensor.getStringType, e.g. "android.sensor.accelerometer" becomes "ACCELEROMETER".
        // Either way the data type is FLOAT, and typeID holds the numeric type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            thingType = new ThingType(TypeStringConverter.convert(s.getType()), s.getVendor(),
                    ThingDataType.FLOAT);
        } else {
            thingType = new ThingType(getStringSensorType(s.getStringType()),
                    s.getVendor(), ThingDataType.FLOAT);
        }
        thingType.setTypeID(s.getType());
        return thingType;
    }

    private static String getStringSensorType(String stringType) {

        // Keeps the text after the last dot and upper-cases it with Locale.US, so the result does
        // not depend on the device locale. A string made only of dots splits into no parts, giving
        // "".
        String[] splittedString = stringType.split("\\.");
        return (splittedString.length > 0) ? splittedString[splittedString.length - 1].toUpperCase(Locale.US) : "";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only thingID feeds the hash, matching equals. A null ID gives (31 + 0) * 31 = 961.
        result = prime * result + ((thingID == null) ? 0 : thingID.hashCode());
        result *= prime;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Thing other = (Thing) obj;

        // TextUtils.equals treats two null IDs as equal, so two things without IDs are equal.
        if (!TextUtils.equals(this.thingID, other.thingID)) {
            return false;
        }
        return true;
    }

    @Override
    public void onConfigurationReceived(Thing newThing) {

        // The whole configuration object is replaced with the incoming thing's, not merged. The
        // caller's listener then receives this Thing, not newThing.
        this.config = newThing.getThingConfiguration();
        Log.i(TAG, thingID + " : config received !");

        if (null != this.thingListener) { //if not null, trigger the customer
            Log.i(TAG, "Triggering customer listener");
            thingListener.onConfigurationReceived(this);
        } else {
            Log.i(TAG, "Customer Listener is NULL");
        }
    }

    @Override
    public void onActionReceived(String nodeID, String thingID, ThingActionData thingData) {
        Log.i(TAG, this.thingID + " : action received !");
        if (null != this.thingListener) { //if not null, trigger the customer
            Log.i(TAG, "Triggering customer listener");
            // The arguments are passed through unchanged, so nodeID and thingID are the ones from
            // the incoming action, not this Thing's fields.
            thingListener.onActionReceived(nodeID, thingID, thingData);
        } else {
            Log.i(TAG, "Customer Listener is NULL");
        }
    }
}
