/*
 * Contract for managing things: registering and unregistering them by object or by name, lookup by
 * name or ID, checking registration, and sending a thing's data.
 */
package com.torlezo.android.iotignite.interfaces;

import com.torlezo.android.iotignite.exceptions.NoSuchAThingException;
import com.torlezo.android.iotignite.things.Thing;

import java.util.List;

public interface IThingManager {

    boolean registerThing(Thing thing);

    boolean unregisterThing(String thingName);

    boolean unregisterThing(Thing thing);

    List<Thing> getEveryThing();

    List<Thing> getThingByName(String thingName);

    Thing getThingByID(String thingID);

    /**
     * Unlike the other methods, sending data can throw NoSuchAThingException, so an unknown thing
     * comes back as an exception rather than false.
     */
    boolean sendData(Thing thing) throws NoSuchAThingException;

    boolean isThingRegistered(Thing thing);
}
