package com.zenvovel.asdk.core.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A small spinner shown while a request runs. Back and outside taps leave it open.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        setMessage("加载中…");
        setCancelable(false);
    }
}
