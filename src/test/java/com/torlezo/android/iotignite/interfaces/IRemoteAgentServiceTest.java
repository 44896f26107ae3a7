/*
 * Checks that calls through the generated AIDL proxy carry each kind of value through a Parcel: a
 * callback binder, a ThingData parcelable and a returned list of strings. The plain Binder wrapper
 * has no local interface, so asInterface builds a proxy, and its onTransact passes every parcel on
 * to RemoteService's stub.
 */
package com.torlezo.android.iotignite.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlezo.android.iotignite.services.RemoteService;
import com.torlezo.android.iotignite.things.ThingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IRemoteAgentServiceTest {

    /** The agent's Stub behind a binder with no local interface, so that calls go by parcel. */
    private final IRemoteAgentService proxy = IRemoteAgentService.Stub.asInterface(new Binder() {
        private final IBinder stub = Robolectric.setupService(RemoteService.class).onBind(null);

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            return stub.transact(code, data, reply, flags);
        }
    });

    @Test
    public void proxyCarriesCallbacksThingDataAndStringLists() throws Exception {
        // Had asInterface found the stub itself, calls would skip the parcel and the test would
        // prove nothing.
        assertFalse(proxy instanceof IRemoteAgentService.Stub);
        final List<String> auth = new ArrayList<>();
        IAuthCallback callback = new IAuthCallback.Stub() {
            @Override
            public void onAuthSuccess() {
                auth.add("success");
            }

            @Override
            public void onAuthFailure() {
                auth.add("failure");
            }
        };
        // RemoteService accepts a non-empty key and refuses an empty one; both callbacks complete
        // before authenticate returns, so the list holds success, then failure.
        proxy.authenticate(callback, "key");
        proxy.authenticate(callback, "");
        assertEquals(Arrays.asList("success", "failure"), auth);

        assertTrue(proxy.registerNode("{\"nodeId\":\"N\",\"name\":\"Node\"}", "key"));
        // Succeeds only because node N was registered just before; RemoteService returns false for
        // a thing on an unknown node.
        assertTrue(proxy.registerThing("{\"thingID\":\"T\"}", "N", null, "key"));
        ThingData data = new ThingData(42L, new ArrayList<>(Arrays.asList("1", "2")), 3);
        assertTrue(proxy.sendData("N", "T", data, "key"));
        assertFalse(proxy.sendData("N", "Unknown", data, "key"));

        List<String> things = proxy.getEveryThing("N", "key");
        assertEquals(1, things.size());
        // RemoteService keeps the sent ThingData as a Gson tree under thingData, so decoding it
        // shows which fields survived the parcel.
        JsonObject sent = JsonParser.parseString(things.get(0)).getAsJsonObject();
        ThingData received = new Gson().fromJson(sent.get("thingData"), ThingData.class);
        assertEquals(42L, received.getDataTime());
        assertEquals(Arrays.asList("1", "2"), received.getDataList());
        assertEquals(3, received.getDataAccuracy());
    }
}
