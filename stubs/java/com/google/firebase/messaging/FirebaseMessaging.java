/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (Firebase is not taken
 * from a registry here). Topic subscriptions are kept in the app's shared preferences; needs
 * FirebaseInitProvider in the manifest for the application context.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOPICS = "topics";

    private static FirebaseMessaging instance;

    private final SharedPreferences preferences;

    private FirebaseMessaging(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            Context context = FirebaseInitProvider.getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("Firebase is not initialized: FirebaseInitProvider is not in the manifest");
            }
            instance = new FirebaseMessaging(context);
        }
        return instance;
    }

    /**
     * The topic is only added to a set kept in this app's shared preferences and nothing is sent
     * to a server, unlike Firebase, which registers the subscription with its messaging backend.
     */
    public synchronized void subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(preferences.getStringSet(KEY_TOPICS, Collections.<String>emptySet()));
        topics.add(topic);
        preferences.edit().putStringSet(KEY_TOPICS, topics).apply();
    }

    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new HashSet<>(preferences.getStringSet(KEY_TOPICS, Collections.<String>emptySet())));
    }
}
