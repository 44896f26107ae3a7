/*
 * A Robolectric base class for the tests. Before each test it creates a RemoteService and
 * registers its binder with the shadow application, so the library's bindService to that component
 * reaches it. The helpers connect a manager, register a node and then a thing, and read the
 * agent's own record through the binder. The callbacks record what they receive into lists for
 * tests to check.
 */
package com.torlezo.android.iotignite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.RemoteException;

import com.torlezo.android.iotignite.callbacks.ConnectionCallback;
import com.torlezo.android.iotignite.enumerations.NodeType;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.enumerations.ThingDataType;
import com.torlezo.android.iotignite.interfaces.IRemoteAgentService;
import com.torlezo.android.iotignite.listeners.ThingListener;
import com.torlezo.android.iotignite.nodes.IotIgniteManager;
import com.torlezo.android.iotignite.nodes.Node;
import com.torlezo.android.iotignite.services.RemoteService;
import com.torlezo.android.iotignite.things.Thing;
import com.torlezo.android.iotignite.things.ThingActionData;
import com.torlezo.android.iotignite.things.ThingType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the job tests: the agent's stand-in bound where the library looks for it,
 * and an app that connects with a ConnectionCallback that records what it is told. The library
 * keeps process-wide state, so each test class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentHost {

    /**
     * connect takes the key as an argument, so a test can connect with a different key, while
     * registeredNode and agentThing always use this one.
     */
    protected static final String APP_KEY = "test-app-key";

    protected Application app;
    protected IotIgniteManager ignite;
    protected RemoteService agent;
    /**
     * Each callback adds one entry, in the order the calls arrive, so a connect followed by a
     * disconnect gives "connected" then "disconnected".
     */
    protected final List<String> connectionEvents = new ArrayList<>();

    protected final ConnectionCallback connectionCallback = new ConnectionCallback() {
        @Override
        public void onConnected() {
            connectionEvents.add("connected");
        }

        @Override
        public void onDisconnected() {
            connectionEvents.add("disconnected");
        }
    };

    /** What the things' listener is told: the things whose configuration arrived, and actions. */
    protected final List<Thing> configuredThings = new ArrayList<>();
    protected final List<String> actions = new ArrayList<>();

    protected final ThingListener thingListener = new ThingListener() {
        @Override
        public void onConfigurationReceived(Thing thing) {
            configuredThings.add(thing);
        }

        @Override
        public void onActionReceived(String nodeID, String thingID, ThingActionData action) {
            // For node "n1", thing "t1" and the message "on", this records "n1/t1: on".
            actions.add(nodeID + "/" + thingID + ": " + action.getMessage());
        }
    };

    @Before
    public void startAgent() {
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, so it is ready before its binder
        // is handed out.
        agent = Robolectric.setupService(RemoteService.class);
        // The shadow application hands this binder to any bindService whose intent names this
        // component. The component has to match the one the library binds, or the library never
        // reaches this agent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.torlezo.android.modiverse", RemoteService.class.getName()), agent.onBind(null));
    }

    protected IRemoteAgentService agentBinder() {
        // This talks to the agent directly, without going through IotIgniteManager, so tests can
        // check what the agent itself recorded.
        return IRemoteAgentService.Stub.asInterface(agent.onBind(null));
    }

    protected IotIgniteManager connect(String appKey) {
        ignite = new IotIgniteManager.Builder().setContext(app).setAppKey(appKey)
                .setConnectionListener(connectionCallback).build();
        // Bind results in Robolectric arrive as main-looper tasks. Idling runs the tasks the build
        // posted, so their effects are visible when connect returns.
        idle();
        return ignite;
    }

    protected Node registeredNode(String nodeID, String nodeName) {
        connect(APP_KEY);
        Node node = IotIgniteManager.NodeFactory.createNode(nodeID, nodeName, NodeType.GENERIC);
        // The result of register is ignored. registeredThing still relies on it having succeeded,
        // because Node.createThing returns null for a node without a ThingManager.
        node.register();
        return node;
    }

    protected Thing registeredThing(Node node, String thingID, boolean isActuator) {
        // The ID is passed as the thing's name, and Node.createThing uses that name as the thing's
        // ID too.
        Thing thing = node.createThing(thingID, new ThingType("TEMPERATURE", "Vendor",
                ThingDataType.FLOAT), ThingCategory.EXTERNAL, isActuator, thingListener);
        thing.register();
        return thing;
    }

    /** The thing as the agent holds it. */
    protected JsonObject agentThing(String nodeID, String thingID) throws RemoteException {
        // The arguments go nodeID first, then thingID, which is getThingByID's order.
        return JsonParser.parseString(agentBinder().getThingByID(nodeID, thingID, APP_KEY))
                .getAsJsonObject();
    }

    protected static void idle() {
        // This runs the tasks already due on the main looper; tasks posted with a delay stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
