/*
 * Adds no members; gives sdk.core's AuthListener a name in this package.
 */
package com.ew.sdk.firebase;

import sdk.core.AuthListener;

public interface SignListener extends AuthListener {
}
