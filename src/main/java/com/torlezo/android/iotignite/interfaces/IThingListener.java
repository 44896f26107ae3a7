/*
 * Binder IPC contract for delivering thing events: a configuration string or an action aimed at a
 * node and thing. Stub decodes transactions on the receiving side and Proxy encodes them on the
 * sending side; both must write and read fields in the same order. All calls are one-way, so the
 * sender never waits for the listener.
 */
package com.torlezo.android.iotignite.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torlezo.android.iotignite.things.ThingActionData;

public interface IThingListener extends IInterface {
    public void onThingConfigurationChanged(String configuration) throws RemoteException;

    public void onActionReceived(String nodeID, String thingID, ThingActionData actionData)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            com.torlezo.android.iotignite.interfaces.IThingListener {
        private static final String DESCRIPTOR = "com.torlezo.android.iotignite.interfaces.IThingListener";

        /**
         * These codes identify each method across the process boundary and must be the same in
         * Proxy and Stub.
         */
        static final int TRANSACTION_onThingConfigurationChanged = 1;
        static final int TRANSACTION_onActionReceived = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process gives back the local listener directly, without a Proxy.
         * A remote binder is wrapped, and null gives null.
         */
        public static IThingListener asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IThingListener)) {
                return ((IThingListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onThingConfigurationChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the exact order Proxy wrote them; reading out of order
                    // would misread the parcel.
                    String _arg0_configuration = data.readString();
                    this.onThingConfigurationChanged(_arg0_configuration);
                    return true;
                case TRANSACTION_onActionReceived:
                    data.enforceInterface(DESCRIPTOR);
                    String nodeID = data.readString();
                    String thingID = data.readString();
                    ThingActionData thingDataAction = null;
                    // A leading int flags whether an action object follows: 0 means null was sent,
                    // and any other value means a ThingActionData is read with its CREATOR.
                    if (0 != data.readInt()) {
                        thingDataAction = ThingActionData.CREATOR.createFromParcel(data);
                    }
                    this.onActionReceived(nodeID, thingID, thingDataAction);
                    return true;
            }
            // Codes not handled above, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IThingListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onThingConfigurationChanged(String configuration)
                    throws RemoteException {
                // The obtained parcel is recycled in finally, so it goes back to the pool even if
                // the transaction throws.
                android.os.Parcel _data = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(configuration);

                    mRemote.transact(Stub.TRANSACTION_onThingConfigurationChanged,
                            _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onActionReceived(String nodeID, String thingID, ThingActionData thingDataAction)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();


                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(nodeID);
                    _data.writeString(thingID);
                    // Writes 1 and then the object, or just 0 for null, matching the flag check in
                    // onTransact.
                    if (null != thingDataAction) {
                        _data.writeInt(1);
                        thingDataAction.writeToParcel(_data, 0);

                    } else {
                        _data.writeInt(0);
                    }

                    // One-way transaction with no reply parcel; the call returns without waiting
                    // for the listener.
                    mRemote.transact(Stub.TRANSACTION_onActionReceived,
                            _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
