package com.norlavik.service;

import android.os.Messenger;

import com.norlavik.service.managers.UploadController;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One client of the service (one Indoors instance), keyed by its messenger.
 */
public class ClientSession {

    /**
     * The client's own messenger: errors and building download progress go here.
     */
    final Messenger client;

    private final String userKey;

    final long buildingId;

    /**
     * The messengers of this client's location listeners.
     */
    public final Set<Messenger> listeners = new CopyOnWriteArraySet<Messenger>();

    /**
     * Set while measurement streaming is enabled for this client.
     */
    public volatile boolean active;

    public UploadController tracker;

    /**
     * True from registration until the building arrived or the download was cancelled.
     */
    boolean loadingBuilding;

    public ClientSession(Messenger client, String userKey, long buildingId) {
        this.client = client;
        this.userKey = userKey;
        this.buildingId = buildingId;
    }

    /**
     * The client's API key, sent with every backend request.
     */
    public String getUserKey() {
        return userKey;
    }
}
