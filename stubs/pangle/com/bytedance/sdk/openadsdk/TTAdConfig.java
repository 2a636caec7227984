// Stand-in for the Pangle SDK (com.pangle.global:ads-sdk): the init settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;
    private final boolean multiProcess;
    private final int gdpr;

    /**
     * multiProcess and gdpr are stored but never read here, so unlike the real SDK they change
     * nothing.
     */
    private TTAdConfig(Builder b) {
        appId = b.appId;
        multiProcess = b.multiProcess;
        gdpr = b.gdpr;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private boolean multiProcess;
        private int gdpr = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            this.multiProcess = multiProcess;
            return this;
        }

        public Builder setGDPR(int gdpr) {
            this.gdpr = gdpr;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
