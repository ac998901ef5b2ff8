package com.daltedex.module_idiomhero.version;

public class VersionBean {
    private final boolean res;
    private final String downloadUrl;

    public VersionBean(boolean res, String downloadUrl) {
        this.res = res;
        this.downloadUrl = downloadUrl;
    }

    public boolean isRes() {
        return res;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
