/*
 * Pairs each Android permission used here with a string tag, in an enum nested inside an otherwise
 * empty class.
 */
package com.ixtafen.util

import android.Manifest

class PermissionsUtil {
    enum class PermissionEnum(val permission: String, val permissionTag: String) {
        /**
         * Tags need not match the enum name, e.g. READ_EXTERNAL_STORAGE uses
         * permission_external_storage.
         */
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "permission_write_storage"),
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, "permission_external_storage"),
        CAMERA(Manifest.permission.CAMERA, "permission_camera"),
        POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS, "permission_notification"),
        READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, "permission_read_media_images");
    }
}
