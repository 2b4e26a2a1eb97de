package com.zenvovel.asdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zenvovel.asdk.function.FunctionManager;
import com.zenvovel.asdk.privacy.PrivacyHelper;

import java.util.Map;

/**
 * The game's launcher activity: privacy consent first, then the plugins, then a status check at
 * login.
 */
public class ExampleActivity extends Activity {

    /** The status check's answer once it has come. */
    Map<String, Map<String, Object>> status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PrivacyHelper(this).check(() -> {
            FunctionManager.getInstance().onCreate(this);
            FunctionManager.getInstance().checkStatus("player001", "login", result -> {
                Log.d("ExampleActivity", "status:" + result);
                status = result;
            });
        });
    }
}
