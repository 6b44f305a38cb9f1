// Stand-in for Firebase's FirebaseApp: the default app of the running process, made from the
// running Application, as Firebase's start-up provider makes it on a device. Each Firebase
// stand-in keeps its state per FirebaseApp, so a new process (a new Application) starts afresh.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running Application for the default FirebaseApp", e);
        }
    }
}
