/*
 * Adds no members; gives RemoteConfigManager.FetchCallback a name in this package.
 */
package com.ew.sdk.firebase;

import sdk.core.RemoteConfigManager;

public interface RemoteConfigCallBack extends RemoteConfigManager.FetchCallback {
}
