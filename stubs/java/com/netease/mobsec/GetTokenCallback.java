/* Stand-in for the YiDun anti-cheat SDK (see README): a token answer, 200 on success. */
package com.netease.mobsec;

public interface GetTokenCallback {

    void onResult(int code, String msg, String token);
}
