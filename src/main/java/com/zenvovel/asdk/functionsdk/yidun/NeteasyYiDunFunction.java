/*
 * Connects the security library whose entry point is WatchMan to the function framework. setParam
 * reads the channel, the product number and two collection flags. onCreate configures and starts
 * WatchMan, and its init callback clears the initializing flag and releases a semaphore. getToken
 * fetches a token at once, or, while initialization is still pending, first waits on that
 * semaphore on a new thread for up to 5 seconds. addAntiWatcherItem registers the item as yidun;
 * its combine step adds the account, the package name and the event to the token.
 */
package com.zenvovel.asdk.functionsdk.yidun;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvovel.asdk.core.config.AppParamsHelper;
import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.plugins.function.api.DefaultFunction;
import com.zenvovel.asdk.core.plugins.function.entity.AntiWatcherItem;
import com.zenvovel.asdk.core.plugins.function.entity.CheckStatusInfo;
import com.zenvovel.asdk.core.plugins.function.listener.TokenCallback;
import com.zenvovel.asdk.core.util.AppMsgHelper;
import com.zenvovel.asdk.function.FunctionManager;
import com.netease.mobsec.GetTokenCallback;
import com.netease.mobsec.InitCallback;
import com.netease.mobsec.WatchMan;
import com.netease.mobsec.WatchManConf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NeteasyYiDunFunction extends DefaultFunction {

    private String channel;

    private String productNumber;

    private boolean isCollectApk;

    private boolean isCollectSensor;

    /**
     * initializing starts true and is cleared by the init callback or by a waiting thread after
     * its wait; volatile makes the change visible across threads. The semaphore starts with no
     * permits, so a waiter blocks until init releases one or the wait times out.
     */
    private volatile boolean initializing = true;
    private final Semaphore semaphore = new Semaphore(0);

    @Override
    public void setParam(JSONObject param) {

        if (param == null) {
            LogUtils.e("setParam,param is null return");
            return;
        }

        channel = param.optString("channel");
        // An empty channel, or the string "null" that optString gives for a JSON null, falls back
        // to the sub-pack ID.
        if (TextUtils.isEmpty(channel) || channel.equals("null")) {
            channel = AppParamsHelper.getInstance().getSubPackId();
        }

        productNumber = param.optString("productNumber");
        // Only the exact string "true" turns a flag on. A missing key falls back to "false", and
        // values such as "TRUE" or "1" also leave it off.
        isCollectApk = "true".equals(param.optString("isCollectApk", "false"));
        isCollectSensor = "true".equals(param.optString("isCollectSensor", "false"));

    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        WatchManConf conf = new WatchManConf();
        conf.setChannel(channel);
        conf.setCollectApk(isCollectApk);
        conf.setCollectSensor(isCollectSensor);
        // The channel is passed a second time as extra data under the key channel, besides
        // setChannel.
        conf.setExtraData("channel", channel);
        WatchMan.init(activity, productNumber, conf, new InitCallback() {
            @Override
            public void onResult(int code, String msg) {
                LogUtils.d("init result:code=" + code + ",msg=" + msg);
                // 初始化结束，唤醒等待获取token的线程
                initializing = false;
                // Each init result releases one permit, enough to wake one waiting thread.
                semaphore.release(1);
            }
        });


    }

    @Override
    public String versionName() {
        return "NeteasyYiDunFunction_4.4.6.8_R2";
    }

    @Override
    public void addAntiWatcherItem() {
        AntiWatcherItem item = new AntiWatcherItem.Builder()
                .event(new AntiWatcherItem.AntiWatcherEvent() {
                    @Override
                    public void doEvent(TokenCallback callback) {
                        getToken(callback);
                    }

                    @Override
                    public Map<String, Object> combine(CheckStatusInfo info) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("token", info.getToken());
                        map.put("account", info.getAccount());
                        // activityId carries the app's package name, and target carries the event
                        // from CheckStatusInfo.
                        map.put("activityId", AppMsgHelper.getInstance().getPackageName());
                        map.put("target", info.getEvent());
                        return map;
                    }
                })
                .connectName("yidun")
                .build();
        FunctionManager.getInstance().addAntiWatcherItem(item);
    }

    @Override
    public void getToken(TokenCallback callback) {
        LogUtils.d("getToken");
        // The flag is checked here to avoid starting a thread once init is done, and again inside
        // the thread in case init finished in between.
        if (initializing) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (initializing) {
                        try {
                            // tryAcquire waits at most 5000 ms and its boolean result is ignored.
                            // After a timeout or an interruption the thread still clears the flag
                            // and goes on to request the token, so later calls no longer wait.
                            semaphore.tryAcquire(1, 5000, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        initializing = false;
                    }
                    handleGetToken(callback);
                }
            }).start();

        } else {
            handleGetToken(callback);
        }
    }

    private void handleGetToken(final TokenCallback callback) {
        LogUtils.d("handleGetToken");
        // Senior collection is switched on for the token request and then set back to the
        // configured isCollectSensor value. That reset runs as soon as getTokenAsync returns, not
        // when its callback fires.
        WatchMan.setSeniorCollectStatus(true);
        WatchMan.getTokenAsync(5000, new GetTokenCallback() {
            @Override
            public void onResult(int code, String msg, String token) {
                LogUtils.d("handlerGetToken,getTokenAsync,onResult,code=" + code + ",msg=" + msg);
                // Only code 200 counts as success; any other code replaces the token with the
                // marker tokenfailure. The raw code and message are forwarded to the callback in
                // both cases.
                if (code != 200) {
                    // 获取token失败,透传tokenfailure
                    token = "tokenfailure";
                }
                LogUtils.d("handlerGetToken,getTokenAsync,onResult,new token=" + token);
                callback.onResult(code, msg, token);
            }


        });
        WatchMan.setSeniorCollectStatus(isCollectSensor);
    }
}
