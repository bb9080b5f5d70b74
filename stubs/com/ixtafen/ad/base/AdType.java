/* Stand-in for the ixtafen ad SDK (ad.base): the kinds of ad the SDK reports on, with their names. */
package com.ixtafen.ad.base;

public enum AdType {
    BANNER("banner"), INTERSTITIAL("interstitial");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
