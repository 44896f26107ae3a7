/*
 * Lists the supported node types, each with the display string used to look it up.
 */
package com.torlezo.android.iotignite.enumerations;

public enum NodeType {
    GENERIC("Generic"),
    RASPBERRY_PI_3("Raspberry-Pi-3"),
    ARDUINO_YUN("Arduino-Yun");

    private final String type;

    NodeType(String type) {
        this.type = type;
    }

    public String getNodeTypeAsString() {
        return type;
    }

    /**
     * The lookup is exact and case-sensitive, so "raspberry-pi-3", an unknown string or null all
     * give GENERIC. Null is fine because equals is called on the constant's string.
     */
    public static NodeType getNodeType(String type) {
        NodeType nodeType;
        if (RASPBERRY_PI_3.getNodeTypeAsString().equals(type)) {
            nodeType = RASPBERRY_PI_3;
        } else if (ARDUINO_YUN.getNodeTypeAsString().equals(type)) {
            nodeType = ARDUINO_YUN;
        } else {
            nodeType = GENERIC;
        }
        return nodeType;
    }
}
