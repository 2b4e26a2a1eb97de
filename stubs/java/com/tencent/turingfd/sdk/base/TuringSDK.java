/*
 * Stand-in for the Turing risk SDK, which no public registry serves. init succeeds (0) only when
 * the privacy policy answers true, and keeps the settings for TuringRiskService.
 */
package com.tencent.turingfd.sdk.base;

import android.content.Context;

public class TuringSDK {

    /** init's answer when the privacy policy does not answer true. */
    public static final int ERROR_NO_AGREEMENT = -10001;

    static volatile TuringSDK initialized;

    final Context context;
    final int channel;
    final String hostUrl;
    final ITuringDeviceInfoProvider deviceInfoProvider;
    final ITuringPkgProvider pkgProvider;
    private final ITuringPrivacyPolicy privacyPolicy;

    private TuringSDK(Builder b) {
        context = b.context;
        channel = b.channel;
        hostUrl = b.hostUrl;
        deviceInfoProvider = b.deviceInfoProvider;
        pkgProvider = b.pkgProvider;
        privacyPolicy = b.privacyPolicy;
    }

    public static Builder createConf(Context context, ITuringPrivacyPolicy privacyPolicy) {
        return new Builder(context, privacyPolicy);
    }

    public int init() {
        if (!privacyPolicy.userAgreement()) {
            return ERROR_NO_AGREEMENT;
        }
        initialized = this;
        return 0;
    }

    public static final class Builder {
        private final Context context;
        private final ITuringPrivacyPolicy privacyPolicy;
        private int channel;
        private String hostUrl;
        private ITuringDeviceInfoProvider deviceInfoProvider;
        private ITuringPkgProvider pkgProvider;

        private Builder(Context context, ITuringPrivacyPolicy privacyPolicy) {
            this.context = context;
            this.privacyPolicy = privacyPolicy;
        }

        public Builder channel(int val) {
            channel = val;
            return this;
        }

        public Builder hostUrl(String val) {
            hostUrl = val;
            return this;
        }

        public Builder turingDeviceInfoProvider(ITuringDeviceInfoProvider val) {
            deviceInfoProvider = val;
            return this;
        }

        public Builder turingPkgProvider(ITuringPkgProvider val) {
            pkgProvider = val;
            return this;
        }

        public TuringSDK build() {
            return new TuringSDK(this);
        }
    }
}
