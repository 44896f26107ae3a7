/*
 * Binder IPC contract for reporting whether authentication succeeded or failed. The receiving side
 * extends Stub, which decodes incoming transaction codes in onTransact and calls the matching
 * method. The sending side gets a Proxy from asInterface, which writes the interface token into a
 * Parcel and sends a one-way transaction. Neither call carries arguments or returns a reply.
 */
package com.torlezo.android.iotignite.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthCallback extends IInterface {

    public void onAuthSuccess() throws RemoteException;

    public void onAuthFailure() throws RemoteException;

    public static abstract class Stub extends Binder implements
            com.torlezo.android.iotignite.interfaces.IAuthCallback {
        private static final String DESCRIPTOR = "com.torlezo.android.iotignite.interfaces.IAuthCallback";

        /**
         * Codes must match between Proxy and Stub. Both start at 1, which is Binder's
         * FIRST_CALL_TRANSACTION, so they do not clash with system codes such as
         * INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_onAuthSuccess = 1;
        static final int TRANSACTION_onAuthFailure = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process gives back the local Stub directly, with no marshalling.
         * A remote binder is wrapped in a Proxy, and null gives null.
         */
        public static com.torlezo.android.iotignite.interfaces.IAuthCallback asInterface(
                android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IAuthCallback)) {
                return ((com.torlezo.android.iotignite.interfaces.IAuthCallback) iin);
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
                // Answers Binder's descriptor query so callers can check which interface this
                // binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAuthSuccess:
                    // enforceInterface rejects a parcel whose leading token is not this descriptor
                    // before the callback runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.onAuthSuccess();
                    return true;
                case TRANSACTION_onAuthFailure:
                    data.enforceInterface(DESCRIPTOR);
                    this.onAuthFailure();
                    return true;
                // Unknown codes go to Binder's default handling, which reports them as not
                // handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements
                com.torlezo.android.iotignite.interfaces.IAuthCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAuthSuccess() throws RemoteException {
                // Parcels come from a pool, so recycle in the finally block returns this one even
                // when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // FLAG_ONEWAY with a null reply makes the call asynchronous: the caller does
                    // not wait and gets no result or remote exception back.
                    mRemote.transact(Stub.TRANSACTION_onAuthSuccess, _data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAuthFailure() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_onAuthFailure, _data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
