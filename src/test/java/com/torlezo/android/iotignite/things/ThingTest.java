/*
 * Checks both ways of making a thing, from an ID and a type or from an Android Sensor, and how the
 * node finds things: its own list, lookups by ID and name, and things that the agent holds but the
 * manager has not seen. Unregistering removes a thing from the agent.
 */
package com.torlezo.android.iotignite.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import com.google.gson.JsonObject;
import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.nodes.Node;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ThingTest extends AgentHost {

    @Test
    public void customAndSensorThingsAreRegisteredFoundAndUnregistered() throws Exception {
        Node node = registeredNode("NodeT", "Node T");
        Thing temperature = registeredThing(node, "Temperature", false);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensor).setName("Light Sensor");
        ReflectionHelpers.setField(sensor, "mVendor", "Vendor");
        Thing light = node.createThing(sensor, null);
        assertTrue(light.register());
        // The type string, the BUILTIN category and the ID, which is the sensor's name, all come
        // from the Sensor.
        assertEquals("LIGHT", light.getThingType().getThingTypeString());
        assertEquals(ThingCategory.BUILTIN, light.getThingCategory());
        assertTrue(agentBinder().isThingRegisteredByID("Light Sensor", "NodeT", APP_KEY));

        // Listed in creation order.
        assertEquals(Arrays.asList(temperature, light), node.getEveryThing());
        assertSame(temperature, node.getThingByID("Temperature"));
        assertEquals(Arrays.asList(temperature), node.getThingByName("Temperature"));
        assertEquals(Arrays.asList(light), node.getThingByName("Light Sensor"));

        // A thing that the agent holds, with no data yet, and this manager has not seen.
        JsonObject humidity = agentThing("NodeT", "Temperature");
        // Temperature's agent JSON serves as a template, so Humidity gets the same fields;
        // registering it straight on the binder leaves the manager unaware of it.
        humidity.addProperty("thingID", "Humidity");
        agentBinder().registerThing(humidity.toString(), "NodeT", null, APP_KEY);
        // getThingByID falls back to the agent for an ID the manager does not hold.
        assertEquals("Humidity", node.getThingByID("Humidity").getThingID());
        // Asked first whether it is registered, such a thing is cached with this manager.
        humidity.addProperty("thingID", "Pressure");
        agentBinder().registerThing(humidity.toString(), "NodeT", null, APP_KEY);
        // Pressure already exists on the agent, so createThing returns a thing that reports itself
        // registered without register() being called.
        assertTrue(node.createThing("Pressure", temperature.getThingType(), ThingCategory.EXTERNAL,
                false, null).isRegistered());
        assertTrue(node.getThingByID("Pressure").isRegistered());

        assertTrue(temperature.unregister());
        assertFalse(temperature.isRegistered());
        assertFalse(agentBinder().isThingRegisteredByID("Temperature", "NodeT", APP_KEY));
    }
}
