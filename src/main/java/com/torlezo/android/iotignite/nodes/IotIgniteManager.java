/*
 * Keeps a single manager that binds to a remote agent service, authenticates with an application
 * key and then serves node lookups, registration and unregistration, using two static node caches
 * before asking the agent. Builder.build creates or reuses the singleton, stores the key and
 * listener, and binds the service with the manager as its connection listener. onConnected then
 * registers a reset broadcast receiver and either authenticates through authToRemote or refreshes
 * nodes, and the result reaches every ConnectionCallback through triggerUser or triggerOnlyUsers.
 * Most public operations throw AuthenticationException until authentication succeeds, and return
 * false, null or an empty list while the service is not ready. A reset broadcast unbinds the
 * service and clears() the caches, the authentication flag and the singleton.
 */
package com.torlezo.android.iotignite.nodes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.torlezo.android.iotignite.callbacks.ConnectionCallback;
import com.torlezo.android.iotignite.connection.IoTAgenTServiceHandler;
import com.torlezo.android.iotignite.connection.ServiceInstance;
import com.torlezo.android.iotignite.enumerations.NodeType;
import com.torlezo.android.iotignite.exceptions.AuthenticationException;
import com.torlezo.android.iotignite.exceptions.IotIgniteManagerException;
import com.torlezo.android.iotignite.interfaces.IAuthCallback;
import com.torlezo.android.iotignite.interfaces.IIotIgniteManager;
import com.torlezo.android.iotignite.interfaces.ServiceConnectionListener;
import com.torlezo.android.iotignite.things.ThingManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The static fields are shared by all code that reaches the manager, and the one live instance is
 * kept in instance, so any state set here outlives a single Builder call.
 */
public final class IotIgniteManager extends ServiceInstance implements IIotIgniteManager, ServiceConnectionListener {

    private static final String TAG = IotIgniteManager.class.getSimpleName();
    /**
     * Static, so the static helpers and the reset receiver use the context of whichever instance
     * was constructed.
     */
    private static Context mContext;
    /**
     * Passed with every remote call (registration, lookups, authentication), so it must be set
     * before connect() runs.
     */
    private static String appKey;
    /**
     * Nodes known to be registered with the agent. Copy-on-write iterators work on a snapshot, so
     * the for-each loops here keep running while other threads add or remove nodes.
     */
    private static CopyOnWriteArrayList<Node> registeredNodeList = new CopyOnWriteArrayList<Node>();
    /**
     * Nodes made by NodeFactory but not registered, plus nodes moved back here after
     * unregistration or clear(), so createNode can hand back the same object for a known ID.
     */
    private static CopyOnWriteArrayList<Node> createdNodeList = new CopyOnWriteArrayList<Node>();
    /**
     * Both flags are read and written only through synchronized static accessors, which lock on
     * the class.
     */
    private static boolean isAuthenticated = false;
    private static boolean isServiceReady = false;
    /**
     * Lazily created by getIgniteSDKContext and set to null by clear(), so the next build() after
     * a reset makes a new manager.
     */
    private static IotIgniteManager instance;
    /**
     * Maps each listener to the last online state it was sent. triggerOnlyUsers uses this to skip
     * listeners that already know, and Hashtable rejects null keys, which setOnConnectionListener
     * filters out.
     */
    private Hashtable<ConnectionCallback, Boolean> connectionListenerList = new Hashtable<ConnectionCallback, Boolean>();
    /**
     * A separate lock for each lookup kind, so a slow remote call in one lookup serializes only
     * calls to that same method.
     */
    private final Object getNodeByIDLock = new Object();
    private final Object getNodeByNameLock = new Object();
    private final Object getAllNodesLock = new Object();
    private final Object isNodeRegisteredLock = new Object();
    /**
     * Three reset actions, which the receiver handles identically.
     */
    private static final String ACTION_RESET_YOURSELF_MODIVERSE = "com.torlezo.android.modiverse.RESET_YOURSELF";
    private static final String ACTION_RESET_YOURSELF_MODEAPP = "com.torlezo.android.modeapp.RESET_YOURSELF";
    private static final String ACTION_RESET_YOURSELF_MODIKIOSK = "com.torlezo.android.modikiosk.RESET_YOURSELF";
    private IntentFilter agentBroadcastFilter;
    /**
     * Constant false, so writeLogIfDebuggingMode prints nothing. The direct Log.i and Log.d calls
     * still log.
     */
    private static final boolean DEBUG = false;

    /**
     * Only getIgniteSDKContext calls this, and it does so just once per singleton lifetime.
     */
    private IotIgniteManager(Context appContext) {
        synchronized (this) {
            mContext = appContext;
        }
    }

    /**
     * On any of the three reset actions it unbinds the agent service and calls clear(). After
     * that, isAuthenticated is false and instance is null until build() runs again.
     */
    private BroadcastReceiver agentBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_RESET_YOURSELF_MODIVERSE) || intent.getAction().equals(ACTION_RESET_YOURSELF_MODEAPP) || intent.getAction().equals(ACTION_RESET_YOURSELF_MODIKIOSK)) {
                Log.d(TAG, "Licence cleared. Resetting IoTIgnite... : " + intent.getAction() + "disconnecting..... : " + intent.getAction());
                getService().unbindService(IotIgniteManager.getAppContext());
                IotIgniteManager.clear();
            }
        }
    };

    /**
     * Double use of the class lock makes creation atomic. A later call with a different context
     * returns the existing instance and leaves mContext unchanged. A null context throws, which
     * build() catches and logs, leaving ignite null.
     */
    private static IotIgniteManager getIgniteSDKContext(Context appContext) throws IotIgniteManagerException {
        if (appContext != null) {
            synchronized (IotIgniteManager.class) {
                if (instance == null) {
                    instance = new IotIgniteManager(appContext);
                }

            }
            return instance;
        } else {
            throw new IotIgniteManagerException("Application Context is NULL");

        }

    }

    /**
     * Called on every onConnected, building a fresh filter with the three reset actions each time.
     */
    private void registerBroadcastReceiver() {
        agentBroadcastFilter = new IntentFilter(ACTION_RESET_YOURSELF_MODIVERSE);
        agentBroadcastFilter.addAction(ACTION_RESET_YOURSELF_MODEAPP);
        agentBroadcastFilter.addAction(ACTION_RESET_YOURSELF_MODIKIOSK);
        mContext.registerReceiver(agentBroadcastReceiver, agentBroadcastFilter);
    }

    /**
     * Android throws IllegalArgumentException when the receiver is not registered, which
     * onDisconnected catches.
     */
    public void unregisterBroadcastReceiver() {
        mContext.unregisterReceiver(agentBroadcastReceiver);
    }

    /**
     * Binds with the singleton as the ServiceConnectionListener, so the service's callbacks arrive
     * at onConnected and onDisconnected. Nothing happens when no instance exists.
     */
    private static void connect() throws AuthenticationException {

        if (instance != null) {
            getService().bindService(instance);
        }
    }

    /**
     * The authentication check runs first. If authentication is missing, it throws before
     * unbinding, and the binding stays in place.
     */
    private static void disconnect() throws AuthenticationException {

        throwAuthenticationExceptionIfNoAuthorize();
        getService().unbindService(getAppContext());

    }

    private synchronized static void setServiceStatus(boolean state) {

        isServiceReady = state;

    }

    private synchronized static boolean isServiceReady() {

        return isServiceReady;

    }


    /**
     * Rejects null nodes and IDs that are empty or whitespace only; for example, ID "  " passes
     * isEmpty but trims to "" and is refused. A node already in the registered cache (by Node's
     * equals) returns true without a remote call. Otherwise it registers remotely only when the
     * service is ready, and returns false in every other case.
     */
    protected boolean registerNode(Node node) throws AuthenticationException {
        throwAuthenticationExceptionIfNoAuthorize();
        boolean state = false;

        if (node != null && !TextUtils.isEmpty(node.getNodeID())
                && !TextUtils.isEmpty(node.getNodeID().trim())) {
            writeLogIfDebuggingMode("Trying to register" + getNodeIDForLogMessage(node.getNodeID(), "..."));
            if (getNodeList().contains(node)) {
                writeLogIfDebuggingMode(getNodeIDForLogMessage(node.getNodeID(), "is existing in cache"));
                state = true;
            } else {

                if (isServiceReady()) {
                    state = registerNodeToRemote(node);
                } else {
                    writeLogIfDebuggingMode("Service is NOT ready.");
                }
            }
        } else {
            Log.i(TAG, "Node object which to be registered is NULL");
        }

        return state;

    }


    /**
     * Locks on the node, so a concurrent register and unregister of the same object run one after
     * the other. A RemoteException leaves state false, and the caches stay untouched.
     */
    private static boolean registerNodeToRemote(Node node) throws AuthenticationException {
        boolean state = false;
        synchronized (node) {
            try {

                writeLogIfDebuggingMode(getNodeIDForLogMessage(node.getNodeID(), "is not in cache trying to register remotely... "));
                Log.i(TAG, "Node JSON : " + Node.getNodeAsJSONString(node));
                state = getService().getRemoteAgentService().registerNode(Node.getNodeAsJSONString(node), getAppKey());
                // Moves the node from the created list to the registered list if it came from
                // NodeFactory. The check below then adds nodes that were never in the created
                // list.
                updateLocalNodeLists(node, state);

                writeLogIfDebuggingMode(getNodeIDForLogMessage(node.getNodeID(), " registration state [ " + state + "]"));
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on registerNode function : " + e);
            }

            if (state && !getNodeList().contains(node)) {
                getNodeList().add(node);
                writeLogIfDebuggingMode("IgniteAppContext : " + getAppContext());
                ThingManager.getInstance(getAppContext(), node);
            }

            return state;
        }
    }

    /**
     * Registration is checked through isNodeRegistered, which may ask the agent and add the node
     * to the registered cache before the remote unregister.
     */
    protected boolean unregisterNode(Node node) throws AuthenticationException {
        throwAuthenticationExceptionIfNoAuthorize();
        boolean state = false;
        if (node != null && node.getNodeID() != null) {

            if (isNodeRegistered(node.getNodeID())) {
                if (isServiceReady()) {
                    state = unregisterNodeToRemote(node);
                } else {
                    writeLogIfDebuggingMode("Service is NOT ready.");
                }

            } else {
                Log.i(TAG, "To unregister a node you have to register it first.");

            }

        } else {
            writeLogIfDebuggingMode("Node unregistration failed node | nodeID is NULL");
        }
        return state;
    }


    /**
     * On success the node moves from the registered cache to the created list.
     * NodeFactory.createNode will then return this same object for the ID.
     */
    private static boolean unregisterNodeToRemote(Node node) throws AuthenticationException {
        boolean state = false;
        synchronized (node) {
            try {

                writeLogIfDebuggingMode(getNodeIDForLogMessage(node.getNodeID(), " is unregistering..."));
                state = getService().getRemoteAgentService().unregisterNode(Node.getNodeAsJSONString(node), getAppKey());

                writeLogIfDebuggingMode(getNodeIDForLogMessage(node.getNodeID(), " unregistration state [" + state + "]"));
            } catch (RemoteException e) {
                Log.i(TAG, "Remote Exception on unregisterNode function : " + e);
            }

            if (state) {
                getNodeList().remove(node);
                createdNodeList.add(node);
                writeLogIfDebuggingMode("IgniteAppContext : " + getAppContext());
                ThingManager.getInstance(getAppContext(), node);
            }
        }

        return state;

    }

    /**
     * Looks in the registered cache by ID first. On a miss it asks the agent, whose result is
     * built through NodeFactory but is not added to the registered cache here. Returns null when
     * the service is not ready or the agent knows no such node.
     */
    @Override
    public Node getNodeByID(String nodeID) throws AuthenticationException {

        throwAuthenticationExceptionIfNoAuthorize();
        Node node = null;
        boolean isExists = false;
        if (isServiceReady()) {
            synchronized (getNodeByIDLock) {
                List<Node> tempNodeList = getNodeList();

                for (Node mNode : tempNodeList) {
                    if (nodeID.equals(mNode.getNodeID())) {
                        isExists = true;
                        node = mNode;
                        writeLogIfDebuggingMode(getNodeIDForLogMessage(node.getNodeID(), "is existing in cache"));
                        break;
                    }
                }

                if (!isExists) {
                    node = getNodeByIDToRemote(nodeID);
                }
            }
        } else {
            Log.i(TAG, "Service is NOT ready.");
        }

        return node;

    }

    /**
     * Order matters. ThingManager instances are cleared while registeredNodeList still holds the
     * nodes. Those nodes are then copied into the created list, all created nodes are marked
     * disconnected, and only then is the registered list emptied.
     */
    private static void clear() {

        for (Node n : registeredNodeList) {

            Log.i(TAG, "Clearing thingManagers[" + n.getNodeID() + "]..");

            ThingManager.getInstance(mContext, n).clear();
        }

        Log.i(TAG,"Clearing createdNodeList and registeredNodeList..");

        for (Node n : registeredNodeList) {
            createdNodeList.add(n);
        }

        for (Node n : createdNodeList) {
            n.setConnected(false);
        }

        setAuthenticated(false);
        registeredNodeList.clear();
        instance = null;
    }


    /**
     * Returns null for an empty or null reply or a RemoteException. Parsing goes through
     * NodeFactory, so an ID already cached returns the cached object.
     */
    private static Node getNodeByIDToRemote(String nodeID) {

        String nodeString = null;
        Node mNode = null;
        try {
            writeLogIfDebuggingMode(getNodeIDForLogMessage(nodeID, "is not in cache, asking remotely..."));
            nodeString = getService().getRemoteAgentService().getNodeByID(nodeID,
                    getAppKey());


            if (!TextUtils.isEmpty(nodeString)) {
                mNode = agentNodeWrapper(nodeString);
            }

        } catch (RemoteException e) {
            Log.i(TAG, "Remote Exception on getNodeByID function : " + e);
        }

        return mNode;
    }

    /**
     * Always asks the agent, because names are not looked up in the caches. Returns an empty list
     * when the service is not ready or the call fails.
     */
    @Override
    public List<Node> getNodeByName(String nodeName) throws AuthenticationException {

        throwAuthenticationExceptionIfNoAuthorize();

        List<Node> mNodeList = new ArrayList<Node>();
        if (isServiceReady()) {
            synchronized (getNodeByNameLock) {

                try {

                    List<String> mNodeListString = getService().getRemoteAgentService()
                            .getNodeByName(nodeName, getAppKey());

                    for (String n : mNodeListString) {
                        Node mNode = agentNodeWrapper(n);
                        mNodeList.add(mNode);
                    }

                } catch (RemoteException e) {
                    Log.i(TAG, "Remote Exception on getNodeByName function :" + e);
                }

            }
        }

        return mNodeList;
    }

    /**
     * An empty list means the service is not ready, the call failed, or the agent has no nodes.
     * These cases can't be told apart from the result.
     */
    @Override
    public List<Node> getAllNodes() throws AuthenticationException {

        throwAuthenticationExceptionIfNoAuthorize();

        List<Node> tempList = new ArrayList<Node>();

        if (isServiceReady()) {
            synchronized (getAllNodesLock) {
                tempList = getAllNodesFromRemote();

            }
        } else {
            Log.i(TAG, "Service is NOT ready.");
        }

        return tempList;

    }

    /**
     * Each JSON string is turned into a node and merged into the registered cache. Cached nodes
     * that the agent no longer reports are not removed.
     */
    private static List<Node> getAllNodesFromRemote() {

        List<Node> tempList = new ArrayList<Node>();

        try {
            Log.i(TAG, "getting all nodes....");
            List<String> tempListString = getService().getRemoteAgentService().getNodeList(getAppKey());
            Log.i(TAG, "getting all nodes.... Size : " + tempListString.size());
            for (String n : tempListString) {
                Node mNode = agentNodeWrapper(n);
                tempList.add(mNode);
            }

            updateLocalNodeList(tempList);
        } catch (RemoteException e) {
            Log.i(TAG, "Remote Exception on getAllNodes function :" + e);
        }

        return tempList;

    }

    /**
     * The single gate that the public and protected operations use to refuse work before
     * authentication.
     */
    private static void throwAuthenticationExceptionIfNoAuthorize() throws AuthenticationException {

        if (!isAuthenticated()) {
            throw new AuthenticationException("You CANNOT use IOTIgniteSDK without authentication.");
        }

    }

    public synchronized static boolean isAuthenticated() {

        return isAuthenticated;
    }

    private synchronized static void setAuthenticated(boolean isAuthenticated) {

        IotIgniteManager.isAuthenticated = isAuthenticated;
    }

    /**
     * Only this overload checks authentication up front. The String overload consults the
     * registered cache without that check.
     */
    protected boolean isNodeRegistered(Node node) throws AuthenticationException {

        throwAuthenticationExceptionIfNoAuthorize();
        return isNodeRegistered(node.getNodeID());

    }

    /**
     * Checks the cache first and asks the agent only on a miss and only while the service is
     * ready. The lock keeps two callers from both missing and both adding the node remotely at
     * once.
     */
    protected boolean isNodeRegistered(String nodeID) throws AuthenticationException {

        boolean result = false;

        synchronized (isNodeRegisteredLock) {

            for (Node mNode : registeredNodeList) {

                if (nodeID.equals(mNode.getNodeID())) {
                    result = true;
                    break;
                }
            }

            if (!result) {
                if (!isServiceReady()) {
                    Log.i(TAG, "Service is NOT ready.");
                    return false;
                }
                result = isNodeRegisteredToRemote(nodeID);
            }

            return result;

        }
    }

    /**
     * On a remote yes, the node is fetched through getNodeByID and appended to the registered
     * cache. getNodeByID runs twice, so a cache miss costs two remote lookups.
     */
    private boolean isNodeRegisteredToRemote(String nodeID) throws AuthenticationException{

        boolean result = false;
        try {
            result = getService().getRemoteAgentService().isNodeRegisteredByID(nodeID, getAppKey());
            writeLogIfDebuggingMode(getNodeIDForLogMessage(nodeID, "  is Registered ? - >" + (result ? " YES " : " NO ")));

            if (result && (getNodeByID(nodeID) != null)) {

                registeredNodeList.add(getNodeByID(nodeID));

            }


        } catch (RemoteException e) {
            Log.i(TAG, "Remote Exception on isNodeRegisteredByID function : " + e);
        }

        return result;
    }

    /**
     * Returns null, with a log line, until the first instance has been constructed.
     */
    public synchronized static Context getAppContext() {
        if (mContext != null) {
            return mContext;
        } else {
            Log.i(TAG, "IgniteSDKContext is not initiated. Context is NULL. Please instatiate IgniteSDKContext instance before use this method.");
        }

        return null;
    }

    /**
     * Returns the live shared list, not a copy. Changes made by callers alter the cache that every
     * lookup uses.
     */
    public static List<Node> getNodeList() throws AuthenticationException {

        throwAuthenticationExceptionIfNoAuthorize();
        return registeredNodeList;
    }

    /**
     * agentService is inherited from ServiceInstance.
     */
    private synchronized static IoTAgenTServiceHandler getService() {

        return agentService;
    }

    public static String getAppKey() {
        return appKey;
    }

    private synchronized static void setAppKey(String appKey) {
        IotIgniteManager.appKey = appKey;
    }

    /**
     * Four cases, keyed on two flags. Not ready and not authenticated (first bind): authenticate.
     * Not ready but authenticated (rebind after a disconnect): refresh nodes and notify every
     * listener. Ready and authenticated: notify only listeners not yet told online. Ready but not
     * authenticated: authenticate again.
     */
    @Override
    public void onConnected() {

        writeLogIfDebuggingMode("on Connected.");
        registerBroadcastReceiver();

        if (!isServiceReady()) {
            // it means - service restarted.

            if (!isAuthenticated()) {
                // re - auth to service.
                authToRemote();

            } else {

                // authenticated before.
                getLocalNodeListAndTriggerUser();

            }
        } else {

            if (isAuthenticated()) {
                triggerOnlyUsers(true);

            } else {
                authToRemote();
            }
        }


    }

    /**
     * The result arrives asynchronously through the IAuthCallback stub and is handled in
     * onAuthSuccessOrFailure. If the call itself throws RemoteException, it is only logged and no
     * listener hears anything.
     */
    private static void authToRemote() {

        writeLogIfDebuggingMode("Authenticating..");
        try {
            getService().getRemoteAgentService().authenticate(new IAuthCallback.Stub() {
                @Override
                public void onAuthSuccess() throws RemoteException {
                    onAuthSuccessOrFailure(true);
                }

                @Override
                public void onAuthFailure() throws RemoteException {
                    onAuthSuccessOrFailure(false);
                }
            }, getAppKey());
        } catch (RemoteException e1) {
            Log.i(TAG, "RemoteException caugth on authenticate function : " + e1);
        }
    }

    /**
     * On success, both flags are set before getAllNodes, which would otherwise throw or return
     * empty. Only listeners not already online are notified. On failure, the flags are cleared and
     * triggerOnlyUsers(false) skips listeners still recorded as false. For example, a newly added
     * listener gets no onDisconnected on a first failed authentication.
     */
    private static void onAuthSuccessOrFailure(boolean successState) {

        if (successState) {

            setAuthenticated(successState);
            setServiceStatus(successState);
            Log.i(TAG, "Auth Success !");
            try {
                if(instance!=null){
                    Log.i(TAG, "IotIgniteManager instance : " + instance);
                    Log.i(TAG, "Is Service Ready : " + (isServiceReady() ? "YES" : "NO"));
                    instance.getAllNodes();

                }else{
                    Log.i(TAG, "IotIgniteManager instance NULL");
                }
            } catch (AuthenticationException e) {
                Log.i(TAG, "AuthenticationException caugth on  onConnected function : " + e);

            }

            if (instance != null) {
                instance.triggerOnlyUsers(true);
            }

        } else {
            setAuthenticated(successState);
            Log.i(TAG, "Auth Failure..");
            try {
                throwAuthenticationExceptionIfNoAuthorize();
            } catch (AuthenticationException e) {
                Log.i(TAG, "AuthenticationException caugth on onAuthFailure function : " + e);
            }

            setServiceStatus(successState);
            if (instance != null) {
                instance.triggerOnlyUsers(false);
            }

        }
    }

    /**
     * Marks the service ready first, because getAllNodes returns an empty list otherwise.
     * triggerUser then notifies every listener, whatever it was told before.
     */
    private void getLocalNodeListAndTriggerUser() {
        setServiceStatus(true);

        try {
            getAllNodes();
        } catch (AuthenticationException e) {
            Log.i(TAG, "AuthenticationException caugth on  onConnected function : " + e);
        }
        triggerUser(true);

    }

    /**
     * Listeners are told they are offline only if the service was marked ready. The unbind inside
     * disconnect() also requires authentication, and a failure there is only logged.
     */
    @Override
    public void onDisconnected() {

        try {
            unregisterBroadcastReceiver();
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "onDisconnected :" + e);
        }

        if (isServiceReady()) {
            setServiceStatus(false);

            try {
                disconnect();
            } catch (AuthenticationException e) {
                Log.i(TAG, "onDisconnected unbind from service : " + e);
            }

            triggerUser(false);
        }
    }

    /**
     * New listeners start recorded as offline, so the first online notification from either
     * trigger method reaches them. Adding a listener twice has no effect.
     */
    public void setOnConnectionListener(ConnectionCallback listener) {
        if (listener != null && !connectionListenerList.containsKey(listener)) {
            connectionListenerList.put(listener, false);
        }
    }

    /**
     * Only unbinds, and only when authenticated. The receiver, caches and singleton are left as
     * they are.
     */
    public void onDestroy() {
        try {
            disconnect();
        } catch (AuthenticationException e) {
            Log.i(TAG, "AuthenticationException on disconnect() function :" + e);
        }
    }

    /**
     * Collects the context, key and listener, then build() gets the singleton, stores the values
     * and binds the service.
     */
    public static final class Builder {
        private Context context;
        private String appKey;
        private ConnectionCallback connectionListener;


        /**
         * @param ctx application context
         */
        public Builder setContext(Context ctx) {
            this.context = ctx;
            return this;
        }

        /**
         * @param appKey providing supplied application key
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * @param connectionListener connection listener
         */

        public Builder setConnectionListener(ConnectionCallback connectionListener) {
            this.connectionListener = connectionListener;
            return this;
        }

        private IotIgniteManager setLocalValuesAndConnectToIgnite(IotIgniteManager mIgnite) {
            setAppKey(appKey);
            Log.i(TAG, "Setting appkey..");
            // a changed or missing application key requires a new authentication
            if (TextUtils.isEmpty(getAppKey()) || (getAppKey() != null && !getAppKey().equals(appKey))) {
                setAuthenticated(false);
            }
            // With a null context the manager is null, so no listener is attached, and
            // connectToIgnite then throws IllegalArgumentException.
            if (connectionListener != null && mIgnite != null) {
                Log.i(TAG, "Setting listener..");
                mIgnite.setOnConnectionListener(connectionListener);
            }

            return connectToIgnite(mIgnite);
        }

        /**
         * The key is stored again and the service is bound before the null checks. A build with a
         * null listener therefore binds first and throws afterwards.
         */
        private IotIgniteManager connectToIgnite(IotIgniteManager ignite) {

            try {
                if (ignite != null) {
                    Log.i(TAG, "Connecting..");
                    IotIgniteManager.setAppKey(appKey);
                    connect();

                }
            } catch (AuthenticationException e) {
                Log.i(TAG, "AuthenticationException caught on connect() function : " + e);

            }

            if (context != null && appKey != null && connectionListener != null) {
                return ignite;
            } else {
                throw new IllegalArgumentException("Context," +
                        "AppKey and ConnectionCallback Listener cannot be NULL. \n Use IgniteSDKContext.Builder() to fill this fields.");
            }

        }

        /**
         * Call this after filling in the values. If the Application Context,
         * Application Key or ConnectionCallback Listener is null, an
         * IllegalArgumentException is thrown.
         */
        public IotIgniteManager build() {

            // A null context makes getIgniteSDKContext throw. That exception is logged here, and
            // the null result later ends in IllegalArgumentException.
            IotIgniteManager ignite = null;
            try {
                ignite = getIgniteSDKContext(context);
            } catch (IotIgniteManagerException e) {
                Log.i(TAG, "IotIgniteManagerException caught on getIgniteSDKContext() function : " + e);
            }

            ignite = setLocalValuesAndConnectToIgnite(ignite);

            return ignite;
        }

    }

    private static String getNodeIDForLogMessage(String nodeID, String message) {
        return "Node[" + nodeID + "] " + message;
    }

    private static void writeLogIfDebuggingMode(String logMessage) {
        if (DEBUG) {
            Log.i(TAG, logMessage);
        }
    }

    /**
     * Replace-or-append by Node's equals. A matching entry is removed and the new object is
     * appended at the end. For example, cache [A, B] merged with [A'] equal to A becomes [B, A'].
     */
    private static void updateLocalNodeList(List<Node> tempList) {

        synchronized (registeredNodeList) {


            for (Node n : tempList) {

                if (registeredNodeList.contains(n)) {

                    int i = registeredNodeList.indexOf(n);

                    if (i != -1) {
                        registeredNodeList.remove(i);
                        registeredNodeList.add(n);
                    }

                } else {

                    registeredNodeList.add(n);

                }
            }

            writeLogIfDebuggingMode("NodeList Size : " + registeredNodeList.size());

        }
    }




    /**
     * The text must parse to a JSON object. Missing "nodeId" or "name" leave null, and a missing
     * "connected" leaves false. Because createNode may return a cached node, the connected flag
     * from the agent updates that cached object.
     */
    private static Node agentNodeWrapper(String iotAgentNodeJSON) {

        JsonParser parser = new JsonParser();
        JsonObject object = (JsonObject) parser.parse(iotAgentNodeJSON);

        String nodeID = null;
        String nodeName = null;
        boolean connected = false;

        if (object != null) {


            if (object.has("nodeId")) {
                nodeID = object.get("nodeId").getAsString();
            }

            if (object.has("name")) {
                nodeName = object.get("name").getAsString();
            }

            if (object.has("connected")) {
                connected = object.get("connected").getAsBoolean();
            }

            Node mNode = NodeFactory.createNode(nodeID, nodeName, NodeType.GENERIC);
            mNode.setConnected(connected);

            return mNode;
        }

        return null;
    }

    /**
     * createNode returns the result through a shared static slot, and the method is synchronized
     * so concurrent calls don't overwrite each other's result.
     */
    public static class NodeFactory {

        private static Node mNode;
        private static NodeType mNodeType;

        /**
         * Creates a new instance of {@ NodeFactory}.
         */
        private NodeFactory() {
            // Do nothing
        }

        /**
         * Checks the registered cache by ID, then the created list. A new node is built only when
         * a manager exists and agentService reports ready. Otherwise it returns null.
         */
        public static synchronized Node createNode(String nodeID, String nodeName, NodeType nodeType) {
            mNode = null;
            mNodeType = nodeType;

            if (checkIsNodeExistInRegisteredNodes(nodeID)) {
                return getRegisteredNodeByID(nodeID);
            } else if (checkIsNodeExistInCreatedNodes(nodeID)) {
                return getCreatedNodeByID(nodeID);
            } else {
                if ((instance != null) && (agentService.isServiceReady())) {
                    createNodeAsSelectedNodeType(nodeID, nodeName, mNodeType, instance);

                } else {
                    Log.i(TAG, "Ignite is NOT connected. You CANNOT create node without connect to IoTIgnite");
                }
            }
            return mNode;
        }

        /**
         * Every type gets the same Node constructor. Only types other than ARDUINO_YUN and
         * RASPBERRY_PI_3 are added to the created list, so those two types are rebuilt on each
         * call with the same ID.
         */
        private static void createNodeAsSelectedNodeType(String nodeID, String nodeName,
                                                         NodeType type, IotIgniteManager instance) {

            if (NodeType.ARDUINO_YUN.equals(type)) {
                mNode = new Node(nodeName, nodeID, instance);
            } else if (NodeType.RASPBERRY_PI_3.equals(type)) {
                mNode = new Node(nodeName, nodeID, instance);

            } else {
                mNode = new Node(nodeName, nodeID, instance);
                createdNodeList.add(mNode);

            }

        }

    }

    /**
     * Unlike the created-list helpers, this assumes every registered node has a non-null ID.
     */
    private static Node getRegisteredNodeByID(String nodeID) {
        for (Node n : registeredNodeList) {
            if (n.getNodeID().equals(nodeID)) {
                return n;
            }
        }
        return null;
    }

    private static Node getCreatedNodeByID(String nodeID) {
        for (Node n : createdNodeList) {
            if ((n != null) && (!TextUtils.isEmpty(n.getNodeID())) && (n.getNodeID().equals(nodeID))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Skips nodes with empty IDs, so a call with "" never matches here.
     */
    private static boolean checkIsNodeExistInCreatedNodes(String nodeID) {
        for (Node n : createdNodeList) {
            if ((!TextUtils.isEmpty(n.getNodeID())) && (n.getNodeID().equals(nodeID))) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkIsNodeExistInRegisteredNodes(String nodeID) {
        for (Node n : registeredNodeList) {
            if (n.getNodeID().equals(nodeID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the created-list instance, found by equals, to the registered cache. If the node is
     * not in the created list, nothing changes.
     */
    private static void updateLocalNodeLists(Node mNode, boolean result) {
        if (result) {
            int index = createdNodeList.indexOf(mNode);

            if (index != -1) {
                registeredNodeList.add(createdNodeList.get(index));
                createdNodeList.remove(index);
            }

        }
    }



    /**
     * Replacing the value of an existing key while iterating is not a structural change, so the
     * iterator does not fail. Every listener is notified and its recorded state updated.
     */
    private void triggerUser(boolean online) {
        Iterator<Map.Entry<ConnectionCallback, Boolean>> iterator = connectionListenerList.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<ConnectionCallback, Boolean> entry = iterator.next();

            connectionListenerList.put(entry.getKey(), online);
            triggerUser(entry.getKey(), online);
        }
    }

    /**
     * Notifies only listeners whose recorded state differs. For example, a listener recorded false
     * gets onConnected and becomes true, and a second call with true skips it.
     */
    private void triggerOnlyUsers(boolean online) {
        Iterator<Map.Entry<ConnectionCallback, Boolean>> iterator = connectionListenerList.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<ConnectionCallback, Boolean> entry = iterator.next();
            if (entry.getValue() != online) {
                connectionListenerList.put(entry.getKey(), online);
                triggerUser(entry.getKey(), online);
            }
        }
    }

    /**
     * Runs the callback on the calling thread, which for authentication results is the thread that
     * delivers the IAuthCallback.
     */
    private void triggerUser(ConnectionCallback listener, boolean online) {
        if (online) {
            listener.onConnected();

        } else {
            listener.onDisconnected();
        }

    }


}
