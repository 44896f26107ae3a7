/*
 * Checks that an action from the agent reaches a thing's listener only when the thing is an
 * actuator, and that an action for an unknown thing is dropped.
 */
package com.torlezo.android.iotignite.things;

import static org.junit.Assert.assertEquals;

import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.nodes.Node;

import org.junit.Test;

import java.util.Arrays;

public class ActionTest extends AgentHost {

    @Test
    public void actionReachesAnActuatorOnly() throws Exception {
        Node node = registeredNode("NodeX", "Node X");
        registeredThing(node, "Lamp", true);
        registeredThing(node, "Temperature", false);

        agent.sendAction("NodeX", "Lamp", new ThingActionData("on"));
        agent.sendAction("NodeX", "Temperature", new ThingActionData("on"));

        // Only the lamp's action is recorded; the temperature thing, created as a non-actuator,
        // got none.
        assertEquals(Arrays.asList("NodeX/Lamp: on"), actions);

        // An action for a thing that neither this manager nor the agent holds is dropped.
        ThingManager.getInstance(app, node).remoteThingListener.onActionReceived("NodeX", "Ghost",
                new ThingActionData("on"));
        assertEquals(Arrays.asList("NodeX/Lamp: on"), actions);
    }
}
