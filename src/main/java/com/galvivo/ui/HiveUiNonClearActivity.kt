package com.galvivo.ui

/**
 * The HiveUiActivity that launch picks when the intent carries hive_ui_clear_background = true
 * (HiveUi's full-screen views); it has its own manifest entry and otherwise behaves the same.
 */
internal class HiveUiNonClearActivity : HiveUiActivity()
