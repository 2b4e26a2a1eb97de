package com.zenvovel.asdk.privacy;

/**
 * The JSON that a page hands to showAgreement: {"title":"…","url":"…"}.
 */
public class ShowAgreementParam {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
