/*
 * Looks up strings, layouts, view ids and float values through Resource and Util by resource name,
 * with HiveCoreInitProvider.initContext set to the application. It then applies the style that
 * Resource.getHiveStyleId picks while the dark theme is set, and checks that the fontPopupMain
 * attribute resolves to the dark main font colour.
 */
package com.galvivo.ui

import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.prilerex.hivecore.HiveCoreInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceTest {
    @Test
    fun resourcesAreFoundByNameAndTheHiveStyleDefinesTheThemeColours() {
        val app = RuntimeEnvironment.getApplication()
        HiveCoreInitProvider.initContext = app
        assertEquals("Common HTTP invalid JSON", Resource.getString("CommonHTTPInvalidJSON"))
        // A name with no matching string resource gives null rather than an exception.
        assertNull(Resource.getString(app, "Refund User"))
        assertEquals(R.layout.hive_default_popup_dialog, Resource.getLayoutId(app, "hive_default_popup_dialog"))
        assertEquals(R.id.hive_authv4_webview, Resource.getViewId(app, "hive_authv4_webview"))
        assertFalse(Util.isTable(app))
        // Compared within 1e-6 because the resource value is held as a binary float.
        assertEquals(0.02f, Util.getFloat(app, "promotion_news_banner_item_marginTop_percent"), 1e-6f)

        // Configuration.hiveTheme is shared state that getHiveStyleId reads, so it is set before
        // the style is chosen and put back to hiveLight after the check.
        Configuration.hiveTheme = Configuration.HiveTheme.hiveDark
        val theme = app.resources.newTheme().apply { applyStyle(Resource.getHiveStyleId(app), true) }
        val value = TypedValue().also { theme.resolveAttribute(R.attr.fontPopupMain, it, true) }
        assertEquals(ContextCompat.getColor(app, R.color.hive_color_dark_font_main), ContextCompat.getColor(app, value.resourceId))
        Configuration.hiveTheme = Configuration.HiveTheme.hiveLight
    }
}
