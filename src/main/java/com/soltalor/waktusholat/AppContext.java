package com.soltalor.waktusholat;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context and instance are kept in static fields for the classes that have
 * no context of their own.
 */
public class AppContext extends Application {
    public static Context context;
    public static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }
}
