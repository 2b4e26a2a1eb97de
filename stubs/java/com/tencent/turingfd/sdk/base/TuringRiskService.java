/*
 * Stand-in for the Turing risk SDK, which no public registry serves. The token is computed from
 * the settings of the last successful init for this context and the providers' current answers.
 */
package com.tencent.turingfd.sdk.base;

import android.content.Context;

import com.zenvovel.asdk.stub.Sha256;

public class TuringRiskService {

    /** Error code for a request made before a successful init with the same context. */
    public static final long ERROR_NOT_INITIALIZED = -10010;

    public static RiskDetectResp reqRiskDetectV2(Context context) {
        TuringSDK sdk = TuringSDK.initialized;
        if (sdk == null || context == null || sdk.context != context) {
            return new RiskDetectResp(ERROR_NOT_INITIALIZED, null);
        }
        ITuringDeviceInfoProvider device = sdk.deviceInfoProvider;
        return new RiskDetectResp(0, Sha256.hex(sdk.channel, sdk.hostUrl, device.getImei(), device.getImsi(),
                device.getAndroidId(), device.getModel(), sdk.pkgProvider.getPkgs()));
    }
}
