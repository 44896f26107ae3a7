/*
 * Drives the library as a client app would, in one Robolectric test that prints results instead of
 * asserting them. RemoteService is bound under the agent's component, a light sensor is added, and
 * the manager is built. Idling the main looper then lets onConnected create and register the node
 * that every later step needs. Things are created, fed data and configured, and the agent pushes a
 * configuration and an action back through the shared listener.
 */
package com.torlezo.android.iotignite.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.torlezo.android.iotignite.callbacks.ConnectionCallback;
import com.torlezo.android.iotignite.enumerations.NodeType;
import com.torlezo.android.iotignite.enumerations.ThingCategory;
import com.torlezo.android.iotignite.enumerations.ThingDataType;
import com.torlezo.android.iotignite.listeners.ThingListener;
import com.torlezo.android.iotignite.nodes.IotIgniteManager;
import com.torlezo.android.iotignite.nodes.Node;
import com.torlezo.android.iotignite.services.RemoteService;
import com.torlezo.android.iotignite.things.Thing;
import com.torlezo.android.iotignite.things.ThingActionData;
import com.torlezo.android.iotignite.things.ThingConfiguration;
import com.torlezo.android.iotignite.things.ThingData;
import com.torlezo.android.iotignite.things.ThingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * An app that uses the library, run under Robolectric against the agent's stand-in, RemoteService.
 * Run it with: mvn -q test -Dtest=IgniteExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class IgniteExample {

    private static final String NODE_ID = "ExampleNode";
    /**
     * A field rather than a local because the anonymous callback assigns it; it stays null until
     * onConnected runs, so createThing below needs the looper idled first.
     */
    private Node node;

    @Test
    public void run() throws Exception {
        // The host's part: the agent app's service, bound where the library looks for it.
        Application app = RuntimeEnvironment.getApplication();
        // Kept as a RemoteService, not just a binder, so the test can later call sendConfiguration
        // and sendAction from the agent's side.
        RemoteService agent = Robolectric.setupService(RemoteService.class);
        // Robolectric hands this binder only to bindService calls for exactly this component; any
        // other name leaves the manager unbound and onConnected never runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.torlezo.android.modiverse", RemoteService.class.getName()), agent.onBind(null));
        // The device's part: a light sensor.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Example Light Sensor");
        // Sensor has no public setter for its vendor, so the private field is set by reflection.
        ReflectionHelpers.setField(light, "mVendor", "Example Vendor");
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(light);

        // The app's part.
        IotIgniteManager ignite = new IotIgniteManager.Builder()
                .setContext(app)
                .setAppKey("example-app-key")
                .setConnectionListener(new ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        System.out.println("Connected to IoT-Ignite: authenticated "
                                + IotIgniteManager.isAuthenticated());
                        node = IotIgniteManager.NodeFactory.createNode(NODE_ID, "Example Node",
                                NodeType.GENERIC);
                        // register() runs inside the string concatenation, so dropping the print
                        // would drop the registration too; the same holds for the register calls
                        // below.
                        System.out.println("Node created: " + node.getNodeID() + ", registered: "
                                + node.register());
                    }

                    @Override
                    public void onDisconnected() {
                        System.out.println("Disconnected from IoT-Ignite");
                    }
                }).build();
        System.out.println("IotIgniteManager built, binding to the agent...");
        // Runs the queued main-thread work, which delivers the service connection; only after this
        // has onConnected run and node been set.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Nodes of the agent: " + ignite.getAllNodes().size());

        ThingListener listener = new ThingListener() {
            @Override
            public void onConfigurationReceived(Thing thing) {
                System.out.println("Configuration received for " + thing.getThingID()
                        + ": reading frequency " + thing.getThingConfiguration().getDataReadingFrequency());
            }

            @Override
            public void onActionReceived(String nodeID, String thingID, ThingActionData action) {
                System.out.println("Action received for " + thingID + ": " + action.getMessage());
            }
        };
        Thing temperature = node.createThing("Temperature", new ThingType("TEMPERATURE",
                "Example Vendor", ThingDataType.FLOAT), ThingCategory.EXTERNAL, false, listener);
        System.out.println("Thing created: " + temperature.getThingID() + ", registered: "
                + temperature.register());
        // The true flag marks the one thing meant to take actions; ActionTest shows that an action
        // for a thing created with false is dropped.
        Thing lamp = node.createThing("Lamp", new ThingType("LAMP", "Example Vendor",
                ThingDataType.INTEGER), ThingCategory.EXTERNAL, true, listener);
        System.out.println("Actuator created: " + lamp.getThingID() + ", registered: " + lamp.register());
        // The type string LIGHT, the BUILTIN category and the ID, which is the sensor's name, all
        // come from the Sensor.
        Thing lightThing = node.createThing(light, listener);
        System.out.println("Sensor thing created: " + lightThing.getThingID() + " of type "
                + lightThing.getThingType().getThingTypeString() + ", registered: " + lightThing.register());
        System.out.println("Things of the node: " + node.getEveryThing().size());

        ThingData data = new ThingData();
        data.addData(21.5f);
        // Prints false: without a reading frequency sendData refuses the data, and SendDataTest
        // checks that the agent stores nothing.
        System.out.println("Data sent before a reading frequency is set: " + temperature.sendData(data));
        temperature.getThingConfiguration().setDataReadingFrequency(ThingConfiguration.READING_WHEN_ARRIVE);
        System.out.println("Data sent with reading frequency READING_WHEN_ARRIVE: " + temperature.sendData(data));
        // Reaches the agent only because the thing is registered; ThingConnectionTest shows that
        // the call has no effect otherwise.
        temperature.setConnected(true, "online");
        System.out.println("Temperature connected: " + temperature.isConnected());

        ThingConfiguration configuration = new ThingConfiguration();
        configuration.setDataReadingFrequency(60000);
        System.out.println("The agent sends a configuration to " + temperature.getThingID());
        // ConfigurationTest sees the listener called by the time this returns, so
        // onConfigurationReceived prints before the next line.
        agent.sendConfiguration(NODE_ID, temperature.getThingID(), configuration);
        System.out.println("The agent sends an action to " + lamp.getThingID());
        agent.sendAction(NODE_ID, lamp.getThingID(), new ThingActionData("{\"state\":\"on\"}"));

        // Unregistering the node also drops its things from the agent's store.
        System.out.println("Node unregistered: " + node.unregister());
    }
}
