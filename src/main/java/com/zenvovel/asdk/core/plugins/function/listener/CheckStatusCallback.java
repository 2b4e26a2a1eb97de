package com.zenvovel.asdk.core.plugins.function.listener;

import java.util.Map;

/**
 * Every registered item's combine map under its connectName, told on the main thread.
 */
public interface CheckStatusCallback {

    void onResult(Map<String, Map<String, Object>> status);
}
