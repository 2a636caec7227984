/*
 * Public entry point for permission-screen data: requestPermissionViewData logs the call, passes
 * the caller's listener to PermissionImpl, and logs the return, and the result arrives only
 * through PermissionViewDataListener. PermissionViewData pairs a contents text with two lists of
 * PermissionViewUnitData, permissions and commons, and each entry is tagged with a
 * PermissionCategory.
 */
package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.permission.PermissionImpl

object Permission {

    /**
     * Used as the log tag for both the called and the return entries.
     */
    val TAG = Permission::class.java.simpleName

    interface PermissionViewDataListener {
        /**
         * data is nullable, so callers must check result and handle a missing payload.
         */
        fun onPermissionViewData(result: ResultAPI, data: PermissionViewData?)
    }

    class PermissionViewData(
        var contents: String,
        var permissions: MutableList<PermissionViewUnitData>,
        var commons: MutableList<PermissionViewUnitData>
    ) {
        /**
         * Builds a multi-line dump: a header and contents, then four lines (title, contents,
         * native name, category name) for each entry, first from permissions and then from
         * commons; with both lists empty, only the header and contents appear.
         */
        override fun toString(): String {
            val sb = StringBuilder().apply {
                append("\n")
                append("==== PermissionViewData ====")
                append("\n")
                append("\n")
                append(contents)
                append("\n")

                for (permission in permissions) {
                    append("\n")
                    append(permission.title)
                    append("\n")
                    append(permission.contents)
                    append("\n")
                    append(permission.nativePermissionName)
                    append("\n")
                    append(permission.permissionCategory)
                    append("\n")
                }

                for (common in commons) {
                    append("\n")
                    append(common.title)
                    append("\n")
                    append(common.contents)
                    append("\n")
                    append(common.nativePermissionName)
                    append("\n")
                    append(common.permissionCategory)
                    append("\n")
                }
            }

            return sb.toString()
        }
    }

    class PermissionViewUnitData(
        var title: String,
        var contents: String,
        var nativePermissionName: String,
        var permissionCategory: PermissionCategory
    )

    /**
     * Each constant carries an explicit id that does not follow its ordinal; Other is 99999 rather
     * than 10.
     */
    enum class PermissionCategory(val id: Int) {
        Camera(1),
        Contacts(2),
        Location(3),
        Microphone(4),
        Phone(5),
        Photo(6),
        Push(7),
        Storage(8),
        Common(9),
        Other(99999)
    }

    fun requestPermissionViewData(listener: PermissionViewDataListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // The return log only marks that this call has returned, not that the listener has been
        // invoked.
        PermissionImpl.requestPermissionViewData(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
