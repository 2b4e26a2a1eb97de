/*
 * Wraps the device-identifier library whose entry point is Main as a pluggable function. setParam
 * stores apiKey, channel and optMsg. onCreate initializes the library with the activity and
 * apiKey. getToken asks the library for a query ID and passes it to the TokenCallback.
 * addAntiWatcherItem registers an item named shumeng with FunctionManager; its event fetches that
 * ID and its combine step builds the report map. The activity is held only weakly, so getToken
 * called before onCreate, or after the activity is gone, reports failure.
 */
package com.zenvovel.asdk.functionsdk.digitalunion;

import android.app.Activity;
import android.text.TextUtils;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.zenvovel.asdk.core.config.AppParamsHelper;
import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.plugins.function.api.DefaultFunction;
import com.zenvovel.asdk.core.plugins.function.entity.AntiWatcherItem;
import com.zenvovel.asdk.core.plugins.function.entity.CheckStatusInfo;
import com.zenvovel.asdk.core.plugins.function.listener.TokenCallback;
import com.zenvovel.asdk.function.FunctionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DigitalUnionFunction extends DefaultFunction {

    // 数盟所需要的参数
    private String apiKey;
    private String channel;
    private String optMsg;

    // activity
    private WeakReference<Activity> activityWeakReference;

    @Override
    public void setParam(JSONObject param) {
        // {"apiKey":"xxxxxxxxxxxxxx", "channel":"xxxxxxxxx", "optMsg":""}
        apiKey = param.optString("apiKey");
        channel = param.optString("channel");
        optMsg = param.optString("optMsg");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        // A literal "null" string is treated like an empty one, which is what optString yields for
        // a JSON null, and the sub-pack ID becomes the channel instead; getToken later passes this
        // channel on to the library.
        if (TextUtils.isEmpty(channel) || "null".equals(channel)) {
            channel = AppParamsHelper.getInstance().getSubPackId();
            LogUtils.d("channel is empty or null,set subPackId:" + channel);
        }

        //以弱引用保持activity
        activityWeakReference = new WeakReference<>(activity);

        Main.init(activity, apiKey);

        LogUtils.d("Main.init");
    }

    @Override
    public void getToken(TokenCallback callback) {

        try {
            LogUtils.d("getToken");

            // Before onCreate the reference field is still null, so this line throws and the catch
            // below turns that into the same code-1 failure.
            Activity activity =  activityWeakReference.get();

            if(activity == null){
                callback.onResult(1, "activity is null", null);
                return;
            }

            // 请求结果通过传入的Listener回传
            Main.getQueryID(activity, channel, optMsg, 1, new Listener() {
                @Override
                public void handler(String qid) {
                    callback.onResult(0, "", qid);
                }
            });

        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            callback.onResult(1, "activity is null", null);
        }

    }

    @Override
    public void addAntiWatcherItem() {
        AntiWatcherItem item = new AntiWatcherItem.Builder()
                .connectName("shumeng")
                .event(new AntiWatcherItem.AntiWatcherEvent() {

                    @Override
                    public void doEvent(TokenCallback callback) {

                        getToken(callback);
                    }

                    @Override
                    public Map<String, Object> combine(CheckStatusInfo info) {

                        // The report map holds the token taken from CheckStatusInfo plus a fixed
                        // os value.
                        Map<String, Object> map = new HashMap<>();
                        map.put("token", info.getToken());
                        map.put("os", "android");

                        return map;
                    }
                }).build();
        FunctionManager.getInstance().addAntiWatcherItem(item);

    }

    @Override
    public String versionName() {
        return "DigitalUnionFunction_7.5.1_R2";
    }

}
