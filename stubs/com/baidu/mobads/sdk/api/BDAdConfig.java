// Stand-in for the Baidu ad SDK's start-up configuration, which can't be had here: keeps the values
// it is given and starts no ads.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BDAdConfig {

    private final String appName;
    private final String appsid;
    private final Map<String, String> extras;

    private BDAdConfig(Builder builder) {
        appName = builder.appName;
        appsid = builder.appsid;
        extras = new HashMap<>(builder.extras);
    }

    /** Starts nothing: there is no ad SDK here. */
    public void init() {
    }

    public static class Builder {
        private String appName;
        private String appsid;
        private final Map<String, String> extras = new HashMap<>();

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder putExtraParam(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(this);
        }
    }
}
