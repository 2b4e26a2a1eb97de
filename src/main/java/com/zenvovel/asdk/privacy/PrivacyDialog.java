/*
 * Asks for privacy consent in a dialog that cannot be cancelled and shows a policy page in a
 * WebView above agree and reject buttons. It is created through Builder with an activity, a page
 * address and an optional callback. Agreeing stores true under "zenvovel_asdk_privacy_agree" with
 * SpUtils, the flag PrivacyHelper.check reads to skip the dialog, and then calls onAgree.
 * Rejecting finishes the host activity and ends the process. Links in the page use the same
 * "privacyJsInterface" bridge as AgreementActivity and open that activity from the host.
 */
package com.zenvovel.asdk.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.sp.SpUtils;
import com.zenvovel.asdk.core.util.GsonHelper;
import com.zenvovel.asdk.core.util.ResUtils;
import com.zenvovel.asdk.core.util.ScreenUtils;

/**
 * 用户协议对话框（WebView的形式）
 */
public class PrivacyDialog extends AlertDialog {

    /**
     * Copied once from the Builder. The activity serves as the dialog context, as the source of
     * the display metrics, as the starter of AgreementActivity and as the screen that reject
     * finishes.
     */
    private final Activity activity;
    private final PrivacyCallback callback;
    private final String url;

    private PrivacyDialog(Builder b) {
        // The theme is looked up by resource name at runtime through ResUtils.
        super(b.activity, ResUtils.getIdentifier("zenvovel_asdk_dialog_style", "style"));
        activity = b.activity;
        callback = b.callback;
        url = b.url;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_dialog", "layout"));
        // Back presses and outside taps cannot close the dialog, so only the two buttons end it.
        setCancelable(false);
        // Clears the theme's window background so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button rejectBtn = findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_dialog_reject_btn", "id"));
        Button agreeBtn = findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_dialog_agree_btn", "id"));
        WebView webView = findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_dialog_wv", "id"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //（LOLLIPOP）（API21）之前的版本默认处于打开状态,而之后的版本则默认处于关闭状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // （JELLY_BEAN_MR1）版本以上才允许支持自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.getAllowFileAccess();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCacheEnabled(true);
        //隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        // The url is whatever Builder.url received. It stays null if that was never called.
        webView.loadUrl(url);

        // A dialog is not an activity, so the intent is built from and started by the host
        // activity.
        webView.addJavascriptInterface(new PrivacyJsInterface() {
            @JavascriptInterface
            @Override
            public void showAgreement(String param) {
                LogUtils.d("js:" + param);
                ShowAgreementParam p = GsonHelper.getGson().fromJson(param, ShowAgreementParam.class);
                if (p == null || !URLUtil.isNetworkUrl(p.getUrl())) {
                    return;
                }
                Intent intent = new Intent(activity, AgreementActivity.class);
                intent.putExtra(AgreementActivity.EXTRA_TITLE, p.getTitle());
                intent.putExtra(AgreementActivity.EXTRA_URL, p.getUrl());
                activity.startActivity(intent);
            }
        }, "privacyJsInterface");
        // Order matters: dismiss the dialog, finish the host, then kill the current process and
        // exit the VM. The app stops instead of carrying on without consent.
        rejectBtn.setOnClickListener(v -> {
            dismiss();
            activity.finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        });
        agreeBtn.setOnClickListener(v -> {
            // The flag is written before dismissal and before the callback, so it is recorded even
            // when no callback was set. The next PrivacyHelper.check then calls onAgree directly.
            SpUtils.put(activity, "zenvovel_asdk_privacy_agree", true);
            dismiss();
            if (callback != null) {
                callback.onAgree();
            }
        });
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate and sets the content. Sizing is applied afterwards
        // to the live window attributes.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (ScreenUtils.isPortrait(activity)) {
            // Portrait takes 80% of the width by 60% of the height. For example, 1080x2340 gives
            // 864x1404. In landscape both sides derive from the display height, so 2340x1080 gives
            // 864x972.
            lp.width = (int) (d.getWidth() * 0.8);
            lp.height = (int) (d.getHeight() * 0.6);
        } else {
            lp.width = (int) (d.getHeight() * 0.8);
            lp.height = (int) (d.getHeight() * 0.9);
        }
        dialogWindow.setAttributes(lp);
        // Clearing this flag lets the dialog window take the soft keyboard, so input fields in the
        // web page can bring it up.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Nothing is checked at build time. The activity must be set because it becomes the dialog's
     * context, while the callback may stay null.
     */
    public static final class Builder {
        private Activity activity;
        private PrivacyCallback callback;
        private String url;

        public Builder activity(Activity val) {
            activity = val;
            return this;
        }

        public Builder callback(PrivacyCallback val) {
            callback = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public PrivacyDialog build() {
            return new PrivacyDialog(this);
        }
    }

}
