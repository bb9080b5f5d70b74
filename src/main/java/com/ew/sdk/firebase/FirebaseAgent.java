/*
 * Static facade that forwards each call unchanged to sdk.core.FirebaseManager: Google, Facebook
 * and email sign-in, realtime database reads and writes, remote config, sign-out and the current
 * user. The listener types of this package extend the core listener types, so they are passed
 * straight through. A Google or Facebook sign-in starts with the activity call and is finished by
 * the matching OnActivityResult method. That method's three parameters mirror
 * Activity.onActivityResult, so the host activity can hand its result over. getCurrentUser is the
 * only method with logic of its own: it copies the core user into a FireUser.
 */
package com.ew.sdk.firebase;

import android.app.Activity;
import android.content.Intent;

import sdk.core.FirebaseManager;
import sdk.core.UserInfo;

import java.util.Map;

public class FirebaseAgent {

    public static void signInWithGoogle(Activity activity, SignListener signListener) {
        FirebaseManager.signInWithGoogle(activity, signListener);
    }

    /**
     * Takes the same arguments as Activity.onActivityResult and passes them on without filtering
     * by request code.
     */
    public static void signInWithGoogleOnActivityResult(int requestCode, int resultCode, Intent data) {
        FirebaseManager.onGoogleSignInResult(requestCode, resultCode, data);
    }

    public static void signInWithFacebook(Activity activity, SignListener signListener) {
        FirebaseManager.signInWithFacebook(activity, signListener);

    }
    /**
     * Facebook counterpart of the Google result method; the arguments are forwarded as received.
     */
    public static void signInWithFacebookOnActivityResult(int requestCode, int resultCode, Intent data) {
        FirebaseManager.onFacebookSignInResult(requestCode, resultCode, data);
    }

    public static void signInWithEmailAndPassword(String email, String password, SignListener signListener) {
        FirebaseManager.signInWithEmailAndPassword(email, password, signListener);
    }

    public static void createUserWithEmailAndPassword(String email, String password, SignListener signListener) {
        FirebaseManager.createUserWithEmailAndPassword(email, password, signListener);
    }

    /**
     * The boolean comes straight from FirebaseManager; nothing here changes or checks it.
     */
    public static boolean writeCurrentUserConfigs(Object data, RDBSaveListener saveListener) {
        return FirebaseManager.writeCurrentUserConfigs(data, saveListener);
    }

    public static boolean writeDBConfigs(String path, String key, Object data, RDBSaveListener saveListener) {
        return FirebaseManager.writeDBConfigs(path, key, data, saveListener);
    }

    public static void getCurrentUserConfigs(RDBQueryListener queryListener) {
        FirebaseManager.getCurrentUserConfigs(queryListener);
    }

    public static <T> void getCurrentUserConfigs(Class<T> valueType, RDBQueryListener queryListener) {
        FirebaseManager.getCurrentUserConfigs(valueType, queryListener);
    }

    public static void getDBConfigs(String path, String key, RDBQueryListener queryListener) {
        FirebaseManager.getDBConfigs(path, key, queryListener);
    }

    public static <T> void getDBConfigs(String path, String key, Class<T> t, RDBQueryListener queryListener) {
        FirebaseManager.getDBConfigs(path, key, t, queryListener);
    }

    public static boolean initRemoteCofigs(Map<String, Object> map) {
        return FirebaseManager.initRemoteConfigs(map);
    }

    public static void getRemoteCofigs(RemoteConfigCallBack callBack) {
        FirebaseManager.getRemoteConfigs(callBack);
    }

    public static void signOut() {
        FirebaseManager.signOut();
    }

    /**
     * Returns null when the core reports no user. Otherwise it returns a new FireUser on each
     * call, holding only uid, displayName, email and phoneNumber; any other UserInfo field is left
     * at its default.
     */
    public static FireUser getCurrentUser() {
        UserInfo reserveUser = FirebaseManager.getCurrentUser();
        if (reserveUser ==  null) {
            return null;
        }
        FireUser fireUser = new FireUser();
        fireUser.uid = reserveUser.uid;
        fireUser.displayName = reserveUser.displayName;
        fireUser.email = reserveUser.email;
        fireUser.phoneNumber = reserveUser.phoneNumber;
        return fireUser;
    }
}
