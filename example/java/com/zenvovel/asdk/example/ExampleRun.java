package com.zenvovel.asdk.example;

import android.app.Dialog;

import com.zenvovel.asdk.MainLooper;
import com.zenvovel.asdk.core.util.ResUtils;
import com.zenvovel.asdk.privacy.PrivacyDialog;
import com.zenvovel.asdk.stub.FrameworkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the game under Robolectric as a device would, with the framework-server stand-in, taps
 * agree as the user would, and prints the status map that the plugins' tokens make.
 * Start: mvn -B -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        FrameworkServer server = FrameworkServer.start(FrameworkServer.DEFAULT_PORT);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
            Dialog consent = ShadowDialog.getLatestDialog();
            consent.findViewById(ResUtils.getIdentifier("zenvovel_asdk_zenvovel_privacy_dialog_agree_btn", "id")).performClick();
            MainLooper.idleUntil(() -> activity.status != null);
            System.out.println("status: " + activity.status);
        } finally {
            server.stop();
        }
    }
}
