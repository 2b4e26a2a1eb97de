/*
 * Shows a full-screen page that loads the web address passed in the launching intent, with an
 * optional title in its own top bar. Page script can call the bridge named "privacyJsInterface"
 * with a JSON string. When that string holds an http or https address, a new instance of this same
 * activity opens it. Documents can therefore open one inside another, and each back arrow closes
 * only its own screen.
 */
package com.zenvovel.asdk.privacy;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovel.asdk.core.log.LogUtils;
import com.zenvovel.asdk.core.util.GsonHelper;
import com.zenvovel.asdk.core.util.ResUtils;

/**
 * <p>用户协议Activity</p>
 */
public class AgreementActivity extends Activity {

    /**
     * Extra keys read in onCreate, and put by PrivacyHelper and both JS bridges.
     */
    public static final String EXTRA_TITLE = "title";
    /**
     * Both extras are plain strings. A missing title leaves the layout's default title text.
     */
    public static final String EXTRA_URL = "url";

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated into a window that already draws
        // behind the status bar and has no action bar.
        initWindow();
        setContentView(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_agreement_activity", "layout"));
        ImageView backIv = findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_agreement_activity_top_back_iv", "id"));
        TextView titleTv = findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_agreement_activity_top_title_tv", "id"));
        WebView webView = findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_agreement_activity_wv", "id"));

        // Both values stay null when the intent carries no extras. An empty title keeps the
        // layout's text, and a null url is passed to loadUrl as it is.
        String title = null;
        String url = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(EXTRA_TITLE);
            url = bundle.getString(EXTRA_URL);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing pops only this instance, which returns to whatever started it. That
                // may be an earlier AgreementActivity.
                finish();
            }
        });

        // All settings are applied before loadUrl, so the first load already has JavaScript
        // enabled, which the bridge below depends on.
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
        webView.loadUrl(url);

        // WebView invokes @JavascriptInterface methods on its own background thread. This method
        // only parses input and starts an activity, and it touches no views.
        webView.addJavascriptInterface(new PrivacyJsInterface() {
            @JavascriptInterface
            @Override
            public void showAgreement(String param) {
                LogUtils.d("js:" + param);
                // Gson returns null for a null or empty string, which the next check turns into a
                // silent return.
                ShowAgreementParam p = GsonHelper.getGson().fromJson(param, ShowAgreementParam.class);
                if (p == null || !URLUtil.isNetworkUrl(p.getUrl())) {
                    return;
                }
                // Stacks a fresh copy of this activity on top of the current one rather than
                // reloading this WebView.
                Intent intent = new Intent(AgreementActivity.this, AgreementActivity.class);
                intent.putExtra(EXTRA_TITLE, p.getTitle());
                intent.putExtra(EXTRA_URL, p.getUrl());
                startActivity(intent);
            }
        }, "privacyJsInterface");
    }

    /**
     * The layout flags let content extend under the status bar. On API 21 and above the bar is
     * also made transparent, while older versions keep only the layout flags. The action bar is
     * hidden because the layout supplies its own back arrow and title.
     */
    private void initWindow() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
