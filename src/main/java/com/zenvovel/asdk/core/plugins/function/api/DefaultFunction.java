package com.zenvovel.asdk.core.plugins.function.api;

import android.app.Activity;
import android.app.Application;

import com.zenvovel.asdk.core.plugins.function.listener.TokenCallback;

import org.json.JSONObject;

/**
 * Base of a function plugin. FunctionManager creates it by class name, then calls setParam,
 * onApplicationOnCreate, and after consent onCreate and addAntiWatcherItem.
 */
public abstract class DefaultFunction {

    /**
     * param is the plugin's "param" object from the config, or null when it has none.
     */
    public abstract void setParam(JSONObject param);

    public void onApplicationOnCreate(Application application) {
    }

    public void onCreate(Activity activity) {
    }

    public abstract void getToken(TokenCallback callback);

    /**
     * Registers this plugin's item with FunctionManager.
     */
    public abstract void addAntiWatcherItem();

    public abstract String versionName();
}
