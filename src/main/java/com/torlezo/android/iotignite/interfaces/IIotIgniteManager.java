package com.torlezo.android.iotignite.interfaces;

import android.support.annotation.NonNull;

import com.torlezo.android.iotignite.exceptions.AuthenticationException;
import com.torlezo.android.iotignite.nodes.Node;

import java.util.List;

/**
 * Node lookups. Every query may throw AuthenticationException.
 */
public interface IIotIgniteManager {

    Node getNodeByID(String nodeID) throws AuthenticationException;

    /**
     * search for a Node by its name.
     *
     * @param name @NonNull which is represented as a node's name
     */
    List<Node> getNodeByName(@NonNull String name) throws
            AuthenticationException;

    /**
     * Lookup by ID returns one node, while lookup by name or listing returns a list.
     */
    List<Node> getAllNodes() throws AuthenticationException;

}
