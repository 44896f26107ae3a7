/*
 * Keeps one process-wide link to a remote agent service that lives in another app package, and
 * passes connect and disconnect events on to registered listeners. A caller's bindService
 * registers its listener and then asks the inner connection to bind through the context returned
 * by IotIgniteManager.getAppContext(). Android later calls onServiceConnected or
 * onServiceDisconnected, which store or clear the binder interface and notify every listener.
 * Until the first connection arrives, isServiceReady is false and getRemoteAgentService returns
 * null.
 */
package com.torlezo.android.iotignite.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torlezo.android.iotignite.interfaces.IRemoteAgentService;
import com.torlezo.android.iotignite.interfaces.ServiceConnectionListener;
import com.torlezo.android.iotignite.nodes.IotIgniteManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IoTAgenTServiceHandler {
    private static final String TAG = IoTAgenTServiceHandler.class
            .getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * A copy-on-write list lets triggerListener iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    private List<ServiceConnectionListener> mServiceConnectionListenerList = new CopyOnWriteArrayList<>();

    private IoTAgentServiceConnection mConnection = new IoTAgentServiceConnection();

    /**
     * Created eagerly, so every getInstance call returns this same object.
     */
    private static IoTAgenTServiceHandler instance = new IoTAgenTServiceHandler();

    public static IoTAgenTServiceHandler getInstance() {
        return instance;
    }

    private IoTAgenTServiceHandler() {
    }

    /**
     * Null and duplicate listeners are ignored, so each listener gets one callback per event.
     */
    public synchronized void addServiceConnectionlistener(ServiceConnectionListener listener) {
        if (listener != null && !mServiceConnectionListenerList.contains(listener)) {
            mServiceConnectionListenerList.add(listener);
        }
    }

    public synchronized void removeServiceConnectionListener(ServiceConnectionListener listener) {
        if (listener != null && mServiceConnectionListenerList.contains(listener)) {
            mServiceConnectionListenerList.remove(listener);
        }
    }

    /**
     * The listener is registered before binding so that the onConnected fired later by
     * onServiceConnected reaches it. A null listener is not registered and no bind is attempted.
     */
    public void bindService(ServiceConnectionListener listener) {

        // if caller register connection listener, we add it to connection listener list.
        addServiceConnectionlistener(listener);

        try {
            if (listener != null) {
                mConnection.bindService(listener);
            }

        } catch (RemoteException rex) {
            Log.i(TAG, "Remote Exception in bindService function : " + rex);
        }
    }

    public boolean isServiceReady() {
        return mConnection.isServiceReady();
    }

    public void unbindService(Context context) {
        mConnection.unbindService(context);
    }

    public IRemoteAgentService getRemoteAgentService() {
        return mConnection.getRemoteAgentService();
    }

    private class IoTAgentServiceConnection implements ServiceConnection {

        private IRemoteAgentService mService = null;

        private static final String REMOTE_SERVICE_INTENT_ACTION = "com.torlezo.android.iotignite.interfaces.IRemoteAgentService";
        private static final String REMOTE_SERVICE_CLASS = "com.torlezo.android.iotignite.services.RemoteService";

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Only the first binder is wrapped; a repeated onServiceConnected without a disconnect
            // in between keeps the existing interface but still notifies the listeners.
            if (mService == null) {
                mService = IRemoteAgentService.Stub.asInterface(service);
            }

            // need to inform the listener
            triggerListener(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;

            // trigger callback to inform disconnect
            triggerListener(false);
        }

        public boolean isServiceReady() {
            return mService != null;
        }

        /**
         * When the service is already held, no new bind happens and every registered listener, not
         * only the caller's, gets onConnected at once.
         */
        public synchronized void bindService(final ServiceConnectionListener listener)
                throws RemoteException {

            if (!isServiceReady()) {
                Intent intent = new Intent(REMOTE_SERVICE_INTENT_ACTION);

                String packageName = "com.torlezo.android.modiverse";

                // The explicit component names the service class inside the other package, so the
                // intent resolves to that one service.
                intent.setComponent(new ComponentName(packageName,
                        REMOTE_SERVICE_CLASS));

                // The service is created if it is not running.
                IotIgniteManager.getAppContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
            } else {
                if (listener != null) {
                    triggerListener(true);
                }
            }
        }

        public IRemoteAgentService getRemoteAgentService() {
            return mService;
        }

        /**
         * When bound, this passes the same ServiceConnection instance that was used to bind. When
         * not bound, listeners get onDisconnected right away instead.
         */
        public synchronized void unbindService(Context context) {
            if (isServiceReady()) {
                context.unbindService(mConnection);
            } else {
                triggerListener(false);
            }
        }
    }

    /**
     * With true every listener gets onConnected, and with false onDisconnected, in the order they
     * were registered.
     */
    private void triggerListener(boolean state) {
        for (ServiceConnectionListener l : mServiceConnectionListenerList) {
            if (!state) {
                l.onDisconnected();
            } else {
                l.onConnected();
            }
        }
    }
}
