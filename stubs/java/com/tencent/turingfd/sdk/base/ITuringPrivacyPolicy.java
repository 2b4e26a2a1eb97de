/* Stand-in for the Turing risk SDK (see README): whether the user agreed to the privacy policy. */
package com.tencent.turingfd.sdk.base;

public interface ITuringPrivacyPolicy {

    boolean userAgreement();
}
