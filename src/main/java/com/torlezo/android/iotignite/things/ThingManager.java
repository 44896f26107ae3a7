package com.torlezo.android.iotignite.things;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.torlezo.android.iotignite.connection.IoTAgenTServiceHandler;
import com.torlezo.android.iotignite.connection.ServiceInstance;
import com.torlezo.android.iotignite.constants.IoTIgniteConstants;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.exceptions.AuthenticationException;
import com.torlezo.android.iotignite.interfaces.IRemoteAgentService;
import com.torlezo.android.iotignite.interfaces.IThingListener;
import com.torlezo.android.iotignite.interfaces.IThingManager;
import com.torlezo.android.iotignite.interfaces.ServiceConnectionListener;
import com.torlezo.android.iotignite.listeners.ThingListener;
import com.torlezo.android.iotignite.nodes.IotIgniteManager;
import com.torlezo.android.iotignite.nodes.Node;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each instance serves one node. mThingsList holds things known to be registered, and
 * createdThings holds local things not yet registered. Registration moves a thing from created to
 * registered; unregistration and clear move it back.
 */
public final class ThingManager extends ServiceInstance implements IThingManager {

    private static final String TAG = ThingManager.class.getSimpleName();

    private static final boolean DEBUG = false;
    private static final String MATCHED_OBJECT_LOG_MSG = "Local and Remote thing objects matched. Looking for configuration changes..";
    private Context appContext;
    /**
     * The reference is static and shared by all managers; each constructor and every reconnect
     * overwrites it.
     */
    private static IRemoteAgentService mService;
    private List<Thing> mThingsList = new CopyOnWriteArrayList<Thing>();
    private List<Thing> createdThings = new CopyOnWriteArrayList<Thing>();
    private Node mThingManagerNode;
    private SensorManager mSensorManager;
    /**
     * Holds one manager per node, keyed by Node. Entries are only added, in initInstances.
     */
    private static HashMap<Node, ThingManager> thingManagerInstances = new HashMap<Node, ThingManager>();
    /**
     * Keyed by getThingListenerKey, so the node ID is part of every key.
     */
    private HashMap<String, ThingListener> thingListeners = new HashMap<String, ThingListener>();

    /**
     * The remote agent service calls these methods with JSON strings and action data; each call is
     * routed to this manager's listener map.
     */
    protected IThingListener.Stub remoteThingListener = new IThingListener.Stub() {

        @Override
        public void onThingConfigurationChanged(String newThing) throws RemoteException {
            Thing mThing = new Gson().fromJson(newThing, Thing.class);
            checkConfigurationChanges(mThing);
        }

        @Override
        public void onActionReceived(String nodeID, String thingID, ThingActionData thingActionData) throws RemoteException {
            inFunctionOnActionReceived(thingID, thingActionData);
        }
    };

    /**
     * One listener is shared by all managers. On reconnect it refreshes the static service
     * reference first, then re-registers callbacks for every node, because the registrations
     * depend on the refreshed reference.
     */
    private static ServiceConnectionListener listener = new ServiceConnectionListener() {
        @Override
        public void onDisconnected() {
            Log.i(TAG, "ThingManager IPC service is offline.");
        }

        @Override
        public void onConnected() {
            setAgentService();
            Log.i(TAG, "Thing Manager IPC service is online.");
            registerThingListenerCallbackstoRemote();
        }
    };

    /**
     * <p>
     * Private constructor which can be called only in initInstances
     * </p>
     *
     * @param context Valid application context
     * @param node    Valid and Assigned Node
     */
    private ThingManager(Context context, Node node) {
        writeLogIfDebuggingEnabled("TM Context for [" + node.getNodeID() + "] : " + context);
        this.appContext = context;
        this.mThingManagerNode = node;
        mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        // Overwrites the shared static service reference with the handler's current one.
        mService = getService().getRemoteAgentService();
    }

    /**
     * <p>
     * Registers the callbacks of the things which are registered locally have ThingListener objects.
     * Does nothing but logging if the application is not authenticated.
     * </p>
     */
    private static void registerThingListenerCallbackstoRemote() {
        // Callbacks are re-registered only for an authenticated application.
        if (IotIgniteManager.isAuthenticated()) {
            getNodeListAndRegisterCallbacks();
        } else {
            Log.i(TAG, "mNodeList NULL");
        }
    }

    /**
     * <p>
     * Registers the callbacks of every thing of the given node which has a ThingListener.
     * </p><p>
     * This call is necessary to track configuration changes of the {@link com.torlezo.android.iotignite.things.Thing}
     * </p>
     *
     * @param node
     * @param mThingList
     */
    private static void registerThingListenerCallbacksForEachObject(Node node, List<Thing> mThingList) {
        for (Thing thing : mThingList) {
            if (thing.getThingListener() != null) {
                try {
                    // The stub of the node's own manager is passed, so remote callbacks reach the
                    // manager that holds that node's listeners.
                    mService.registerThingListenerCallback(thing.getThingID(), node.getNodeID(), ThingManager.thingManagerInstances.get(node).remoteThingListener, IotIgniteManager.getAppKey());
                } catch (RemoteException e) {
                    Log.i(TAG, "Remote Exception on registerConfigurationCallback function : " + e);
                }
            }
        }
    }

    /**
     * <p>
     * Registers the callback of a Thing to remote service.
     * </p>
     *
     * @param nodeID NodeID Of Registered Thing
     * @param thing  Valid, registered and having ThingListener object which is not NULL
     */
    private void registerThingListenerCb(String nodeID, Thing thing) {
        // When the service is not ready the registration is skipped without any log.
        if (isServiceReady()) {
            try {
                mService.registerThingListenerCallback(thing.getThingID(), nodeID, remoteThingListener, IotIgniteManager.getAppKey());
                Log.i(TAG, "Registering thing callbacksss");
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on registerConfigurationCallback function : " + e);
            }
        }
    }

    /**
     * <p>
     * Returns a unique and valid key(ID) using assigned Node's ID and thingID..
     * </p><p>
     * This key is used when storing listener instances and for callbacks.
     * </p>
     *
     * @param thingID
     * @return Unique ID String
     */
    private String getThingListenerKey(String thingID) {
        // The key is node ID and thing ID joined with no separator, so node "N1" with thing "T7"
        // gives "N1T7". Every lookup in thingListeners must build its key through this method.
        return mThingManagerNode.getNodeID() + thingID;
    }

    /**
     * <p>
     * Calls the ThingListener\'s onConfigurationReceived() method.
     * </p>
     *
     * @param remoteThing
     */
    private void triggerThingConfiguration(Thing remoteThing) {
        // Things without a stored listener are ignored.
        if (thingListeners.containsKey(getThingListenerKey(remoteThing.getThingID()))) {
            thingListeners.get(getThingListenerKey(remoteThing.getThingID())).onConfigurationReceived(remoteThing);
            writeLogIfDebuggingEnabled("configuration triggered for : " + remoteThing.getThingID());
        }
    }

    /*
     * Private Methods
     */

    /**
     * <p>
     * Logs the arrived configuration and triggers the ThingListener\'s onConfigurationReceived() method.
     * </p>
     *
     * @param newThing
     */
    private void inFunctionOnThingConfigurationChanged(Thing newThing) {
        writeLogIfDebuggingEnabled(getThingIDforLog(newThing.getThingID()) + "New Thing Arrived !! \n " +
                "Reading frequency: " + newThing.getThingConfiguration().getDataReadingFrequency());
        writeLogIfDebuggingEnabled(getThingIDforLog(newThing.getThingID()) + " Arrived !! \n " +
                "Reading frequency: " + newThing.getThingConfiguration().getDataReadingFrequency() +
                "\nOffline frequency: " + newThing.getThingConfiguration().getOfflineDataTimeout() +
                "\nthingListeners Size :" + getThingListenerList().size());
        writeThingListenerKeysIfDebuggingEnabled();
        triggerThingConfiguration(newThing);
    }

    /**
     * <p>
     * Checks the ThingID\'s validity.Triggers the ThingListener\'s onActionReceived() method. </p>
     * <p>
     * <p>
     * Only actuator things are able to take action..</p>
     *
     * @param thingID
     * @param thingActionData
     */
    private void inFunctionOnActionReceived(final String thingID, ThingActionData thingActionData) {
        // An action reaches the listener only for a non-empty ID, non-null data and a known thing
        // marked as actuator.
        if (!TextUtils.isEmpty(thingID)) {
            if (thingActionData != null) {
                Thing t = getThingByID(thingID);
                writeLogIfDebuggingEnabled("Action received for " + getThingIDforLog(thingID) + " is Actuator ?  !! " +
                        ((t != null && t.getIsActuator()) ? "YES" : "NO"));
                if (t != null && t.getIsActuator()) {
                    writeLogIfDebuggingEnabled("Thing Action Data : " + thingActionData.getMessage());
                    writeThingListenerKeysIfDebuggingEnabled();
                    triggerThingAction(thingID, thingActionData);
                }
            }
        }
    }

    /**
     * <p>
     * Call onActionReceived() method of ThingListener.
     * </p>
     *
     * @param thingID
     * @param data
     */
    private void triggerThingAction(String thingID, ThingActionData data) {
        if (thingListeners.get(getThingListenerKey(thingID)) != null)
            thingListeners.get(getThingListenerKey(thingID)).onActionReceived(mThingManagerNode.getNodeID(), thingID, data);
    }

    /**
     * <p>
     * Connects to the agent service if needed, creates missing ThingManager instances for the nodes
     * and returns the instance of the given node.
     * </p>
     *
     * @param context Valid application context
     * @param node    Node whose ThingManager is requested
     * @return ThingManager of the node, or null if there is none
     */
    public static ThingManager getInstance(Context context, Node node) {
        // When the service is not bound yet, binding registers the shared listener, which
        // refreshes the service and re-registers callbacks once connected.
        if (!isServiceReady()) {
            Log.i(TAG, "Thing Manager IPC service is not ready connecting...");
            connectToService();
        } else {
            Log.i(TAG, "Thing Manager IPC service is ready.");
            getService().addServiceConnectionlistener(listener);
        }
        // Managers are created for every node in the node list on each call, whether or not the
        // service was ready. The result is null for a null node or for a node without a manager,
        // for example when the node list could not be read because of an authentication failure.
        initInstances(context);
        ThingManager manager = null;
        if (node != null) {
            Map<Node, ThingManager> myThingManagerInstances = getThingManagerInstanceList();
            writeLogIfDebuggingEnabled("getInstance NODE " + node.getNodeID());
            if (myThingManagerInstances != null && myThingManagerInstances.containsKey(node)) {
                writeLogIfDebuggingEnabled("ThingManagerInstance " + myThingManagerInstances.get(node)
                        + "getInstance NODE " + node.getNodeID());
                manager = myThingManagerInstances.get(node);
            } else {
                writeLogIfDebuggingEnabled("No thing manager instance found for :getInstance NODE " + node.getNodeID()
                        + "hashcode " + node.hashCode());
            }
        }
        return manager;
    }

    /**
     * <p>
     * Refreshes the remote agent service reference from the service handler.
     * </p>
     */
    private static synchronized void setAgentService() {
        mService = agentService.getRemoteAgentService();
    }

    /*
     * Inner classes
     */

    /**
     * <p>
     * Thing Factory
     * </p>
     */
    public static class ThingFactory {

        /**
         * Holds only the most recently created thing; every call overwrites it.
         */
        private static Thing mThing;

        private ThingFactory() {
        }

        /**
         * <p>
         * Creates Thing instances corresponds to the data given to the parameters. Do not forget to assign a node
         * </p>
         *
         * @param appContext
         * @param thingID
         * @param thingType
         * @param thingCategory
         * @param isActuator
         * @param listener
         * @param mThingManager
         * @return Thing Object
         */
        public static Thing createThing(Context appContext, String thingID, ThingType thingType, ThingCategory thingCategory, boolean isActuator, ThingListener listener, ThingManager mThingManager) {
            mThing = new Thing(appContext, thingID, thingType, thingCategory, isActuator, listener, mThingManager);
            return mThing;
        }

        /**
         * <p>
         * Creates Thing instances corresponds to the data given to the parameters. Do not forget to assign a node
         * </p>
         *
         * @param appContext
         * @param androidSensor
         * @param listener
         * @param mThingManager
         * @return Thing Object
         */
        public static Thing createThing(Context appContext, Sensor androidSensor, ThingListener listener, ThingManager mThingManager) {
            mThing = new Thing(appContext, androidSensor, listener, mThingManager);
            return mThing;
        }

    }

    /*
     * Overridden methods of IThingManager
     */

    /**
     * <p>
     * Registers the thing to the assigned node through the remote agent service.
     * Remote service utilizes ThingManager\'s remoteThingListener callback .
     * </p>
     *
     * @param thing the Thing which will be assigned to Node
     * @return status of the registration. True: registration process succeeded . False: it failed.
     */
    @Override
    public boolean registerThing(final Thing thing) {
        final String appKey = IotIgniteManager.getAppKey();
        boolean result;
        // The ID must be non-empty after trimming; an ID of "  " is rejected.
        if (thing != null && !TextUtils.isEmpty(thing.getThingID()) && !TextUtils.isEmpty(thing.getThingID().trim())) {
            // The first listener stored for a key stays; a later thing with the same ID and a
            // different listener does not replace it. The listener is stored before the remote
            // call, so it stays in the map even if registration fails.
            if (thing.getThingListener() != null) {
                if (!thingListeners.containsKey(getThingListenerKey(thing.getThingID()))) {
                    thingListeners.put(getThingListenerKey(thing.getThingID()), thing.getThingListener());
                    writeLogIfDebuggingEnabled("Sending Local Listener Callback for Thing[" + thing.getThingID() + "]" + thing.getThingListener());
                }
            }
            // A thing already in mThingsList, matched by Thing.equals, gets no remote registration
            // call; its callback is re-registered and true is returned.
            if (mThingsList.contains(thing)) {
                return returnSuccessIfThingObjectExists(thing);
            }
            // mThingsList only grows when the remote service answers true; a RemoteException
            // counts as a failed registration.
            result = registerThingToRemote(thing, appKey);
            ifThingIsRegisteredUpdateCreatedThingsList(thing, result);
        } else {
            writeLogIfDebuggingEnabled("Registration failed.Thing is NULL");
            result = false;
        }
        return result;
    }

    /**
     * <p>
     * trigger the thing configuration and returns success
     * </p>
     *
     * @param thing
     * @return boolean
     */
    private boolean returnSuccessIfThingObjectExists(final Thing thing) {
        writeLogIfDebuggingEnabled("You have succesfully registered Thing : "
                + thing.getThingID() + " to "
                + mThingManagerNode.getNodeID());
        registerThingListenerCb(getNode().getNodeID(), thing);
        writeLogIfDebuggingEnabled("Node[" + mThingManagerNode.getNodeID() + "]"
                + "mThingList Size in isThingRegistered : " + mThingsList.size());
        final Thing remoteThing;
        int i = mThingsList.indexOf(thing);
        if (i != -1) {
            remoteThing = mThingsList.get(i);
            writeLogIfDebuggingEnabled(MATCHED_OBJECT_LOG_MSG);
        } else {
            remoteThing = null;
        }
        if (remoteThing != null) {
            writeLogIfDebuggingEnabled(MATCHED_OBJECT_LOG_MSG);
            if (!thing.getThingConfiguration().equals(remoteThing.getThingConfiguration())) {
                writeLogIfDebuggingEnabled("New configuration setted for : " + thing.getThingID());
                triggerThingConfiguration(remoteThing);
            }
        } else {
            Log.i(TAG, "Remote thing is NULL");
        }
        return true;
    }

    /**
     * <p>
     * registers the thing
     * </p>
     *
     * @param thing
     * @param appKey
     * @return boolean
     */
    private boolean registerThingToRemote(final Thing thing, final String appKey) {
        boolean result = false;
        if (isServiceReady()) {
            writeLogIfDebuggingEnabled("Registering Thing to Remote... :\n ");
            final String thingObjectJsonString = new Gson().toJson(thing);
            writeLogIfDebuggingEnabled("Thing :\n " + thingObjectJsonString);
            try {
                result = mService.registerThing(thingObjectJsonString, getNode().getNodeID(), remoteThingListener, appKey);
                writeLogIfDebuggingEnabled("Sending Remote Listener Callback for Thing[" + thing.getThingID() + "]" + remoteThingListener);
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on registerThing function : " + e);
            }
            if (result) {
                mThingsList.add(thing);
            }
            writeLogIfDebuggingEnabled("Node : " + getNode().getNodeID() + "\nThing registration status : " + result);
        }
        return result;
    }

    /**
     * <p>
     * Unregisters the thing flow and returns its result
     * </p>
     *
     * @param thingID
     * @return boolean
     */
    @Override
    public boolean unregisterThing(final String thingID) {
        boolean result = false;
        final String appKey = IotIgniteManager.getAppKey();
        if (thingID != null && !TextUtils.isEmpty(thingID)) {
            writeLogIfDebuggingEnabled("Trying to unregister [" + thingID + "] ...");
            if (isThingRegistered(thingID)) {

                // The registration check may itself cache the thing from the remote side before it
                // is unregistered.
                result = unregisterThingToRemote(thingID, appKey);

            } else {
                Log.i(TAG, "Thing is not registered."
                        + "To unregister a thing you have register thing first. ");
            }
        } else {
            writeLogIfDebuggingEnabled("Unregistration failed.Thing is NULL.");
        }
        return result;
    }

    /**
     * <p>
     * removes thing from local list and removes the listener from the thingListener list
     * </p>
     *
     * @param thingID
     * @param appKey
     * @return boolean
     */
    private boolean unregisterThingToRemote(final String thingID, final String appKey) {
        boolean result = false;
        if (isServiceReady()) {
            try {
                result = mService.unregisterThing(getNode().getNodeID(), thingID, appKey);
                if (result) {
                    // The listener is dropped only when the remote service confirms the
                    // unregistration.
                    thingListeners.remove(getThingListenerKey(thingID));
                }
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on unregisterThing function : " + e);
            }
            writeLogIfDebuggingEnabled("Node : " + getNode().getNodeID() + "\nThing unregistration status : " + result);
            if (result) {
                // The thing goes back to createdThings, so a later createThing with the same ID
                // reuses it.
                removeThingFromLocalList(thingID, mThingsList, createdThings);
            }
        }
        return result;
    }

    /**
     * <p>
     * Moves the thing from the registered things list to the created things list.
     * </p>
     *
     * @param thingID
     * @param mThingsList
     * @param createdThings
     */
    private static void removeThingFromLocalList(String thingID, List<Thing> mThingsList, List<Thing> createdThings) {
        // mThingsList is a CopyOnWriteArrayList, so removing inside this loop does not throw; the
        // loop walks a snapshot. The break means only the first thing with a matching ID is moved
        // to createdThings.
        for (Thing mThing : mThingsList) {
            if (thingID.equals(mThing.getThingID())) {
                createdThings.add(mThing);
                mThingsList.remove(mThing);
                break;
            }
        }
    }

    /**
     * <p>This method can be used to unregister a Thing object.Be careful with the ThingID to be provided.</p>
     *
     * @param thing Valid and Registered {@link Thing} object
     * @return unregisteration status of the Thing
     */
    @Override
    public boolean unregisterThing(final Thing thing) {
        if (thing != null && !TextUtils.isEmpty(thing.getThingID())) {
            return unregisterThing(thing.getThingID());
        } else {
            Log.i(TAG, "Thing which to be unregistered is NULL");
        }
        return false;
    }

    /**
     * <p>
     * This method makes call to the AgentService to get every registered {@link Thing}'s {@link List} object.
     * It refreshes the {@link Thing} sensor or context data each time it is called. Use with care.
     * </p>
     *
     * @return list of things
     */
    @Override
    public List<Thing> getEveryThing() {
        if (isServiceReady()) {
            // A RemoteException leaves the string list empty, and the cached list is returned
            // unchanged.
            List<Thing> tempList = new CopyOnWriteArrayList<>();
            List<String> tempListString = new CopyOnWriteArrayList<>();
            try {
                tempListString = mService.getEveryThing(getNode().getNodeID(), IotIgniteManager.getAppKey());
                writeLogIfDebuggingEnabled("tempList Size : " + tempList.size());
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on getEveryThing function : " + e);
            }
            for (String t : tempListString) {
                tempList.add(new Gson().fromJson(t, Thing.class));
            }
            for (Thing m : tempList) {
                // Things already known by ID keep their local object, listener and sensor; only
                // new ones are recovered and cached.
                if (!checkIsRegisteredThingInMyList(m.getThingID())) {
                    m = recoverThingContext(m);
                    writeLogIfDebuggingEnabled("GetEveryThing --- " + getThingIDforLog(m.getThingID())
                            + "\n" + getThingIDforLog(m.getThingID()) + "->ThingType :"
                            + m.getThingType().getThingTypeString()
                            + "\n" + getThingIDforLog(m.getThingID()) + "->Vendor :"
                            + m.getThingType().getThingVendor());
                    if (!mThingsList.contains(m))
                        mThingsList.add(m);
                }
            }

            writeLogIfDebuggingEnabled("Node[" + getNode().getNodeID() + "]'s Thing List Size : " + mThingsList.size());
        } else {
            Log.i(TAG, "Service is not ready.");
        }
        writeLogIfDebuggingEnabled("Returning Thing List Size : " + mThingsList.size());
        // This is the internal list itself, so callers see later additions and removals.
        return mThingsList;
    }

    /**
     * <p>
     * This method takes thingnames as a parameter, returns the matching things
     * from the remote service and adds unknown ones to the mThingsList.
     * </p>
     *
     * @param thingName
     * @return list of things
     */
    @Override
    public List<Thing> getThingByName(final String thingName) {
        List<Thing> thingList = new ArrayList<Thing>();
        List<String> thingListString = new CopyOnWriteArrayList<>();
        if (thingName != null) {
            if (isServiceReady()) {
                try {
                    thingListString = mService.getThingByName(getNode().getNodeID(), thingName, IotIgniteManager.getAppKey());
                } catch (RemoteException e) {
                    Log.i(TAG, "Remote Exception on getThingByName function : " + e);
                }
                // Matches already cached are returned as the cached object. New matches are
                // recovered, returned and cached.
                thingList = recoverContextInGetThingByName(thingList, thingListString);
            } else {
                Log.i(TAG, "Service is not ready.");
            }
        } else {
            Log.i(TAG, "ThingName is NULL");
        }
        return thingList;
    }

    /**
     * <p>
     * This function takes a Thing\'s ID and returns Thing object if
     * there is a match in the mThingsList. If there is no match the Thing
     * is requested from the remote service
     * </p>
     *
     * @param thingID
     * @return the thing when it has been registered, otherwise returns null;
     */
    @Override
    public Thing getThingByID(String thingID) {
        // The local list is searched first; the remote service is asked only on a miss, and a
        // remote hit is cached.
        Thing mThing = null;
        if (thingID != null) {
            for (Thing thing : mThingsList) {
                if (thingID.equals(thing.getThingID())) {
                    mThing = thing;
                    writeLogIfDebuggingEnabled(getThingIDforLog(thingID) + "return success");
                    return mThing;
                }
            }
            mThing = getThingByIDToRemote(thingID);
            if (mThing != null && !mThingsList.contains(mThing)) {
                mThingsList.add(mThing);
            }
        }
        return mThing;
    }

    /**
     * <p>
     * This method returns mThingManagerNode\'s NodeID
     * </p>
     *
     * @return the node ID
     */
    public String getAssignedNodeID() {
        return mThingManagerNode.getNodeID();
    }

    /**
     * <p>
     * firstly retrieves thing from remote service then creates it with recovered contex
     * </p>
     *
     * @param thingID
     * @return thing object
     */
    private Thing getThingByIDToRemote(String thingID) {
        Thing mThing = null;
        String mThingString = null;
        if (isServiceReady()) {
            try {
                mThingString = mService.getThingByID(getNode().getNodeID(), thingID, IotIgniteManager.getAppKey());
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on getThingByID function : " + e);
            }
            // TextUtils.isEmpty treats null as empty, so a failed call and an empty answer both
            // give null.
            if (!TextUtils.isEmpty(mThingString)) {
                mThing = new Gson().fromJson(mThingString, Thing.class);
                writeLogIfDebuggingEnabled("MTHING DATA : " + (mThing.getThingData() != null
                        ? mThing.getThingData().getDataList() : null));
            }
            if (mThing != null) {
                mThing = recoverThingContext(mThing);
                writeLogIfDebuggingEnabled("Thing[" + mThing.getThingID() + "] returned successfuly");
            }
        }
        return mThing;
    }

    /**
     * <p>
     * Sends the thing's data if the thing is registered and its configuration is valid
     * </p>
     *
     * @param thing
     * @return whether data is sent or not
     */
    @Override
    public boolean sendData(Thing thing) {
        boolean result = false;
        // The checks short-circuit in this order. The null and empty ID checks come first because
        // isThingRegistered may call the remote service and store listeners; the configuration
        // check runs last.
        if (thing != null && !TextUtils.isEmpty(thing.getThingID()) && isThingRegistered(thing) && checkConfiguration(thing))
        {
            // False here covers a service that is not ready, a refusal from the remote side, and a
            // RemoteException.
            if (!sendDataToRemote(thing)) {
                Log.i(TAG, "Service is not ready");
            } else {
                Log.i(TAG, "Data sent successfully");
                result = true;
            }
        } else {
            Log.i(TAG, "Thing | thingID is NULL | Thing is not registered | Config not valid");
        }
        return result;
    }

    /**
     * <p>
     * Sends data to remote againts to the remote service and returns the result
     * </p>
     *
     * @param thing
     * @return boolean
     */
    private boolean sendDataToRemote(final Thing thing) {
        boolean result = false;
        if (isServiceReady()) {
            try {
                writeLogIfDebuggingEnabled("Sending data ..... \n  "
                        + "Thing Name :" + thing.getThingName() + " \n"
                        + "Thing ID :" + thing.getThingID() + " \n"
                        + "Thing Data :  " + thing.getThingData().getDataList() + " \n"
                        + "Thing Assigned Node : " + mThingManagerNode.getNodeID());
                result = mService.sendData(getNode().getNodeID(), thing.getThingID(), thing.getThingData(),
                        IotIgniteManager.getAppKey());
                if (result) {
                    writeLogIfDebuggingEnabled(getThingIDforLog(thing.getThingID())
                            + "data message arrived. Data : " + thing.getThingData().getDataList().toString());
                } else {
                    writeLogIfDebuggingEnabled(getThingIDforLog(thing.getThingID()) +
                            " data message failed. Data : " + thing.getThingData().getDataList().toString());
                }

            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on sendData function : " + e);
            }
        }
        return result;
    }

    /**
     * <p>
     * Firsly it checks whether thing is local or remote else goes on
     * </p>
     *
     * @param thing
     * @return boolean
     */
    @Override
    public boolean isThingRegistered(Thing thing) {
        boolean result;
        if (thing != null && !TextUtils.isEmpty(thing.getThingID())) {
            // Besides answering, this stores the thing's listener and registers its remote
            // callback the first time the thing is seen as registered, and triggers the listener
            // if the cached copy's configuration differs.
            result = isThingRegistered(thing.getThingID());
            Log.i(TAG, "Local Thing Listener : " + thing.getThingListener() + "registered : " + result);
            if (result && thing.getThingListener() != null) {
                if (!thingListeners.containsKey(getThingListenerKey(thing.getThingID()))) {
                    thingListeners.put(getThingListenerKey(thing.getThingID()), thing.getThingListener());
                    Log.i(TAG, "Sending Local Listener Callback for " + getThingIDforLog(thing.getThingID()) +
                            thing.getThingListener());
                    registerThingListenerCb(getNode().getNodeID(), thing);
                }
            }
            final Thing remoteThing = getExistingRegisteredThing(thing);
            if (remoteThing != null) {
                writeLogIfDebuggingEnabled(MATCHED_OBJECT_LOG_MSG);
                if (!thing.getThingConfiguration().equals(remoteThing.getThingConfiguration())) {
                    writeLogIfDebuggingEnabled("New configuration setted for : " + thing.getThingID());
                    triggerThingConfiguration(remoteThing);
                }
            } else {
                Log.i(TAG, "Remote thing is NULL");
            }
        } else {
            Log.i(TAG, "Thing is NULL");
            result = false;
        }
        return result;
    }

    /**
     * <p>
     * Returns the matching thing from the local registered things list, or null if there is none
     * </p>
     *
     * @param thing
     * @return thing object
     */
    private Thing getExistingRegisteredThing(Thing thing) {
        writeLogIfDebuggingEnabled("mThingList Size in isThingRegistered : " + mThingsList.size());
        final Thing remoteThing;
        int i = mThingsList.indexOf(thing);
        if (i != -1) {
            remoteThing = mThingsList.get(i);
            Log.i(TAG, MATCHED_OBJECT_LOG_MSG);
        } else {
            remoteThing = null;
        }
        return remoteThing;
    }

    /**
     * <p>
     * Checks whether the thing is local or remote and returns the result
     * </p>
     *
     * @param thingID
     * @return boolean
     */
    private boolean isThingRegistered(final String thingID) {
        boolean result = false;
        final String appKey = IotIgniteManager.getAppKey();

        // The local list is checked first so that a known thing costs no IPC call. The remote
        // check covers both an unavailable service and a thing that is not registered.
        for (final Thing t : mThingsList) {
            if (thingID.equals(t.getThingID())) {
                result = true;
                break;
            }
        }

        if (!result) {
            if (!isThingRegisteredToRemote(thingID, appKey)) {
                Log.i(TAG, "Service is not ready");
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * <p>
     * Checks whether the thing is registered to remote and returns the result
     * </p>
     *
     * @param thingID
     * @param appKey
     * @return boolean
     */
    private boolean isThingRegisteredToRemote(final String thingID, final String appKey) {
        boolean result = false;
        if (isServiceReady()) {
            try {
                result = mService.isThingRegisteredByID(thingID, getNode().getNodeID(), appKey);
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on isThingRegistered function : " + e);
            }
            if (result) {
                // A thing found only on the remote side is cached with its context recovered; an
                // empty answer caches nothing.
                Thing remoteThing = getThingByIDToRemote(thingID);
                if (remoteThing != null) {
                    mThingsList.add(remoteThing);
                }
                writeLogIfDebuggingEnabled(getThingIDforLog(thingID) + " is registered.");
            } else {
                writeLogIfDebuggingEnabled(getThingIDforLog(thingID) + " is NOT registered.");
            }
        }
        return result;
    }

    /**
     * <p>
     * Checks whether thing\'s callback is registered or not
     * </p>
     *
     * @param thingID ThingID as it is given in Thing
     * @return Status of the callback registration process on ThingManager
     */
    public boolean isThingConfigurationCallbackRegistered(String thingID) {
        // Only the local listener map is consulted; the remote side is not asked.
        return getThingListenerList().containsKey(getThingListenerKey(thingID));
    }

    /**
     * <p>
     * Registers the Thing so that its ThingListener callback is registered too
     * </p>
     *
     * @param mThing Valid Thing object
     */
    public void registerThingConfigurationCallback(Thing mThing) {
        // registerThing stores the listener and registers the remote callback, so registering the
        // thing is what registers the callback.
        registerThing(mThing);
    }

    /**
     * <p>
     * Creates a ThingManager instance for each node which has none yet
     * and loads its things.
     * </p>
     *
     * @param context Valid application context
     */
    private synchronized static void initInstances(Context context) {
        // If authentication fails the node list stays empty, and no manager is created on this
        // call.
        ThingManager tempThingManager;
        List<Node> mNodeList = new CopyOnWriteArrayList<Node>();
        try {
            mNodeList = IotIgniteManager.getNodeList();
        } catch (AuthenticationException e) {
            Log.i(TAG, "Authentication Exception on ThingManager -> initInstances() : " + e);
        }
        for (final Node node : mNodeList) {
            synchronized (thingManagerInstances) {
                if (!ThingManager.thingManagerInstances.containsKey(node)) {
                    // The manager loads its things before it is published in the map, so
                    // getInstance never returns one with an unloaded list.
                    tempThingManager = new ThingManager(context, node);
                    tempThingManager.getEveryThing();
                    ThingManager.thingManagerInstances.put(node, tempThingManager);
                    writeLogIfDebuggingEnabled("ThingManager instance for : " + node.getNodeID() + "\nThingManager" +
                            " instance hashcode for [" + node.getNodeID() + "]: " +
                            ThingManager.thingManagerInstances.get(node).hashCode());
                }
            }
        }
        writeLogIfDebuggingEnabled("ThingManager Instance Size : " + ThingManager.thingManagerInstances.size());
    }

    /**
     * <p>
     * Returns the assigned node
     * </p>
     *
     * @return assigned node
     */
    private synchronized Node getNode() {
        return mThingManagerNode;
    }

    /**
     * <p>
     * This method checks the readiness of the service
     * </p>
     *
     * @return status of the service
     */
    private synchronized static boolean isServiceReady() {
        return agentService.isServiceReady();
    }


    /**
     * <p>
     * Binds to the agent service using the connection listener
     * </p>
     */
    private static void connectToService() {
        getService().bindService(listener);
    }


    /**
     * <p>
     * Returns the {@link com.torlezo.android.iotignite.connection.IoTAgenTServiceHandler} instance
     * </p>
     */
    private static synchronized IoTAgenTServiceHandler getService() {
        return agentService;
    }

    /**
     * <p>
     * Restores the Thing\'s context and ThingManager after it has been deserialized
     * </p>
     * <p>
     * This method assigns a {@link Sensor} to the recovered {@link Thing} object
     * </p>
     *
     * @param mThing received thing
     * @return recovered thing object
     */
    private Thing recoverThingContext(Thing mThing) {
        Sensor androidSensor = null;
        mThing.setThingContext(appContext);
        // Only type IDs below CUSTOM_TYPE_INIT_VALUE are passed to SensorManager.getSensorList;
        // things with custom type IDs never get an Android sensor attached.
        if (mThing.getThingType().getTypeID() < IoTIgniteConstants.CUSTOM_TYPE_INIT_VALUE) {
            final List<Sensor> androidSensorList = mSensorManager.getSensorList(mThing.getThingType().getTypeID());
            writeLogIfDebuggingEnabled("Type id in recover cntext  : " + mThing.getThingType().getTypeID()
                    + "\nAndroid sensor list to be recovered : " + androidSensorList.size());
            for (final Sensor sensor : androidSensorList) {

                if (sensor != null) {
                    // The vendor must match exactly, case included, and the first matching sensor
                    // in the list wins.
                    if (sensor.getVendor().equals(mThing.getThingType().getThingVendor())) {
                        writeLogIfDebuggingEnabled("MATCHED!!!! Sensor Vendor  :  " + sensor.getVendor()
                                + "\nSensor Name  :  " + sensor.getName() + "\nSensor Type  :  " + sensor.getType());
                        androidSensor = sensor;
                        break;
                    }
                }
            }
            if (androidSensor != null) {
                writeLogIfDebuggingEnabled("Android Sensor: " + androidSensor.getName());
                mThing.setAndroidSensor(androidSensor);
                writeLogIfDebuggingEnabled("Recovering Android Sensor.." +
                        "\nType [" + mThing.getThingType().getTypeID() + "] \nSensor  [" + androidSensor.getName() + "]" +
                        "\nNEW ID [" + mThing.getThingID() + "]");
            }
        }
        // Every thing that passes through here gets this manager and its context, whether or not a
        // sensor matched.
        mThing.setThingManager(this);
        return mThing;
    }

    /**
     * <p>
     * It actually works for debugging
     * </p>
     *
     * @param logMessage
     */
    private static void writeLogIfDebuggingEnabled(final String logMessage) {
        // DEBUG is a compile-time false constant, so nothing is logged. The message strings passed
        // in are still built by the callers.
        if (DEBUG) {
            Log.i(TAG, logMessage);
        }
    }

    /**
     * <p>
     * It actually works for debugging for thing listener keys
     * </p>
     */
    private void writeThingListenerKeysIfDebuggingEnabled() {
        if (DEBUG) {
            for (String key : thingListeners.keySet()) {
                Log.i(TAG, "Listener Key : " + key);
            }
        }
    }

    /**
     * <p>
     * Use this method to create your things
     * </p>
     *
     * @param appContext    Context of your application. So sensor will have a correct context
     * @param thingID       Specific IDs to identify the thing
     * @param thingType     Specific thing type parameter
     * @param thingCategory Something like sensor or actuator
     * @param isActuator    Specifies wheterh thing is actuator or not
     * @param listener      ThingListener object to make async calls
     */
    public Thing createThing(Context appContext, String thingID, ThingType thingType, ThingCategory thingCategory, boolean isActuator, ThingListener listener) {
        final Thing mThing;
        // Created things are checked first, then registered ones. An existing thing keeps its
        // type, category and actuator flag; only its listener is replaced, and the thingListeners
        // map is not touched here.
        if (checkIsCreatedThingInMyList(thingID)) {
            mThing = getCreatedLocalThingFromID(thingID);
            mThing.setThingListener(listener);
        } else if (checkIsRegisteredThingInMyList(thingID)) {
            mThing = getRegisteredLocalThingFromID(thingID);
            mThing.setThingListener(listener);
        } else {
            mThing = ThingFactory.createThing(appContext, thingID, thingType, thingCategory, isActuator, listener, this);
            createdThings.add(mThing);
        }

        return mThing;
    }

    /**
     * <p>
     * Use this method to create a thing from an Android sensor
     * </p>
     *
     * @param appContext    Context of your application. So sensor will have a correct context
     * @param androidSensor Android Sensor object. It should be extracted from the Android SensorManager object
     * @param listener      ThingListener object to make async calls
     * @return Thing object to be used in IoT-Ignite
     */
    public Thing createThing(Context appContext, Sensor androidSensor, ThingListener listener) {
        final Thing mThing;
        // The sensor name is the thing ID, so two sensors with the same name resolve to the same
        // thing.
        if (checkIsCreatedThingInMyList(androidSensor.getName())) {
            mThing = getCreatedLocalThingFromID(androidSensor.getName());
            mThing.setThingListener(listener);
        } else if (checkIsRegisteredThingInMyList(androidSensor.getName())) {
            mThing = getRegisteredLocalThingFromID(androidSensor.getName());
            mThing.setThingListener(listener);
        } else {
            mThing = ThingFactory.createThing(appContext, androidSensor, listener, this);
            createdThings.add(mThing);
        }
        return mThing;
    }

    //----------------Utility methods below

    /**
     * <p>
     * Returns text for logging
     * </p>
     *
     * @param thingID
     * @return body for log message
     */
    private static String getThingIDforLog(String thingID) {
        return "Thing[" + thingID + "]";
    }

    /**
     * <p>
     * Returns instance list of thing manager
     * </p>
     *
     * @return thing manager instance list
     */
    private static synchronized Map<Node, ThingManager> getThingManagerInstanceList() {
        return thingManagerInstances;
    }

    /**
     * <p>
     * Returns thing listener
     * </p>
     *
     * @return listener
     */
    private Map<String, ThingListener> getThingListenerList() {
        return thingListeners;
    }

    /**
     * <p>
     * This method checks the desired registered thing from the local thing list
     * </p>
     *
     * @param thingID
     * @return boolean
     */
    private boolean checkIsRegisteredThingInMyList(final String thingID) {
        if (thingID != null) {
            for (Thing t : mThingsList) {
                if (t.getThingID().equals(thingID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>
     * This method checks the desired created thing from the local thing list
     * </p>
     *
     * @param thingID
     * @return boolean
     */
    private boolean checkIsCreatedThingInMyList(final String thingID) {
        if (thingID != null) {
            for (Thing t : createdThings) {
                if (t.getThingID().equals(thingID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>
     * Currently does nothing.
     * </p>
     *
     * @param sameLocalThing
     */
    private void updateThingIfExisting(Thing sameLocalThing) {
    }

    /**
     * <p>
     * Extracts the thing from the registered thing list and returns it
     * </p>
     *
     * @param thingID
     * @return thing object
     */
    private Thing getRegisteredLocalThingFromID(final String thingID) {
        for (Thing t : mThingsList) {
            if (t.getThingID().equals(thingID)) {
                return t;
            }
        }
        return null;
    }

    /**
     * <p>
     * Extracts the thing from the created thing list and returns it
     * </p>
     *
     * @param thingID
     * @return thing object
     */
    private Thing getCreatedLocalThingFromID(final String thingID) {
        for (Thing t : createdThings) {
            if (t.getThingID().equals(thingID)) {
                return t;
            }
        }
        return null;
    }

    /**
     * <p>
     * Recovers context of thing after getThinByName
     * </p>
     *
     * @param thingList
     * @param thingListString
     * @return thing object list
     */
    private List<Thing> recoverContextInGetThingByName(List<Thing> thingList, List<String> thingListString) {
        for (String t : thingListString) {
            Thing mThing = new Gson().fromJson(t, Thing.class);
            // Matching uses Thing.equals, not only the ID.
            int index = mThingsList.indexOf(mThing);
            if (index == -1) {
                mThing = recoverThingContext(mThing);
                thingList.add(mThing);
                mThingsList.add(mThing);
            } else {
                thingList.add(mThingsList.get(index));
            }
        }
        return thingList;
    }

    /**
     * <p>
     * Looks for configuration changes
     * </p>
     *
     * @param mThing
     */
    private void checkConfigurationChanges(Thing mThing) {
        Thing localThing;
        // For a known thing only the configuration is copied onto the local object, so its
        // listener, context and sensor are kept. An unknown thing is recovered and cached before
        // its listener is triggered.
        if (mThingsList.contains(mThing)) {
            int index = mThingsList.indexOf(mThing);
            localThing = mThingsList.get(index);
            localThing.setThingConfiguration(mThing.getThingConfiguration());
            inFunctionOnThingConfigurationChanged(localThing);
        } else {
            Thing myThing = recoverThingContext(mThing);
            mThingsList.add(myThing);
            inFunctionOnThingConfigurationChanged(myThing);
        }
    }

    /**
     * <p>
     * If thing is a registered thing its status will be updated
     * </p>
     *
     * @param mThing
     * @param result
     */
    private void ifThingIsRegisteredUpdateCreatedThingsList(Thing mThing, boolean result) {
        if (result) {
            // registerThingToRemote has already added the thing to mThingsList on success, so the
            // contains check is what keeps it from being added twice. The entry is always dropped
            // from createdThings when found there.
            int index = createdThings.indexOf(mThing);
            if (index != -1) {
                if (!mThingsList.contains(mThing)) {
                    mThingsList.add(createdThings.get(index));
                }
                createdThings.remove(index);
            }
        }
    }

    /**
     * <p>
     * Extracts the node list from remote service and registers callbacks
     * </p>
     */
    private static void getNodeListAndRegisterCallbacks() {
        List<Node> mNodeList = null;
        try {
            mNodeList = IotIgniteManager.getNodeList();
        } catch (AuthenticationException e) {
            Log.i(TAG, "getNodeListAndRegisterCallbacks : " + e);
        }
        // The list stays null after an authentication failure, and then no callback is registered.
        if (mNodeList != null) {
            for (final Node node : mNodeList) {
                registerThingListenerCallbacksForEachObject(node, node.getEveryThing());
            }
        }
    }

    /**
     * <p>
     * Moves the registered things to the created things list when node is unregistered
     * </p>
     */
    public void updateThingsWhenNodeUnregistered() {
        // Nothing moves while the node still reports itself as registered.
        if (!mThingManagerNode.isRegistered()) {
            // Removing while iterating is allowed because the iterator works on a snapshot of the
            // CopyOnWriteArrayList, so every registered thing is visited and moved to
            // createdThings.
            for (Thing mThing : mThingsList) {
                mThingsList.remove(mThing);
                createdThings.add(mThing);
            }
        }
    }

    /**
     * <p>
     * Clears everything
     * </p>
     */
    public void clear() {
        // All registered things become created things and are marked disconnected with an empty
        // reason. The listener map is left as is.
        for (Thing t : mThingsList) {
            Log.i(TAG, "Clearing ... [" + t.getThingID() + "]");
        }
        createdThings.addAll(mThingsList);
        for (Thing t : createdThings) {
            t.setConnected(false, "");
        }
        mThingsList.clear();
        Log.i(TAG, "Clearing mThingsList and createdThings... removing node : "
                + mThingManagerNode.getNodeID());
    }

    /**
     * This method checks if the thing's configuration is valid for sendData operation.
     *
     * @param thing Valid thing
     * @return result of the operation
     */
    private boolean checkConfiguration(final Thing thing) {
        // A reading frequency of 0 or more passes; for example, -1 is rejected, as is a null
        // configuration.
        if (thing.getThingConfiguration() != null &&
                thing.getThingConfiguration().getDataReadingFrequency() >= 0) {
            return true;
        } else {
            Log.e(TAG, "Thing's reading frequency is lower than 0. " +
                    "You CANNOT send data if configuration is lower then READING_WHEN_ARRIVE : 0");
            return false;
        }
    }

}
