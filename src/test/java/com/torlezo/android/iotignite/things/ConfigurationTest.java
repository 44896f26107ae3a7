/*
 * Checks that a configuration pushed by the agent is parsed back, stored on the thing and reported
 * once through its listener.
 */
package com.torlezo.android.iotignite.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.enumerations.ThresholdType;

import org.junit.Test;

public class ConfigurationTest extends AgentHost {

    @Test
    public void configurationFromTheAgentReachesTheThingListener() throws Exception {
        Thing thing = registeredThing(registeredNode("NodeC", "Node C"), "Temperature", false);
        ThingConfiguration configuration = new ThingConfiguration();
        configuration.setDataReadingFrequency(60000);
        configuration.setDataThreshold(5);
        configuration.setThresholdType(ThresholdType.QUANTITY);
        configuration.setOfflineDataTimeout(300000);
        configuration.setCustomConfiguration("{\"unit\":\"C\"}");

        // RemoteService stores the configuration as the thing's config JSON and passes the whole
        // thing JSON to the listener, so every field set above must survive a Gson round trip.
        agent.sendConfiguration("NodeC", "Temperature", configuration);

        assertEquals(1, configuredThings.size());
        // The listener gets the cached Thing, not a new one built from the JSON.
        assertSame(thing, configuredThings.get(0));
        assertEquals(configuration, thing.getThingConfiguration());
        assertEquals(ThresholdType.QUANTITY, thing.getThingConfiguration().getThresholdType());
        assertEquals("{\"unit\":\"C\"}", thing.getThingConfiguration().getCustomConfiguration());
    }
}
