package com.torlezo.android.iotignite.listeners;

import com.torlezo.android.iotignite.things.Thing;
import com.torlezo.android.iotignite.things.ThingActionData;

/**
 * The app's listener of a thing: configurations and actions that the agent pushes to the thing.
 */
public interface ThingListener {

    void onConfigurationReceived(Thing thing);

    void onActionReceived(String nodeID, String thingID, ThingActionData thingActionData);
}
