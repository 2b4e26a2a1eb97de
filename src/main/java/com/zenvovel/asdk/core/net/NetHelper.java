package com.zenvovel.asdk.core.net;

import android.util.Base64;

import com.zenvovel.asdk.core.config.AppParamsHelper;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Where the framework server is and the key that signs requests to it, both from the config.
 */
public class NetHelper {

    private static final NetHelper INSTANCE = new NetHelper();

    public static NetHelper getInstance() {
        return INSTANCE;
    }

    public String getFrameworkBaseUrl() {
        return AppParamsHelper.getInstance().getString("frameworkBaseUrl");
    }

    /**
     * The config's rsaPrivateKey (Base64 PKCS#8), or null when it is missing or not a key.
     */
    public PrivateKey getRsaAuthParam() {
        try {
            byte[] der = Base64.decode(AppParamsHelper.getInstance().getString("rsaPrivateKey"), Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
