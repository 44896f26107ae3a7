/*
 * Stand-in for the RemoteService of the IoT agent app (com.torlezo.android.modiverse), which can't
 * be had here. It keeps in memory what the agent holds, nodes and their things as the JSON that the
 * library sends, and answers every call from that state. It stands in for the platform's key check
 * too: any non-empty app key is accepted, and no list of keys is kept.
 */
package com.torlezo.android.iotignite.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlezo.android.iotignite.interfaces.IAuthCallback;
import com.torlezo.android.iotignite.interfaces.IRemoteAgentService;
import com.torlezo.android.iotignite.interfaces.IThingListener;
import com.torlezo.android.iotignite.things.ThingActionData;
import com.torlezo.android.iotignite.things.ThingConfiguration;
import com.torlezo.android.iotignite.things.ThingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteService extends Service {

    private final Gson gson = new Gson();
    /** Nodes by "nodeId". */
    private final Map<String, JsonObject> nodes = new LinkedHashMap<>();
    /** Things of each node by "thingID". */
    private final Map<String, Map<String, JsonObject>> things = new HashMap<>();
    /** The listener of each thing, by node ID and thing ID. */
    private final Map<String, IThingListener> listeners = new HashMap<>();

    private final IRemoteAgentService.Stub binder = new IRemoteAgentService.Stub() {

        @Override
        public void authenticate(IAuthCallback callback, String appKey) throws RemoteException {
            if (TextUtils.isEmpty(appKey)) {
                callback.onAuthFailure();
            } else {
                callback.onAuthSuccess();
            }
        }

        @Override
        public boolean registerNode(String nodeJSON, String appKey) {
            JsonObject node = JsonParser.parseString(nodeJSON).getAsJsonObject();
            String nodeID = node.get("nodeId").getAsString();
            nodes.put(nodeID, node);
            if (!things.containsKey(nodeID)) {
                things.put(nodeID, new LinkedHashMap<String, JsonObject>());
            }
            return true;
        }

        @Override
        public boolean unregisterNode(String nodeJSON, String appKey) {
            String nodeID = JsonParser.parseString(nodeJSON).getAsJsonObject().get("nodeId")
                    .getAsString();
            things.remove(nodeID);
            return nodes.remove(nodeID) != null;
        }

        @Override
        public String getNodeByID(String nodeID, String appKey) {
            JsonObject node = nodes.get(nodeID);
            return node != null ? node.toString() : null;
        }

        @Override
        public List<String> getNodeByName(String name, String appKey) {
            return select(nodes.values(), "name", name);
        }

        @Override
        public List<String> getNodeList(String appKey) {
            return select(nodes.values(), null, null);
        }

        @Override
        public boolean isNodeRegisteredByID(String nodeID, String appKey) {
            return nodes.containsKey(nodeID);
        }

        @Override
        public boolean registerThing(String thingJSON, String nodeID, IThingListener listener,
                                     String appKey) {
            Map<String, JsonObject> nodeThings = things.get(nodeID);
            if (nodeThings == null) {
                return false;
            }
            JsonObject thing = JsonParser.parseString(thingJSON).getAsJsonObject();
            String thingID = thing.get("thingID").getAsString();
            nodeThings.put(thingID, thing);
            listeners.put(nodeID + "/" + thingID, listener);
            return true;
        }

        @Override
        public boolean unregisterThing(String nodeID, String thingID, String appKey) {
            listeners.remove(nodeID + "/" + thingID);
            Map<String, JsonObject> nodeThings = things.get(nodeID);
            return nodeThings != null && nodeThings.remove(thingID) != null;
        }

        @Override
        public void registerThingListenerCallback(String thingID, String nodeID,
                                                  IThingListener listener, String appKey) {
            if (getThing(nodeID, thingID) != null) {
                listeners.put(nodeID + "/" + thingID, listener);
            }
        }

        @Override
        public List<String> getEveryThing(String nodeID, String appKey) {
            return select(getThings(nodeID), null, null);
        }

        @Override
        public List<String> getThingByName(String nodeID, String thingName, String appKey) {
            return select(getThings(nodeID), "thingName", thingName);
        }

        @Override
        public String getThingByID(String nodeID, String thingID, String appKey) {
            JsonObject thing = getThing(nodeID, thingID);
            return thing != null ? thing.toString() : null;
        }

        @Override
        public boolean isThingRegisteredByID(String thingID, String nodeID, String appKey) {
            return getThing(nodeID, thingID) != null;
        }

        @Override
        public boolean sendData(String nodeID, String thingID, ThingData data, String appKey) {
            JsonObject thing = getThing(nodeID, thingID);
            if (thing == null) {
                return false;
            }
            thing.add("thingData", gson.toJsonTree(data));
            return true;
        }

        @Override
        public void setThingConnectionState(String nodeID, String thingID, boolean connected,
                                            String description) {
            JsonObject thing = getThing(nodeID, thingID);
            if (thing != null) {
                thing.addProperty("connected", connected);
            }
        }

        @Override
        public void setNodeConnectionState(String nodeID, boolean connected, String description) {
            JsonObject node = nodes.get(nodeID);
            if (node != null) {
                node.addProperty("connected", connected);
            }
        }
    };

    private Collection<JsonObject> getThings(String nodeID) {
        Map<String, JsonObject> nodeThings = things.get(nodeID);
        return nodeThings != null ? nodeThings.values() : new ArrayList<JsonObject>();
    }

    private JsonObject getThing(String nodeID, String thingID) {
        Map<String, JsonObject> nodeThings = things.get(nodeID);
        return nodeThings != null ? nodeThings.get(thingID) : null;
    }

    /**
     * The JSON of the objects whose key holds the value, or of all objects for a null key.
     */
    private static List<String> select(Collection<JsonObject> objects, String key, String value) {
        List<String> result = new ArrayList<>();
        for (JsonObject object : objects) {
            if (key == null || (object.has(key) && object.get(key).getAsString().equals(value))) {
                result.add(object.toString());
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The platform's side: stores the configuration as the thing's "config" and hands the thing
     * to its listener.
     */
    public void sendConfiguration(String nodeID, String thingID, ThingConfiguration configuration)
            throws RemoteException {
        JsonObject thing = getThing(nodeID, thingID);
        IThingListener listener = listeners.get(nodeID + "/" + thingID);
        if (thing != null) {
            thing.add("config", gson.toJsonTree(configuration));
            if (listener != null) {
                listener.onThingConfigurationChanged(thing.toString());
            }
        }
    }

    /**
     * The platform's side: hands the action to the thing's listener.
     */
    public void sendAction(String nodeID, String thingID, ThingActionData action)
            throws RemoteException {
        IThingListener listener = listeners.get(nodeID + "/" + thingID);
        if (listener != null) {
            listener.onActionReceived(nodeID, thingID, action);
        }
    }
}
