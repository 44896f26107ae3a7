/*
 * Checks that an empty app key leaves the manager unauthenticated, fires no connection event and
 * makes node lookups throw AuthenticationException, while a real key authenticates and fires
 * exactly one connected event.
 */
package com.torlezo.android.iotignite.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torlezo.android.iotignite.AgentHost;
import com.torlezo.android.iotignite.exceptions.AuthenticationException;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ConnectTest extends AgentHost {

    @Test
    public void emptyAppKeyIsRefusedAndAKeyConnects() {
        IotIgniteManager refused = connect("");
        assertFalse(IotIgniteManager.isAuthenticated());
        // A refused key is expected to leave no event at all, not even a disconnected one.
        assertEquals(Collections.emptyList(), connectionEvents);
        assertThrows(AuthenticationException.class, refused::getAllNodes);
        assertThrows(AuthenticationException.class, () -> refused.getNodeByID("Node"));

        connect(APP_KEY);
        assertTrue(IotIgniteManager.isAuthenticated());
        assertEquals(Arrays.asList("connected"), connectionEvents);
    }
}
