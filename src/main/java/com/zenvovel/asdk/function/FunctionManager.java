/*
 * Loads the plugins listed in the config by reflection during Application.onCreate. After privacy
 * consent it calls each plugin's onCreate, and the plugin then registers an AntiWatcherItem here.
 * checkStatus asks every registered item for a token and collects each item's combine map in one
 * shared map. It posts that map to the main thread when the last answer arrives. The calls must
 * come in the order onApplicationOnCreate, onCreate, checkStatus.
 */
package com.zenvovel.asdk.function;

import android.app.Activity;
import android.app.Application;

import com.zenvovel.asdk.core.config.AppParamsHelper;
import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.plugins.function.api.DefaultFunction;
import com.zenvovel.asdk.core.plugins.function.entity.AntiWatcherItem;
import com.zenvovel.asdk.core.plugins.function.entity.CheckStatusInfo;
import com.zenvovel.asdk.core.plugins.function.listener.CheckStatusCallback;
import com.zenvovel.asdk.core.util.AppMsgHelper;
import com.zenvovel.asdk.core.util.HandlerHelper;
import com.zenvovel.asdk.core.util.ResUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the function plugins named in the config, drives their lifecycle, and hands their tokens
 * on through checkStatus.
 */
public class FunctionManager {

    private static final FunctionManager INSTANCE = new FunctionManager();

    private final List<DefaultFunction> functions = new ArrayList<>();
    /**
     * Copy-on-write, so checkStatus can copy the list while items are being added without a
     * ConcurrentModificationException.
     */
    private final List<AntiWatcherItem> items = new CopyOnWriteArrayList<>();

    public static FunctionManager getInstance() {
        return INSTANCE;
    }

    /**
     * From the game's Application.onCreate: context helpers first, then the configured plugins.
     */
    public void onApplicationOnCreate(Application application) {
        ResUtils.init(application);
        AppParamsHelper.getInstance().init(application);
        AppMsgHelper.getInstance().init(application);
        // Clearing first means a second call, such as each test's setUp makes, reloads the plugins
        // instead of adding them twice.
        functions.clear();
        items.clear();
        JSONArray configs = AppParamsHelper.getInstance().getFunctions();
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            // An entry that is not an object gives a null className. Class.forName then throws,
            // and the entry is logged and skipped like any other failing plugin.
            String className = config == null ? null : config.optString("className");
            try {
                // A plugin needs an accessible no-argument constructor and must extend
                // DefaultFunction; otherwise it throws here and is skipped.
                DefaultFunction function = (DefaultFunction) Class.forName(className).getDeclaredConstructor().newInstance();
                function.setParam(config.optJSONObject("param"));
                function.onApplicationOnCreate(application);
                // A plugin is added only after setParam and onApplicationOnCreate return, so one
                // that throws in either never gets onCreate.
                functions.add(function);
                LogUtils.d("load function:" + function.versionName());
            } catch (Exception e) {
                LogUtils.printE("load function fail:" + className, e);
            }
        }
    }

    /**
     * Only after the user has agreed to the privacy policy.
     */
    public void onCreate(Activity activity) {
        for (DefaultFunction function : functions) {
            function.onCreate(activity);
            function.addAntiWatcherItem();
        }
    }

    public void addAntiWatcherItem(AntiWatcherItem item) {
        items.add(item);
    }

    /**
     * Posts every item's combine map under its connectName to the main thread once all have
     * answered, failed answers included.
     */
    public void checkStatus(String account, String event, CheckStatusCallback callback) {
        // The snapshot fixes both the items asked and the count, so an item added during the check
        // is neither asked nor waited for.
        List<AntiWatcherItem> asked = new ArrayList<>(items);
        Map<String, Map<String, Object>> status = new HashMap<>();
        AtomicInteger waiting = new AtomicInteger(asked.size());
        if (asked.isEmpty()) {
            // With no items the loop never runs, so this is the only post and the callback gets an
            // empty map.
            HandlerHelper.getInstance().getMainHandler().post(() -> callback.onResult(status));
        }
        for (AntiWatcherItem item : asked) {
            item.getEvent().doEvent((code, msg, token) -> {
                LogUtils.d(item.getConnectName() + " token:code=" + code + ",msg=" + msg);
                Map<String, Object> combined = item.getEvent().combine(new CheckStatusInfo(token, account, event));
                // Answers may arrive on different threads, so writes to the HashMap are
                // synchronized on it.
                synchronized (status) {
                    status.put(item.getConnectName(), combined);
                }
                // Only the answer that brings the count to zero posts the map, so the callback
                // runs once after every item has answered. Failed answers count too, because
                // combine is called whatever the code.
                if (waiting.decrementAndGet() == 0) {
                    HandlerHelper.getInstance().getMainHandler().post(() -> callback.onResult(status));
                }
            });
        }
    }
}
