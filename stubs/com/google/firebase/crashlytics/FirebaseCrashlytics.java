// Stand-in for Firebase Crashlytics: no crash report or key is ever sent or kept.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * A key the real SDK attaches to the next crash report; with no report ever sent it is dropped.
     */
    public void setCustomKey(String key, String value) {
    }
}
