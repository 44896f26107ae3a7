/*
 * Checks that losing the agent's service reaches the app's onDisconnected after it was connected.
 */
package com.torlezo.android.iotignite.nodes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;

import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.services.RemoteService;

import org.junit.Test;

import java.util.Arrays;

public class DisconnectTest extends AgentHost {

    @Test
    public void serviceGoingAwayReachesTheConnectionCallback() {
        connect(APP_KEY);
        ComponentName agentComponent = new ComponentName("com.torlezo.android.modiverse",
                RemoteService.class.getName());
        // Robolectric keeps the connections bound so far; calling onServiceDisconnected on each
        // simulates the agent process going away, which the framework would otherwise report.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(agentComponent);
        }
        assertEquals(Arrays.asList("connected", "disconnected"), connectionEvents);
    }
}
