/*
 * Loads a JSON asset into one shared JSONObject at init. Every getter reads that object through
 * JSONObject's opt methods, so before init, or after a failed read, getString gives an empty
 * string and getFunctions an empty array instead of throwing.
 */
package com.zenvovel.asdk.core.config;

import android.content.Context;

import com.zenvovel.asdk.core.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK settings, read from the asset zenvovel_asdk_config.json.
 */
public class AppParamsHelper {

    private static final String CONFIG_FILE = "zenvovel_asdk_config.json";
    private static final AppParamsHelper INSTANCE = new AppParamsHelper();

    private JSONObject config = new JSONObject();

    public static AppParamsHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Reads until read returns -1, so an asset of any length is taken whole, and the stream
        // closes on every path.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            LogUtils.printE("read " + CONFIG_FILE + " fail", e);
        }
    }

    public String getString(String key) {
        return config.optString(key);
    }

    public String getSubPackId() {
        return getString("subPackId");
    }

    /**
     * Plugins to load: [{"className":"…","param":{…}}].
     */
    public JSONArray getFunctions() {
        JSONArray functions = config.optJSONArray("functions");
        // A missing key or a value that is not an array gives a new empty array, so
        // FunctionManager's loading loop runs zero times.
        return functions == null ? new JSONArray() : functions;
    }
}
