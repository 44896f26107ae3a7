/*
 * Checks that build() throws IllegalArgumentException when the context, the app key or the
 * connection listener is left out, each in turn.
 */
package com.torlezo.android.iotignite.nodes;

import static org.junit.Assert.assertThrows;

import com.torlezo.android.iotignite.AgentHost;

import org.junit.Test;

/**
 * AgentHost supplies app, APP_KEY and connectionCallback.
 */
public class BuilderTest extends AgentHost {

    @Test
    public void builderWithoutContextKeyOrListenerThrows() {
        assertThrows(IllegalArgumentException.class, () -> new IotIgniteManager.Builder()
                .setAppKey(APP_KEY).setConnectionListener(connectionCallback).build());
        assertThrows(IllegalArgumentException.class, () -> new IotIgniteManager.Builder()
                .setContext(app).setConnectionListener(connectionCallback).build());
        assertThrows(IllegalArgumentException.class, () -> new IotIgniteManager.Builder()
                .setContext(app).setAppKey(APP_KEY).build());
    }
}
