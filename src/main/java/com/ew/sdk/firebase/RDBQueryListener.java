/*
 * Adds no members; gives sdk.core's DatabaseQueryListener a name in this package.
 */
package com.ew.sdk.firebase;

import sdk.core.DatabaseQueryListener;

public interface RDBQueryListener extends DatabaseQueryListener {
}
