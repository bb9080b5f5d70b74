/*
 * Adds no members; gives sdk.core's DatabaseSaveListener a name in this package.
 */
package com.ew.sdk.firebase;

import sdk.core.DatabaseSaveListener;

public interface RDBSaveListener extends DatabaseSaveListener {
}
