/*
 * Checks that a registered thing's connection state reaches the agent, while setConnected on a
 * thing that was never registered leaves it disconnected.
 */
package com.torlezo.android.iotignite.things;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.nodes.Node;

import org.junit.Test;

public class ThingConnectionTest extends AgentHost {

    @Test
    public void connectionStateOfARegisteredThingReachesTheAgent() throws Exception {
        Node node = registeredNode("NodeS", "Node S");
        Thing thing = registeredThing(node, "Temperature", false);
        thing.setConnected(true, "online");
        assertTrue(thing.isConnected());
        assertTrue(agentThing("NodeS", "Temperature").get("connected").getAsBoolean());

        // Created with a null type and never registered; creating a new ID alone does not register
        // it.
        Thing unregistered = node.createThing("Pressure", null, ThingCategory.EXTERNAL, false, null);
        unregistered.setConnected(true, "online");
        assertFalse(unregistered.isConnected());
    }
}
