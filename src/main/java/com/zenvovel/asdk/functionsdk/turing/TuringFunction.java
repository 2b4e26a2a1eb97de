/*
 * Plugs the risk-detection library built around TuringSDK and TuringRiskService into the function
 * framework. setParam reads a numeric channel and a host URL, and onApplicationOnCreate keeps the
 * Application as context. onCreate builds the SDK configuration from these, adds providers for
 * device identifiers and installed package names, and initializes it. getToken runs a
 * risk-detection request on a new thread and posts the response to the main thread, where the
 * TokenCallback receives the device token or the error code. addAntiWatcherItem registers this
 * under the name rce; because onCreate and getToken use context, onApplicationOnCreate must run
 * first.
 */
package com.zenvovel.asdk.functionsdk.turing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.plugins.function.api.DefaultFunction;
import com.zenvovel.asdk.core.plugins.function.entity.AntiWatcherItem;
import com.zenvovel.asdk.core.plugins.function.entity.CheckStatusInfo;
import com.zenvovel.asdk.core.plugins.function.listener.TokenCallback;
import com.zenvovel.asdk.core.util.AppMsgHelper;
import com.zenvovel.asdk.core.util.HandlerHelper;
import com.zenvovel.asdk.core.util.NumberUtil;
import com.zenvovel.asdk.function.FunctionManager;
import com.tencent.turingfd.sdk.base.ITuringDeviceInfoProvider;
import com.tencent.turingfd.sdk.base.ITuringPkgProvider;
import com.tencent.turingfd.sdk.base.ITuringPrivacyPolicy;
import com.tencent.turingfd.sdk.base.RiskDetectResp;
import com.tencent.turingfd.sdk.base.TuringRiskService;
import com.tencent.turingfd.sdk.base.TuringSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TuringFunction extends DefaultFunction {

    private int channel;
    private String hostUrl;

    private Context context;

    @Override
    public void setParam(JSONObject param) {
       // The channel arrives as a string and is converted by NumberUtil.parseInteger before it
       // reaches the builder as an int.
       channel = NumberUtil.parseInteger(param.optString("channel"));
        hostUrl = param.optString("hostUrl");
    }

    @Override
    public void onApplicationOnCreate(Application application) {
        // The Application rather than an activity is kept as context; onCreate, getPkgs and the
        // risk request all read this field.
        context = application;

    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);


        // The privacy callback only logs and returns true, so the SDK is told the user has agreed
        // each time it asks.
        TuringSDK.Builder builder = TuringSDK.createConf(context, new ITuringPrivacyPolicy() {
            @Override
            public boolean userAgreement() {
                LogUtils.d("userAgreement");
                return true;
            }
        });
       // init returns an int status, and only 0 counts as success. A failure is merely logged, so
       // getToken can still be called later and will pass on whatever error code the SDK then
       // reports.
       int code =  builder.channel(channel)
                .hostUrl(hostUrl)
                .turingDeviceInfoProvider(new ITuringDeviceInfoProvider() {
                    // Each identifier method logs, then returns the value from AppMsgHelper or
                    // Build.MODEL when the SDK asks for it.
                    @Override
                    public String getImei() {
                        LogUtils.d("获取Imei");
                        return AppMsgHelper.getInstance().getImei();
                    }

                    @Override
                    public String getImsi() {
                        LogUtils.d("获取imsi");
                        return AppMsgHelper.getInstance().getImsi();
                    }

                    @Override
                    public String getAndroidId() {
                        LogUtils.d("获取AndroidId");
                        return AppMsgHelper.getInstance().getAndroidId();
                    }

                    @Override
                    public String getModel() {
                        LogUtils.d("获取Model");
                        return Build.MODEL;
                    }
                }).turingPkgProvider(new ITuringPkgProvider() {
                    @Override
                    public List<String> getPkgs() {
                        // The list is created before the query, so a failing query still returns a
                        // list holding any names added before the exception.
                        List<String> result = new ArrayList<String>();
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            // Flag 0 requests plain PackageInfo entries; only packageName is
                            // copied from each one.
                            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

                            for (PackageInfo info : packageInfos) {
                                result.add(info.packageName);
                            }
                        } catch (Exception e) {
                            LogUtils.printE("获取包名列表失败：", e);
                        }

                        LogUtils.d("getPkgs:" + result);
                        return result;
                    }
                }).build().init();

        if (code == 0) {
            LogUtils.d("turing init success");
        } else {
            LogUtils.printE("turing init fail:" + code);
        }

    }

    @Override
    public void getToken(final TokenCallback callback) {

        // reqRiskDetectV2 returns its response directly rather than through a callback, so it is
        // run on a fresh thread; each getToken call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RiskDetectResp resp = TuringRiskService.reqRiskDetectV2(context);
                handleRiskDetectResp(resp, callback);
            }
        }).start();

    }

    private void handleRiskDetectResp(final RiskDetectResp resp, final TokenCallback callback) {
        // Posting to the main handler makes the TokenCallback run on the main thread, whichever
        // worker thread produced the response.
        HandlerHelper.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("code:" + resp.getErrorCode() + ",token:" + resp.getDeviceToken());
                long code = resp.getErrorCode();


                // Error code 0 gives onResult(0, "", deviceToken). A nonzero code such as -3 gives
                // onResult(-3, a message containing -3, null). The long code is cast to int, which
                // keeps only its low 32 bits.
                if (code == 0) {
                    callback.onResult(0, "", resp.getDeviceToken());
                } else {
                    callback.onResult((int) code, "turing 获取token失败：" + code, null);
                }
            }
        });
    }

    @Override
    public void addAntiWatcherItem() {
        AntiWatcherItem item = new AntiWatcherItem.Builder()
                .connectName("rce")
                .event(new AntiWatcherItem.AntiWatcherEvent() {

                    @Override
                    public void doEvent(TokenCallback callback) {
                        getToken(callback);
                    }

                    @Override
                    public Map<String, Object> combine(CheckStatusInfo info) {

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
        return "TuringFunction_3.0_R2";
    }

}
