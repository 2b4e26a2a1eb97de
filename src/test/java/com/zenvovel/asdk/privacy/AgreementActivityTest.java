/*
 * Starts AgreementActivity with title and url extras, then checks the page title and the URL given
 * to the WebView. It calls the page bridge twice: a javascript: URL starts nothing, while an https
 * URL opens another AgreementActivity with the same title and URL. Tapping the back icon finishes
 * the activity.
 */
package com.zenvovel.asdk.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvovel.asdk.core.util.ResUtils;
import com.zenvovel.asdk.function.FunctionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /**
     * View ids are looked up by name through ResUtils, which needs the onApplicationOnCreate call
     * below before the activity starts.
     */
    private static <T extends View> T view(AgreementActivity activity, String name) {
        return activity.findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_agreement_activity_" + name, "id"));
    }

    @Test
    public void showsTitleAndPageOpensNestedWebLinksAndBackFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        FunctionManager.getInstance().onApplicationOnCreate(app);
        Intent start = new Intent(app, AgreementActivity.class)
                .putExtra("title", "用户协议")
                .putExtra("url", "http://127.0.0.1:18923/agreement/user");
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class, start).setup().get();
        assertEquals("用户协议", ((TextView) view(activity, "top_title_tv")).getText().toString());
        WebView webView = view(activity, "wv");
        // Robolectric's WebView shadow records the loaded URL without fetching it, so no server is
        // needed at that address.
        assertEquals("http://127.0.0.1:18923/agreement/user", shadowOf(webView).getLastLoadedUrl());

        // The bridge object is fetched under the name pages use and called directly, as a page's
        // script would call it.
        PrivacyJsInterface bridge = (PrivacyJsInterface) shadowOf(webView).getJavascriptInterface("privacyJsInterface");
        bridge.showAgreement("{\"title\":\"隐私政策\",\"url\":\"javascript:alert(1)\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.showAgreement("{\"title\":\"隐私政策\",\"url\":\"https://127.0.0.1/agreement/privacy\"}");
        Intent nested = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), nested.getComponent().getClassName());
        assertEquals("隐私政策", nested.getStringExtra("title"));
        assertEquals("https://127.0.0.1/agreement/privacy", nested.getStringExtra("url"));

        view(activity, "top_back_iv").performClick();
        assertTrue(activity.isFinishing());
    }
}
