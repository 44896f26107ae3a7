/*
 * Follows one node through its life: registration seen by both the manager and the agent, lookups
 * by ID, name and list, a connection state written to the agent's JSON, and unregistering, which
 * also drops the node's things.
 */
package com.torlezo.android.iotignite.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.things.Thing;

import org.junit.Test;

import java.util.Arrays;

public class NodeTest extends AgentHost {

    @Test
    public void nodeIsRegisteredFoundReportedAndUnregistered() throws Exception {
        Node node = registeredNode("NodeA", "Node A");
        assertTrue(node.isRegistered());
        assertTrue(agentBinder().isNodeRegisteredByID("NodeA", APP_KEY));
        // Lookups hand back the same cached Node object, not a copy built from the agent's JSON.
        assertSame(node, ignite.getNodeByID("NodeA"));
        assertEquals(Arrays.asList(node), ignite.getNodeByName("Node A"));
        assertEquals(Arrays.asList(node), ignite.getAllNodes());

        node.setConnected(true, "Vendor");
        assertTrue(node.isConnected());
        assertTrue(JsonParser.parseString(agentBinder().getNodeByID("NodeA", APP_KEY))
                .getAsJsonObject().get("connected").getAsBoolean());

        Thing thing = registeredThing(node, "Temperature", false);
        assertTrue(node.unregister());
        assertFalse(node.isRegistered());
        assertFalse(agentBinder().isNodeRegisteredByID("NodeA", APP_KEY));
        assertFalse(node.getEveryThing().contains(thing));
        // The manager still keeps the thing object: creating a thing with the same ID returns it,
        // even with a null type, category and listener.
        assertSame(thing, node.createThing("Temperature", null, null, false, null));
    }
}
