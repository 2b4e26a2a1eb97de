/* Stand-in for the Turing risk SDK (see README): the host's device values. */
package com.tencent.turingfd.sdk.base;

public interface ITuringDeviceInfoProvider {

    String getImei();

    String getImsi();

    String getAndroidId();

    String getModel();
}
