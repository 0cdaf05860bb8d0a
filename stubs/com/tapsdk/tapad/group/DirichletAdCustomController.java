/*
 * Stand-in for the Tap ad SDK (an ad service, not rebuilt here): what the SDK may read from the
 * device.
 */
package com.tapsdk.tapad.group;

public interface DirichletAdCustomController {
    boolean isCanUseWifiState();

    boolean isCanUseWriteExternal();

    boolean isCanUseLocation();

    boolean alist();

    boolean isCanUseOaid();

    boolean isCanUsePhoneState();

    boolean isCanUseAndroidId();

    boolean isCanUseSensor();

    boolean isCanUsePhoneMacAddress();
}
