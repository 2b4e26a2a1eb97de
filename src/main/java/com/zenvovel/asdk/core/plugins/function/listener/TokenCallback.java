package com.zenvovel.asdk.core.plugins.function.listener;

/**
 * A plugin's token answer. code 0 (200 for YiDun) is success; token may be null on failure.
 */
public interface TokenCallback {

    void onResult(int code, String msg, String token);
}
