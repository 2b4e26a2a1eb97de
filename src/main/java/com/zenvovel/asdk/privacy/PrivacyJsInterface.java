package com.zenvovel.asdk.privacy;

/**
 * Bridge that agreement pages call as privacyJsInterface.showAgreement(json).
 */
public interface PrivacyJsInterface {

    void showAgreement(String param);
}
