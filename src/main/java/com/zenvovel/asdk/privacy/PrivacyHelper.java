/*
 * Gets agreement page addresses from the server and uses them to ask for or show consent. check()
 * reads the stored agree flag. When the flag is set, it calls onAgree right away; otherwise it
 * fetches the "index" address and shows PrivacyDialog with it. showAgreement(type) fetches the
 * address under a caller-given key and opens AgreementActivity. Both paths go through
 * getAgreementUrl, which shows a loading dialog, posts a PrivacyRequest to /api/protocolV2 and
 * reads the field named by the callback's key, posting onCall to the main thread. With failTry
 * set, failures become a retry prompt instead of onFail.
 */
package com.zenvovel.asdk.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvovel.asdk.core.dialog.LoadingDialog;
import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.net.NetHelper;
import com.zenvovel.asdk.core.net.OkHttpUtil;
import com.zenvovel.asdk.core.net.RsaAuthHttpListener;
import com.zenvovel.asdk.core.sp.SpUtils;
import com.zenvovel.asdk.core.util.GsonHelper;
import com.zenvovel.asdk.core.util.HandlerHelper;

import org.json.JSONObject;

public class PrivacyHelper {

    /**
     * Used as the context for storage, dialogs and activity starts, so it must still be alive when
     * a request completes.
     */
    private final Activity activity;

    public PrivacyHelper(Activity activity) {
        this.activity = activity;
    }

    public void check(PrivacyCallback callback) {
        // SpUtils.get returns Object, so the result is cast. The default false applies when the
        // key was never written.
        boolean agree = (boolean) SpUtils.get(activity, "zenvovel_asdk_privacy_agree", false);
        if (agree) {
            // No request is made in this case, and onAgree runs on the caller's thread.
            callback.onAgree();
        } else {
            GetUrlCallback callBack = new GetUrlCallback() {
                @Override
                public void onCall(String url) {
                    PrivacyDialog dialog = new PrivacyDialog.Builder()
                            .activity(activity)
                            .url(url)
                            .callback(callback)
                            .build();
                    dialog.show();
                }

                // This never runs: check passes failTry true, and getAgreementUrl then routes
                // every failure to handleFail.
                @Override
                public void onFail(int code, String msg) {

                }

                @Override
                public String getKey() {
                    // Names the field of the response JSON that holds the consent page address.
                    return "index";
                }
            };
            // With failTry true, a failed or empty response shows a retry prompt, so consent
            // cannot be skipped by a network error.
            getAgreementUrl(callBack, true);
        }
    }

    public void showAgreement(String type) {
        GetUrlCallback callBack = new GetUrlCallback() {
            @Override
            public void onCall(String url) {
                // Only the url extra is set, so AgreementActivity keeps its layout's default
                // title.
                Intent intent = new Intent(activity, AgreementActivity.class);
                intent.putExtra(AgreementActivity.EXTRA_URL, url);
                activity.startActivity(intent);
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.printE("showAgreement fail,code=" + code + ",msg:" + msg);
            }

            @Override
            public String getKey() {
                // The caller's type is used directly as the response field name.
                return type;
            }
        };
        // With failTry false, failures reach onFail above, which only logs.
        getAgreementUrl(callBack, false);
    }

    private void getAgreementUrl(GetUrlCallback callback, boolean failTry) {
        // Each call, including each retry, creates its own loading dialog. Both listener branches
        // dismiss it before any callback runs.
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        OkHttpUtil.postJsonAsyncRsaAuth(NetHelper.getInstance().getFrameworkBaseUrl() + "/api/protocolV2",
                GsonHelper.getGson().toJson(new PrivacyRequest()),
                NetHelper.getInstance().getRsaAuthParam(),
                new RsaAuthHttpListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        loadingDialog.dismiss();
                        // optString returns "" for a missing key, so an absent field and an empty
                        // value both reach the else branch. For example, key "index" with no field
                        // gives the message "index-无效的url".
                        String indexUrl = jsonObject.optString(callback.getKey());
                        if (!TextUtils.isEmpty(indexUrl)) {
                            // onCall is posted to the main thread because it shows a dialog or
                            // starts an activity.
                            HandlerHelper.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCall(indexUrl);
                                }
                            });
                        } else {
                            LogUtils.printE("privacy fail,index is empty");
                            String msg = callback.getKey() + "-无效的url";
                            if (failTry) {
                                handleFail(callback, msg, true);
                            } else {
                                callback.onFail(-1, msg);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtils.printE("privacy fail:code=" + code + ",msg=" + msg);
                        loadingDialog.dismiss();
                        if (failTry) {
                            handleFail(callback, msg, true);
                        } else {
                            callback.onFail(code, msg);
                        }
                    }
                });
    }

    /**
     * The prompt is posted to the main thread and cannot be cancelled. Its only button, "重试",
     * reruns getAgreementUrl with the same callback and flag, so it keeps reappearing for as long
     * as the request keeps failing.
     */
    private void handleFail(GetUrlCallback callback, String msg, boolean failTry) {
        HandlerHelper.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setCancelable(false)
                        .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getAgreementUrl(callback, failTry);
                            }
                        }).show();
            }
        });
    }

}
