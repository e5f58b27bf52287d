// Stand-in for Firebase Crashlytics (crash-report service): log lines go to android.util.Log, nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    /**
     * False by default here, whereas Crashlytics collects by default unless the app turns it off.
     */
    private boolean collectionEnabled;
    private String userId;

    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i("FirebaseCrashlytics", userId == null ? message : userId + ": " + message);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }
}
