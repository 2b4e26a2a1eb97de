/* Stand-in for the YiDun anti-cheat SDK (see README): the answer to WatchMan.init, 200 on success. */
package com.netease.mobsec;

public interface InitCallback {

    void onResult(int code, String msg);
}
