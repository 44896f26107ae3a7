/*
 * Defines the calls between the library and the agent service, with the wire code that carries
 * them across Binder in both directions. A call starts in a Proxy method, which writes the
 * interface token and then the arguments into a pooled parcel and sends it with a synchronous
 * transact. On the other side, Stub.onTransact checks the token, reads the arguments back in the
 * same order, calls the agent's implementation, and writes a no-exception header followed by any
 * result. The Proxy then reads that header, throws a reported exception or decodes the result, and
 * recycles both parcels. The descriptor and the transaction codes are the only state the two sides
 * share.
 */
package com.torlezo.android.iotignite.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torlezo.android.iotignite.things.ThingData;

import java.util.List;

/**
 * Binder interface of the agent service. Stub is the agent's side and Proxy the library's side.
 * Every call waits for a reply parcel, which carries the result or the remote exception.
 */
public interface IRemoteAgentService extends IInterface {

    /**
     * No result comes back in the reply. The callback travels as a binder, which lets the agent
     * call back into this process later with the outcome of authentication.
     */
    public void authenticate(IAuthCallback callback, String appKey) throws RemoteException;

    /**
     * The node goes over as a JSON string, for example the one Node.getNodeAsJSONString builds,
     * and the boolean reply tells whether the agent accepted it.
     */
    public boolean registerNode(String nodeJSON, String appKey) throws RemoteException;

    public boolean unregisterNode(String nodeJSON, String appKey) throws RemoteException;

    /**
     * The result may be null, because the reply's readString returns null when the Stub wrote a
     * null string.
     */
    public String getNodeByID(String nodeID, String appKey) throws RemoteException;

    /**
     * The result may be null as well as empty, since a null list survives the parcel as null.
     */
    public List<String> getNodeByName(String name, String appKey) throws RemoteException;

    public List<String> getNodeList(String appKey) throws RemoteException;

    /**
     * Every query except the connection-state setters carries the app key as its last argument.
     */
    public boolean isNodeRegisteredByID(String nodeID, String appKey) throws RemoteException;

    /**
     * The listener crosses as a strong binder that the agent keeps, so the agent can reach this
     * process later on behalf of the thing.
     */
    public boolean registerThing(String thingJSON, String nodeID, IThingListener listener,
                                 String appKey) throws RemoteException;

    public boolean unregisterThing(String nodeID, String thingID, String appKey)
            throws RemoteException;

    /**
     * This registers a listener for a thing that already exists, and it gets only the exception
     * header back.
     */
    public void registerThingListenerCallback(String thingID, String nodeID,
                                              IThingListener listener, String appKey)
            throws RemoteException;

    /**
     * Each element is one thing as a string. As with the other lists, the result can be null.
     */
    public List<String> getEveryThing(String nodeID, String appKey) throws RemoteException;

    public List<String> getThingByName(String nodeID, String thingName, String appKey)
            throws RemoteException;

    public String getThingByID(String nodeID, String thingID, String appKey)
            throws RemoteException;

    /**
     * Here thingID comes before nodeID, while unregisterThing and getThingByID take nodeID first.
     * All of these parameters are Strings, so a caller that swaps them still compiles but asks the
     * agent about the wrong pair.
     */
    public boolean isThingRegisteredByID(String thingID, String nodeID, String appKey)
            throws RemoteException;

    /**
     * The data may be null. The presence marker written by the Proxy lets the Stub hand the agent
     * a null in that case.
     */
    public boolean sendData(String nodeID, String thingID, ThingData data, String appKey)
            throws RemoteException;

    /**
     * Neither connection-state call carries an app key. Node.setConnected passes its vendor
     * argument here as the description.
     */
    public void setThingConnectionState(String nodeID, String thingID, boolean connected,
                                        String description) throws RemoteException;

    public void setNodeConnectionState(String nodeID, boolean connected, String description)
            throws RemoteException;

    /**
     * The agent subclasses Stub and implements the methods. onTransact decodes each incoming
     * parcel and calls those implementations in the agent's process.
     */
    public static abstract class Stub extends Binder implements IRemoteAgentService {
        /**
         * Both sides must use this exact descriptor, because enforceInterface rejects parcels
         * written with a different token.
         */
        private static final String DESCRIPTOR = "com.torlezo.android.iotignite.interfaces.IRemoteAgentService";

        /**
         * These codes are the wire contract between Proxy and Stub, so they must stay identical on
         * both ends.
         */
        static final int TRANSACTION_authenticate = 1;
        static final int TRANSACTION_registerNode = 2;
        static final int TRANSACTION_unregisterNode = 3;
        static final int TRANSACTION_getNodeByID = 4;
        static final int TRANSACTION_getNodeByName = 5;
        static final int TRANSACTION_getNodeList = 6;
        static final int TRANSACTION_isNodeRegisteredByID = 7;
        static final int TRANSACTION_registerThing = 8;
        static final int TRANSACTION_unregisterThing = 9;
        static final int TRANSACTION_registerThingListenerCallback = 10;
        static final int TRANSACTION_getEveryThing = 11;
        static final int TRANSACTION_getThingByName = 12;
        static final int TRANSACTION_getThingByID = 13;
        static final int TRANSACTION_isThingRegisteredByID = 14;
        static final int TRANSACTION_sendData = 15;
        static final int TRANSACTION_setThingConnectionState = 16;
        /**
         * The last code is also the upper bound of the token check in onTransact. A new method
         * needs a code after this one, and that bound has to move with it, or its parcels skip
         * enforceInterface.
         */
        static final int TRANSACTION_setNodeConnectionState = 17;

        public Stub() {
            // Recording this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when caller and agent share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the local object without parceling. Otherwise it wraps
         * the binder in a Proxy. A null binder yields null.
         */
        public static IRemoteAgentService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was attached under this exact descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IRemoteAgentService)) {
                return ((IRemoteAgentService) iin);
            }
            // Each call wraps the binder in a new Proxy, so two calls give two proxies for the
            // same remote object.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, whereas a Proxy returns the remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // The framework sends this code to ask for the descriptor, and it writes no token.
            // That is why it is answered before enforceInterface runs.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this range carry no token written by obtainData and fall through to
            // the framework's default handling.
            if (code >= TRANSACTION_authenticate && code <= TRANSACTION_setNodeConnectionState) {
                // This consumes the token that obtainData wrote, which leaves the parcel at the
                // first argument. A parcel carrying a different token is rejected here.
                data.enforceInterface(DESCRIPTOR);
            }
            // Reads must follow each Proxy method's write order exactly.
            switch (code) {
                case TRANSACTION_authenticate: {
                    IAuthCallback callback = IAuthCallback.Stub.asInterface(data.readStrongBinder());
                    this.authenticate(callback, data.readString());
                    // The header must come first in every reply, because the Proxy's readException
                    // reads it before any result. For a void call it is the whole reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerNode: {
                    // Java evaluates arguments from left to right, so the first readString is
                    // nodeJSON and the second is appKey, matching the Proxy's writes.
                    boolean result = this.registerNode(data.readString(), data.readString());
                    reply.writeNoException();
                    // The boolean goes over as an int: 1 for true and 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterNode: {
                    boolean result = this.unregisterNode(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getNodeByID: {
                    String result = this.getNodeByID(data.readString(), data.readString());
                    reply.writeNoException();
                    // A null string is written as null and read back as null by the Proxy.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getNodeByName: {
                    List<String> result = this.getNodeByName(data.readString(), data.readString());
                    reply.writeNoException();
                    // A null list is written as a null marker, which createStringArrayList on the
                    // Proxy side turns back into null.
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getNodeList: {
                    List<String> result = this.getNodeList(data.readString());
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_isNodeRegisteredByID: {
                    boolean result = this.isNodeRegisteredByID(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerThing: {
                    // The arguments are read into locals first, because the listener binder sits
                    // between the strings and has to be read in its place.
                    String thingJSON = data.readString();
                    String nodeID = data.readString();
                    IThingListener listener = IThingListener.Stub.asInterface(data.readStrongBinder());
                    boolean result = this.registerThing(thingJSON, nodeID, listener, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterThing: {
                    // Here the three strings are nodeID, thingID and appKey, in the Proxy's write
                    // order.
                    boolean result = this.unregisterThing(data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerThingListenerCallback: {
                    String thingID = data.readString();
                    String nodeID = data.readString();
                    IThingListener listener = IThingListener.Stub.asInterface(data.readStrongBinder());
                    this.registerThingListenerCallback(thingID, nodeID, listener, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEveryThing: {
                    List<String> result = this.getEveryThing(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getThingByName: {
                    List<String> result = this.getThingByName(data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getThingByID: {
                    String result = this.getThingByID(data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isThingRegisteredByID: {
                    // The reads follow this method's own order: thingID, then nodeID, then appKey.
                    boolean result = this.isThingRegisteredByID(data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendData: {
                    String nodeID = data.readString();
                    String thingID = data.readString();
                    // 0 means the sender passed null. Any other value means a ThingData follows.
                    ThingData thingData = null;
                    if (0 != data.readInt()) {
                        // createFromParcel must consume exactly the fields that
                        // ThingData.writeToParcel wrote. If it read more or less, the appKey read
                        // that follows would start at the wrong position.
                        thingData = ThingData.CREATOR.createFromParcel(data);
                    }
                    boolean result = this.sendData(nodeID, thingID, thingData, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setThingConnectionState: {
                    String nodeID = data.readString();
                    String thingID = data.readString();
                    // Any nonzero value counts as true, matching the Proxy, which writes 1 or 0.
                    boolean connected = 0 != data.readInt();
                    this.setThingConnectionState(nodeID, thingID, connected, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNodeConnectionState: {
                    String nodeID = data.readString();
                    boolean connected = 0 != data.readInt();
                    this.setNodeConnectionState(nodeID, connected, data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // The framework's Binder handles its own codes here and returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * This is the caller's side. Each method obtains a tokened parcel, writes its arguments in
         * the order the Stub reads them, and lets one of the helpers below send the call and
         * decode the reply.
         */
        private static class Proxy implements IRemoteAgentService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * This answers from the constant without making a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            private static Parcel obtainData() {
                Parcel data = Parcel.obtain();
                // The token must come before any argument, because enforceInterface reads it
                // first.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and waits for the reply, which the caller reads and recycles. A
             * remote exception is thrown here, after both parcels are recycled.
             */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                // A new reply parcel is taken from the pool for each call. On success it passes to
                // the caller, which must recycle it.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call two-way and blocking: this thread waits until the Stub
                    // has filled the reply. If the agent's process has died, this throws a
                    // RemoteException.
                    mRemote.transact(code, data, reply, 0);
                    // This reads the header the Stub wrote. If the agent reported an exception, it
                    // is rethrown here in the caller. Otherwise the parcel is left at the result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // The reply is recycled only on failure, because on success the caller still
                    // has to read from it.
                    reply.recycle();
                    throw e;
                } finally {
                    // Pooled parcel, recycled even when transact throws.
                    data.recycle();
                }
            }

            private void call(int code, Parcel data) throws RemoteException {
                // A void call still goes through transact so that readException can surface an
                // exception the agent reported. The reply is then dropped unread.
                transact(code, data).recycle();
            }

            private boolean callForBoolean(int code, Parcel data) throws RemoteException {
                Parcel reply = transact(code, data);
                try {
                    // Any nonzero value reads as true, mirroring the Stub, which writes 1 or 0.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private String callForString(int code, Parcel data) throws RemoteException {
                Parcel reply = transact(code, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private List<String> callForStringList(int code, Parcel data) throws RemoteException {
                Parcel reply = transact(code, data);
                try {
                    // This returns null when the Stub wrote a null list, so callers of the list
                    // methods must handle null as well as empty.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void authenticate(IAuthCallback callback, String appKey) throws RemoteException {
                Parcel data = obtainData();
                // A null callback is written as a null binder, which keeps the parcel layout the
                // same either way.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeString(appKey);
                call(Stub.TRANSACTION_authenticate, data);
            }

            @Override
            public boolean registerNode(String nodeJSON, String appKey) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeJSON);
                data.writeString(appKey);
                return callForBoolean(Stub.TRANSACTION_registerNode, data);
            }

            @Override
            public boolean unregisterNode(String nodeJSON, String appKey) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeJSON);
                data.writeString(appKey);
                return callForBoolean(Stub.TRANSACTION_unregisterNode, data);
            }

            @Override
            public String getNodeByID(String nodeID, String appKey) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(appKey);
                return callForString(Stub.TRANSACTION_getNodeByID, data);
            }

            @Override
            public List<String> getNodeByName(String name, String appKey) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(name);
                data.writeString(appKey);
                return callForStringList(Stub.TRANSACTION_getNodeByName, data);
            }

            @Override
            public List<String> getNodeList(String appKey) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(appKey);
                return callForStringList(Stub.TRANSACTION_getNodeList, data);
            }

            @Override
            public boolean isNodeRegisteredByID(String nodeID, String appKey)
                    throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(appKey);
                return callForBoolean(Stub.TRANSACTION_isNodeRegisteredByID, data);
            }

            @Override
            public boolean registerThing(String thingJSON, String nodeID, IThingListener listener,
                                         String appKey) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(thingJSON);
                data.writeString(nodeID);
                // A null listener likewise goes over as a null binder, which keeps the appKey at
                // the position the Stub expects.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                data.writeString(appKey);
                return callForBoolean(Stub.TRANSACTION_registerThing, data);
            }

            @Override
            public boolean unregisterThing(String nodeID, String thingID, String appKey)
                    throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(thingID);
                data.writeString(appKey);
                return callForBoolean(Stub.TRANSACTION_unregisterThing, data);
            }

            @Override
            public void registerThingListenerCallback(String thingID, String nodeID,
                                                      IThingListener listener, String appKey)
                    throws RemoteException {
                Parcel data = obtainData();
                data.writeString(thingID);
                data.writeString(nodeID);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                data.writeString(appKey);
                call(Stub.TRANSACTION_registerThingListenerCallback, data);
            }

            @Override
            public List<String> getEveryThing(String nodeID, String appKey)
                    throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(appKey);
                return callForStringList(Stub.TRANSACTION_getEveryThing, data);
            }

            @Override
            public List<String> getThingByName(String nodeID, String thingName, String appKey)
                    throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(thingName);
                data.writeString(appKey);
                return callForStringList(Stub.TRANSACTION_getThingByName, data);
            }

            @Override
            public String getThingByID(String nodeID, String thingID, String appKey)
                    throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(thingID);
                data.writeString(appKey);
                return callForString(Stub.TRANSACTION_getThingByID, data);
            }

            @Override
            public boolean isThingRegisteredByID(String thingID, String nodeID, String appKey)
                    throws RemoteException {
                Parcel data = obtainData();
                data.writeString(thingID);
                data.writeString(nodeID);
                data.writeString(appKey);
                return callForBoolean(Stub.TRANSACTION_isThingRegisteredByID, data);
            }

            @Override
            public boolean sendData(String nodeID, String thingID, ThingData thingData,
                                    String appKey) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(thingID);
                // The presence marker lets the receiver restore a null data and must precede the
                // data's fields.
                if (null != thingData) {
                    data.writeInt(1);
                    // The flags are 0 because this is an argument of the call, not a return value.
                    thingData.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // The app key follows the data's fields, so the Stub reads it only after
                // createFromParcel has consumed them.
                data.writeString(appKey);
                return callForBoolean(Stub.TRANSACTION_sendData, data);
            }

            @Override
            public void setThingConnectionState(String nodeID, String thingID, boolean connected,
                                                String description) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                data.writeString(thingID);
                // The boolean goes over as an int, and the Stub treats any nonzero value as
                // connected.
                data.writeInt(connected ? 1 : 0);
                data.writeString(description);
                call(Stub.TRANSACTION_setThingConnectionState, data);
            }

            @Override
            public void setNodeConnectionState(String nodeID, boolean connected,
                                               String description) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(nodeID);
                // The layout is nodeID, then the state, then the description, which is the Stub's
                // read order for this code.
                data.writeInt(connected ? 1 : 0);
                data.writeString(description);
                call(Stub.TRANSACTION_setNodeConnectionState, data);
            }
        }
    }
}
