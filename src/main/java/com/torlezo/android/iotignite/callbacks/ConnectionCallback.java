package com.torlezo.android.iotignite.callbacks;

/**
 * The app's listener of the connection to IoT-Ignite: connected once authenticated, disconnected
 * when the agent service goes away.
 */
public interface ConnectionCallback {

    void onConnected();

    void onDisconnected();
}
