package com.velrovo.naga;

public class NagaSdkConfig {
    private final String appId;
    private final String appChannel;
    private final String oaid;

    public NagaSdkConfig(String appId, String appChannel, String oaid) {
        this.appId = appId;
        this.appChannel = appChannel;
        this.oaid = oaid;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getOaid() {
        return oaid;
    }
}
