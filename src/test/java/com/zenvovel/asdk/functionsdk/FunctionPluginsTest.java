/*
 * Tests each plugin on its own, outside FunctionManager. setUp loads the config and helpers, and
 * started runs a plugin's lifecycle in FunctionManager's order and fetches one token. The tests
 * compare codes, messages and tokens across different param objects to show how each plugin reads
 * its settings.
 */
package com.zenvovel.asdk.functionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.tencent.turingfd.sdk.base.TuringRiskService;
import com.zenvovel.asdk.MainLooper;
import com.zenvovel.asdk.core.config.AppParamsHelper;
import com.zenvovel.asdk.core.plugins.function.api.DefaultFunction;
import com.zenvovel.asdk.function.FunctionManager;
import com.zenvovel.asdk.functionsdk.digitalunion.DigitalUnionFunction;
import com.zenvovel.asdk.functionsdk.turing.TuringFunction;
import com.zenvovel.asdk.functionsdk.yidun.NeteasyYiDunFunction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules of the three plugins, each driven through its own lifecycle calls.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionPluginsTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        // Called here to prepare the config and helpers that the plugins read; the plugin
        // instances it loads are not used by these tests.
        app = RuntimeEnvironment.getApplication();
        FunctionManager.getInstance().onApplicationOnCreate(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** code, msg, token and the thread that answered. */
    private static Object[] token(DefaultFunction function) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The answering thread is kept so a test can check where the answer was delivered.
        function.getToken((code, msg, token) -> answer.set(new Object[]{code, msg, token, Thread.currentThread()}));
        // Idling the main looper delivers answers posted there, and the polling loop also picks up
        // answers coming from other threads.
        MainLooper.idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    private Object[] started(DefaultFunction function, String param) throws Exception {
        // A null param is passed on as null, the case setParam allows for a plugin with no param
        // object.
        function.setParam(param == null ? null : new JSONObject(param));
        function.onApplicationOnCreate(app);
        function.onCreate(activity);
        return token(function);
    }

    @Test
    public void shumengChannelFallsBackToSubPackIdAndClearedActivityGivesCode1() throws Exception {
        String subPack = AppParamsHelper.getInstance().getSubPackId();
        Object[] own = started(new DigitalUnionFunction(), "{\"apiKey\":\"k\",\"channel\":\"" + subPack + "\"}");
        assertEquals(0, own[0]);
        // Leaving out the channel gives the same token as setting it to subPackId, so a missing
        // channel falls back to the config's subPackId. The string null counts as missing too,
        // while c9 changes the token.
        assertEquals(own[2], started(new DigitalUnionFunction(), "{\"apiKey\":\"k\"}")[2]);
        assertEquals(own[2], started(new DigitalUnionFunction(), "{\"apiKey\":\"k\",\"channel\":\"null\"}")[2]);
        assertNotEquals(own[2], started(new DigitalUnionFunction(), "{\"apiKey\":\"k\",\"channel\":\"c9\"}")[2]);

        DigitalUnionFunction cleared = new DigitalUnionFunction();
        started(cleared, "{\"apiKey\":\"k\"}");
        // The private weak reference is cleared by reflection, as though the activity had been
        // collected; getToken then answers code 1 with no token.
        Field ref = DigitalUnionFunction.class.getDeclaredField("activityWeakReference");
        ref.setAccessible(true);
        ((WeakReference<?>) ref.get(cleared)).clear();
        Object[] answer = token(cleared);
        assertEquals(1, answer[0]);
        assertEquals("activity is null", answer[1]);
        assertNull(answer[2]);
    }

    @Test
    public void turingFailsBeforeInitAndAnswersOnTheMainThread() throws Exception {
        TuringFunction turing = new TuringFunction();
        turing.setParam(new JSONObject("{\"channel\":\"7\"}"));
        turing.onApplicationOnCreate(app);
        // Before onCreate the plugin fails with Turing's not-initialized code, which also ends the
        // message, and gives no token.
        Object[] failed = token(turing);
        assertEquals((int) TuringRiskService.ERROR_NOT_INITIALIZED, failed[0]);
        assertEquals("turing 获取token失败：" + TuringRiskService.ERROR_NOT_INITIALIZED, failed[1]);
        assertNull(failed[2]);

        turing.onCreate(activity);
        // After onCreate the same instance succeeds, and its answer comes on the test thread,
        // which is the main looper's thread.
        Object[] ok = token(turing);
        assertEquals(0, ok[0]);
        assertSame(Thread.currentThread(), ok[3]);
    }

    private String yidunToken(String param) throws Exception {
        Object[] answer = started(new NeteasyYiDunFunction(), param);
        // YiDun reports success as 200, unlike the 0 the other plugins use.
        assertEquals(200, answer[0]);
        return (String) answer[2];
    }

    @Test
    public void yidunWaitsForInitTakesOnlyTrueFlagsAndPassesFailureOn() throws Exception {
        // With no param the failure code is passed on, and the token is the literal text
        // tokenfailure rather than null.
        Object[] failed = started(new NeteasyYiDunFunction(), null);
        assertNotEquals(200, failed[0]);
        assertEquals("tokenfailure", failed[2]);

        String subPack = AppParamsHelper.getInstance().getSubPackId();
        String own = yidunToken("{\"productNumber\":\"p\",\"channel\":\"" + subPack + "\"}");
        assertEquals(own, yidunToken("{\"productNumber\":\"p\",\"channel\":\"null\"}"));
        // Upper-case TRUE leaves the token the same as with no flag, while lower-case true changes
        // it, so TRUE is not taken as true.
        assertEquals(own, yidunToken("{\"productNumber\":\"p\",\"channel\":\"" + subPack + "\",\"isCollectApk\":\"TRUE\"}"));
        assertNotEquals(own, yidunToken("{\"productNumber\":\"p\",\"channel\":\"" + subPack + "\",\"isCollectApk\":\"true\"}"));
    }
}
