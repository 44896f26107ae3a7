/*
 * Holds shared constants in non-instantiable classes: a debug flag, a base value for custom types
 * and a service-not-ready message.
 */
package com.torlezo.android.iotignite.constants;

public class IoTIgniteConstants {
    public static final boolean DEBUG = false;

    public static final int CUSTOM_TYPE_INIT_VALUE = 100000;

    private IoTIgniteConstants() {
    }

    public static class InfoMessages {
        private InfoMessages() {
        }

        public static final String SERVICE_NOT_READY = "Service is NOT ready.";
    }
}
