/*
 * Checks that PropertyManager writes its store to disk without the value in plain text, and that a
 * separate Property reading the same file name gets the value back.
 */
package com.prilerex.hivecore

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PropertyTest {
    @Test
    fun storeIsWrittenEncryptedAndReadBack() {
        val context = RuntimeEnvironment.getApplication()
        HiveCoreInitProvider.initContext = context
        // A name made unique per run, so no file left by an earlier run can be read back by
        // mistake.
        val name = "propertytest-${System.nanoTime()}.dat"
        val store = PropertyManager.getInstance(name)
        store.set("player_id", "player-4711")
        assertTrue(store.write())
        val file = File(context.filesDir, "hive/$name")
        // ISO_8859_1 maps every byte to one character, so the search covers the raw file bytes
        // without any decoding error.
        assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("player-4711"))
        // A new Property reads the file, not PropertyManager's in-memory copy, so this proves the
        // round trip through the written file.
        assertEquals("player-4711", Property(name).get("player_id"))
    }
}
