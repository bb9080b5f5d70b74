/* Stand-in for the ixtafen ad SDK (sdkx): the kinds of ad a screen asks for. */
package com.ixtafen.sdkx;

public enum AdType {
    BANNER, INTERSTITIAL
}
