/* Stand-in for the YiDun anti-cheat SDK (see README): the settings handed to WatchMan.init. */
package com.netease.mobsec;

import java.util.Map;
import java.util.TreeMap;

public class WatchManConf {

    String channel;
    boolean collectApk;
    boolean collectSensor;
    final Map<String, String> extraData = new TreeMap<>();

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCollectApk(boolean collectApk) {
        this.collectApk = collectApk;
    }

    public void setCollectSensor(boolean collectSensor) {
        this.collectSensor = collectSensor;
    }

    public void setExtraData(String key, String value) {
        extraData.put(key, value);
    }
}
