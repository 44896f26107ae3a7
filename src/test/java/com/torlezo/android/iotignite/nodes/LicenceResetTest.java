/*
 * Checks that the agent's reset broadcast undoes the connection: the manager is no longer
 * authenticated, node lookups throw and an already registered node reports itself unregistered.
 */
package com.torlezo.android.iotignite.nodes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.exceptions.AuthenticationException;

import org.junit.Test;

public class LicenceResetTest extends AgentHost {

    @Test
    public void licenceResetBroadcastClearsTheManager() {
        Node node = registeredNode("NodeR", "Node R");
        assertTrue(IotIgniteManager.isAuthenticated());

        app.sendBroadcast(new Intent("com.torlezo.android.modiverse.RESET_YOURSELF"));
        // The broadcast is delivered on the main looper, so the checks come only after idling.
        idle();

        assertFalse(IotIgniteManager.isAuthenticated());
        assertThrows(AuthenticationException.class, IotIgniteManager::getNodeList);
        assertFalse(node.isRegistered());
    }
}
