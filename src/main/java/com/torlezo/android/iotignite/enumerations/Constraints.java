/*
 * Pairs each identifier field with a key name and a maximum limit: 72 for node and thing IDs, and
 * 80 for thing types and vendors.
 */
package com.torlezo.android.iotignite.enumerations;

public enum Constraints {

    NODE_ID("node_id", 72),
    THING_ID("thing_id", 72),
    THING_TYPE("thing_type", 80),
    VENDOR("vendor", 80);

    private String name;
    private int maxLimit;


    Constraints(String name, int maxLimit) {
        this.maxLimit = maxLimit;
        this.name = name;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public String getConstraintAsString(){
        return name;
    }

}
