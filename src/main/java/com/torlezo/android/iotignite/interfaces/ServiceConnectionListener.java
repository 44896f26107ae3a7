/*
 * Callback pair that receives the connected and disconnected events for the agent service.
 */
package com.torlezo.android.iotignite.interfaces;

public interface ServiceConnectionListener {

    public void onConnected();

    public void onDisconnected();

}
