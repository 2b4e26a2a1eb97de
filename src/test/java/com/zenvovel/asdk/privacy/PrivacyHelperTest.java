/*
 * Robolectric tests drive PrivacyHelper against a FrameworkServer on the fixed port that the SDK
 * config points at. check ends in a PrivacyDialog whose WebView loads the index agreement; agree
 * runs the callback, while reject finishes the host and ends the process. A bad or failed protocol
 * reply instead shows a non-cancelable tip whose negative button retries. showAgreement and the
 * page's JavaScript bridge start AgreementActivity with a URL. A test keeps its server in the
 * server field so that tearDown stops it, and sets the field to null when it stops the server
 * itself.
 */
package com.zenvovel.asdk.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zenvovel.asdk.MainLooper;
import com.zenvovel.asdk.core.dialog.LoadingDialog;
import com.zenvovel.asdk.core.util.ResUtils;
import com.zenvovel.asdk.function.FunctionManager;
import com.zenvovel.asdk.stub.FrameworkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PrivacyHelperTest {

    private Activity activity;
    /**
     * Null when no server is running, so tearDown does not stop one twice.
     */
    private FrameworkServer server;

    @Before
    public void setUp() {
        FunctionManager.getInstance().onApplicationOnCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The server must be up before check, since the dialog only appears after the agreement URLs
     * have been fetched.
     */
    private PrivacyDialog showConsent(PrivacyCallback callback) throws IOException {
        server = FrameworkServer.start(FrameworkServer.DEFAULT_PORT);
        new PrivacyHelper(activity).check(callback);
        // The fetch completes off the main looper, so the test idles until the newest dialog is
        // the consent dialog rather than asserting right away.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        return (PrivacyDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_dialog_" + name, "id"));
    }

    @Test
    public void firstRunShowsConsentAndAgreeIsRememberedForTheNextCheck() throws IOException {
        AtomicInteger agreed = new AtomicInteger();
        PrivacyDialog dialog = showConsent(agreed::incrementAndGet);
        // An earlier dialog was shown and is already closed by the time the consent dialog
        // appears.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(server.agreementUrl("index"), shadowOf((WebView) view(dialog, "wv")).getLastLoadedUrl());

        view(dialog, "agree_btn").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, agreed.get());

        server.stop();
        server = null;
        // With the server gone and no idling, the count still reaches 2, so a remembered agreement
        // runs the callback synchronously without any request.
        new PrivacyHelper(activity).check(agreed::incrementAndGet);
        assertEquals(2, agreed.get());
    }

    @Test
    public void rejectClosesDialogFinishesHostAndEndsProcess() throws IOException {
        PrivacyDialog dialog = showConsent(() -> fail("agreed"));
        SecurityManager previous = System.getSecurityManager();
        // This manager permits every permission but turns System.exit into an exception that
        // carries the status, so the JVM survives and the test can read "exit 0".
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(dialog, "reject_btn").performClick();
            fail("System.exit not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // These run after the exception, so dismissing, finishing the host and killing the process
        // must all happen before System.exit in the reject handler.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static AlertDialog waitForTip(AlertDialog previous) {
        // Requiring a different dialog from previous makes each wait see the next tip, not the one
        // already on screen.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && "提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // Not cancelable, so the user can only leave the tip through its buttons.
        assertFalse(shadowOf(tip).isCancelable());
        return tip;
    }

    @Test
    public void replyWithoutIndexOrFailedRequestOffersRetry() throws IOException {
        // This server binds the same port that the SDK is configured for and answers a 2-byte "{}"
        // to every path, so the reply parses but has no index URL.
        HttpServer noIndex = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FrameworkServer.DEFAULT_PORT), 0);
        noIndex.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noIndex.start();
        new PrivacyHelper(activity).check(() -> fail("agreed"));
        AlertDialog tip = waitForTip(null);
        assertEquals("index-无效的url", shadowOf(tip).getMessage().toString());
        noIndex.stop(0);
        // The negative button retries. With no server on the port the retry fails, which shows a
        // second tip.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog failed = waitForTip(tip);
        server = FrameworkServer.start(FrameworkServer.DEFAULT_PORT);
        // Once the real server is up, the same retry button reaches the consent dialog.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
    }

    private void showAgreementAndWait(PrivacyHelper helper, String type) {
        helper.showAgreement(type);
        // showAgreement shows its loading dialog synchronously, so the newest dialog right after
        // the call is the one to wait on.
        Dialog loading = ShadowDialog.getLatestDialog();
        MainLooper.idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void showAgreementOpensTheUrlOfItsTypeAndOtherwiseOnlyLogs() throws IOException {
        server = FrameworkServer.start(FrameworkServer.DEFAULT_PORT);
        PrivacyHelper helper = new PrivacyHelper(activity);
        helper.showAgreement("user");
        // getNextStartedActivity consumes this start, which leaves the queue empty for the later
        // null check.
        MainLooper.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.agreementUrl("user"), intent.getStringExtra("url"));

        showAgreementAndWait(helper, "unknown");
        server.stop();
        server = null;
        showAgreementAndWait(helper, "user");
        // A failed fetch leaves the loading dialog as the newest dialog, so no error dialog is
        // shown. The null check covers both the unknown type and the failed request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentPageLinksOpenWebAgreementsFromTheHost() throws IOException {
        PrivacyDialog dialog = showConsent(() -> fail("agreed"));
        PrivacyJsInterface bridge = (PrivacyJsInterface) shadowOf((WebView) view(dialog, "wv")).getJavascriptInterface("privacyJsInterface");
        // A file URL is ignored. The second call, with the server's http URL, starts the activity
        // synchronously.
        bridge.showAgreement("{\"title\":\"隐私政策\",\"url\":\"file:///sdcard/privacy.html\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        bridge.showAgreement("{\"title\":\"隐私政策\",\"url\":\"" + server.agreementUrl("privacy") + "\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("隐私政策", intent.getStringExtra("title"));
        assertEquals(server.agreementUrl("privacy"), intent.getStringExtra("url"));
    }
}
