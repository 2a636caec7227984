/*
 * Thin wrappers over java.io.File that turn exceptions into false or null, so callers can branch
 * instead of catching. Each method is @Synchronized on the FileStorage object, so reads, writes,
 * deletes and existence checks in the process share one lock and never overlap.
 */
package com.prilerex.hivecore

import java.io.File

object FileStorage {
    @Synchronized
    fun delete(targetFile: File): Boolean {
        return try {
            // Returns false both when the file could not be deleted and when deletion throws.
            targetFile.delete()
        } catch (e: Exception) {
            Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
            false
        }
    }

    @Synchronized
    fun isExistFile(targetFile: File): Boolean {
        return try {
            // A directory at the path counts as not existing.
            targetFile.exists() && !targetFile.isDirectory
        } catch (e: Exception) {
            false
        }
    }

    @Synchronized
    fun read(sourceFile: File): ByteArray? {
        return try {
            // Reads the whole file into memory; an empty file gives an empty array and an
            // unreadable one gives null.
            sourceFile.readBytes()
        } catch (e: Exception) {
            Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
            null
        }
    }

    @Synchronized
    fun write(targetFile: File, contents: ByteArray): Boolean {
        return try {
            // Replaces any existing contents; true means writeBytes finished without throwing.
            targetFile.writeBytes(contents)
            true
        } catch (e: Exception) {
            Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
            false
        }
    }
}
