/*
 * Runs the whole manager path with the plugins configured for tests: loading, the post-consent
 * onCreate, then checkStatus. It checks the thread the result arrives on, the set of reported
 * names and each map's exact entries.
 */
package com.zenvovel.asdk.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zenvovel.asdk.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FunctionManagerTest {

    @Test
    public void configuredPluginsStartAndEveryTokenIsHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        FunctionManager.getInstance().onApplicationOnCreate(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionManager.getInstance().onCreate(activity);

        AtomicReference<Map<String, Map<String, Object>>> status = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        FunctionManager.getInstance().checkStatus("player1", "login", result -> {
            thread.set(Thread.currentThread());
            status.set(result);
        });
        // Runs the main looper until the posted result is delivered, since the tokens may come
        // from other threads.
        MainLooper.idleUntil(() -> status.get() != null);
        // Under Robolectric the test thread is the main looper's thread, so this shows the result
        // came through the main handler.
        assertSame(Thread.currentThread(), thread.get());

        Map<String, Map<String, Object>> result = status.get();
        assertEquals(Set.of("shumeng", "rce", "yidun"), result.keySet());
        for (Map<String, Object> combined : result.values()) {
            assertTrue(combined.toString(), String.valueOf(combined.get("token")).matches("[0-9a-f]{64}"));
        }
        // Each token is compared with itself because the regex above already checked its form;
        // only the other entries are pinned exactly. yidun's map carries the account and event
        // given to checkStatus, with the package name as activityId.
        assertEquals(Map.of("token", result.get("shumeng").get("token"), "os", "android"), result.get("shumeng"));
        assertEquals(Map.of("token", result.get("rce").get("token"), "os", "android"), result.get("rce"));
        assertEquals(Map.of("token", result.get("yidun").get("token"), "account", "player1",
                "activityId", app.getPackageName(), "target", "login"), result.get("yidun"));
    }
}
