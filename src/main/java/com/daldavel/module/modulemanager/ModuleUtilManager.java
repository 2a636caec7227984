/*
 * Guards reads and writes of named string properties, then hands them to the shared Property
 * instance. Empty input is logged and dropped rather than passed on. Every caller goes through the
 * one instance created when the class loads.
 */
package com.daldavel.module.modulemanager;

import android.text.TextUtils;

import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.base.Property;

public class ModuleUtilManager {
    private final static String LOG_TAG = "ModuleUtilManager";

    public static ModuleUtilManager moduleUtilManager = new ModuleUtilManager();

    private ModuleUtilManager() {}
    public static ModuleUtilManager getInstance() {
        return moduleUtilManager;
    }

    /**
     * Returns null for a null or empty key without asking the store, so callers cannot tell that
     * case apart from a key that has no stored value.
     */
    public String getProperty(String key) {
        LoggerImpl.INSTANCE.i(LOG_TAG,"getProperty");

        if (TextUtils.isEmpty(key)) {
            LoggerImpl.INSTANCE.i(LOG_TAG,"getProperty, key is empty (not loaded)");
            return null;
        }
        return Property.Companion.getINSTANCE().getValue(key);
    }

    public void setProperty(String key, String value) {
        LoggerImpl.INSTANCE.i(LOG_TAG,"setProperty");

        // Writes happen only when both key and value are non-empty. A request such as ("name", "")
        // is logged and dropped, so an empty string is never stored through this method.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            LoggerImpl.INSTANCE.i(LOG_TAG,"setProperty, key or value is empty (not saved)");
            return;
        }

        Property.Companion.getINSTANCE().setValue(key, value, Property.PropertySaveOption.SaveEmptyString);
    }
}
