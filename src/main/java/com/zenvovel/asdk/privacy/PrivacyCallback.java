package com.zenvovel.asdk.privacy;

/**
 * Told once the user has agreed to the privacy policy, now or on an earlier run.
 */
public interface PrivacyCallback {

    void onAgree();
}
