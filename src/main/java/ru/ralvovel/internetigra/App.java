package ru.ralvovel.internetigra;

import android.app.Application;

/**
 * The application. The singletons (WorkDB, TestManager, ...) reach the context through getInstance,
 * which is set when the process starts.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
