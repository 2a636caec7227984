/*
 * A content provider that does no data work: its onCreate stores the application context in a
 * companion field, so HiveContext can use it without an explicit setup call. Every data method
 * returns null or 0, so queries and writes against it yield nothing.
 */
package com.prilerex.hivecore

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Captures the application context at process start so the library can use it without explicit setup.
 */
open class HiveCoreInitProvider : ContentProvider() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var initContext: Context

        /**
         * Lets callers check before reading, since reading an unset lateinit property throws.
         */
        fun isInitContextInitialized() = ::initContext.isInitialized
    }

    override fun onCreate(): Boolean {
        // A null context leaves initContext unset and skips the log.
        context?.let {
            initContext = it.applicationContext
            Logger.coreLog("HiveCoreInitProvider created.")
        }

        return false
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
