package com.torlezo.android.iotignite.connection;

/**
 * Base class of the classes that talk to the agent service. The handler is static, so Gson writes
 * nothing of it into a thing's JSON.
 */
public abstract class ServiceInstance {

    protected static final IoTAgenTServiceHandler agentService = IoTAgenTServiceHandler.getInstance();
}
