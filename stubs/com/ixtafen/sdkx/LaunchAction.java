/* Stand-in for the ixtafen ad SDK (sdkx): what the SDK asks the app to do at launch. */
package com.ixtafen.sdkx;

public enum LaunchAction {
    SHOW_POLICY
}
