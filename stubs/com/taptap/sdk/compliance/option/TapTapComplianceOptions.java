/*
 * Stand-in for the TapTap SDK (not served by any registry here): compliance module options.
 */
package com.taptap.sdk.compliance.option;

import com.taptap.sdk.core.TapTapSdkBaseOptions;

public class TapTapComplianceOptions implements TapTapSdkBaseOptions {
    private final boolean showSwitchAccount;
    private final boolean useAgeRange;

    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
        this.showSwitchAccount = showSwitchAccount;
        this.useAgeRange = useAgeRange;
    }

    @Override
    public String toString() {
        return "compliance switchAccount=" + showSwitchAccount + " ageRange=" + useAgeRange;
    }
}
