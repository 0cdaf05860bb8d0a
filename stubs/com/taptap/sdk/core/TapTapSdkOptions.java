/*
 * Stand-in for the TapTap SDK (not served by any registry here): the core options for init.
 */
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    private final String clientId;
    private final String clientToken;
    private final int region;
    private String gameVersion = "";
    private int screenOrientation;
    private boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    @Override
    public String toString() {
        return "clientId=" + clientId + " token=" + !clientToken.isEmpty() + " region=" + region
            + " version=" + gameVersion + " orientation=" + screenOrientation + " log=" + enableLog;
    }
}
