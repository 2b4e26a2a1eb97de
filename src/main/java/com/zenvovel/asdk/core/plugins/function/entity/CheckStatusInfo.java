package com.zenvovel.asdk.core.plugins.function.entity;

/**
 * One plugin's token with the account and event of the status check that asked for it.
 */
public class CheckStatusInfo {

    private final String token;
    private final String account;
    private final String event;

    public CheckStatusInfo(String token, String account, String event) {
        this.token = token;
        this.account = account;
        this.event = event;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getEvent() {
        return event;
    }
}
