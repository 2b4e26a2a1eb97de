package com.zenvovel.asdk.core.plugins.function.entity;

import com.zenvovel.asdk.core.plugins.function.listener.TokenCallback;

import java.util.Map;

/**
 * What a plugin registers for status checks: its event, and the name its map is reported under.
 */
public class AntiWatcherItem {

    private final String connectName;
    private final AntiWatcherEvent event;

    private AntiWatcherItem(Builder b) {
        connectName = b.connectName;
        event = b.event;
    }

    public String getConnectName() {
        return connectName;
    }

    public AntiWatcherEvent getEvent() {
        return event;
    }

    public interface AntiWatcherEvent {

        /**
         * Fetches a token and answers through callback, on any thread.
         */
        void doEvent(TokenCallback callback);

        /**
         * The map reported for this item once its token is known.
         */
        Map<String, Object> combine(CheckStatusInfo info);
    }

    public static final class Builder {
        private String connectName;
        private AntiWatcherEvent event;

        public Builder connectName(String val) {
            connectName = val;
            return this;
        }

        public Builder event(AntiWatcherEvent val) {
            event = val;
            return this;
        }

        public AntiWatcherItem build() {
            return new AntiWatcherItem(this);
        }
    }
}
