package com.zenvovel.asdk.example;

import android.app.Application;

import com.zenvovel.asdk.function.FunctionManager;

/**
 * The game's Application: the SDK starts here, before any activity.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FunctionManager.getInstance().onApplicationOnCreate(this);
    }
}
