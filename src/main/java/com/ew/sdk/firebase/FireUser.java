/*
 * Adds no members to UserInfo; FirebaseAgent.getCurrentUser returns it filled in.
 */
package com.ew.sdk.firebase;

import sdk.core.UserInfo;

public class FireUser extends UserInfo {
}
