package com.torlezo.android.iotignite.nodes;

import android.content.Context;
import android.hardware.Sensor;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.torlezo.android.iotignite.connection.IoTAgenTServiceHandler;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.exceptions.AuthenticationException;
import com.torlezo.android.iotignite.interfaces.INode;
import com.torlezo.android.iotignite.listeners.ThingListener;
import com.torlezo.android.iotignite.things.Thing;
import com.torlezo.android.iotignite.things.ThingManager;
import com.torlezo.android.iotignite.things.ThingType;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the application. Registration goes through IotIgniteManager, and its things through
 * the node's ThingManager, which exists only while the node is registered. Identity for equals
 * and hashCode is the node ID alone, since the managers find nodes by it.
 */
public final class Node implements INode {

    private static final String TAG = Node.class.getSimpleName();
    private String nodeName;
    private String nodeID;
    private boolean connected;
    private Context context;
    private IotIgniteManager manager;

    protected Node(String nodeName, String nodeID, IotIgniteManager manager) {
        this.nodeName = nodeName;
        this.nodeID = nodeID;
        this.manager = manager;
        this.context = IotIgniteManager.getAppContext();
    }

    /**
     * The fields that IotIgniteManager reads back from the agent's answers.
     */
    public static String getNodeAsJSONString(Node node) {
        JsonObject object = new JsonObject();
        object.addProperty("nodeId", node.getNodeID());
        object.addProperty("name", node.getNodeName());
        object.addProperty("connected", node.isConnected());
        return object.toString();
    }

    @Override
    public String getNodeName() {
        return nodeName;
    }

    @Override
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public String getNodeID() {
        return nodeID;
    }

    @Override
    public void setNodeID(@NonNull String nodeID) {
        this.nodeID = nodeID;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * The state that the agent reports; the agent is not told.
     */
    protected void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void setConnected(boolean connected, String vendor) {
        // As for a thing: the agent is told only when the node is registered, the service is
        // ready and the state really changes.
        if (isRegistered()) {
            IoTAgenTServiceHandler agentService = IoTAgenTServiceHandler.getInstance();
            if (agentService.isServiceReady() && this.connected != connected) {
                this.connected = connected;
                try {
                    agentService.getRemoteAgentService().setNodeConnectionState(nodeID, connected,
                            vendor);
                } catch (RemoteException e) {
                    Log.i(TAG, "setConnected :" + e);
                }
            } else {
                Log.i(TAG, "agent service is not ready or connection is not changed");
            }
        } else {
            Log.i(TAG, "Node is NOT registered");
        }
    }

    @Override
    public String getPackageName() {
        return context != null ? context.getPackageName() : null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean register() {
        try {
            return manager.registerNode(this);
        } catch (AuthenticationException e) {
            Log.i(TAG, "AuthenticationException on register function : " + e);
        }
        return false;
    }

    @Override
    public boolean unregister() {
        boolean state = false;
        try {
            state = manager.unregisterNode(this);
        } catch (AuthenticationException e) {
            Log.i(TAG, "AuthenticationException on unregister function : " + e);
        }
        if (state) {
            // The ThingManager stays after the node is unregistered; its things go back to the
            // created ones.
            ThingManager thingManager = getThingManager();
            if (thingManager != null) {
                thingManager.updateThingsWhenNodeUnregistered();
            }
        }
        return state;
    }

    @Override
    public boolean isRegistered() {
        try {
            return manager.isNodeRegistered(this);
        } catch (AuthenticationException e) {
            Log.i(TAG, "AuthenticationException on isRegistered function : " + e);
        }
        return false;
    }

    /**
     * Null for a node that is not registered: it has no ThingManager.
     */
    private ThingManager getThingManager() {
        return ThingManager.getInstance(context, this);
    }

    @Override
    public Thing createThing(String thingName, ThingType type, ThingCategory category,
                             boolean isActuator, ThingListener listener) {
        // The given name is the thing's ID and its name, as a sensor's name is for a sensor.
        ThingManager thingManager = getThingManager();
        Thing thing = thingManager != null ? thingManager.createThing(context, thingName, type,
                category, isActuator, listener) : null;
        if (thing != null) {
            thing.setThingName(thingName);
        }
        return thing;
    }

    @Override
    public Thing createThing(Sensor sensorModel, ThingListener listener) {
        ThingManager thingManager = getThingManager();
        return thingManager != null ? thingManager.createThing(context, sensorModel, listener) : null;
    }

    @Override
    public List<Thing> getEveryThing() {
        ThingManager thingManager = getThingManager();
        return thingManager != null ? thingManager.getEveryThing() : new ArrayList<Thing>();
    }

    @Override
    public Thing getThingByID(String thingID) {
        ThingManager thingManager = getThingManager();
        return thingManager != null ? thingManager.getThingByID(thingID) : null;
    }

    @Override
    public List<Thing> getThingByName(String thingName) {
        ThingManager thingManager = getThingManager();
        return thingManager != null ? thingManager.getThingByName(thingName) : new ArrayList<Thing>();
    }

    @Override
    public int hashCode() {
        return (nodeID == null) ? 0 : nodeID.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return TextUtils.equals(nodeID, ((Node) obj).nodeID);
    }
}
