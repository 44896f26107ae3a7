/*
 * Checks that sendData refuses data until the thing has a reading frequency, and that accepted
 * values reach the agent as strings.
 */
package com.torlezo.android.iotignite.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torlezo.android.iotignite.AgentHost;

import org.junit.Test;

import java.util.Arrays;

public class SendDataTest extends AgentHost {

    @Test
    public void dataIsSentOnlyOnceAReadingFrequencyIsSet() throws Exception {
        Thing thing = registeredThing(registeredNode("NodeD", "Node D"), "Temperature", false);
        ThingData data = new ThingData();
        data.addData(21.5f);
        data.addData(true);

        assertFalse(thing.sendData(data));
        // Refused data never reaches the agent's store.
        assertFalse(agentThing("NodeD", "Temperature").has("thingData"));

        thing.getThingConfiguration().setDataReadingFrequency(ThingConfiguration.READING_WHEN_ARRIVE);
        assertTrue(thing.sendData(data));
        ThingData sent = new Gson().fromJson(agentThing("NodeD", "Temperature").get("thingData"),
                ThingData.class);
        // Each value is kept in its string form: 21.5f becomes 21.5 and true becomes true.
        assertEquals(Arrays.asList("21.5", "true"), sent.getDataList());
    }
}
